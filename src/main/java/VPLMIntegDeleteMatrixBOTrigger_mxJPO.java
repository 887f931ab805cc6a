/*
 * Runs as a relationship trigger. When a link from a part to a VPM-controlled PLMCoreReference is
 * removed by a call from VPM outside synchronization, it flags the part's incoming connections of
 * the same relationship type for update during sync, or deletes the part when there are none. The
 * relationship id and type and the from and to ids come from trigger environment variables, with
 * missing values filled in from the connection. It opens and commits its own transaction when none
 * is active and aborts that transaction on failure.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MDCollabIntegrationUtilities;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegDeleteMatrixBOTrigger_mxJPO
{

	/**
	 * Returns 0 whenever it completes; failures surface as VPLMIntegException instead.
	 */
	public int mxMain(Context context, String [] args) throws VPLMIntegException
	{
		// Set only when this call opened the transaction, so that only such a transaction is
		// committed or aborted here.
		boolean	TransactionStarted=false;
		try
		{
			if( VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context) ) {
				return 0;
			}
			
			String	duringSync	= null;

			// The sync flag is read only inside an active transaction; otherwise it stays null and
			// the work proceeds.
			if(context.isTransactionActive())
			{
				duringSync	= MqlUtil.mqlCommand(context,"get env $1 ;", new String[] {"VPLMInteg-DuringSyncExecution"});
			}

			// When the flag equals true, ignoring case, nothing is done and 0 is returned.
			if(duringSync == null || !duringSync.equalsIgnoreCase("true") )
			{

			    try
			    {
			    	if( !context.isTransactionActive() ) {
					    VPLMIntegTraceUtil.traceMethodCall(context,"VPMBOMProcBase.mxMain","Context.start",new Object[] {true});
			    		context.start(true);
					    VPLMIntegTraceUtil.traceMethodReturn(context,"VPMBOMProcBase.mxMain","Context.start");
			    		TransactionStarted=true;
			    	}
			    }
			    catch (MatrixException x)
			    {
			        // The failure is only traced; the work then runs without a transaction of its
			        // own and nothing is committed at the end.
			        VPLMIntegTraceUtil.trace(context, "WARNING: Unable to start new transaction");
			    }

			    String relId = MqlUtil.mqlCommand(context,"get env $1;", new String[]{"RELID"});
			    String relType = MqlUtil.mqlCommand(context,"get env $1;", new String[]{"RELTYPE"});
			    String from = MqlUtil.mqlCommand(context,"get env $1;", new String[]{"FROMOBJECTID"});
			    String to = MqlUtil.mqlCommand(context,"get env $1;", new String[]{"TOOBJECTID"});
			    MqlUtil.mqlCommand(context,"get env $1;", new String[]{"OBJECTID"});
			    MqlUtil.mqlCommand(context,"get env $1;", new String[]{"ID"});
			    MqlUtil.mqlCommand(context,"get env $1;", new String[]{"CONNECTION"});
			    MqlUtil.mqlCommand(context,"get env $1;", new String[]{"APPREALUSER"});
			    MqlUtil.mqlCommand(context,"get env $1;", new String[]{"EVENT"});

			    VPLMBusObject fromObject=null;
			    String relationName =null;
			    String vplmConnectionId =null;

			    if(from!=null && !from.isEmpty())
				   fromObject = new VPLMBusObject(context, from);
			    if(relId!=null && !relId.isEmpty())
				   vplmConnectionId = relId;
			    if(relType!=null && !relType.isEmpty())
					   relationName = relType;
			    
			  	// Without a from id but with a relationship id, the connection supplies its
			  	// backside object as the from part, its type as the relationship name when none
			  	// was given, and its foreside object as the to side when the to id is empty.
			  	if (fromObject == null && vplmConnectionId != null) {
			  		VPLMBusConnection vplmConnection = new VPLMBusConnection(context, vplmConnectionId);
					fromObject = vplmConnection.getBacksideObject();
					if ( relationName == null)
						relationName = vplmConnection.getBasicTypeName();
					if (to == null || to.isEmpty())
						to = vplmConnection.getForesideObject().getIdForADK();
			  	}
			    
			    // Change-controlled parts are not checked further; the transaction is still committed below.
			    if(VPLMIntegChangeUtil.isChangeControl(context, fromObject))
				{
					VPLMIntegTraceUtil.trace(context,"VPLMIntegEBOMAttrModifCheckTrigger.mxMain: from part is configured with PUEECO, no check about relationShip here");
				}
				else
			    {
					boolean calledFromVPM = Boolean.parseBoolean(context.getCustomData("calledFromVPM"));

					// Acts only when both ends are known, no synchronization is running and the
					// context's calledFromVPM data parses as true.
					if(null != to && null != fromObject && !MDCollabSessionUtils.isSynchronizing(context) && calledFromVPM)
				    {

						VPLMBusObject toObject = new VPLMBusObject(context, to);

						if (toObject.exists()) {

							if (toObject.matchWithTypes(IRPCNaming.TYPE_PLMCOREREFERENCE)
									&& MdCollabVPMUtil.isVPMControlledObject(context, toObject)) {

								/* Mark the context as called from VPM */
								context.setCustomData("CalledFromVPM", "true");
								
			                    // These are the connections coming into the from part with the
			                    // same relationship type.
			                    Set<VPLMBusConnection> toConnections = fromObject.getIngoingConnections(relationName, null);
			                    		                    
			                    for (VPLMBusConnection vplmconn : toConnections) {
			                    	MDCollabIntegrationUtilities.markForUpdateDuringSync(context, vplmconn);
			       	             }
			                    
			                    if (toConnections.isEmpty()) {
			                    	fromObject.disconnectAndDelete();
			                    }
			    			}
			    			// Removed whenever the to object exists, whether or not the type check
			    			// above set it.
			    			context.removeFromCustomData("CalledFromVPM");
						}
				    }
			    }
			    
			    if (TransactionStarted)
			    {
			        VPLMIntegTraceUtil.traceMethodCall(context,"VPMBOMProcBase.mxMain","Context.commit");
			    	context.commit();
			        VPLMIntegTraceUtil.traceMethodReturn(context,"VPMBOMProcBase.mxMain","Context.commit");
			    }

			}

	    	return 0;
		}
		catch (MatrixException e)
		{
			// A transaction that this trigger started is aborted before the failure is passed on.
			try
			{
				if (TransactionStarted && context.isTransactionActive())
					context.abort();
			}
			catch (MatrixException x)
			{
				VPLMIntegTraceUtil.trace(context, "WARNING: Unable to abort transaction");
			}
			throw new VPLMIntegException(e);
		}
	}

}
