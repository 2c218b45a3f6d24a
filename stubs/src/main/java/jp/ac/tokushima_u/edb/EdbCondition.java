// Stand-in for the EDB library's EdbCondition: a condition that a tuple meets or not.
package jp.ac.tokushima_u.edb;

public abstract class EdbCondition {
	public abstract boolean matches(EdbTuple t);
	/** The condition as readable text. */
	public abstract String makeEGCondition();
}
