/* Stand-in for the PLM server's API (see README): what is installed, a switch of the MQL environment. */
package com.matrixone.vplmintegration.util;

import matrix.db.Context;

public class VPLMxInstallationUtilities {
	/**
	 * @return whether ENG_INSTALLED is 1
	 */
	public static boolean isENGInstalled(Context context) {
		return "1".equals(context.env.get("ENG_INSTALLED"));
	}
}
