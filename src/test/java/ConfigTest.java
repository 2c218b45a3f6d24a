/*
 * Runs EdbWorks once over the report data with the report.conf configuration. It checks that the
 * configured term, the group and the omitted organization shape the output, and that bad
 * configuration lines are reported on standard error while reading goes on. Both tests share this
 * single run through the static fields, so it has to succeed before either test reads its output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The report on src/test/resources/report.xml with src/test/resources/report.conf. */
public class ConfigTest {
	static File out;
	static EdbWorksProcess run;

	@BeforeClass
	public static void runReport() throws Exception {
		out = Files.createTempDirectory("edbworks-config").toFile();
		run = EdbWorksProcess.run(new File("src/test/resources/report.xml"), null,
			"-conf", "src/test/resources/report.conf", out.getPath());
		// The standard error text is the assertion message, so a failing run shows why it failed.
		assertEquals(run.err, 0, run.status);
	}

	@Test
	public void theConfigSetsTheTermTheGroupAndTheOmission() throws Exception {
		String index = EdbWorksProcess.read(new File(out, "index.tsv"));
		// With the term 2005–2006, the works columns cover only those two years and their total,
		// ahead of the patent columns.
		assertTrue(index, index.contains("\t著作(2005)\t著作(2006)\t合計\t特許(2005)\t"));
		// The group names 120, 110 (omitted) and 999 (no organization): only 120's works count.
		assertTrue(index, index.contains("Group: G\t2005.01.01〜2006.12.31\t2.0\t0 (0)\t1 (0)\t1 (0)\t"));
		String group = EdbWorksProcess.read(new File(out, "GROUP/1/2005.01.01-2006.12.31.html"));
		assertTrue(group, group.contains("教員構成: 1名") && group.contains("教員構成: 2名"));
		assertFalse(index, index.contains("Engineering"));
		// The omitted organization 110 gets no page directory at all.
		assertFalse(new File(out, "organization/110").exists());
	}

	@Test
	public void badLinesAreReportedAndReadingGoesOn() {
		// Each bad line is reported by its line number after # and with its text, tabs kept as
		// written.
		assertTrue(run.err, run.err.contains("Config Error: #3 : start-year\n"));
		assertTrue(run.err, run.err.contains("Config Error: #4 : bogus\tvalue\n"));
		assertTrue(run.err, run.err.contains("Config Error: #5 : eid-omit\tabc\n"));
		// The eid-omit line for 110 is still applied despite the bad lines around it.
		assertTrue(run.err, run.err.contains("Add-omit: EID=110"));
	}
}
