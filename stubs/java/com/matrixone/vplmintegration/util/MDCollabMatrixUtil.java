/* Stand-in for the PLM server's API (see README): rules on the Part side. */
package com.matrixone.vplmintegration.util;

import java.util.function.Predicate;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class MDCollabMatrixUtil {
	/** Filters for VPLMBusCollections. */
	public static class ENOEntityFilters {
		/**
		 * @param types type names, separated by ","
		 * @param derived not used: derived types always pass
		 * @return the filter for objects whose type is, or derives from, one of them
		 */
		public static Predicate<VPLMBusObject> isKindOfTypes(String types, boolean derived) {
			return object -> object.matchWithTypes(types);
		}
	}

	/**
	 * @return whether its current state is its policy's state_Release
	 */
	public static boolean isReleasedPart(Context context, VPLMBusObject part) {
		return part.getSelectableValue("current").equals(part.getSelectableValue("policy.property[state_Release].value"));
	}

	/**
	 * @return whether attribute isVPMVisible is TRUE
	 */
	public static boolean isENOEntityVisibleInVPM(VPLMBusObject object) {
		return "TRUE".equalsIgnoreCase(object.getSelectableValue("attribute[isVPMVisible]"));
	}

	/**
	 * @return whether its type is mapped in the parameters and it is visible in VPM
	 */
	public static boolean isPartTriggerNeedToBeExecuted(Context context, VPLMBusObject part, MDCollabParamObject parameters) {
		return parameters.getMappingRelationForBus(context, part.getBasicTypeName()) != null && isENOEntityVisibleInVPM(part);
	}
}
