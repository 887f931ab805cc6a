/* Stand-in for the PLM server's API (see README): filters over related objects. */
package com.dassault_systemes.vplmintegration.sdk.enovia;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import matrix.db.Context;

public class VPLMBusCollections {
	/**
	 * @return the entries whose key passes the filter
	 */
	public static Map<VPLMBusObject, Object> getObjectFilteredMap(Context context, Map<VPLMBusObject, Object> objects, Predicate<VPLMBusObject> filter) {
		Map<VPLMBusObject, Object> filtered = new LinkedHashMap<VPLMBusObject, Object>();
		for (Map.Entry<VPLMBusObject, Object> entry : objects.entrySet())
			if (filter.test(entry.getKey()))
				filtered.put(entry.getKey(), entry.getValue());
		return filtered;
	}
}
