// Stand-in for the EDB library's UPath: a path of names in a UTLF dictionary.
package jp.ac.tokushima_u.db.utlf.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UPath {
	final List<String> names = new ArrayList<>();
	public UPath(String... names) {
		this.names.addAll(Arrays.asList(names));
	}
	public UPath(UPath parent, String... names) {
		this.names.addAll(parent.names);
		this.names.addAll(Arrays.asList(names));
	}
	@Override
	public String toString() {
		return String.join("/", names);
	}
}
