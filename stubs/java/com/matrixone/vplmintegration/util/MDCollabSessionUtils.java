/* Stand-in for the PLM server's API (see README): the session's user and synchronization flag. */
package com.matrixone.vplmintegration.util;

import matrix.db.Context;

public class MDCollabSessionUtils {
	/** The user that pushContextSuperUser makes current. */
	public static final String SUPER_USER = "SuperUser";

	/**
	 * Makes the super user current.
	 */
	public static void pushContextSuperUser(Context context) {
		context.users.push(SUPER_USER);
	}

	/**
	 * Restores the user that was current before the last push.
	 */
	public static void popContext(Context context) {
		context.users.pop();
	}

	/**
	 * @return whether custom data IS_IN_SYNC is true
	 */
	public static boolean isSynchronizing(Context context) {
		return Boolean.parseBoolean(context.getCustomData("IS_IN_SYNC"));
	}
}
