// Stand-in for the EDB library's EdbEID: the number that names a tuple; 0 (NULL) names none.
package jp.ac.tokushima_u.edb;

public class EdbEID implements EdbEIDHolder {
	public static final EdbEID NULL = new EdbEID(0);
	private final int eid;
	public EdbEID(int eid) {
		this.eid = eid;
	}
	public int get() {
		return eid;
	}
	public boolean isValid() {
		return EDB.EIDisValid(eid);
	}
	@Override
	public EdbEID eid() {
		return this;
	}
	/** Equal to an EdbEID or an Integer of the same number. */
	@Override
	public boolean equals(Object o) {
		if(o instanceof EdbEID) return ((EdbEID)o).eid == eid;
		if(o instanceof Integer) return ((Integer)o) == eid;
		return false;
	}
	@Override
	public int hashCode() {
		return eid;
	}
	@Override
	public String toString() {
		return Integer.toString(eid);
	}
}
