// Stand-in for the EDB library's EdbDatum: one datum of a tuple, read from an element of the EDB data file.
package jp.ac.tokushima_u.edb;

import java.util.ArrayList;
import java.util.List;

import jp.ac.tokushima_u.db.common.TextUtility;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EdbDatum {
	final EDB edb;
	final String name;
	final EdbEID eid;
	final EdbDate date, from, to;
	final String text;
	final List<EdbDatum> data;
	EdbDatum(EDB edb, Element e) {
		this.edb = edb;
		this.name = e.getTagName();
		this.eid = new EdbEID(TextUtility.textToInteger(e.getAttribute("eid")));
		this.date = EdbDate.parse(e.getAttribute("date"));
		this.from = EdbDate.parse(e.getAttribute("from"));
		this.to = EdbDate.parse(e.getAttribute("to"));
		StringBuilder sb = new StringBuilder();
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) sb.append(n.getNodeValue());
		}
		this.text = sb.toString().trim();
		this.data = read(edb, e);
	}
	/** The data that the element's child elements hold. */
	static List<EdbDatum> read(EDB edb, Element e) {
		List<EdbDatum> list = new ArrayList<>();
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n instanceof Element) list.add(new EdbDatum(edb, (Element)n));
		}
		return list;
	}
	/** The data at a path such as "@.apply.date", each name one level down. */
	static List<EdbDatum> seek(List<EdbDatum> data, String path) {
		List<EdbDatum> level = data, found = new ArrayList<>();
		for(String name : path.split("\\.")) {
			if(name.equals("@")) continue;
			found = new ArrayList<>();
			for(EdbDatum d : level) {
				if(d.name.equals(name)) found.add(d);
			}
			level = new ArrayList<>();
			for(EdbDatum d : found) level.addAll(d.data);
		}
		return found;
	}
	public Iterable<EdbDatum> iterable(String path) {
		return seek(data, path);
	}
	public boolean eidIsValid() {
		return eid.isValid();
	}
	/** The EID the datum refers to, EdbEID.NULL when none. */
	public EdbEID eid() {
		return eid;
	}
	public EdbDate getDate() {
		return date;
	}
	/** The start of the datum's period; 0 when it is open. */
	public EdbDate getDateFrom() {
		return from != null ? from : new EdbDate(EdbDate.OPEN_START);
	}
	/** The end of the datum's period; 99999999 when it is open. */
	public EdbDate getDateTo() {
		return to != null ? to : new EdbDate(EdbDate.OPEN_END);
	}
	/** The datum's date as a period of one day, or its from/to period; null when it has neither. */
	public EdbDate2 getDate2() {
		if(date != null) return new EdbDate2(date, date);
		if(from == null && to == null) return null;
		return new EdbDate2(from, to);
	}
	/** The caption of the tuple it refers to, or else its text. */
	public String makeCaption() {
		return eid.isValid() ? edb.makeCaption(eid) : text;
	}
}
