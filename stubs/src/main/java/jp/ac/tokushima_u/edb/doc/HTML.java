// Stand-in for the EDB library's HTML: HTML attributes and fixed pieces of HTML for EdbDoc content.
package jp.ac.tokushima_u.edb.doc;

import jp.ac.tokushima_u.edb.EdbDoc;

public class HTML {
	public static final EdbDoc.Content HorizontalRule = new EdbDoc.RawText("<hr>\n", "");
	/** An HTML attribute given by name and value. */
	public static class Attr implements EdbDoc.AttributeSpi {
		public static final Attr Width_p100 = new Attr("width", "100%");
		final String name, value;
		public Attr(String name, String value) {
			this.name = name;
			this.value = value;
		}
		public static Attr v_id(String id) {
			return new Attr("id", id);
		}
		@Override
		public String htmlName() {
			return name;
		}
		@Override
		public String htmlValue() {
			return value;
		}
	}
	public static class Style {
		public static final EdbDoc.AttributeSpi Border_none = new Attr("style", "border:none");
	}
	public static class RawText {
		public static final EdbDoc.Content NBSpace = new EdbDoc.RawText("&nbsp;", " ");
	}
}
