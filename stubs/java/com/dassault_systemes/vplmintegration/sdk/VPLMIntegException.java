/* Stand-in for the PLM server's API (see README): the integration's checked exception. */
package com.dassault_systemes.vplmintegration.sdk;

public class VPLMIntegException extends Exception {
	/**
	 * @param cause the failure that this one carries
	 */
	public VPLMIntegException(Throwable cause) {
		super(cause);
	}
}
