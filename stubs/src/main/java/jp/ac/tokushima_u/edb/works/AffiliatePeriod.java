// Stand-in for the EDB library's AffiliatePeriod: a person's regular (本務) and concurrent (併任) periods in an organization.
package jp.ac.tokushima_u.edb.works;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;

public class AffiliatePeriod {
	/** REGULAR: 本務 periods; MEMBER: 本務 and 併任 alike; ANY: any period. */
	public enum Type { REGULAR, MEMBER, ANY }
	private final List<EdbDate2> regular = new ArrayList<>(), concurrent = new ArrayList<>();

	public AffiliatePeriod(WorksManager mgr) {
	}
	/** A REGULAR period, or else a concurrent one. */
	public void add(Type type, EdbDate2 period) {
		List<EdbDate2> list = type == Type.REGULAR ? regular : concurrent;
		if(!list.contains(period)) list.add(period);
	}
	public AffiliatePeriod duplicate() {
		AffiliatePeriod ap = new AffiliatePeriod(null);
		ap.merge(this);
		return ap;
	}
	public void merge(AffiliatePeriod ap) {
		for(EdbDate2 p : ap.regular) add(Type.REGULAR, p);
		for(EdbDate2 p : ap.concurrent) add(Type.MEMBER, p);
	}
	/** The periods of the type; a regular period is a member period too. */
	public List<EdbDate2> get(Type type) {
		List<EdbDate2> list = new ArrayList<>(regular);
		if(type != Type.REGULAR) list.addAll(concurrent);
		return list;
	}
	public boolean affiliated(Type type) {
		return !get(type).isEmpty();
	}
	/** The months of the type's periods within period, both end months included, none counted twice. */
	public double getMonths(Type type, EdbDate2 period) {
		Set<Integer> months = new HashSet<>();
		for(EdbDate2 p : get(type)) {
			if(!p.isOverlap(period)) continue;
			EdbDate2 q = p.intersection(period);
			if(q.getDateFrom().compareTo(q.getDateTo()) >= 0) continue;
			for(int m = monthIndex(q.getDateFrom()); m <= monthIndex(q.getDateTo()); m++) months.add(m);
		}
		return months.size();
	}
	/** Months since year 0; a month of 0 or less counts as 1, of 12 or more as 12. */
	static int monthIndex(EdbDate d) {
		return d.year() * 12 + Math.min(Math.max(d.month(), 1), 12);
	}
}
