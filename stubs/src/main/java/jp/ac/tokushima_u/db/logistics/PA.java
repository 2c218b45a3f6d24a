// Stand-in for the EDB library's PA: a person's personnel code, a text of ':'-separated parts.
package jp.ac.tokushima_u.db.logistics;

public class PA {
	public static class PersonnelCode {
		final String code;
		public PersonnelCode(String code) {
			this.code = code == null ? "" : code.trim();
		}
		/** The n-th ':'-separated part (from 0), or "" when there is none. */
		public String getLocalId(int n) {
			String[] parts = code.split(":");
			return n < parts.length ? parts[n] : "";
		}
		@Override
		public String toString() {
			return code;
		}
	}
}
