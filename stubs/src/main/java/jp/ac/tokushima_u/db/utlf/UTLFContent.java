// Stand-in for the EDB library's UTLFContent: the dictionary that a UTLF document holds.
package jp.ac.tokushima_u.db.utlf;

import jp.ac.tokushima_u.db.utlf.content.UDict;

public class UTLFContent {
	final UDict dict;
	public UTLFContent(UDict dict) {
		this.dict = dict;
	}
}
