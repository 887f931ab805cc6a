/* Stand-in for the PLM server's API (see README): marks for the next synchronization. */
package com.matrixone.vplmintegration.util;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;

import matrix.db.Context;

public class MDCollabIntegrationUtilities {
	/**
	 * Marks the connection (selectable markedForUpdate) for the next synchronization to update.
	 */
	public static void markForUpdateDuringSync(Context context, VPLMBusConnection connection) {
		context.db.get(connection.getIdForADK()).put("markedForUpdate", "true");
	}
}
