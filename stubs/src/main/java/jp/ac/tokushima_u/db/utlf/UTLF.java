// Stand-in for the EDB library's UTLF: saves a dictionary as readable text, one "path<TAB>value" line per entry.
package jp.ac.tokushima_u.db.utlf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class UTLF {
	private UTLFContent content;
	public void setContent(UTLFContent content) {
		this.content = content;
	}
	public void save(File file) throws UTLFException, IOException {
		if(content == null) throw new UTLFException("UTLF: no content to save in " + file);
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String,Object> e : content.dict.entries().entrySet()) {
			sb.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
		}
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
