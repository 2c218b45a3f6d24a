// Stand-in for the EDB library's EdbTuple: one tuple of the EDB data file, with its data.
package jp.ac.tokushima_u.edb;

import java.util.List;

import org.w3c.dom.Element;

public class EdbTuple implements EdbEIDHolder {
	protected final EDB edb;
	final String xn;
	final EdbEID eid;
	final EdbDate updated;
	final List<EdbDatum> data;
	/** The tuple's element read as a datum: its eid, its own from/to and its data. */
	private final EdbDatum self;
	public EdbTuple(EDB edb, Element e) {
		this.edb = edb;
		this.xn = e.getTagName();
		this.self = new EdbDatum(edb, e);
		this.eid = self.eid;
		this.updated = EdbDate.parse(e.getAttribute("updated"));
		this.data = self.data;
	}
	@Override
	public EdbEID eid() {
		return eid;
	}
	public String getXN() {
		return xn;
	}
	/** The tuple's name, or the title of a work. */
	public String makeCaption(int level) {
		String name = text("@.name");
		return name.isEmpty() ? text("@.title") : name;
	}
	/** The data are read with the file; nothing is left to map. */
	public void mapping() {
	}
	public boolean isPerson() {
		return "person".equals(xn);
	}
	public boolean isOrganization() {
		return "organization".equals(xn);
	}
	public Iterable<EdbDatum> seek(String path) {
		return EdbDatum.seek(data, path);
	}
	public Iterable<EdbDatum> iterable(String path) {
		return seek(path);
	}
	public EdbDate getDateFrom() {
		return self.getDateFrom();
	}
	public EdbDate getDateTo() {
		return self.getDateTo();
	}
	/** The date of the last update, or null. */
	public EdbDate getUpdated() {
		return updated;
	}
	/** The caption of the first datum at the path, "" when there is none. */
	public String text(String path) {
		for(EdbDatum d : seek(path)) return d.makeCaption();
		return "";
	}
	/** The date of the first datum at the path, or null. */
	protected EdbDate firstDate(String path) {
		for(EdbDatum d : seek(path)) return d.getDate();
		return null;
	}
}
