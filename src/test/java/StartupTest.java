/*
 * Starts EdbWorks with no EDB_DATA: -version still prints its version and exits with 0, while a
 * plain run cannot connect, exits with 1 and prints the usage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
	@Test
	public void versionIsPrinted() throws Exception {
		EdbWorksProcess r = EdbWorksProcess.run(null, null, "-version");
		assertEquals(0, r.status);
		assertEquals("1.0", r.out.trim());
	}

	@Test
	public void withoutDataTheProgramCannotConnect() throws Exception {
		EdbWorksProcess r = EdbWorksProcess.run(null, null, "out");
		assertEquals(1, r.status);
		assertTrue(r.err, r.err.contains("Cannot connect to EDB"));
		assertTrue(r.err, r.err.contains("Usage: EdbWorks"));
	}
}
