// Stand-in for the EDB library's EdbFile: opens local files.
package jp.ac.tokushima_u.edb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EdbFile {
	public static InputStream openForRead(File file) throws IOException {
		return new FileInputStream(file);
	}
}
