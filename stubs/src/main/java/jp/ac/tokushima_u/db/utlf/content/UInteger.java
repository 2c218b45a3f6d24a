// Stand-in for the EDB library's UInteger: an integer value in a UTLF dictionary.
package jp.ac.tokushima_u.db.utlf.content;

public class UInteger {
	final int value;
	public UInteger(int value) {
		this.value = value;
	}
	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
