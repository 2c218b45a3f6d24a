// Stand-in for the EDB library's UTLFException: a dictionary that cannot be saved.
package jp.ac.tokushima_u.db.utlf;

public class UTLFException extends Exception {
	public UTLFException(String message) {
		super(message);
	}
}
