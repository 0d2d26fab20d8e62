/*
 * Plain stand-in for the NetworkBench (Tingyun) APM agent, an outside monitoring service that is
 * not rebuilt here: it starts nothing.
 */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

	public static NBSAppAgent setLicenseKey(String key) {
		return new NBSAppAgent();
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		return this;
	}

	public void start(Context context) {
	}
}
