/*
 * Runs EdbWorks as person 1001 with -user and feeds the password on standard input. A non-empty
 * password gets through to index.html, while an empty line ends the run with status 1 and the
 * usage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UserTest {
	static final File DATA = new File("src/test/resources/report.xml");

	@Test
	public void aPersonWithAPasswordGetsThroughToTheIndex() throws Exception {
		File out = Files.createTempDirectory("edbworks-user").toFile();
		EdbWorksProcess r = EdbWorksProcess.run(DATA, "secret\n", "-user", "1001", out.getPath());
		assertEquals(r.err, 0, r.status);
		// The password prompt goes to standard error, ahead of anything else written there.
		assertTrue(r.err, r.err.startsWith("1001's password: "));
		assertTrue(new File(out, "index.html").isFile());
	}

	@Test
	public void anEmptyPasswordEndsWithTheUsage() throws Exception {
		File out = Files.createTempDirectory("edbworks-user").toFile();
		EdbWorksProcess r = EdbWorksProcess.run(DATA, "\n", "-user", "1001", out.getPath());
		assertEquals(1, r.status);
		assertTrue(r.err, r.err.contains("Usage: EdbWorks"));
		// Nothing at all is written into the output directory when sign-in fails.
		assertEquals(0, out.list().length);
	}
}
