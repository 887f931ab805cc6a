/* Stand-in for the PLM server's API (see README): the MQL commands that the triggers and the server's part use. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class MqlUtil {
	/**
	 * Runs "get env $1", "set env $1 $2" or "notice $1" (printed on standard output), with or
	 * without a trailing ";".
	 * 
	 * @param args the values of $1, $2
	 * @return the variable's value for get env (null when unset), else ""
	 * @throws FrameworkException for any other command
	 */
	public static String mqlCommand(Context context, String command, String[] args) throws FrameworkException {
		switch (command.replaceAll("\\s*;\\s*$", "")) {
		case "get env $1":
			return context.env.get(args[0]);
		case "set env $1 $2":
			context.env.put(args[0], args[1]);
			return "";
		case "notice $1":
			System.out.println(args[0]);
			return "";
		default:
			throw new FrameworkException("Unknown MQL command: " + command);
		}
	}
}
