/* Stand-in for the PLM server's API (see README): the change services, keeping the active change in the context's custom data. */
package com.dassault_systemes.enovia.changeaction.factory;

import com.dassault_systemes.enovia.changeaction.interfaces.IChangeActionServices;

import matrix.db.Context;

public class ChangeActionFactory {
	private static final String ACTIVE_CHANGE = "ActiveChange";

	/**
	 * @return the change services
	 */
	public static IChangeActionServices CreateChangeActionFactory() {
		return new IChangeActionServices() {
			public String getActiveChangeOnContext(Context context) {
				return context.getCustomData(ACTIVE_CHANGE);
			}

			public void unsetChangeOnTransaction(Context context) {
				context.removeFromCustomData(ACTIVE_CHANGE);
			}

			public void setChangeOnTransaction(Context context, String changeId) {
				context.setCustomData(ACTIVE_CHANGE, changeId);
			}
		};
	}
}
