/*
 * Stand-in for the Munion SDK's data store (com.taobao.munion.base.data.DataStore): keeps the
 * extra data of the last ads (their categories); null adds nothing.
 */
package com.taobao.munion.base.data;

import java.util.HashMap;
import java.util.Map;

public final class DataStore {

	private static final DataStore instance = new DataStore();
	private final Map<String, String> data = new HashMap<String, String>();

	private DataStore() {
	}

	public static DataStore getInstance() {
		return instance;
	}

	public synchronized void put(Map<String, String> extra) {
		if (extra != null) {
			data.putAll(extra);
		}
	}
}
