// Stand-in for the EDB library's Logistics: checks on personnel data.
package jp.ac.tokushima_u.db.logistics;

public class Logistics {
	/** A personnel code is valid when it is not empty. */
	public static boolean isValid(PA.PersonnelCode code) {
		return code != null && !code.code.isEmpty();
	}
}
