/* Stand-in for the PLM server's API (see README): the change active on the transaction. */
package com.dassault_systemes.enovia.changeaction.interfaces;

import matrix.db.Context;

public interface IChangeActionServices {
	/**
	 * @return the active change's id, or null
	 */
	String getActiveChangeOnContext(Context context);

	/**
	 * Leaves no change active.
	 */
	void unsetChangeOnTransaction(Context context);

	/**
	 * Makes the change of that id active.
	 */
	void setChangeOnTransaction(Context context, String changeId);
}
