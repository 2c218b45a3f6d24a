// Stand-in for the EDB library's EdbDate: a date held as the int yyyymmdd; a month or day of 0 is unknown.
package jp.ac.tokushima_u.edb;

public class EdbDate implements Comparable<EdbDate> {
	/** The open start and the open end of a period. */
	public static final int OPEN_START = 0, OPEN_END = 99999999;
	private final int value;
	public EdbDate(int y, int m, int d) {
		this(y * 10000 + m * 100 + d);
	}
	EdbDate(int value) {
		this.value = value;
	}
	/** Reads yyyy-mm-dd, yyyy-mm or yyyy; null for an empty text. */
	static EdbDate parse(String s) {
		if(s == null || s.trim().isEmpty()) return null;
		String[] p = s.trim().split("-");
		return new EdbDate(Integer.parseInt(p[0]), p.length > 1 ? Integer.parseInt(p[1]) : 0, p.length > 2 ? Integer.parseInt(p[2]) : 0);
	}
	public int intValue() {
		return value;
	}
	public int year() {
		return value / 10000;
	}
	public int month() {
		return value / 100 % 100;
	}
	public int day() {
		return value % 100;
	}
	@Override
	public int compareTo(EdbDate o) {
		return Integer.compare(value, o.value);
	}
	/** True when [f1,t1] and [f2,t2] share a day. */
	public static boolean isOverlap(EdbDate f1, EdbDate t1, EdbDate f2, EdbDate t2) {
		return f1.value <= t2.value && f2.value <= t1.value;
	}
	/** The date in the western calendar, e.g. 2006年5月1日; unknown parts are left out. */
	public String toADString() {
		return year() + "年" + (month() > 0 ? month() + "月" + (day() > 0 ? day() + "日" : "") : "");
	}
	/** The date as yyyy.mm.dd; unknown parts are left out. */
	@Override
	public String toString() {
		return year() + (month() > 0 ? String.format(".%02d", month()) + (day() > 0 ? String.format(".%02d", day()) : "") : "");
	}
	/** Equal to an EdbDate or an Integer of the same yyyymmdd. */
	@Override
	public boolean equals(Object o) {
		if(o instanceof EdbDate) return ((EdbDate)o).value == value;
		if(o instanceof Integer) return ((Integer)o) == value;
		return false;
	}
	@Override
	public int hashCode() {
		return value;
	}
}
