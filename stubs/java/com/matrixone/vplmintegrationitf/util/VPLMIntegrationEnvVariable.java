/* Stand-in for the PLM server's API (see README): the server's switches, on when their MQL environment variable is 1. */
package com.matrixone.vplmintegrationitf.util;

import matrix.db.Context;

public class VPLMIntegrationEnvVariable {
	/**
	 * @return whether REVISION_ORDERS_CHECK_BEFORE_PROMOTE is 1
	 */
	public static boolean isRevisionOrdersCheckBeforePromoteEnabled(Context context) {
		return isOn(context, "REVISION_ORDERS_CHECK_BEFORE_PROMOTE");
	}

	/**
	 * @return whether JPO_UNIT_TEST_MODE is 1
	 */
	public static boolean isJPOunitTestModeActiveForActionTrigger(Context context) {
		return isOn(context, "JPO_UNIT_TEST_MODE");
	}

	/**
	 * @return whether BGTP_OLD_WAY_SUPPORT is 1
	 */
	public static boolean isBGTPOLDWaySupportEnabled(Context context) {
		return isOn(context, "BGTP_OLD_WAY_SUPPORT");
	}

	/**
	 * @return whether UNIFIED_CHANGE_COLLABORATION is 1
	 */
	public static boolean isUnifiedChangeActivated(Context context) {
		return isOn(context, "UNIFIED_CHANGE_COLLABORATION");
	}

	private static boolean isOn(Context context, String name) {
		return "1".equals(context.env.get(name));
	}
}
