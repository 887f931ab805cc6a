/* Stand-in for the PLM server's API (see README): a connection of the context's database, from an object or connection to another. */
package com.dassault_systemes.vplmintegration.sdk.enovia;

import com.dassault_systemes.vplmintegration.sdk.VPLMIntegException;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMBusConnection extends VPLMBusObject {
	/**
	 * @param id the id of a connection in the context
	 */
	public VPLMBusConnection(Context context, String id) {
		super(context, id);
	}

	/**
	 * @return the object it starts at
	 */
	public VPLMBusObject getBacksideObject() {
		return new VPLMBusObject(context, value("from"));
	}

	/**
	 * @return the object it ends at
	 */
	public VPLMBusObject getForesideObject() {
		return new VPLMBusObject(context, value("to"));
	}

	/**
	 * @return the connection it ends at, null when it ends at an object
	 */
	public VPLMBusConnection getForesideConnection() {
		VPLMBusConnection to = new VPLMBusConnection(context, value("to"));
		return to.value("from") == null ? null : to;
	}

	/**
	 * Connects it to another connection.
	 * 
	 * @return the new connection
	 * @throws VPLMIntegException when either end is not in the context
	 */
	public VPLMBusConnection addOutgoingRelatedEntity(String relationship, VPLMBusConnection to, Object relAttributes, Object options) throws VPLMIntegException {
		if (!exists() || !to.exists())
			throw new VPLMIntegException(new MatrixException("Cannot connect " + id + " to " + to.id + ": not found"));
		return new VPLMBusConnection(context, context.connect(relationship, id, to.id));
	}
}
