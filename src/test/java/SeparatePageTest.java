/*
 * Builds a small EDB data file in a temporary directory: one organization under organization 100,
 * one person and 129 articles of one kind, then runs EdbWorks on it. A year with more than 64
 * works of a kind gets a page of its own, linked from the organization's article page with its
 * count. A year with 64 works is listed on that page itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class SeparatePageTest {
	/** 65 articles of one kind in fiscal 2004 go to a page of their own; 64 in fiscal 2005 stay inline. */
	@Test
	public void moreThan64WorksGoToASeparatePage() throws Exception {
		StringBuilder data = new StringBuilder("<edb><organization eid=\"100\"><name>Top</name></organization>"
			+ "<organization eid=\"110\"><name>Sub</name><superior eid=\"100\"/></organization>"
			+ "<person eid=\"1001\"><name>Taro</name><affiliation eid=\"110\"/></person>");
		// Articles i = 0..64 are the 65 works of fiscal 2004, and i = 65..128 are the 64 works of
		// fiscal 2005.
		for(int i = 0; i < 65 + 64; i++) {
			data.append("<article eid=\"").append(2000 + i).append("\"><title>Paper ").append(i)
				.append("</title><author eid=\"1001\"/><kind eid=\"10443\"/><date date=\"")
				.append(i < 65 ? "2004-06-01" : "2005-06-01").append("\"/></article>");
		}
		File dir = Files.createTempDirectory("edbworks-pages").toFile();
		File file = new File(dir, "edb.xml");
		Files.write(file.toPath(), data.append("</edb>").toString().getBytes(StandardCharsets.UTF_8));
		File out = new File(dir, "out");
		out.mkdir();
		assertEquals(0, EdbWorksProcess.run(file, null, out.getPath()).status);
		String page = "organization/110/2004.04.01-2009.03.31-article-r";
		// The separate page's name adds the fiscal year and a page number to the listing's name.
		assertTrue(new File(out, page + "-2004-1.html").isFile());
		assertFalse(new File(out, page + "-2005-1.html").exists());
		String html = EdbWorksProcess.read(new File(out, page + ".html"));
		assertTrue(html.contains("65件 -&gt; "));
		// Paper 128 is a 2005 work, so it shows inline. Paper 64 is the last 2004 work, so it must
		// appear only on the separate page.
		assertTrue(html.contains("Paper 128 /"));
		assertFalse(html.contains("Paper 64 /"));
	}
}
