// Stand-in for the EDB library's EdbDoc: a small content tree that renders to HTML and to the table form (a row's cells, tab-separated).
package jp.ac.tokushima_u.edb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.edb.doc.HTML;

public class EdbDoc {
	/** An attribute of an element: an HTML attribute, or a CSS declaration when its name is "style". */
	public interface AttributeSpi {
		String htmlName();
		String htmlValue();
	}
	public enum TextWeight implements AttributeSpi {
		Bold;
		public String htmlName() { return "style"; }
		public String htmlValue() { return "font-weight:bold"; }
	}
	public enum TextAlign implements AttributeSpi {
		Left, Center, Right, Top;
		public String htmlName() { return this == Top ? "valign" : "align"; }
		public String htmlValue() { return name().toLowerCase(); }
	}
	public enum TextSize implements AttributeSpi {
		p80, p85, p90, p95;
		public String htmlName() { return "style"; }
		public String htmlValue() { return "font-size:" + name().substring(1) + "%"; }
	}
	/** Header makes a cell a th. */
	public enum CellType implements AttributeSpi {
		Header;
		public String htmlName() { return null; }
		public String htmlValue() { return null; }
	}
	public enum Attribute implements AttributeSpi {
		NoWrap;
		public String htmlName() { return "nowrap"; }
		public String htmlValue() { return "nowrap"; }
	}
	public enum ListingType {
		Definition
	}

	public abstract static class Content {
		protected final List<AttributeSpi> attributes = new ArrayList<>();
		public Content add(AttributeSpi a) {
			if(a != null) attributes.add(a);
			return this;
		}
		/** Writes the HTML; inRow is true inside a table row, where a nested row gives only its cells. */
		public abstract void html(StringBuilder sb, boolean inRow);
		/** Writes the table form: inside a row (cells not null) as cells, else as lines. */
		public void table(StringBuilder sb, List<String> cells) {
			if(cells != null) cells.add(text());
			else sb.append(text()).append('\n');
		}
		/** The plain text. */
		public abstract String text();
		protected String attributeText() {
			Map<String,String> m = new LinkedHashMap<>();
			for(AttributeSpi a : attributes) {
				if(a.htmlName() != null) m.merge(a.htmlName(), a.htmlValue(), (x, y) -> x + ";" + y);
			}
			StringBuilder sb = new StringBuilder();
			for(Map.Entry<String,String> e : m.entrySet()) sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
			return sb.toString();
		}
	}

	public static class Text extends Content {
		public static final Content NewLine = new RawText("<br>\n", " ");
		final String text;
		public Text(String text) {
			this.text = text == null ? "" : text;
		}
		@Override
		public void html(StringBuilder sb, boolean inRow) {
			String s = escape(text).replace("\n", "<br>");
			sb.append(attributes.isEmpty() ? s : "<span" + attributeText() + ">" + s + "</span>");
		}
		@Override
		public String text() {
			return text;
		}
	}
	/** Text that is HTML already. */
	public static class RawText extends Text {
		final String plain;
		public RawText(String html, String plain) {
			super(html);
			this.plain = plain;
		}
		@Override
		public void html(StringBuilder sb, boolean inRow) {
			sb.append(text);
		}
		@Override
		public String text() {
			return plain;
		}
	}
	public static class IntegerText extends Text {
		public IntegerText(int n) {
			super(Integer.toString(n));
		}
	}
	public static class RealText extends Text {
		public RealText(int digits, double v) {
			super(TextUtility.textFromReal(digits, v));
		}
	}

