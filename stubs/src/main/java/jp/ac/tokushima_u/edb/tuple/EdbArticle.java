// Stand-in for the EDB library's EdbArticle: a article tuple.
package jp.ac.tokushima_u.edb.tuple;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbTuple;

import org.w3c.dom.Element;

public class EdbArticle extends EdbTuple {
	public EdbArticle(EDB edb, Element e) {
		super(edb, e);
	}
	/** The date of @.date, or null. */
	public EdbDate getDate() {
		return firstDate("@.date");
	}
}
