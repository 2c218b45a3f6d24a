// Stand-in for the EDB library's table handle: a table's XN and the EID that names it.
package jp.ac.tokushima_u.edb;

public class EdbTable implements EdbEIDHolder {
	private final String xn;
	private final EdbEID eid;
	public EdbTable(String xn, int eid) {
		this.xn = xn;
		this.eid = new EdbEID(eid);
	}
	public String getXN() {
		return xn;
	}
	@Override
	public EdbEID eid() {
		return eid;
	}
}