	/** A node with children; its tag is null for a plain sequence. */
	public static class Container extends Content {
		final String tag;
		final List<Content> children = new ArrayList<>();
		public Container(Content... cs) {
			this(null, cs);
		}
		Container(String tag, Content... cs) {
			this.tag = tag;
			add(cs);
		}
		/** Null elements are skipped. */
		public Container add(Content... cs) {
			for(Content c : cs) {
				if(c != null) children.add(c);
			}
			return this;
		}
		public Container addText(String s) {
			return add(new Text(s));
		}
		/** Sets the background colour; null leaves it unset. */
		public Container bgc(String colour) {
			if(colour != null) attributes.add(new HTML.Attr("bgcolor", colour));
			return this;
		}
		boolean isCell() {
			return "td".equals(tag);
		}
		@Override
		public void html(StringBuilder sb, boolean inRow) {
			boolean row = "tr".equals(tag);
			if(tag == null || (row && inRow)) {
				for(Content c : children) c.html(sb, inRow);
				return;
			}
			String t = isCell() && attributes.contains(CellType.Header) ? "th" : tag;
			sb.append('<').append(t).append(attributeText()).append('>');
			for(Content c : children) c.html(sb, row);
			sb.append("</").append(t).append('>');
			if(!isCell() && !"a".equals(tag) && !"span".equals(tag)) sb.append('\n');
		}
		@Override
		public void table(StringBuilder sb, List<String> cells) {
			if(isCell()) {
				super.table(sb, cells);
			} else if("tr".equals(tag) && cells == null) {
				List<String> mine = new ArrayList<>();
				for(Content c : children) c.table(sb, mine);
				sb.append(String.join("\t", mine)).append('\n');
			} else {
				for(Content c : children) c.table(sb, cells);
			}
		}
		@Override
		public String text() {
			StringBuilder sb = new StringBuilder();
			for(Content c : children) sb.append(c.text());
			return isCell() ? sb.toString().replaceAll("[\t\n]", " ") : sb.toString();
		}
	}
	/** An element with the given tag and attributes. */
	public static Container createElement(String tag, AttributeSpi... as) {
		Container c = new Container(tag);
		for(AttributeSpi a : as) c.add(a);
		return c;
	}
	public static final Content BlankCell = createCell();

	public static Container createCell(AttributeSpi... as) {
		return createElement("td", as);
	}
	public static Container createCell(String s, AttributeSpi... as) {
		return createCell(as).addText(s);
	}
	public static Container createCell(Content c, AttributeSpi... as) {
		return createCell(as).add(c);
	}
	/** A cell that spans rows and cols. */
	public static Container createCell(int rows, int cols, AttributeSpi... as) {
		Container cell = createCell(as);
		if(rows > 1) cell.add(new HTML.Attr("rowspan", "" + rows));
		if(cols > 1) cell.add(new HTML.Attr("colspan", "" + cols));
		return cell;
	}
	public static Container createCell(int rows, int cols, String s, AttributeSpi... as) {
		return createCell(rows, cols, as).addText(s);
	}
	public static Container createCell(int rows, int cols, Content c, AttributeSpi... as) {
		return createCell(rows, cols, as).add(c);
	}
	/** Null attributes are skipped. */
	public static Container createTableRow(AttributeSpi... as) {
		return createElement("tr", as);
	}
	public static Container createTable(AttributeSpi... as) {
		return createElement("table", as);
	}
	public static Container createTableHead() {
		return createElement("thead");
	}
	public static Container createHeading(int level, String s, AttributeSpi... as) {
		return createElement("h" + level, as).addText(s);
	}
	public static Container createBlock(AttributeSpi... as) {
		return createElement("span", as);
	}
	public static Container createListing(ListingType type) {
		return createElement("dl");
	}
	public static Container createDefinitionTerm(AttributeSpi... as) {
		return createElement("dt", as);
	}
	public static Container createDefinitionDescription(AttributeSpi... as) {
		return createElement("dd", as);
	}
	public static Container createDefinitionDescription(String s, AttributeSpi... as) {
		return createDefinitionDescription(as).addText(s);
	}
	/** The content n times over. */
	public static Content repeat(int n, Content c) {
		Container con = new Container();
		for(int i = 0; i < n; i++) con.add(c);
		return con;
	}
	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
