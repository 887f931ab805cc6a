/*
 * The server's part, played on the stand-in server (see README): makes a context and a few objects,
 * sets the MQL environment and the switches, fires each trigger method once through JPO.invoke and
 * prints its return code.
 */
import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class TriggerExample {
	/**
	 * Runs the example.
	 */
	public static void main(String[] args) throws MatrixException {
		Context context = new Context("designer", "Designer");
		for (String name : new String[] { "REVISION_ORDERS_CHECK_BEFORE_PROMOTE", "UNIFIED_CHANGE_COLLABORATION", "ENG_INSTALLED" })
			MqlUtil.mqlCommand(context, "set env $1 $2", new String[] { name, "1" });

		// A Part in three revisions, each mapped to the matching revision of its Physical Product
		String partA = context.create("Part", "P-100", "A", "Part", "Release", "minororder", "0", "attribute[isVPMVisible]", "TRUE",
				"attribute[Change Control]", "TRUE");
		String partB = context.revise(partA, "B", "current", "Preliminary", "minororder", "1");
		String partC = context.revise(partB, "C", "minororder", "2");
		String productA = context.create("VPMReference", "prd-100", "A", "Product", "RELEASED", "attribute[isVPMVisible]", "TRUE",
				"attribute[isVPMControlled]", "TRUE", "attribute[Change Control]", "TRUE");
		String productB = context.revise(productA, "B", "current", "IN_WORK");
		context.revise(productB, "C");
		context.connect("VPLMInteg-PartToProduct", partA, productA);
		context.connect("VPLMInteg-PartToProduct", partB, productB);

		// Part A's EBOM child, projected onto the Physical Product's instance; Part B has the same child, not projected yet
		String child = context.create("Part", "P-101", "A", "Part", "Release");
		String instance = context.connect("VPMInstance", productA, context.create("VPMReference", "prd-101", "A", "Product", "RELEASED"));
		context.connect("VPLMInteg-EBOMProjection", context.connect("EBOM", partA, child, "logicalid", "L1", "attribute[Quantity]", "2"), instance,
				"attribute[Quantity]", "2", "attribute[VPLMInteg-OriginalInstancePhysicalId]", "PID" + instance);
		String ebomB = context.connect("EBOM", partB, child, "logicalid", "L1");

		// A specification of Part B, promoted to Release
		String specification = context.create("Specification", "SPEC-1", "A", "Specification", "InWork", "attribute[isVPMVisible]", "TRUE");
		context.connect("Part Specification", partB, specification);

		fire(context, "VPLMIntegCheckForRevisionOrdersAlignment", "checkForRevisionOrdersAlignment", partB);
		fire(context, "VPLMIntegCheckForRevisionOrdersAlignment", "blockIfExistingProductRevision", partB, partC);
		fire(context, "VPLMIntegCheckForRevisionOrdersAlignment", "blockIfExistingPartRevision", productB, productB);
		fire(context, "VPLMIntegCollaborateObjectOnRelease", "collaborateOnDesignRelease", specification, "InWork", "Release");
		MqlUtil.mqlCommand(context, "set env $1 $2", new String[] { "NEXTSTATE", "Released" });
		fire(context, "VPLMIntegConfigPartSyncOnRelease", "mxMain", specification);
		fire(context, "VPLMIntegCopyEBOMProjection", "copyEBOMProjection", partA);
		for (VPLMBusConnection projection : new VPLMBusConnection(context, ebomB).getOutgoingConnections("VPLMInteg-EBOMProjection", null))
			System.out.println("Part B's EBOM connection now projects onto " + projection.getForesideConnection().getIdForADK() + " with "
					+ new DomainRelationship(projection.getIdForADK()).getAttributeMap(context, true));

		// A connection from a Part to a VPM-controlled Physical Product, deleted from VPM
		String orphan = context.create("Part", "P-200", "A", "Part", "Preliminary");
		MqlUtil.mqlCommand(context, "set env $1 $2", new String[] { "RELID", context.connect("VPLMInteg-PartToProduct", orphan, productA) });
		context.setCustomData("calledFromVPM", "true");
		fire(context, "VPLMIntegDeleteMatrixBOTrigger", "mxMain");
		System.out.println("Part P-200 A still exists: " + context.db.containsKey(orphan));
	}

	private static void fire(Context context, String program, String method, String... args) throws MatrixException {
		System.out.println(program + "." + method + " returned " + JPO.invoke(context, program, null, method, args));
	}
}
