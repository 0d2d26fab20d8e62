/*
 * Plain stand-in for the Umeng social SDK (an outside sign-in and share service that is not
 * rebuilt here): no share platform is set up and no single-sign-on handler is ever registered.
 */
package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	public void supportWXPlatform(Activity activity, String appId, String url) {
	}

	public void supportWXCirclePlatform(Activity activity, String appId, String url) {
	}
}
