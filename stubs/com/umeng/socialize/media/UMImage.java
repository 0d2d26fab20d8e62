/*
 * Plain stand-in for the Umeng social SDK's share image (an outside share service that is not
 * rebuilt here).
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
	private final File file;

	public UMImage(Context context, File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
