/* Stand-in for the PLM server's API (see README): messages from the properties file of a bundle. */
package com.matrixone.vplmintegrationitf.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import matrix.db.Context;

public class VPLMIntegrationReporter {
	/**
	 * @param args the values of {0}, {1}, ...
	 * @return the key's text in the bundle, filled from args
	 */
	public static String getMessage(Context context, String bundle, String key, Object[] args) {
		return MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), args);
	}
}
