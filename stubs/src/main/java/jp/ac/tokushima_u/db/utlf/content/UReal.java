// Stand-in for the EDB library's UReal: a real value in a UTLF dictionary.
package jp.ac.tokushima_u.db.utlf.content;

public class UReal {
	final double value;
	public UReal(double value) {
		this.value = value;
	}
	@Override
	public String toString() {
		return Double.toString(value);
	}
}
