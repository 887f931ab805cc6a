/*
 * Stand-in for the PLM server's API (see README): the user's session with its in-memory database.
 * Each object or connection is kept by id as its selectables (type, name, revision, policy, current,
 * attribute[NAME], ...); a connection also has its "from" and "to" ids, a revision its "previous" and
 * "next" ids. create, revise and connect are the stand-in's own: they make the data that the server's
 * part (the example, the tests) fires the triggers on.
 */
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.MatrixException;

public class Context {
	/** The objects and connections by id, each its selectables by name. */
	public final Map<String, Map<String, String>> db = new LinkedHashMap<String, Map<String, String>>();
	/** The MQL environment. */
	public final Map<String, String> env = new HashMap<String, String>();
	/** The users of the session, the current one first. */
	public final Deque<String> users = new ArrayDeque<String>();
	private final Map<String, String> customData = new HashMap<String, String>();
	private final String role;
	private boolean transactionActive;
	private int lastId;

	/**
	 * @param user the user who opens the session
	 * @param role the user's role
	 */
	public Context(String user, String role) {
		users.push(user);
		this.role = role;
	}

	/**
	 * @param name the key
	 * @return the custom data under that key, or null
	 */
	public String getCustomData(String name) {
		return customData.get(name);
	}

	/**
	 * @param name the key
	 * @param value the custom data to keep under it
	 */
	public void setCustomData(String name, String value) {
		customData.put(name, value);
	}

	/**
	 * @param name the key whose custom data is dropped
	 */
	public void removeFromCustomData(String name) {
		customData.remove(name);
	}

	/**
	 * @return the user's role
	 */
	public String getRole() {
		return role;
	}

	/**
	 * @return whether a transaction is open
	 */
	public boolean isTransactionActive() {
		return transactionActive;
	}

	/**
	 * Opens a transaction.
	 * 
	 * @param update whether it writes
	 */
	public void start(boolean update) throws MatrixException {
		transactionActive = true;
	}

	/**
	 * Commits the open transaction.
	 */
	public void commit() throws MatrixException {
		transactionActive = false;
	}

	/**
	 * Aborts the open transaction.
	 */
	public void abort() throws MatrixException {
		transactionActive = false;
	}

	/**
	 * Makes an object.
	 * 
	 * @param values further selectables, name then value
	 * @return its id
	 */
	public String create(String type, String name, String revision, String policy, String state, String... values) {
		return add(new HashMap<String, String>(Map.of("type", type, "name", name, "revision", revision, "policy", policy, "current", state)), values);
	}

	/**
	 * Makes the next revision of an object, a copy of it but for the revision and the given values.
	 * 
	 * @param values further selectables, name then value
	 * @return its id
	 */
	public String revise(String id, String revision, String... values) {
		Map<String, String> data = new HashMap<String, String>(db.get(id));
		data.put("revision", revision);
		data.put("previous", id);
		String next = add(data, values);
		db.get(id).put("next", next);
		return next;
	}

	/**
	 * Connects two objects or connections.
	 * 
	 * @param values further selectables (logicalid, attribute[NAME]), name then value
	 * @return the connection's id
	 */
	public String connect(String relationship, String fromId, String toId, String... values) {
		return add(new HashMap<String, String>(Map.of("type", relationship, "from", fromId, "to", toId)), values);
	}

	private String add(Map<String, String> data, String... values) {
		String id = String.valueOf(++lastId);
		for (int i = 0; i < values.length; i += 2)
			data.put(values[i], values[i + 1]);
		data.put("physicalid", "PID" + id);
		data.put("owner", users.peek());
		db.put(id, data);
		return id;
	}
}
