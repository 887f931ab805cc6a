/*
 * Checks two release triggers by what they print: VPLMIntegSyncWithMatrix.execute prints one line
 * per call. printed therefore equals sync(depth) when exactly one synchronization ran, and is
 * empty when none did. collaborateOnDesignRelease gets the id, current state and next state as
 * arguments, while ConfigPartSyncOnRelease reads the next state from NEXTSTATE.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.dassault_systemes.enovia.changeaction.factory.ChangeActionFactory;
import com.dassault_systemes.enovia.changeaction.interfaces.IChangeActionServices;

import matrix.util.MatrixException;

public class ReleaseSyncTest extends TriggerTestBase {
	/**
	 * These services keep the active change in the context's custom data under ActiveChange.
	 */
	private final IChangeActionServices changes = ChangeActionFactory.CreateChangeActionFactory();
	private String part, specification, link;

	/** A specification of a Part, in work and visible in BOM. */
	@Before
	public void setUp() throws MatrixException {
		part = context.create("Part", "P-1", "A", "Part", "Release");
		specification = context.create("Specification", "SPEC-1", "A", "Specification", "InWork", "attribute[isVPMVisible]", "TRUE");
		link = context.connect("Part Specification", part, specification);
		setEnv("ENG_INSTALLED", "1");
	}

	/**
	 * Depth 1 is expected from collaborateOnDesignRelease and -1 from configPartSync.
	 */
	private String sync(String depth) {
		return "VPLMIntegSyncWithMatrix.execute id=" + specification + " role=Designer options=SYNC_DEPTH=" + depth
				+ "&SYNC_AND_TRANSFER=No&ODTMODE=false activeChange=null" + System.lineSeparator();
	}

	private int release(String nextState) throws MatrixException {
		return fire("VPLMIntegCollaborateObjectOnRelease", "collaborateOnDesignRelease", specification, "InWork", nextState);
	}

	@Test
	public void collaborateOnDesignRelease() throws MatrixException {
		changes.setChangeOnTransaction(context, "CA-1");
		// The printed line ends with activeChange=null, so no change may be active during the
		// sync, yet CA-1 must be active again afterwards.
		assertEquals(0, release("Release"));
		assertEquals(sync("1"), printed);
		assertEquals("CA-1", changes.getActiveChangeOnContext(context));
	}

	@Test
	public void collaborateOnDesignReleaseSynchronizesOnlyAReleaseOfTheSpecificationOfOnePart() throws MatrixException {
		// Approved counts as a release like Release, but Obsolete does not.
		assertEquals(0, release("Approved"));
		assertEquals(sync("1"), printed);
		assertEquals(0, release("Obsolete"));
		assertEquals("another next state", "", printed);

		// Change Control on the specification under unified change collaboration is expected to
		// suppress the sync.
		context.db.get(specification).put("attribute[Change Control]", "TRUE");
		setEnv("UNIFIED_CHANGE_COLLABORATION", "1");
		assertEquals(0, release("Release"));
		assertEquals("under unified change", "", printed);
		setEnv("UNIFIED_CHANGE_COLLABORATION", "0");

		// The sync runs only when exactly one Part has the specification: two links or none print
		// nothing.
		String secondPart = context.create("Part", "P-2", "A", "Part", "Release");
		String secondLink = context.connect("Part Specification", secondPart, specification);
		assertEquals(0, release("Release"));
		assertEquals("two Parts", "", printed);
		context.db.remove(secondLink);
		context.db.remove(link);
		assertEquals(0, release("Release"));
		assertEquals("no Part", "", printed);
		context.connect("Part Specification", part, specification);
		// With ENG_INSTALLED at 0 nothing syncs.
		setEnv("ENG_INSTALLED", "0");
		assertEquals(0, release("Release"));
		assertEquals("ENG not installed", "", printed);
		setEnv("ENG_INSTALLED", "1");

		assertEquals("no id", 0, fire("VPLMIntegCollaborateObjectOnRelease", "collaborateOnDesignRelease", "", "InWork", "Release"));
		// Without the next state only two arguments arrive, so reading index 2 throws. The trigger
		// is expected to return 1 and print the exception's message.
		assertEquals("a failure", 1, fire("VPLMIntegCollaborateObjectOnRelease", "collaborateOnDesignRelease", specification, "InWork"));
		assertEquals("Index 2 out of bounds for length 2" + System.lineSeparator(), printed);
	}

	@Test
	public void configPartSyncOnRelease() throws MatrixException {
		// A lowercase "released" still syncs, while Approved below does not.
		setEnv("NEXTSTATE", "released");
		assertEquals(0, fire("VPLMIntegConfigPartSyncOnRelease", "mxMain", specification));
		assertEquals(sync("-1"), printed);
	}

	@Test
	public void configPartSyncOnReleaseSynchronizesOnlyASpecificationReleased() throws MatrixException {
		setEnv("NEXTSTATE", "Approved");
		assertEquals(0, fire("VPLMIntegConfigPartSyncOnRelease", "mxMain", specification));
		assertEquals("", printed);
		setEnv("NEXTSTATE", "RELEASED");
		// Fired on the Part, no Part Specification connection ends at it, so nothing syncs.
		assertEquals(0, fire("VPLMIntegConfigPartSyncOnRelease", "mxMain", part));
		assertEquals("no Part Specification to it", "", printed);
	}
}
