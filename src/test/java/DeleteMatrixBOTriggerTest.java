/*
 * Checks the mxMain delete trigger for a VPLMInteg-PartToProduct connection removed from VPM. When
 * the Part has no other such connection, the Part is expected to go with its connections. When
 * another one comes to it, that connection gets markedForUpdate and the Part stays. assertTidied
 * fires the trigger and checks both outcomes, and the third test varies one context or environment
 * setting at a time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import matrix.util.MatrixException;

public class DeleteMatrixBOTriggerTest extends TriggerTestBase {
	private String part, product, connection;

	/** A Part connected to a VPM-controlled Physical Product, the connection deleted from VPM. */
	@Before
	public void setUp() throws MatrixException {
		part = context.create("Part", "P-1", "A", "Part", "Preliminary");
		product = context.create("VPMReference", "prd-1", "A", "Product", "IN_WORK", "attribute[isVPMControlled]", "TRUE");
		connection = context.connect("VPLMInteg-PartToProduct", part, product);
		// RELID names the connection being deleted; the second and third tests set none of
		// RELTYPE, FROMOBJECTID or OBJECTID, so the trigger must work from this alone.
		setEnv("RELID", connection);
		context.setCustomData("calledFromVPM", "true");
	}

	/**
	 * A zero return is required in every case; deleted tells whether the Part must be gone from
	 * context.db.
	 */
	private void assertTidied(boolean deleted) throws MatrixException {
		assertEquals(0, fire("VPLMIntegDeleteMatrixBOTrigger", "mxMain"));
		assertEquals(deleted, !context.db.containsKey(part));
	}

	@Test
	public void deleteMatrixBOTrigger() throws MatrixException {
		for (String[] variable : new String[][] { { "RELTYPE", "VPLMInteg-PartToProduct" }, { "FROMOBJECTID", part }, { "TOOBJECTID", product },
				{ "OBJECTID", part }, { "EVENT", "Delete" } })
			setEnv(variable[0], variable[1]);
		// A second mapping, from the product to the Part, is what keeps the Part alive.
		String ingoing = context.connect("VPLMInteg-PartToProduct", product, part);
		assertTidied(false);
		// Only the remaining connection is marked, not the deleted one.
		assertEquals("true", context.db.get(ingoing).get("markedForUpdate"));
		assertNull(context.db.get(connection).get("markedForUpdate"));
		assertFalse(context.isTransactionActive());
		assertNull(context.getCustomData("CalledFromVPM"));

		// Without the second mapping, the Part and every connection at it must be removed.
		context.db.remove(ingoing);
		assertTidied(true);
		assertFalse(context.db.containsKey(connection));
	}

	@Test
	public void deleteMatrixBOTriggerFindsTheObjectsFromTheConnection() throws MatrixException {
		setEnv("TOOBJECTID", "");
		assertTidied(true);
	}

	@Test
	public void deleteMatrixBOTriggerLeavesThePartWhereItDoesNotApply() throws MatrixException {
		context.setCustomData("calledFromVPM", "false");
		assertTidied(false);
		context.setCustomData("calledFromVPM", "true");

		context.setCustomData("IS_IN_SYNC", "true");
		assertTidied(false);
		context.removeFromCustomData("IS_IN_SYNC");

		// Opens a transaction as the server would. During a sync the trigger must leave it open,
		// and commit closes it before the next check.
		context.start(true);
		setEnv("VPLMInteg-DuringSyncExecution", "TRUE");
		assertTidied(false);
		assertTrue("the server's transaction stays open", context.isTransactionActive());
		context.commit();

		// Unit test mode is expected to turn the trigger off.
		setEnv("JPO_UNIT_TEST_MODE", "1");
		assertTidied(false);
		setEnv("JPO_UNIT_TEST_MODE", "0");

		context.db.get(product).put("attribute[isVPMControlled]", "FALSE");
		assertTidied(false);
		context.db.get(product).put("attribute[isVPMControlled]", "TRUE");

		// Change Control on the Part keeps it. The trigger's own transaction must still end
		// committed.
		context.db.get(part).put("attribute[Change Control]", "TRUE");
		assertTidied(false);
		assertFalse("the trigger's transaction is committed", context.isTransactionActive());
	}
}
