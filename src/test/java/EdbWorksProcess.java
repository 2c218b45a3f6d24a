import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs EdbWorks in a process of its own, the way a user starts it, with EDB_DATA set to the given
 * data file (or unset for null) and the given standard input.
 */
class EdbWorksProcess {
	final int status;
	final String out, err;

	private EdbWorksProcess(int status, String out, String err) {
		this.status = status;
		this.out = out;
		this.err = err;
	}

	static EdbWorksProcess run(File data, String stdin, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", "target/classes", "EdbWorks"));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.environment().remove("EDB_DATA");
		if(data != null) pb.environment().put("EDB_DATA", data.getPath());
		File out = File.createTempFile("edbworks", ".out"), err = File.createTempFile("edbworks", ".err");
		out.deleteOnExit();
		err.deleteOnExit();
		pb.redirectOutput(out).redirectError(err);
		Process p = pb.start();
		p.getOutputStream().write((stdin == null ? "" : stdin).getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		int status = p.waitFor();
		return new EdbWorksProcess(status, read(out), read(err));
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
