// Stand-in for the EDB library's EdbDate2: a period from one date to another, both days included.
package jp.ac.tokushima_u.edb;

public class EdbDate2 {
	private final EdbDate from, to;
	/** A null end is open. */
	public EdbDate2(EdbDate from, EdbDate to) {
		this.from = from != null ? from : new EdbDate(EdbDate.OPEN_START);
		this.to = to != null ? to : new EdbDate(EdbDate.OPEN_END);
	}
	public EdbDate getDateFrom() {
		return from;
	}
	public EdbDate getDateTo() {
		return to;
	}
	public boolean isOverlap(EdbDate2 p) {
		return p != null && EdbDate.isOverlap(from, to, p.from, p.to);
	}
	/** The common part; empty when the two don't overlap. */
	public EdbDate2 intersection(EdbDate2 p) {
		return new EdbDate2(from.compareTo(p.from) >= 0 ? from : p.from, to.compareTo(p.to) <= 0 ? to : p.to);
	}
	public boolean isEmpty() {
		return from.compareTo(to) > 0;
	}
	public boolean isInner(EdbDate d) {
		return d != null && from.compareTo(d) <= 0 && d.compareTo(to) <= 0;
	}
	public EdbDate2 duplicate() {
		return new EdbDate2(from, to);
	}
	@Override
	public boolean equals(Object o) {
		return o instanceof EdbDate2 && ((EdbDate2)o).from.equals(from) && ((EdbDate2)o).to.equals(to);
	}
	@Override
	public int hashCode() {
		return from.hashCode() * 31 + to.hashCode();
	}
	/** from〜to; an open end is left empty. */
	@Override
	public String toString() {
		return (from.intValue() == EdbDate.OPEN_START ? "" : from.toString()) + "〜" + (to.intValue() == EdbDate.OPEN_END ? "" : to.toString());
	}
}
