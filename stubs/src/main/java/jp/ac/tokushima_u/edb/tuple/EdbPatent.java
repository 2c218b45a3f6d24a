// Stand-in for the EDB library's EdbPatent: a patent tuple.
package jp.ac.tokushima_u.edb.tuple;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbTuple;

import org.w3c.dom.Element;

public class EdbPatent extends EdbTuple {
	public EdbPatent(EDB edb, Element e) {
		super(edb, e);
	}
	/** The date of @.apply.date, or null. */
	public EdbDate getApplyDate() {
		return firstDate("@.apply.date");
	}
}
