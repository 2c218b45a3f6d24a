// Stand-in for the EDB library's WorksBody: the base of a works subject (person, organization, group) and its persons' periods.
package jp.ac.tokushima_u.edb.works;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbEID;

public abstract class WorksBody {
	/** Person EID to that person's periods here. */
	public Map<EdbEID,AffiliatePeriod> m_personAffiliatePeriod = new LinkedHashMap<>();

	protected WorksBody(WorksManager mgr) {
	}
	public abstract CharSequence getCaption();
	public abstract CharSequence getLongCaption();
	public abstract WorksPage getMainPage();
	public abstract EdbDate2 getPeriod();
	public abstract void requestWorks();
	public abstract void retrieveWorks();
	public abstract void classifyWorks();

	public WorksStratum<?,?> getWorksStratum() {
		return null;
	}
	/** The months of getPeriod(), both end months included. */
	protected double getMonths() {
		AffiliatePeriod whole = new AffiliatePeriod(null);
		whole.add(AffiliatePeriod.Type.REGULAR, getPeriod());
		return whole.getMonths(AffiliatePeriod.Type.REGULAR, getPeriod());
	}
	/** The span of getPeriod(). */
	protected EdbDate2 getCombinedPeriod() {
		return getPeriod();
	}
	/** The persons with months of the type in p. */
	protected int getNumberOfPersons(AffiliatePeriod.Type type, EdbDate2 p) {
		int n = 0;
		for(AffiliatePeriod ap : m_personAffiliatePeriod.values()) {
			if(ap.getMonths(type, p) > 0) n++;
		}
		return n;
	}
	/** The sum of the persons' months of the type in p. */
	protected double getPersonMonths(AffiliatePeriod.Type type, EdbDate2 p) {
		double months = 0;
		for(AffiliatePeriod ap : m_personAffiliatePeriod.values()) months += ap.getMonths(type, p);
		return months;
	}
}
