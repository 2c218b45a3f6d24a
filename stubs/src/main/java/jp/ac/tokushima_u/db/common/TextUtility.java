// Stand-in for the EDB library's TextUtility: the text helpers that the works code calls.
package jp.ac.tokushima_u.db.common;

public class TextUtility {
	/** The integer that the text holds, or 0 when it holds none. */
	public static int textToInteger(String s) {
		if(s == null) return 0;
		try {
			return Integer.parseInt(s.trim());
		} catch(NumberFormatException ex) {
			return 0;
		}
	}
	/** True when the text holds something besides white space. */
	public static boolean textIsValid(String s) {
		return s != null && !s.trim().isEmpty();
	}
	/** The value with the given number of decimals. */
	public static String textFromReal(int digits, double value) {
		return String.format("%." + digits + "f", value);
	}
}
