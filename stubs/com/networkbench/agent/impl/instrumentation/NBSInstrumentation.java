/*
 * Plain stand-in for the NetworkBench (Tingyun) APM agent's URL instrumentation, an outside
 * monitoring service that is not rebuilt here: it hands back the connection it is given.
 */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {

	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}
}
