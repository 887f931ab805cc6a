/*
 * Stand-in for the PLM server's synchronization engine (see README): it prints each call that it
 * gets, with the change active on the context at that moment, and synchronizes nothing.
 */
import com.dassault_systemes.enovia.changeaction.factory.ChangeActionFactory;

import matrix.db.Context;

public class VPLMIntegSyncWithMatrix_mxJPO {
	/**
	 * @param args 0 - object id, 1 - role, 2 - options
	 * @return 0
	 */
	public int execute(Context context, String[] args) {
		System.out.println("VPLMIntegSyncWithMatrix.execute id=" + args[0] + " role=" + args[1] + " options=" + args[2]
				+ " activeChange=" + ChangeActionFactory.CreateChangeActionFactory().getActiveChangeOnContext(context));
		return 0;
	}
}
