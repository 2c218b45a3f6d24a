// Stand-in for the EDB library's EdbColumnCondition: a condition on the data at one path of a tuple.
package jp.ac.tokushima_u.edb;

public class EdbColumnCondition extends EdbCondition {
	private final String path;
	private final EdbDate2 period;
	private final EdbEID eid;
	private EdbColumnCondition(String path, EdbDate2 period, EdbEID eid) {
		this.path = path;
		this.period = period;
		this.eid = eid;
	}
	/** A datum at the path whose date lies in the period, or whose from/to period overlaps it. */
	public static EdbCondition createCondition(EdbTable table, String path, EdbDate2 period) {
		return new EdbColumnCondition(path, period, null);
	}
	/** A datum at the path that refers to the EID. */
	public static EdbCondition createCondition(EdbTable table, String path, EdbEID eid) {
		return new EdbColumnCondition(path, null, eid);
	}
	@Override
	public boolean matches(EdbTuple t) {
		for(EdbDatum d : t.seek(path)) {
			if(eid != null ? eid.equals(d.eid()) : period.isOverlap(d.getDate2())) return true;
		}
		return false;
	}
	@Override
	public String makeEGCondition() {
		return path + (eid != null ? " = " + eid : " ∈ " + period);
	}
}
