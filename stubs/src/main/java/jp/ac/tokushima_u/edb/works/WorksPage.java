// Stand-in for the EDB library's WorksPage: one output page under the output root, as HTML (.html) and as the table form (.tsv).
package jp.ac.tokushima_u.edb.works;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbEIDHolder;
import jp.ac.tokushima_u.edb.EdbTuple;
import jp.ac.tokushima_u.edb.doc.HTML;

public class WorksPage {
	/** A set of output formats. */
	public static class FMT {
		final int bits;
		private FMT(int bits) {
			this.bits = bits;
		}
		public FMT(FMT... fmts) {
			int b = 0;
			for(FMT f : fmts) b |= f.bits;
			this.bits = b;
		}
	}
	/** F_WP is only a flag: the formats that a page writes are HTML and USS (the .tsv table form). */
	public static final FMT F_HTML = new FMT(1), F_USS = new FMT(2), F_WP = new FMT(4);
	public static String GRAY = "#c0c0c0", LightGRAY = "#e8e8e8";
	private static final String CSS = "works.css", JAVASCRIPT = "works.js";
	/** The persons and the dates of the works tables' tuples. */
	private static final List<String> PERSON_PATHS = List.of("@.author", "@.inventor", "@.awardee", "@.person");
	private static final List<String> DATE_PATHS = List.of("@.date", "@.apply.date", "@.post.period");
	private static File root = new File(".");

	private final EDB edb;
	private final File dir0;
	private final int depth;
	private final String filename;
	private String title;
	private int formats;
	private StringBuilder html, table;
	private final Set<EdbEID> eoi = new HashSet<>();

	public static void initialize(String dir) {
		root = new File(dir);
	}
	/** Pages are written when they are closed, so there is nothing to delay or wait for. */
	public static void setDelayWrite(boolean delay) {
	}
	public static void waitWriters() {
	}
	public static void makeCSS(CharSequence css) throws IOException {
		write(new File(root, CSS), css);
	}
	public static void makeJavaScript(CharSequence javascript) throws IOException {
		write(new File(root, JAVASCRIPT), javascript);
	}
	private static void write(File file, CharSequence text) throws IOException {
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
	}
	private static String edbURL() {
		String url = System.getenv("EDB_URL");
		return url == null || url.isEmpty() ? "http://localhost:8080/EDB" : url;
	}

