import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * JPO triggered on the promote to Released to start a sync on the configuration matrix.
 */
public class VPLMIntegConfigPartSyncOnRelease_mxJPO
{
	/**
	 * To start a sync on the configuration matrix.
	 * 
	 * @param context
	 * @param args
	 * 			0 - input object id
	 * @return
	 * @throws VPLMIntegException
	 */
	public int mxMain(Context context, String[] args) throws VPLMIntegException
	{
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegConfigPartSyncOnRelease" );

		try {

			// Start the sync only when promoting to RELEASED an object that is target of a Part Specification
			String nextState = MqlUtil.mqlCommand(context, "get env $1;", new String[]{"NEXTSTATE"});
			// NEXTSTATE is read from the MQL environment, not from args. Only the literal
			// "RELEASED" (any case) starts the sync.
			if((null != nextState) && "RELEASED".equalsIgnoreCase(nextState))
			{
				VPLMBusObject laCurrentObject = new VPLMBusObject(context, args[0]); 
				// Only objects at the target end of a Part Specification relationship are synced.
				if (laCurrentObject.matchWith("to["+DomainConstants.RELATIONSHIP_PART_SPECIFICATION+"]")) {
					String[] strArgItf = new String[3];
					strArgItf[0] = args[0];
					strArgItf[1] = context.getRole();
					// Depth -1 here, unlike depth 1 in the release collaboration trigger.
					strArgItf[2] = "SYNC_DEPTH=-1&SYNC_AND_TRANSFER=No&ODTMODE=false";
					JPO.invoke(context, "VPLMIntegSyncWithMatrix", null, "execute", strArgItf);
				}
			}

		} catch (MatrixException e) {
			// Matrix errors from the environment query, the match or the invoke propagate as
			// VPLMIntegException instead of returning a status.
			throw new VPLMIntegException(e);
		}

		VPLMIntegTraceUtil.trace(context, "<< VPLMIntegConfigPartSyncOnRelease" );
		return 0;
	}
}
