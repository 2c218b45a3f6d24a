// Stand-in for the EDB library's UDict: a UTLF dictionary from paths to values, in the order they were added.
package jp.ac.tokushima_u.db.utlf.content;

import java.util.LinkedHashMap;
import java.util.Map;

public class UDict {
	private final Map<String,Object> entries = new LinkedHashMap<>();
	/** Sets the value at the path; a later value at the same path replaces the earlier one. */
	public void addNodeObject(UPath path, Object value) {
		entries.put(path.toString(), value);
	}
	public Map<String,Object> entries() {
		return entries;
	}
}
