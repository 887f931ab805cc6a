import com.dassault_systemes.enovia.changeaction.factory.ChangeActionFactory;
import com.dassault_systemes.enovia.changeaction.interfaces.IChangeActionServices;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegration.util.VPLMxInstallationUtilities;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Set;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * Promote trigger that syncs the specification side of a Part Specification link when it reaches
 * the policy's Release or Approved state.
 */
public class VPLMIntegCollaborateObjectOnRelease_mxJPO {

	/**
	 * Synchronizes an object related to a Part through Part Specification when it is promoted
	 * to its Release or Approved state.
	 * This is called back on a Promote action.
	 *
	 * @param context
	 * @param args
	 *            0 - object id, 1 - state name, 2 - next state
	 * @return 1 if operation fails, 0 otherwise
	 */
	public int collaborateOnDesignRelease(Context context, String[] args) throws Exception {
		try {
			VPLMIntegTraceUtil.trace(context, ">> VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");
			// Check that ENG is installed
			if (VPLMxInstallationUtilities.isENGInstalled(context)) {
				String strInputObjectId = args[0];
				String strStateName =  args[1];
				String strNextState =  args[2];

				// Avoid unnecessary JPO call
				if ((strInputObjectId == null || strInputObjectId.isEmpty()) || (strNextState == null || strNextState.isEmpty())){
					VPLMIntegTraceUtil.trace(context,
						    "collaborateOnDesignRelease - Missing inputs: OBJECTID=" + strInputObjectId + " STATENAME=" + strStateName+ " NEXTSTATE=" + strNextState);
					VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");
					return 0;
				}
				VPLMIntegTraceUtil.trace(context,
					    "collaborateOnDesignRelease - Trigger inputs: OBJECTID=" + strInputObjectId + " STATENAME=" + strStateName+ " NEXTSTATE=" + strNextState);

				// Get the object selected by the user
				VPLMBusObject laPartObject = new VPLMBusObject(context, strInputObjectId);
				// An object that does not exist is allowed through.
				if (laPartObject == null || !laPartObject.exists()) {
					VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");
					return 0;
				}

				// This method is called from multiple polices, so we need to check if the transition matches "release DS state"
				String strReleaseStatePropertyValue = laPartObject.getSelectableValue("policy.property[state_Release].value");
				String strApprovedStatePropertyValue = laPartObject.getSelectableValue("policy.property[state_Approved].value");

				// The next state is matched against the policy's symbolic properties. If the
				// policy defines neither property, equalsIgnoreCase(null) is false and the trigger
				// exits.
				if (!(strNextState.equalsIgnoreCase(strReleaseStatePropertyValue) // Release DS state
						|| strNextState.equalsIgnoreCase(strApprovedStatePropertyValue))) { // Approved state
					VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");
					return 0;
				}

				// Get the Parts related through Part Specification
				Set<VPLMBusObject> setControlledObjects =  laPartObject.getIngoingRelatedObjects("Part Specification", null, "Part", null).keySet();
				// Exactly one related Part is required. Zero or several skip the sync, and only
				// the zero case is traced.
				if (setControlledObjects != null && setControlledObjects.size() == 1) {
					// one related Part found
					VPLMIntegTraceUtil.trace(context, "collaborateOnDesignRelease - "
							+ laPartObject + " <---- Part Specification ---- "
							+ setControlledObjects.iterator().next());
				} else {
					if (setControlledObjects == null || setControlledObjects.isEmpty()) {
						VPLMIntegTraceUtil.trace(context, "collaborateOnDesignRelease - No mapped BOM object to " + laPartObject);
					}
					VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");
					return 0;
				}

				// Skip when unified change is active and the object is under change control
				if(!((VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context)) && VPLMIntegChangeUtil.isChangeControl(context, laPartObject))) {					
					if (MdCollabVPMUtil.isVPMEntityVisibleInBOM (laPartObject)) {
						// Call the synchronization JPO, without the active change on the transaction
					
						IChangeActionServices changeServices =  ChangeActionFactory.CreateChangeActionFactory();	
						// The active change is cleared for the sync call and set again afterwards
						// only if one was present.
						String activeCoOID =  changeServices.getActiveChangeOnContext(context);
						if(null!=activeCoOID  && !activeCoOID.isEmpty()) {
							changeServices.unsetChangeOnTransaction(context);
						}
						
						String[] strArgItf = new String[3];
						strArgItf[0] = strInputObjectId;
						strArgItf[1] = context.getRole();
						// Depth 1 here, while the configuration trigger uses -1.
						strArgItf[2] = "SYNC_DEPTH=1&SYNC_AND_TRANSFER=No&ODTMODE=false";
						JPO.invoke(context, "VPLMIntegSyncWithMatrix", null, "execute", strArgItf);
						
						if(null!=activeCoOID  && !activeCoOID.isEmpty()) {
							changeServices.setChangeOnTransaction(context, activeCoOID);
						}
					}				
				}

			} else {
				VPLMIntegTraceUtil.trace(context, "collaborateOnDesignRelease - ENG not installed on the server");
			}
			VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCollaborateObjectOnRelease.collaborateOnDesignRelease");

		} catch (Exception e) {
			VPLMIntegTraceUtil.trace(context, "[ERROR] collaborateOnDesignRelease - Exception occured: " + e.getMessage());
            if(e.getMessage() != null){
            	MqlUtil.mqlCommand(context, "notice $1", new String[]{e.getMessage().replace(System.getProperty("line.separator"), "")});
            }
			return 1;
		}

		return 0;
	}
}
