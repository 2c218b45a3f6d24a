// Stand-in for the EDB library's EdbOrganization: an organization tuple.
package jp.ac.tokushima_u.edb.tuple;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbTuple;

import org.w3c.dom.Element;

public class EdbOrganization extends EdbTuple {
	public EdbOrganization(EDB edb, Element e) {
		super(edb, e);
	}
	/** The period in which the organization exists: the tuple's from/to. */
	public EdbDate2 getAvailablePeriod() {
		return new EdbDate2(getDateFrom(), getDateTo());
	}
}
