// Stand-in for the EDB server and the EDB library's connection to it: the tuples come from the XML data file named by EDB_DATA.
package jp.ac.tokushima_u.edb;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.ac.tokushima_u.edb.tuple.EdbArticle;
import jp.ac.tokushima_u.edb.tuple.EdbOrganization;
import jp.ac.tokushima_u.edb.tuple.EdbPatent;
import jp.ac.tokushima_u.edb.tuple.EdbPerson;
import jp.ac.tokushima_u.edb.tuple.EdbPrize;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EDB {
	/** The top organization of a run without -top. */
	public static final EdbEID EID_MyOrganizationTop = new EdbEID(100);
	private final Map<EdbEID,EdbTuple> tuples = new LinkedHashMap<>();
	private EdbEID operator = EdbEID.NULL;

	/** Reads the data file named by EDB_DATA; false when it is unset or can't be read. */
	public boolean connect() {
		String name = System.getenv("EDB_DATA");
		if(name == null || name.isEmpty()) return false;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(name)).getDocumentElement();
			tuples.clear();
			for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if(n instanceof Element) {
					EdbTuple t = create((Element)n);
					tuples.put(t.eid(), t);
				}
			}
			return true;
		} catch(Exception ex) {
			System.err.println(ex);
			return false;
		}
	}
	private EdbTuple create(Element e) {
		switch(e.getTagName()) {
		case "person": return new EdbPerson(this, e);
		case "organization": return new EdbOrganization(this, e);
		case "article": return new EdbArticle(this, e);
		case "patent": return new EdbPatent(this, e);
		case "prize": return new EdbPrize(this, e);
		default: return new EdbTuple(this, e);
		}
	}
	/** The sign-in stand-in: a person of the data with a non-empty password gets in, anything else is refused. */
	public boolean connect(EdbEID uid, char[] password) {
		if(!connect()) return false;
		if(getPerson(uid) == null || password == null || password.length == 0) return false;
		operator = uid;
		return true;
	}
	/** The signed-in person, EdbEID.NULL when nobody signed in. */
	public EdbEID operator() {
		return operator;
	}
	public void egBegin() {
	}
	public void egEnd() {
	}
	public void egClose() {
	}
	public void setPresent(int yyyymmdd) {
	}
	public String makeCaption(EdbEID eid) {
		EdbTuple t = getTuple(eid);
		return t != null ? t.makeCaption(1) : eid.toString();
	}
	public static boolean EIDisValid(int eid) {
		return eid > 0;
	}
	/** The tuples of one table, in the data file's order. */
	public List<EdbTuple> getTuples(String xn) {
		List<EdbTuple> list = new ArrayList<>();
		for(EdbTuple t : tuples.values()) {
			if(t.getXN().equals(xn)) list.add(t);
		}
		return list;
	}
	public EdbTuple getTuple(EdbEID eid) {
		return eid == null ? null : tuples.get(eid);
	}
	public EdbTuple getTuple(EdbDatum datum) {
		return getTuple(datum.eid());
	}
	public <T extends EdbTuple> T getTuple(Class<T> cls, EdbEID eid) {
		EdbTuple t = getTuple(eid);
		return cls.isInstance(t) ? cls.cast(t) : null;
	}
	public EdbPerson getPerson(EdbEID eid) {
		return getTuple(EdbPerson.class, eid);
	}
	public EdbOrganization getOrganization(EdbEID eid) {
		return getTuple(EdbOrganization.class, eid);
	}
	public EdbArticle getArticle(EdbEID eid) {
		return getTuple(EdbArticle.class, eid);
	}
}
