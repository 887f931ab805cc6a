/*
 * Checks a promote rule and two revise blocks that keep a Part's revisions and its Physical
 * Product's revisions in step. The setup maps Part P-100 A and B to product prd-100 A and B,
 * leaving both C revisions unmapped. Two environment switches turn the rule on. A return of 1
 * blocks and 0 passes, and a blocking message names objects in the form "type name revision" that
 * toString builds. printed keeps only the output of the last fire call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import matrix.util.MatrixException;

public class RevisionOrdersTest extends TriggerTestBase {
	private static final String PROGRAM = "VPLMIntegCheckForRevisionOrdersAlignment";
	private String partA, partB, partC, productA, productB;

	/** A Part in revisions A to C (minororder 0 to 2) and its Physical Product in revisions A to C, A and B mapped. */
	@Before
	public void setUp() throws MatrixException {
		partA = context.create("Part", "P-100", "A", "Part", "Release", "minororder", "0", "attribute[isVPMVisible]", "TRUE",
				"attribute[Change Control]", "TRUE");
		partB = context.revise(partA, "B", "current", "Preliminary", "minororder", "1");
		partC = context.revise(partB, "C", "minororder", "2");
		productA = context.create("VPMReference", "prd-100", "A", "Product", "RELEASED", "attribute[isVPMVisible]", "TRUE",
				"attribute[Change Control]", "TRUE");
		productB = context.revise(productA, "B");
		// Product C stays unmapped; blockIfExistingProductRevision relies on it when Part B is
		// revised.
		context.revise(productB, "C");
		context.connect("VPLMInteg-PartToProduct", partA, productA);
		context.connect("VPLMInteg-PartToProduct", partB, productB);
		setEnv("REVISION_ORDERS_CHECK_BEFORE_PROMOTE", "1");
		setEnv("UNIFIED_CHANGE_COLLABORATION", "1");
	}

	@Test
	public void checkForRevisionOrdersAlignment() throws MatrixException {
		// With minororder 1 the promote of Part B passes. Raising it to 2 blocks, and that block
		// prints nothing.
		assertEquals(0, fire(PROGRAM, "checkForRevisionOrdersAlignment", partB));
		context.db.get(partB).put("minororder", "2");
		assertEquals(1, fire(PROGRAM, "checkForRevisionOrdersAlignment", partB));
		assertEquals("", printed);

		// A second Part mapped to product B also blocks, and this time the message names Part
		// P-100 B and product prd-100 B.
		String otherPart = context.create("Part", "P-900", "A", "Part", "Preliminary");
		context.connect("VPLMInteg-PartToProduct", otherPart, productB);
		assertEquals(1, fire(PROGRAM, "checkForRevisionOrdersAlignment", partB));
		assertTrue(printed, printed.contains("Part P-100 B") && printed.contains("VPMReference prd-100 B"));
	}

	@Test
	public void checkForRevisionOrdersAlignmentPassesWhereTheRuleDoesNotApply() throws MatrixException {
		context.db.get(partB).put("minororder", "2");
		// With BGTP_OLD_WAY_SUPPORT on, a mismatch passes while the previous Part revision is
		// Released or Obsolete. It blocks once that revision is in work.
		setEnv("BGTP_OLD_WAY_SUPPORT", "1");
		assertEquals("previous revision Released", 0, fire(PROGRAM, "checkForRevisionOrdersAlignment", partB));
		context.db.get(partA).put("current", "Obsolete");
		assertEquals("previous revision Obsolete", 0, fire(PROGRAM, "checkForRevisionOrdersAlignment", partB));
		context.db.get(partA).put("current", "Preliminary");
		assertEquals("previous revision in work", 1, fire(PROGRAM, "checkForRevisionOrdersAlignment", partB));
		// Both revisions of P-200 mapped to the first product revision are expected to block.
		String releasedPart = context.create("Part", "P-200", "A", "Part", "Release", "minororder", "0");
		String nextPart = context.revise(releasedPart, "B", "current", "Preliminary", "minororder", "1");
		context.connect("VPLMInteg-PartToProduct", releasedPart, productA);
		context.connect("VPLMInteg-PartToProduct", nextPart, productA);
		assertEquals("mapped product at its first revision", 1, fire(PROGRAM, "checkForRevisionOrdersAlignment", nextPart));

		// A Document passes even with minororder 5, as does an empty id or the switch turned off.
		String document = context.create("Document", "D-1", "A", "Part", "Preliminary", "minororder", "5");
		assertEquals("unmapped type", 0, fire(PROGRAM, "checkForRevisionOrdersAlignment", document));
		assertEquals("no id", 0, fire(PROGRAM, "checkForRevisionOrdersAlignment", ""));
		setEnv("REVISION_ORDERS_CHECK_BEFORE_PROMOTE", "0");
		assertEquals("switch off", 0, fire(PROGRAM, "checkForRevisionOrdersAlignment", partB));
	}

	@Test
	public void blockIfExistingProductRevision() throws MatrixException {
		assertFalse(context.isTransactionActive());
		// Revising Part B to C blocks because product C already exists. No transaction may stay
		// open afterwards.
		assertEquals(1, fire(PROGRAM, "blockIfExistingProductRevision", partB, partC));
		assertTrue(printed, printed.contains("Part P-100 B") && printed.contains("VPMReference prd-100 C"));
		assertFalse(context.isTransactionActive());
	}

	@Test
	public void blockIfExistingPartRevision() throws MatrixException {
		// Revising product B blocks because Part C already exists.
		assertEquals(1, fire(PROGRAM, "blockIfExistingPartRevision", productB, productB));
		assertTrue(printed, printed.contains("VPMReference prd-100 B") && printed.contains("Part P-100 C"));
	}

	@Test
	public void existingRevisionsOfAnotherOrderOrASynchronizationDoNotBlock() throws MatrixException {
		// During a synchronization, IS_IN_SYNC lets the revise pass.
		context.setCustomData("IS_IN_SYNC", "TRUE");
		assertEquals("in sync", 0, fire(PROGRAM, "blockIfExistingProductRevision", partB, partC));
		context.removeFromCustomData("IS_IN_SYNC");
		// With Part C at minororder 3 neither block applies. The check for empty output covers
		// only the last firing.
		context.db.get(partC).put("minororder", "3");
		assertEquals(0, fire(PROGRAM, "blockIfExistingProductRevision", partB, partC));
		assertEquals(0, fire(PROGRAM, "blockIfExistingPartRevision", productB, productB));
		assertEquals("", printed);
	}
}
