/*
 * Stand-in for the Munion SDK's copy of Volley's DiskBasedCache
 * (com.taobao.munion.base.volley.toolbox.DiskBasedCache): the stand-in queue caches nothing.
 */
package com.taobao.munion.base.volley.toolbox;

import java.io.File;

public class DiskBasedCache {

	public DiskBasedCache(File root) {
	}
}
