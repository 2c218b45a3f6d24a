// Stand-in for the EDB library's EdbPerson: a person tuple, with its titles, degrees and personal data.
package jp.ac.tokushima_u.edb.tuple;

import java.util.ArrayList;
import java.util.List;

import jp.ac.tokushima_u.db.logistics.PA;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTC;
import jp.ac.tokushima_u.edb.EdbTuple;

import org.w3c.dom.Element;

public class EdbPerson extends EdbTuple {
	public EdbPerson(EDB edb, Element e) {
		super(edb, e);
	}
	/** The EID of the last datum at the path whose period overlaps from..to. */
	private EdbEID latest(String path, EdbDate from, EdbDate to) {
		EdbEID found = EdbEID.NULL;
		for(EdbDatum d : seek(path)) {
			if(d.eidIsValid() && EdbDate.isOverlap(d.getDateFrom(), d.getDateTo(), from, to)) found = d.eid();
		}
		return found;
	}
	/** The latest degree. */
	public EdbEID getDegree() {
		return latest("@.degree", new EdbDate(0, 0, 0), new EdbDate(9999, 99, 99));
	}
	public EdbEID getDegree(EdbDate date) {
		return latest("@.degree", date, date);
	}
	/** The latest title held during from..to. */
	public EdbEID getTitle(EdbDate from, EdbDate to) {
		return latest("@.title", from, to);
	}
	public EdbEID getTitle(EdbDate date) {
		return latest("@.title", date, date);
	}
	public EdbDate getBirthday() {
		return firstDate("@.birthday");
	}
	public EdbEID getSex() {
		return EdbTC.getFirstValidEID(seek("@.sex"));
	}
	public Iterable<PA.PersonnelCode> getPersonnelCodes() {
		List<PA.PersonnelCode> codes = new ArrayList<>();
		for(EdbDatum d : seek("@.personnelcode")) codes.add(new PA.PersonnelCode(d.makeCaption()));
		return codes;
	}
}
