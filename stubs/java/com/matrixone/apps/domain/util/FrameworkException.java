/* Stand-in for the PLM server's API (see README): the failure of an MQL command. */
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException {
	/**
	 * @param message what failed
	 */
	public FrameworkException(String message) {
		super(message);
	}
}
