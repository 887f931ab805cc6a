/*
 * Stand-in for the PLM server's API (see README): an object of the context's database, found by id.
 * Types derive from one another and policies name their states in the schema (schema.properties).
 */
package com.dassault_systemes.vplmintegration.sdk.enovia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMBusObject {
	private static final ResourceBundle SCHEMA = ResourceBundle.getBundle("schema");
	protected final Context context;
	protected final String id;

	/**
	 * @param id the id of an object in the context
	 */
	public VPLMBusObject(Context context, String id) {
		this.context = context;
		this.id = id;
	}

	/**
	 * @return whether the context holds it
	 */
	public boolean exists() {
		return context.db.containsKey(id);
	}

	/**
	 * @return its id
	 */
	public String getIdForADK() {
		return id;
	}

	/**
	 * @return its physical id
	 */
	public String getIdPhysical() {
		return value("physicalid");
	}

	/**
	 * @return its type
	 */
	public String getBasicTypeName() {
		return value("type");
	}

	/**
	 * @param selectable id, current, minororder, logicalid, attribute[NAME], policy.property[state_X].value, ...
	 * @return its value, null when it has none
	 */
	public String getSelectableValue(String selectable) {
		Matcher state = Pattern.compile("policy\\.property\\[(.+)\\]\\.value").matcher(selectable);
		if (state.matches())
			return schema("policy." + value("policy") + "." + state.group(1));
		return "id".equals(selectable) ? id : value(selectable);
	}

	/**
	 * @param where "current == STATE", "to[REL]" or "frommid[REL].torel.physicalid == const'ID'"
	 * @return whether it matches
	 */
	public boolean matchWith(String where) throws VPLMIntegException {
		Matcher match = Pattern.compile("current == (.+)").matcher(where);
		if (match.matches())
			return match.group(1).equals(value("current"));
		match = Pattern.compile("to\\[(.+)\\]").matcher(where);
		if (match.matches())
			return !connections("to", match.group(1)).isEmpty();
		match = Pattern.compile("frommid\\[(.+)\\]\\.torel\\.physicalid == const'(.*)'").matcher(where);
		if (match.matches()) {
			for (VPLMBusConnection connection : connections("from", match.group(1))) {
				VPLMBusConnection to = connection.getForesideConnection();
				if (to != null && match.group(2).equals(to.getIdPhysical()))
					return true;
			}
			return false;
		}
		throw new VPLMIntegException(new MatrixException("Unsupported where clause: " + where));
	}

	/**
	 * @param types type names, separated by ","
	 * @return whether its type is, or derives from, one of them
	 */
	public boolean matchWithTypes(String types) {
		List<String> wanted = List.of(types.split(","));
		for (String type = getBasicTypeName(); type != null; type = schema("type." + type))
			if (wanted.contains(type))
				return true;
		return false;
	}

	/**
	 * @return its previous revision, null for the first
	 */
	public VPLMBusObject getRevisionPreviousObject() {
		return value("previous") == null ? null : new VPLMBusObject(context, value("previous"));
	}

	/**
	 * @return its next revision, null for the last
	 */
	public VPLMBusObject getRevisionNextObject() {
		return value("next") == null ? null : new VPLMBusObject(context, value("next"));
	}

	/**
	 * @param relationship null for any
	 * @param type null for any
	 * @return the objects that its relationship connections go to, of that type, each with its connection
	 */
	public Map<VPLMBusObject, Object> getOutgoingRelatedObjects(String relationship, String relWhere, String type, String objWhere) {
		return related("from", relationship, type);
	}

	/**
	 * @param relationship null for any
	 * @param type null for any
	 * @return the objects that relationship connections come to it from, of that type, each with its connection
	 */
	public Map<VPLMBusObject, Object> getIngoingRelatedObjects(String relationship, String relWhere, String type, String objWhere) {
		return related("to", relationship, type);
	}

	/**
	 * @param relationship null for any
	 * @return the connections of that relationship that start at it
	 */
	public Set<VPLMBusConnection> getOutgoingConnections(String relationship, String where) {
		return new LinkedHashSet<VPLMBusConnection>(connections("from", relationship));
	}

	/**
	 * @param relationship null for any
	 * @return the connections of that relationship that end at it
	 */
	public Set<VPLMBusConnection> getIngoingConnections(String relationship, String where) {
		return new LinkedHashSet<VPLMBusConnection>(connections("to", relationship));
	}

	/**
	 * Removes it and every connection at it.
	 */
	public void disconnectAndDelete() {
		context.db.remove(id);
		for (VPLMBusConnection connection : connections(null, null))
			connection.disconnectAndDelete();
	}

	private Map<VPLMBusObject, Object> related(String end, String relationship, String type) {
		Map<VPLMBusObject, Object> related = new LinkedHashMap<VPLMBusObject, Object>();
		for (VPLMBusConnection connection : connections(end, relationship)) {
			VPLMBusObject other = "from".equals(end) ? connection.getForesideObject() : connection.getBacksideObject();
			if (type == null || other.matchWithTypes(type))
				related.put(other, connection);
		}
		return related;
	}

	/** The connections of the relationship (null: any) whose end ("from", "to", null: either) is this. */
	private List<VPLMBusConnection> connections(String end, String relationship) {
		List<VPLMBusConnection> connections = new ArrayList<VPLMBusConnection>();
		if (id == null)
			return connections;
		for (Map.Entry<String, Map<String, String>> entity : context.db.entrySet()) {
			Map<String, String> data = entity.getValue();
			boolean atThis = end == null ? id.equals(data.get("from")) || id.equals(data.get("to")) : id.equals(data.get(end));
			if (atThis && (relationship == null || relationship.equals(data.get("type"))))
				connections.add(new VPLMBusConnection(context, entity.getKey()));
		}
		return connections;
	}

	String value(String selectable) {
		Map<String, String> data = context.db.get(id);
		return data == null ? null : data.get(selectable);
	}

	private static String schema(String key) {
		return SCHEMA.containsKey(key) ? SCHEMA.getString(key) : null;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof VPLMBusObject && Objects.equals(id, ((VPLMBusObject) other).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return value("type") + " " + value("name") + " " + value("revision");
	}
}
