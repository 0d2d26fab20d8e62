/*
 * Plain stand-in for the NetworkBench (Tingyun) APM agent's connection wrapper, an outside
 * monitoring service that is not rebuilt here: the connection is handed back unwrapped.
 */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {

	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}
}
