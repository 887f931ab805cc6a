import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusCollections;
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.vplmintegration.util.MDCollabMatrixUtil;
import com.matrixone.vplmintegration.util.MDCollabParamObject;
import com.matrixone.vplmintegration.util.MdCollabVPMUtil;
import com.matrixone.vplmintegration.util.VPLMIntegChangeUtil;
import com.matrixone.vplmintegration.util.VPLMIntegRevisionUtil;
import com.matrixone.vplmintegration.util.VPLMIntegTraceUtil;
import com.matrixone.vplmintegrationitf.util.IRPCNaming;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationEnvVariable;
import com.matrixone.vplmintegrationitf.util.VPLMIntegrationReporter;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Promote trigger enforcing that a Part's minororder equals the number of previous major revisions
 * of its mapped PLMCoreReference Physical Product. Returns 0 to allow the promote and 1 to block
 * it.
 */
public class VPLMIntegCheckForRevisionOrdersAlignment_mxJPO {
	/**
	* Call back triggered on "Promote". Checks that the minororder of the Part
	* matches the revision number of its mapped Physical Product.
	* 
	* @param context
	* @param args
	* 
	* 				0 - objectId 				
	*              
	* @return 0 when the revision orders are aligned (or the check does not apply), 1 otherwise.
	* @throws VPLMIntegException 
	*/
		public int checkForRevisionOrdersAlignment(Context context, String[] args) throws VPLMIntegException {		
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegCheckForRevisionOrdersAlignment.checkForRevisionOrdersAlignment");
		if(VPLMIntegrationEnvVariable.isRevisionOrdersCheckBeforePromoteEnabled(context)){
			VPLMIntegTraceUtil.trace(context, "REVISION_ORDERS_CHECK_BEFORE_PROMOTE=1");
			
			// In unit-test mode for action triggers the check is skipped and the promote is
			// allowed.
			if (!(VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context))) {

				String strInputObjectId = args[0] ;
	
				// A missing object id allows the promote.
				if (strInputObjectId == null || strInputObjectId.isEmpty()){
					VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.checkForRevisionOrdersAlignment");
					return 0;
				}
	
				VPLMBusObject laInputObject = new VPLMBusObject(context, strInputObjectId); // Part Revision that will be
																							// promoted
				VPLMIntegTraceUtil.trace(context, "Input Part : " + laInputObject);
				String strLogicRelationshipName = null;
				String strLogicObjectType = null;
				
				// Check if Part is mapped to a Product and if yes fill revision orders
				MDCollabParamObject paramObject= MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm") ;
				strLogicRelationshipName = paramObject.getMappingRelationForBus(context, laInputObject.getBasicTypeName());
				// The flag true selects the product-side mapped type. This is the same flag that
				// checkMappedRevision passes as isProductRevision.
				strLogicObjectType = paramObject.getMappedTypeForBus(context, laInputObject.getBasicTypeName(), true,laInputObject, null);
				
				// A type with no mapping relation is not checked and the promote is allowed.
				if (strLogicRelationshipName != null) {
					Map<VPLMBusObject, Object> mapMappedObjects = laInputObject.getOutgoingRelatedObjects(strLogicRelationshipName,null, IRPCNaming.TYPE_PLMCOREREFERENCE, null);
					if (mapMappedObjects != null && !mapMappedObjects.isEmpty()) {

						// Extract product from obtained objects
						Map<VPLMBusObject, Object> mapMappedBusObj = VPLMBusCollections.getObjectFilteredMap(context, mapMappedObjects, MDCollabMatrixUtil.ENOEntityFilters
								.isKindOfTypes(strLogicObjectType, true));
	

						// If several products pass the type filter, whichever comes first in
						// iteration order is used.
						VPLMBusObject productObject = mapMappedBusObj.isEmpty() ? null : mapMappedBusObj.keySet().iterator().next();
						VPLMIntegTraceUtil.trace(context, "Mapped Physical Product: " + productObject);
						
						if (productObject != null){
							// Business rule: minororder of Part must be equal to revision number of mapped Physical Product 
							
							// Compute revision number of Physical Product
							String productRevisionNumber = String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, productObject, true).size());
							String partMinorderNumber = laInputObject.getSelectableValue("minororder");
					
							VPLMIntegTraceUtil.trace(context, "Physical Product revision number=" + productRevisionNumber + ". Part minororder=" + partMinorderNumber);

							// This is a plain string comparison, so "2" and "02" do not match.
							if (!partMinorderNumber.equalsIgnoreCase(productRevisionNumber)){
								// Display a warning to the user 
								Map<VPLMBusObject, Object> mapPartsForProduct= productObject.getIngoingRelatedObjects(strLogicRelationshipName, null, null, null);
								if (mapPartsForProduct != null && !mapPartsForProduct.isEmpty()){
									Set<VPLMBusObject> setParts = mapPartsForProduct.keySet() ;
									// The notice is posted only when more than one Part maps to
									// this product. With a single mapped Part, a mismatch still
									// blocks below, but without this message.
									if(setParts != null && setParts.size() > 1){
										String strErrorMsg = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource",
												"emxVPLMSynchro.Error.RevisionOrders", new Object[] {laInputObject, productObject});
										
											try {
												// A failure to post the notice is caught and does
												// not change the return value.
												MqlUtil.mqlCommand(context, "notice $1", new String[]{ strErrorMsg});
											} catch (FrameworkException e) {
												new VPLMIntegException(e) ;
											}
									}
								}

								// Check are we in Derived part check where in some cases this BR must be ignored.
								if (VPLMIntegrationEnvVariable.isBGTPOLDWaySupportEnabled(context)) {
								
									// The promote is allowed when the previous Part revision is Released or Obsolete
									// and is mapped to the previous revision of the Physical Product.

									VPLMBusObject prevRevision = laInputObject.getRevisionPreviousObject();
									if (MDCollabMatrixUtil.isReleasedPart(context,prevRevision) || isPartObsolete(context,prevRevision)) {
										VPLMBusObject prevProductRevision = productObject.getRevisionPreviousObject();
										Map<VPLMBusObject, Object> mapPrevReffromPrevPart = prevRevision.getOutgoingRelatedObjects(strLogicRelationshipName, null, IRPCNaming.TYPE_PLMCOREREFERENCE, null);
										// Only the first related object is taken. Unlike the
										// product lookup above, no type filter is applied here.
										VPLMBusObject prevProduct =  mapPrevReffromPrevPart.isEmpty() ? null : mapPrevReffromPrevPart.keySet().iterator().next();
										
										// check existing Physical Product mapping of 
										// previous Part revision 
										if((null != prevProduct) && prevProduct.equals(prevProductRevision)){											
											// This exits before the closing trace. It is the only
											// way a mismatch is accepted.
											return 0;													
											}
										}
									} // End Derived rule check								
								// Any mismatch not excused by the rule above blocks the promote.
								return 1;							
								} // End of minororder sync check
							} // end if productObject is not null
						} // end of getting mapped object
					} // end if mapped Part - Product relationship is not null
				}
			} else{
				VPLMIntegTraceUtil.trace(context, "REVISION_ORDERS_CHECK_BEFORE_PROMOTE=0");
			}
			
		VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.checkForRevisionOrdersAlignment");
		return 0 ;
	}


	/**
	* Checks if the part is in the Obsolete state of its policy.
	*
	* @ param Context context
	* @ param VPLMBusObject MatPart
	* @ return boolean
	*		True if the part is Obsolete, 
	*		False otherwise.
	*/
	private boolean isPartObsolete(Context context, VPLMBusObject MatPart) throws VPLMIntegException {
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegCheckForRevisionOrdersAlignment.isPartObsolete");
		boolean isObsolete = false ;
		
		// The Obsolete state name comes from the policy's state_Obsolete property. A policy
		// without that property yields false rather than matching an empty state.
		String strStateObsolete = MatPart.getSelectableValue("policy.property[state_Obsolete].value");
		if (null != strStateObsolete && !strStateObsolete.isEmpty()) {
		  isObsolete = MatPart.matchWith("current == " + strStateObsolete);
		}
		
		VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.isPartObsolete");
		return  isObsolete;
	}

	/**
	 * Blocks when a revision of the mapped Physical Product with the same revision order already exists.
	 * 
	 * @param context
	 * @param args
	 * 				0 - Object Id
	 * @return
	 * @throws VPLMIntegException
	 * @see checkMappedRevision
	 */
	public int blockIfExistingProductRevision(Context context, String[] args) throws VPLMIntegException
	{
		VPLMIntegTraceUtil.trace(context, "VPLMIntegCheckForRevisionOrdersAlignment.blockIfExistingProductRevision");

		return checkMappedRevision(context, args, true);
	}

	

	/**
	 * Blocks when a revision of the mapped Part with the same revision order already exists.
	 * 
	 * @param context
	 * @param args
	 *                 0 - objectId
	 *                 
	 * @return 
	 * @throws VPLMIntegException
	 * @see checkMappedRevision
	 */
	public int blockIfExistingPartRevision(Context context, String[] args) throws VPLMIntegException
	{
		VPLMIntegTraceUtil.trace(context, "VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevisionFromVPM");

		return checkMappedRevision(context, args, false);
	}

	/**
	 * Block if a mapped object revision with the same minor/major revision order is found.
	 **
	 * @param context
	 * @param args
	 *                0 - objectId
	 * @param boolean
	 *                isProductRevision - true: checks the mapped Physical Product revisions, false:
	 *                checks the mapped Part revisions
	 * @return 1 : revision found, block trigger 0 : no revision
	 *         found, allow the operation to continue
	 * @throws VPLMIntegException
	 * @see blockIfExistingProductRevision
	 * @see blockIfExistingPartRevision			
	 */
	private int checkMappedRevision(Context context, String[] args, boolean isProductRevision)
			throws VPLMIntegException
	{
		VPLMIntegTraceUtil.trace(context, ">> VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");
	
		if (args.length > 3)
			VPLMIntegTraceUtil.trace(context, "Input arguments : " + args[0] + " " + args[1] + " " + args[2]);
	
		if (VPLMIntegrationEnvVariable.isUnifiedChangeActivated(context)) {
			// Check if we are in Sync (i.e. from part to PHP) using the CustomData
			String isInSync = context.getCustomData("IS_IN_SYNC");
			// Any IS_IN_SYNC value other than "true", including null, counts as not in sync, so
			// the check runs.
			if (isInSync == null || (isInSync != null && !isInSync.equalsIgnoreCase(Boolean.toString(true)))) {

				VPLMIntegTraceUtil.trace(context, "UNIFIED_CHANGE_COLLABORATION=1");
				if (!(VPLMIntegrationEnvVariable.isJPOunitTestModeActiveForActionTrigger(context))) {
	
				    String strPartObject = args[0];
					String strPhysicalProduct = args[1];
	
					if (strPartObject == null || strPartObject.isEmpty() ||  strPhysicalProduct == null || strPhysicalProduct.isEmpty()) {
						VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");
						return 0;
					}
	
					VPLMBusObject laPartRevision = new VPLMBusObject(context, strPartObject);
					VPLMBusObject laPhysicalProduct = new VPLMBusObject(context, strPhysicalProduct);
	
					// Only Part or VPMReference kinds are checked.
					if ((null != laPhysicalProduct) && (laPartRevision != null) && laPartRevision.matchWithTypes(IRPCNaming.TYPE_VPMREFERENCE+","+"Part")) {
						// check object in VPM/ENO
						if (((isProductRevision) && (MDCollabMatrixUtil.isENOEntityVisibleInVPM(laPhysicalProduct)))
								|| ((!isProductRevision) && (MdCollabVPMUtil.isVPMEntityVisibleInBOM(laPhysicalProduct)))) {
	
							// check input object is under change control
							if (VPLMIntegChangeUtil.isChangeControl(context, laPartRevision)) {
	
								VPLMIntegTraceUtil.trace(context, "Input object : "+ laPartRevision);
								String strTargetObjectFilter = null, strPicableRel = null;
	
								// Check if Part is mapped to a Product and if yes fill revision orders
								MDCollabParamObject paramObject= MDCollabParamObject.getInstance(context, "VPLMInteg-SynchParameters", "vplm") ;
								strPicableRel = paramObject.getMappingRelationForBus(context, laPartRevision.getBasicTypeName());
								strTargetObjectFilter = paramObject.getMappedTypeForBus(context, laPartRevision.getBasicTypeName(), isProductRevision,laPartRevision, null);
	
								if (strPicableRel == null) {
									VPLMIntegTraceUtil.trace(context, laPhysicalProduct + " is not visible in "+(isProductRevision ? "VPM" : "ENG"));
									VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");
									return 0;
								}
								
	
								// Cases: 
								// 1/ mapped in VPM, getOutgoingRelatedObjects // in case promote from part
								// 2/ mapped in ENG, getIngoingRelatedObjects // in case promote from product
								Map<VPLMBusObject, Object> mapPickedObject = isProductRevision ? laPartRevision.getOutgoingRelatedObjects(strPicableRel, null, IRPCNaming.TYPE_PLMCOREREFERENCE, null):
									laPartRevision.getIngoingRelatedObjects(strPicableRel, null, null, null);
	
								if (mapPickedObject == null || mapPickedObject.isEmpty()) {
									VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");
									return 0;
								}
	

								// Extract product or part from obtained objects
								Map<VPLMBusObject, Object> mapMappedBusObj = VPLMBusCollections.getObjectFilteredMap(context, mapPickedObject, MDCollabMatrixUtil.ENOEntityFilters
										.isKindOfTypes(strTargetObjectFilter, true));
	

								Set<VPLMBusObject> setMappedObjects = mapMappedBusObj.keySet();
								if (setMappedObjects == null || setMappedObjects.isEmpty())	{
									VPLMIntegTraceUtil.trace(context, " No mapped object for "+laPartRevision);
									VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");
									return 0;
								}
	
								VPLMBusObject productObject = setMappedObjects.iterator() .next();
								// When several objects are mapped, the one whose order matches is
								// preferred. If none matches, the first in iteration order is
								// kept.
								if (setMappedObjects.size() > 1) {
									// there are more than 1 mapped object, search for the one with same revision															
									String strObjectRevisionOrder = isProductRevision ? laPartRevision.getSelectableValue("minororder") : String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, laPartRevision, true).size());
	
									for (VPLMBusObject currentProduct : setMappedObjects) {
	
										String strPhysProdRevisionOrder = isProductRevision ? String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, currentProduct, true).size()) : currentProduct.getSelectableValue("minororder") ;
	
										if (strObjectRevisionOrder.equalsIgnoreCase(strPhysProdRevisionOrder)) {
											productObject = currentProduct;
											break;
										}
									}
								} // end if setMappedBusObject > 1
	
								VPLMIntegTraceUtil.trace(context, "Mapped Object: " + productObject);
								VPLMBusObject laverifiedModelObject = null;
	
								if (isProductRevision) {
									// Get the next major revision of the Product, inside a transaction
									boolean transactionStarted = false;
									try {
										// A transaction is started only when none is active,
										// and one started here is committed after the lookup.
										if (!context.isTransactionActive()) {
											context.start(false);
											transactionStarted = true;
										}
									} catch (MatrixException e) {
										throw new VPLMIntegException(e) ;
									}
									
									SortedSet<VPLMBusObject> setProductObjects = VPLMIntegRevisionUtil.getNextMajorRevisions(context, productObject, true);
									try {
										if (transactionStarted) {
											context.commit();
										}
									} catch (MatrixException e) {
										throw new VPLMIntegException(e) ;
									}
									if (setProductObjects != null && !setProductObjects.isEmpty()) {
										// The lowest element in the set's ordering is used as the
										// next revision.
										laverifiedModelObject = setProductObjects.first();
									}														
								}
								else 
									laverifiedModelObject  = productObject.getRevisionNextObject(); // in ENOVIA (product to part case)
										

									// Null means there is no later revision, so nothing can
									// collide and the operation is allowed.
									if (laverifiedModelObject != null) // not the latest revision
									{
										String strVerifiedRevisionOrder = "";
										String strObjectRevisionOrder = "";

										if (isProductRevision) {
											// check revision at product level (from part, promote action)
										
											strVerifiedRevisionOrder = String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, laverifiedModelObject, true).size()) ;
											
											strObjectRevisionOrder = laPhysicalProduct.getSelectableValue("minororder");

											VPLMIntegTraceUtil.trace(context, "Physical Product majororder=" + strVerifiedRevisionOrder + ". Part minororder=" + strObjectRevisionOrder);
										}
										else {
											// check revision at part level (from product, create action)
										
											strVerifiedRevisionOrder = laverifiedModelObject.getSelectableValue("minororder");

											strObjectRevisionOrder = String.valueOf(VPLMIntegRevisionUtil.getPreviousMajorRevisions(context, laverifiedModelObject, true).size());

											VPLMIntegTraceUtil.trace(context, "Part minororder=" + strVerifiedRevisionOrder + ". Part Physical Product majororder=="+ strObjectRevisionOrder);
										}

										// Equal orders mean a later revision already holds this
										// order, so the trigger posts a notice and blocks.
										if (strVerifiedRevisionOrder.equalsIgnoreCase(strObjectRevisionOrder)) {
											

											String strErrorMsg = VPLMIntegrationReporter.getMessage(context, "emxVPLMSynchroStringResource",
													"emxVPLMSynchro.Error.ReviseMatrixObject", new Object[] {
															laPartRevision,
															"",
															laverifiedModelObject });

												try {
													MqlUtil.mqlCommand(context, "notice $1", new String[]{ strErrorMsg});
												} catch (FrameworkException e) {
													new VPLMIntegException(e) ;
												}
											return 1;
										}
									
								} // No existing revision
								else {
									VPLMIntegTraceUtil.trace(context, " No existing revision for " + productObject);
								}
							} // Control check
						} // isVisible in VPM/ENG
					}
				}
	
			}
			VPLMIntegTraceUtil.trace(context, "<< VPLMIntegCheckForRevisionOrdersAlignment.checkMappedRevision");
		}
		return 0;
	}

}
