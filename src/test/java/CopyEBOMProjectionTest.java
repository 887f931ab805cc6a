/*
 * Checks that firing copyEBOMProjection on revision A of a Part gives each EBOM connection of
 * revision B, the one paired with A's by logicalid, exactly one projection. That projection must
 * end at the same VPM instance connection, carry only the Quantity attribute and be owned by the
 * super user, and afterwards the session user must be designer again. The second test fires the
 * trigger where it should change nothing, comparing the count of entries in context.db before and
 * after. It then expects a failure when a target connection is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusConnection;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.vplmintegration.util.MDCollabSessionUtils;

import matrix.util.MatrixException;

public class CopyEBOMProjectionTest extends TriggerTestBase {
	private String partA, partB;
	/**
	 * Both arrays are indexed by child: instances[i] is where the projection for nextEBOM[i] must
	 * end.
	 */
	private final String[] instances = new String[2], nextEBOM = new String[2];

	/** Part A's two EBOM connections projected onto VPM instances; Part B, its next revision, has their twins, not projected. */
	@Before
	public void setUp() {
		partA = context.create("Part", "P-1", "A", "Part", "Release", "attribute[isVPMVisible]", "TRUE");
		partB = context.revise(partA, "B");
		String product = context.create("VPMReference", "prd-1", "A", "Product", "RELEASED");
		for (int i = 0; i < 2; i++) {
			String child = context.create("Part", "P-1" + i, "A", "Part", "Release");
			instances[i] = context.connect("VPMInstance", product, context.create("VPMReference", "prd-1" + i, "A", "Product", "RELEASED"));
			// The shared logicalid "L" + i is what pairs A's and B's EBOM connections to the same
			// child; Quantity i + 1 (1, then 2) shows which projection was copied onto which
			// connection.
			String ebom = context.connect("EBOM", partA, child, "logicalid", "L" + i);
			context.connect("VPLMInteg-EBOMProjection", ebom, instances[i], "attribute[Quantity]", String.valueOf(i + 1),
					"attribute[VPLMInteg-OriginalInstancePhysicalId]", "PID" + instances[i]);
			nextEBOM[i] = context.connect("EBOM", partB, child, "logicalid", "L" + i);
		}
	}

	/**
	 * This finds the projections by scanning context.db for VPLMInteg-EBOMProjection connections
	 * whose "from" is B's EBOM connection i.
	 */
	private Set<VPLMBusConnection> projections(int i) {
		return new VPLMBusConnection(context, nextEBOM[i]).getOutgoingConnections("VPLMInteg-EBOMProjection", null);
	}

	@Test
	public void copyEBOMProjection() throws MatrixException {
		assertEquals(0, fire("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", partA));
		// A second firing is expected to add nothing, since only one projection per connection is
		// accepted below.
		assertEquals(0, fire("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", partA));
		for (int i = 0; i < 2; i++) {
			Set<VPLMBusConnection> projections = projections(i);
			assertEquals(1, projections.size());
			VPLMBusConnection projection = projections.iterator().next();
			assertEquals(instances[i], projection.getForesideConnection().getIdForADK());
			// The whole map is compared, so any attribute reported besides Quantity fails the
			// test.
			assertEquals(Map.of("Quantity", String.valueOf(i + 1)), new DomainRelationship(projection.getIdForADK()).getAttributeMap(context, true));
			assertEquals(MDCollabSessionUtils.SUPER_USER, projection.getSelectableValue("owner"));
		}
		assertEquals("designer", context.users.peek());
	}

	@Test
	public void copyEBOMProjectionChangesNothingWhereItDoesNotApply() throws MatrixException {
		// Each of the next four firings is expected to add no entry: one on B, one with an empty
		// id, one on A while isVPMVisible is FALSE, and one in unit test mode.
		int entities = context.db.size();
		fire("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", partB);
		fire("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", "");
		context.db.get(partA).put("attribute[isVPMVisible]", "FALSE");
		fire("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", partA);
		context.db.get(partA).put("attribute[isVPMVisible]", "TRUE");
		setEnv("JPO_UNIT_TEST_MODE", "1");
		fire("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", partA);
		assertEquals(entities, context.db.size());

		setEnv("JPO_UNIT_TEST_MODE", "0");
		// With B's second EBOM connection removed, addOutgoingRelatedEntity throws because an end
		// is not in context.db. The test expects this to reach the caller as a MatrixException.
		context.db.remove(nextEBOM[1]);
		try {
			fire("VPLMIntegCopyEBOMProjection", "copyEBOMProjection", partA);
			fail("a projection from a missing connection was written");
		} catch (MatrixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Cannot connect"));
			// Even on failure, only the designer must remain on the context's user stack.
			assertEquals("designer", context.users.peek());
			assertEquals(1, context.users.size());
		}
	}
}
