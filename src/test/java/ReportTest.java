/*
 * Runs EdbWorks once over the report data with no configuration and checks the counts it writes to
 * index.tsv and to each organization's summary.utlf. The summary helper reads one value from such
 * a summary by its slash-separated key, so each test can check a single count for one
 * organization, fiscal year, kind and staff class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The organization report on src/test/resources/report.xml, term fiscal 2004–2008. */
public class ReportTest {
	static File out;

	@BeforeClass
	public static void runReport() throws Exception {
		out = Files.createTempDirectory("edbworks-report").toFile();
		EdbWorksProcess r = EdbWorksProcess.run(new File("src/test/resources/report.xml"), null, out.getPath());
		assertEquals(r.err, 0, r.status);
	}

	/** The value of the line "key<TAB>value" of an organization's summary.utlf. */
	static String summary(int org, String key) throws Exception {
		for(String line : Files.readAllLines(new File(out, "organization/" + org + "/summary.utlf").toPath())) {
			// The key has to be followed by a tab, so the key 2006/著作/本務 does not match the line
			// for 2006/著作/本務/教員. A key that is absent gives null, which fails assertEquals.
			if(line.startsWith(key + "\t")) return line.substring(key.length() + 1);
		}
		return null;
	}

	@Test
	public void indexAndOrganizationPagesCountTheWorks() throws Exception {
		String index = EdbWorksProcess.read(new File(out, "index.tsv"));
		// name, period, person-years, then per year 2004..2008 and the total: the 本務 articles
		assertTrue(index, index.contains("Top University\t2004.04.01〜2009.03.31\t10.0\t1 (1)\t1 (0)\t1 (0)\t0 (0)\t0 (0)\t3 (1)\t"));
		assertTrue(index, index.contains("　Engineering\t2004.04.01〜2009.03.31\t5.0\t1 (1)\t1 (0)\t0 (0)"));
		assertEquals("1", summary(120, "2006/著作/本務/教員"));
		assertEquals("2", summary(120, "2006/著作/本務"));
		assertTrue(new File(out, "organization/120/2004.04.01-2009.03.31-person.html").isFile());
		assertTrue(new File(out, "person/1002/2004.04.01-2009.03.31.html").isFile());
	}

	@Test
	public void aWorkIsCountedInItsFiscalYear() throws Exception {
		// Each work counts only under the year and kind it falls in: 2005 has one 著書 but no 学術論文.
		assertEquals("1", summary(110, "2004/著作/学術論文 (審査論文)/本務/教員"));
		assertEquals("1", summary(110, "2005/著作/著書/本務/教員"));
		assertEquals("0", summary(110, "2005/著作/学術論文 (審査論文)/本務/教員"));
	}

	@Test
	public void aConcurrentPostCountsOnlyWithTheConcurrentStaff() throws Exception {
		// In 2005 organization 120 has 1.0 本務 staff years and 2.0 when concurrent staff are
		// included. Its one work counts only in the second figure.
		assertEquals("0", summary(120, "2005/著作/本務/教員"));
		assertEquals("1", summary(120, "2005/著作/本務+併任/教員"));
		assertEquals("1.0", summary(120, "2005/本務/教員年"));
		assertEquals("2.0", summary(120, "2005/本務+併任/教員年"));
	}

	@Test
	public void aWorkOfTheOrganizationAloneIsMarked() throws Exception {
		String all = EdbWorksProcess.read(new File(out, "organization/120/2004.04.01-2009.03.31-article-r-ALL.tsv"));
		// The (組織) mark must be on one work's line and absent from the other's.
		assertTrue(all, all.contains("(組織)\t理学部年報"));
		assertFalse(all, all.contains("(組織)\t理学の論文"));
	}
}
