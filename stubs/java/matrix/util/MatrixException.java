/* Stand-in for the PLM server's API (see README): the server's checked exception. */
package matrix.util;

public class MatrixException extends Exception {
	/**
	 * @param message what failed
	 */
	public MatrixException(String message) {
		super(message);
	}
}
