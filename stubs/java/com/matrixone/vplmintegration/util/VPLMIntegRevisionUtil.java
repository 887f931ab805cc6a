/* Stand-in for the PLM server's API (see README): the revision chain. */
package com.matrixone.vplmintegration.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class VPLMIntegRevisionUtil {
	/**
	 * @param major not used: each revision is a major one
	 * @return the earlier revisions of its chain, the nearest first
	 */
	public static List<VPLMBusObject> getPreviousMajorRevisions(Context context, VPLMBusObject object, boolean major) {
		List<VPLMBusObject> revisions = new ArrayList<VPLMBusObject>();
		for (VPLMBusObject previous = object.getRevisionPreviousObject(); previous != null; previous = previous.getRevisionPreviousObject())
			revisions.add(previous);
		return revisions;
	}

	/**
	 * @param major not used: each revision is a major one
	 * @return the later revisions of its chain, in their order
	 */
	public static SortedSet<VPLMBusObject> getNextMajorRevisions(Context context, VPLMBusObject object, boolean major) {
		SortedSet<VPLMBusObject> revisions = new TreeSet<VPLMBusObject>(Comparator.comparingInt(revision -> getPreviousMajorRevisions(context, revision, major).size()));
		for (VPLMBusObject next = object.getRevisionNextObject(); next != null; next = next.getRevisionNextObject())
			revisions.add(next);
		return revisions;
	}
}
