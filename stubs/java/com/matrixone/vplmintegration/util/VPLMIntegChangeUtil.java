/* Stand-in for the PLM server's API (see README): change control. */
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class VPLMIntegChangeUtil {
	/**
	 * @return whether attribute Change Control is TRUE, false for no object
	 */
	public static boolean isChangeControl(Context context, VPLMBusObject object) {
		return object != null && "TRUE".equalsIgnoreCase(object.getSelectableValue("attribute[Change Control]"));
	}
}
