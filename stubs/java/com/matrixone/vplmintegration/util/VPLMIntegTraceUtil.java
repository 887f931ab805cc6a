/* Stand-in for the PLM server's API (see README): traces, one line each on standard error. */
package com.matrixone.vplmintegration.util;

import java.util.Arrays;

import matrix.db.Context;

public class VPLMIntegTraceUtil {
	/**
	 * Traces a message.
	 */
	public static void trace(Context context, String message) {
		System.err.println(message);
	}

	/**
	 * Traces a call.
	 */
	public static void traceMethodCall(Context context, String caller, String method, Object... args) {
		System.err.println(caller + " >> " + method + Arrays.toString(args));
	}

	/**
	 * Traces a return.
	 */
	public static void traceMethodReturn(Context context, String caller, String method) {
		System.err.println(caller + " << " + method);
	}
}