	/** A page at the output root. */
	public WorksPage(EDB edb, String name) {
		this(edb, null, 0, name);
	}
	/** A page in dir0 (relative to the root, depth folders below it). */
	public WorksPage(EDB edb, File dir0, int depth, String filename) {
		this.edb = edb;
		this.dir0 = dir0;
		this.depth = depth;
		this.filename = filename;
	}
	public File getDir() {
		return dir0 == null ? root : new File(root, dir0.getPath());
	}
	public File getDir0() {
		return dir0;
	}
	public int getDepth() {
		return depth;
	}
	public String getFilename() {
		return filename;
	}
	public String getTitle() {
		return title;
	}
	/** Makes the folder and starts one file per format; F_HTML alone when none is given. */
	public boolean open(String title, FMT... fmts) {
		this.title = title;
		this.formats = fmts.length == 0 ? F_HTML.bits : new FMT(fmts).bits;
		this.html = new StringBuilder();
		this.table = new StringBuilder();
		return getDir().isDirectory() || getDir().mkdirs();
	}
	private boolean has(int fmt, FMT f) {
		return (fmt & formats & f.bits) != 0;
	}
	/** Writes the files. */
	public void close() {
		try {
			if(has(F_HTML.bits, F_HTML)) {
				String up = "../".repeat(depth);
				StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">\n<title>")
					.append(EdbDoc.escape(title)).append("</title>\n")
					.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(up).append(CSS).append("\">\n")
					.append("<script type=\"text/javascript\" src=\"").append(up).append(JAVASCRIPT).append("\"></script>\n</head><body>\n");
				if(WorksRetriever.manager != null) WorksRetriever.manager.createHTMLHeader(this, title).html(sb, false);
				new EdbDoc.Container().add(EdbDoc.createHeading(2, title)).html(sb, false);
				sb.append(html);
				if(WorksRetriever.manager != null) WorksRetriever.manager.createHTMLFooter(this).html(sb, false);
				write(new File(getDir(), filename + ".html"), sb.append("</body></html>\n"));
			}
			if(has(F_USS.bits, F_USS)) write(new File(getDir(), filename + ".tsv"), table);
		} catch(IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
	/** Prints to the formats of fmt that the page opened; null contents are skipped. */
	public void print(FMT fmt, EdbDoc.Content... cs) {
		for(EdbDoc.Content c : cs) {
			if(c == null) continue;
			if(has(fmt.bits, F_HTML)) c.html(html, false);
			if(has(fmt.bits, F_USS)) c.table(table, null);
		}
	}
	/** Prints to every format that the page opened. */
	public void print(EdbDoc.Content... cs) {
		print(new FMT(formats), cs);
	}
	public void htmlPuts(String s) {
		if(has(F_HTML.bits, F_HTML)) html.append(s);
	}
	/** In the table form, the table's name on a line of its own. */
	public void tableStart(FMT fmt, String name, int rows, int cols) {
		if(has(fmt.bits, F_USS)) table.append(name).append('\n');
	}
	public void tableEnd(FMT fmt) {
		if(has(fmt.bits, F_USS)) table.append('\n');
	}
	/** Persons to emphasize in the works captions of this page. */
	public void addEOI(EdbEID eid) {
		eoi.add(eid);
	}
	public void clearEOI() {
		eoi.clear();
	}
	public void copyEOI(WorksPage page) {
		eoi.addAll(page.eoi);
	}
	/** Content that shows only in the formats of fmt. */
	public EdbDoc.Content limitFMT(FMT fmt, EdbDoc.Content c) {
		return new EdbDoc.Content() {
			@Override
			public void html(StringBuilder sb, boolean inRow) {
				if((fmt.bits & F_HTML.bits) != 0) c.html(sb, inRow);
			}
			@Override
			public void table(StringBuilder sb, List<String> cells) {
				if((fmt.bits & F_USS.bits) != 0) c.table(sb, cells);
			}
			@Override
			public String text() {
				return c.text();
			}
		};
	}
	/** A link from this page to that page's HTML file (and anchor); the text alone when page is null. */
	public EdbDoc.Content createLinkTo(WorksPage page, String anchor, String window, String text) {
		return createLinkTo(page, anchor, window, new EdbDoc.Text(text));
	}
	public EdbDoc.Content createLinkTo(WorksPage page, String anchor, String window, EdbDoc.Content c) {
		if(page == null) return c;
		String href = "../".repeat(depth) + (page.dir0 == null ? "" : page.dir0.getPath().replace(File.separatorChar, '/') + "/")
			+ page.filename + ".html" + (anchor == null ? "" : "#" + anchor);
		return link(href, window, c);
	}
	private static EdbDoc.Content link(String href, String window, EdbDoc.Content c) {
		return EdbDoc.createElement("a", new HTML.Attr("href", href), window == null ? null : new HTML.Attr("target", window)).add(c);
	}
	/** A link to the EID on the EDB web site (EDB_URL). */
	public EdbDoc.Content createLinkToEDB(EdbEIDHolder h, int mode) {
		return link(edbURL() + "/?EID=" + h.eid(), "_blank", new EdbDoc.Text("[EDB]"));
	}
	/** A link to the EID in the EDB client. */
	public EdbDoc.Content createLinkToEdbClient(EdbEIDHolder h, int mode) {
		return link(edbURL() + "/client?EID=" + h.eid(), "_blank", new EdbDoc.Text("[EDB Client]"));
	}
	public EdbDoc.Content createLinkToEDBBySelector(EdbEID eid, int mode) {
		return link(edbURL() + "/?EID=" + eid, "_blank", new EdbDoc.Text("EID=" + eid));
	}
	/**
	 * The tuple's caption; for a work, its title, persons and date, the persons added with addEOI
	 * in bold.
	 */
	public EdbDoc.Content createContent(EdbEID eid) {
		EdbTuple t = edb.getTuple(eid);
		if(t == null) return new EdbDoc.Text(eid.toString());
		EdbDoc.Container c = new EdbDoc.Container(new EdbDoc.Text(t.makeCaption(1)));
		String sep = " / ";
		for(String path : PERSON_PATHS) {
			for(EdbDatum d : t.seek(path)) {
				if(edb.getPerson(d.eid()) == null) continue;
				EdbDoc.Content name = new EdbDoc.Text(d.makeCaption());
				c.add(new EdbDoc.Text(sep), eoi.contains(d.eid()) ? name.add(EdbDoc.TextWeight.Bold) : name);
				sep = ", ";
			}
		}
		for(String path : DATE_PATHS) {
			for(EdbDatum d : t.seek(path)) {
				if(d.getDate2() != null) return c.addText(" (" + (d.getDate() != null ? d.getDate() : d.getDate2()) + ")");
			}
		}
		return c;
	}
	/** The text of the tuple's field at path; empty for a null tuple. */
	public EdbDoc.Content createContent(EdbTuple t, String path) {
		return new EdbDoc.Text(t == null ? "" : t.text(path));
	}
}
