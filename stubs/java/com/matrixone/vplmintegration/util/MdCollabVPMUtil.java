/* Stand-in for the PLM server's API (see README): rules on the Physical Product side. */
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class MdCollabVPMUtil {
	/**
	 * @return whether attribute isVPMVisible is TRUE
	 */
	public static boolean isVPMEntityVisibleInBOM(VPLMBusObject object) {
		return MDCollabMatrixUtil.isENOEntityVisibleInVPM(object);
	}

	/**
	 * @return whether attribute isVPMControlled is TRUE
	 */
	public static boolean isVPMControlledObject(Context context, VPLMBusObject object) {
		return "TRUE".equalsIgnoreCase(object.getSelectableValue("attribute[isVPMControlled]"));
	}
}
