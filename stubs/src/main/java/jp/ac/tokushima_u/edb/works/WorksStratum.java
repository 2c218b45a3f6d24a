// Stand-in for the EDB library's WorksStratum: an organization's place in the hierarchy over a period, with its sub-organizations, buddies and persons.
package jp.ac.tokushima_u.edb.works;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTuple;
import jp.ac.tokushima_u.edb.tuple.EdbOrganization;

public class WorksStratum<O extends WorksBody, P extends WorksBody> {
	/** Makes the works of an EID over a period, or null. */
	@FunctionalInterface
	public interface Creator<T> {
		T create(WorksManager mgr, EdbEID eid, EdbDate2 period);
	}
	public EdbDate2 worksPeriod;
	public Map<EdbEID,O> m_children = new LinkedHashMap<>();
	public Map<EdbEID,O> m_buddies = new LinkedHashMap<>();
	public Map<EdbEID,AffiliatePeriod> m_personPeriod = new LinkedHashMap<>();
	private final EdbOrganization organization;

	/**
	 * The children are the organizations whose superior is this one during the period; the persons
	 * are those with an affiliation (本務) or concurrent (併任) post here during it, each made over their
	 * own span within the period (a person has one works instance, whichever organization makes it).
	 */
	public WorksStratum(WorksManager mgr, O self, EdbOrganization organization, EdbDate2 period, Creator<O> createO, Creator<P> createP) {
		this.worksPeriod = period;
		this.organization = organization;
		EDB edb = mgr.getEDB();
		for(EdbTuple t : edb.getTuples("organization")) {
			for(EdbDatum d : t.seek("@.superior")) {
				if(refersHere(d) && period.isOverlap(new EdbDate2(d.getDateFrom(), d.getDateTo()))) put(m_children, t.eid(), createO.create(mgr, t.eid(), period));
			}
		}
		for(EdbTuple t : edb.getTuples("person")) {
			AffiliatePeriod ap = new AffiliatePeriod(mgr);
			for(String post : new String[]{"@.affiliation", "@.concurrent"}) {
				for(EdbDatum d : t.seek(post)) {
					EdbDate2 p = new EdbDate2(d.getDateFrom(), d.getDateTo());
					if(!refersHere(d) || !p.isOverlap(period)) continue;
					p = p.intersection(period);
					ap.add(post.equals("@.affiliation") ? AffiliatePeriod.Type.REGULAR : AffiliatePeriod.Type.MEMBER, p);
				}
			}
			if(!ap.affiliated(AffiliatePeriod.Type.ANY)) continue;
			EdbDate2 own = new EdbDate2(t.getDateFrom(), t.getDateTo());
			if(own.isOverlap(period) && createP.create(mgr, t.eid(), own.intersection(period)) != null) m_personPeriod.put(t.eid(), ap);
		}
	}
	private boolean refersHere(EdbDatum d) {
		return d.eidIsValid() && organization.eid().equals(d.eid());
	}
	private static <T> void put(Map<EdbEID,T> map, EdbEID eid, T works) {
		if(works != null) map.put(eid, works);
	}
	public EdbEID eid() {
		return organization.eid();
	}
	/** Fills m_buddies from the organization's buddy data. */
	public void adjustBuddies(WorksManager mgr, Creator<O> createO) {
		for(EdbDatum d : organization.seek("@.buddy")) {
			if(d.eidIsValid()) put(m_buddies, d.eid(), createO.create(mgr, d.eid(), worksPeriod));
		}
	}
	/** False when an organization is met again on one path down the children and buddies. */
	public boolean checkHierarchy(Set<EdbEID> path) {
		if(!path.add(eid())) return false;
		boolean ok = true;
		for(Map<EdbEID,O> m : List.of(m_children, m_buddies)) {
			for(O o : m.values()) {
				WorksStratum<?,?> s = o.getWorksStratum();
				if(s != null && !s.checkHierarchy(path)) ok = false;
			}
		}
		path.remove(eid());
		return ok;
	}
}
