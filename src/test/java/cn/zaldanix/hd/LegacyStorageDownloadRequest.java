package cn.zaldanix.hd;

import android.app.DownloadManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Host shadow (robolectric.properties): like Android itself, DownloadManager lets an app that
 * targets an SDK below 29 (legacy external storage) save into any public directory; Robolectric's
 * own shadow accepts only the standard ones, whatever the target.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageDownloadRequest extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	private DownloadManager.Request request;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
			return super.setDestinationInExternalPublicDir(dirType, subPath);
		}
		File dir = Environment.getExternalStoragePublicDirectory(dirType);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
		}
		setDestinationFromBase(dir, subPath);
		return request;
	}
}
