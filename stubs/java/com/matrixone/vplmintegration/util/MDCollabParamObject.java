/*
 * Stand-in for the PLM server's API (see README): the synchronization parameters, read from the
 * settings file of their name. For each Part type: TYPE.mappedType, its Physical Product type;
 * TYPE.mappingRelation, the relationship between the two; TYPE.navigationRelation, its BOM
 * relationship. For a BOM relationship: REL.projectionRelation.
 */
package com.matrixone.vplmintegration.util;

import java.util.ResourceBundle;

import com.dassault_systemes.vplmintegration.sdk.enovia.VPLMBusObject;

import matrix.db.Context;

public class MDCollabParamObject {
	private final ResourceBundle parameters;

	private MDCollabParamObject(ResourceBundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * @param name the settings file's name
	 * @param vault not used
	 */
	public static MDCollabParamObject getInstance(Context context, String name, String vault) {
		return new MDCollabParamObject(ResourceBundle.getBundle(name));
	}

	/**
	 * @param type a Part type or its Physical Product type
	 * @return the relationship between the two, null when unmapped
	 */
	public String getMappingRelationForBus(Context context, String type) {
		return get(partType(type) + ".mappingRelation");
	}

	/**
	 * @param type a Part type or its Physical Product type
	 * @param productSide true for the Physical Product type, false for the Part type
	 * @return that type of the pair, null when unmapped
	 */
	public String getMappedTypeForBus(Context context, String type, boolean productSide, VPLMBusObject object, Object options) {
		String partType = partType(type);
		return partType == null || !productSide ? partType : get(partType + ".mappedType");
	}

	/**
	 * @return the BOM relationship of a Part type
	 */
	public String getNavigationRelation(Context context, String type) {
		return get(type + ".navigationRelation");
	}

	/**
	 * @param fromBOM not used
	 * @return the relationship that projects a connection of the BOM relationship onto a VPM instance connection, null when none
	 */
	public String getMappingRelationForRel(Context context, String relationship, boolean fromBOM) {
		return get(relationship + ".projectionRelation");
	}

	/** The Part type of the pair that the type belongs to, null when unmapped. */
	private String partType(String type) {
		if (parameters.containsKey(type + ".mappedType"))
			return type;
		for (String key : parameters.keySet())
			if (key.endsWith(".mappedType") && parameters.getString(key).equals(type))
				return key.substring(0, key.length() - ".mappedType".length());
		return null;
	}

	private String get(String key) {
		return parameters.containsKey(key) ? parameters.getString(key) : null;
	}
}
