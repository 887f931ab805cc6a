/* Stand-in for the PLM server's API (see README): the attributes of a connection. */
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class DomainRelationship {
	private final String relId;

	/**
	 * @param relId the connection's id
	 */
	public DomainRelationship(String relId) {
		this.relId = relId;
	}

	/**
	 * @param cached not used
	 * @return the connection's attributes by name
	 */
	public Map<String, String> getAttributeMap(Context context, boolean cached) throws FrameworkException {
		Map<String, String> attributes = new HashMap<String, String>();
		for (Map.Entry<String, String> value : context.db.get(relId).entrySet())
			if (value.getKey().startsWith("attribute["))
				attributes.put(value.getKey().substring(10, value.getKey().length() - 1), value.getValue());
		return attributes;
	}

	/**
	 * Sets attributes on a connection.
	 * 
	 * @param attributes the values by attribute name
	 */
	public static void setAttributeValues(Context context, String relId, Map<String, String> attributes) throws FrameworkException {
		for (Map.Entry<String, String> attribute : attributes.entrySet())
			context.db.get(relId).put("attribute[" + attribute.getKey() + "]", attribute.getValue());
	}
}
