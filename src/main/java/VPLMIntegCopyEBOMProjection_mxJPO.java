/*
 * Carries a part's child links over to its next revision. For the object id in args[0], the part's
 * outgoing connections along the mapped navigation relationship are paired with those of the next
 * revision by logical id. For each pair, the old connection's child connections whose foreside is
 * not yet linked from the new connection are collected. They are then recreated on the new
 * connection under super-user rights, with the old child's attributes copied across.
 */
import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.vplmintegration.util.MDCollabMatrixUtil;
import com.matrixone.vplmintegration.util.MDCollabParamObject;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMIntegCopyEBOMProjection_mxJPO {

	/**
	 * Does nothing in unit-test trigger mode, on an empty id, when there is no next revision, when
	 * the mapping says the part trigger should not run, or when the navigation relationship has no
	 * child mapping relationship.
	 */
	public void copyEBOMProjection(Context context, String[] args) throws VPLMIntegException {
		// Both maps are keyed by the next revision's connection, and their two lists are filled in
		// step, so entry i of one list matches entry i of the other.
		Map<VPLMBusConnection, List<VPLMBusConnection>> foresideMap = new HashMap<VPLMBusConnection, List<VPLMBusConnection>>();
		Map<VPLMBusConnection, List<VPLMBusConnection>> connectionMap = new HashMap<VPLMBusConnection, List<VPLMBusConnection>>();
		
		try {
			if (!VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context)) {
				String sObjectId = args[0];
			
				if (null != sObjectId && !sObjectId.isEmpty()) {
					VPLMBusObject ourObject = new VPLMBusObject(context, sObjectId);
					VPLMBusObject nextObject = ourObject.getRevisionNextObject();
					if (null != nextObject) {
			
						MDCollabParamObject mapping = MDCollabParamObject.getInstance(context,
								"VPLMInteg-SynchParameters", "vplm");
						if (MDCollabMatrixUtil.isPartTriggerNeedToBeExecuted(context, ourObject, mapping)) {
							String relName = mapping.getNavigationRelation(context, ourObject.getBasicTypeName());
							// Passing true asks for the relationship that hangs from the
							// navigation relationship itself; null means there is nothing to copy.
							String childRelName = mapping.getMappingRelationForRel(context, relName, true);
							if (childRelName != null) {
								Set<VPLMBusConnection> connections = ourObject.getOutgoingConnections(relName, null);
								
								Set<VPLMBusConnection> nextConnections = nextObject.getOutgoingConnections(relName, null);
								
								// Logical id is shared by a connection across revisions, so an old
								// connection with logical id L finds the id of its counterpart
								// stored here under L.
								Map<String, String> nextConnectionIDMap = new HashMap<String, String>();
								for (VPLMBusConnection nextConnection : nextConnections ) {
									nextConnectionIDMap.put(nextConnection.getSelectableValue("logicalid"), nextConnection.getSelectableValue("id"));
								}
								
								for (VPLMBusConnection connection : connections ) {
									Set<VPLMBusConnection> childConnections = connection.getOutgoingConnections(childRelName, null);
									String nextConnectionId = nextConnectionIDMap.get(connection.getSelectableValue("logicalid"));
									
									VPLMBusConnection nextConnection = new VPLMBusConnection(context, nextConnectionId);
									List<VPLMBusConnection>connectionList = new ArrayList<VPLMBusConnection>();
									List<VPLMBusConnection>foresideConnections = new ArrayList<VPLMBusConnection>();
									for ( VPLMBusConnection childConnection : childConnections ) {
										VPLMBusConnection foreside = childConnection.getForesideConnection();
										if (null != foreside) {
											// A child whose foreside is already linked from the
											// new connection through the child relationship,
											// compared by physical id, is skipped so repeated runs
											// add no duplicates.
											if (!nextConnection.matchWith("frommid["+childRelName+"].torel.physicalid == const'"+foreside.getIdPhysical()+"'")) {
												connectionList.add(childConnection);
												foresideConnections.add(foreside);
											}
										}
									}
									connectionMap.put(nextConnection, connectionList);
									foresideMap.put(nextConnection, foresideConnections);
								}
								
								copyEBOMProjectionSetAttribute(context, foresideMap, connectionMap, childRelName);
							}
						}
			
					}
				}
			}
		} catch (MatrixException e) {
			throw new VPLMIntegException(e);
		}
	}

	private void copyEBOMProjectionSetAttribute(Context context, Map<VPLMBusConnection, List<VPLMBusConnection>>foresideMap, Map<VPLMBusConnection, List<VPLMBusConnection>>connectionMap, String relName) throws VPLMIntegException, FrameworkException {
		try {
			// The finally block restores the caller's context even when a copy fails midway.
			MDCollabSessionUtils.pushContextSuperUser(context);
			for (VPLMBusConnection connection : foresideMap.keySet() ) {
				List<VPLMBusConnection>connectionList = connectionMap.get(connection);
				// the old connections are stored in the same order as their foreside connections
				Iterator<VPLMBusConnection> connectionIterator = connectionList.iterator();
				for ( VPLMBusConnection foreside : foresideMap.get(connection) ) {
					VPLMBusConnection oldConnection = connectionIterator.next();
					
					// The new relationship runs from the next revision's connection to the same
					// foreside the old child pointed at.
					VPLMBusConnection newConnection = connection.addOutgoingRelatedEntity(relName, foreside, null, null);

					DomainRelationship domRel = new DomainRelationship(oldConnection.getIdForADK());

					Map<String, String> attrValues = domRel.getAttributeMap(context, true);
					if(attrValues != null)
						attrValues.remove("VPLMInteg-OriginalInstancePhysicalId");
					DomainRelationship.setAttributeValues(context, newConnection.getIdForADK(), attrValues);
				}
			}
		} finally {
			MDCollabSessionUtils.popContext(context);
		}
	}

}
