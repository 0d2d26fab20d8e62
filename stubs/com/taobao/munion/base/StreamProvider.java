/*
 * Stand-in for the Munion SDK's stream source (com.taobao.munion.base.StreamProvider), which the
 * in-tree ResourceLoader opens bean files with, and its LoadResult.
 */
package com.taobao.munion.base;

import android.content.Context;

import java.io.InputStream;

public interface StreamProvider {

	InputStream openStream(Context context, String name) throws Exception;

	class LoadResult {
		public final InputStream[] streams;
		public final String name;

		public LoadResult(InputStream[] streams, String name) {
			this.streams = streams;
			this.name = name;
		}
	}
}
