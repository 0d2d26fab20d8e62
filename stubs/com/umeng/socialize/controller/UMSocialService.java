/*
 * Plain stand-in for the Umeng social SDK (an outside sign-in and share service that is not
 * rebuilt here). Sharing hands the text and image to Android's own share chooser; the account
 * centre (binding sign-in accounts) is not rebuilt and does nothing.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareImage;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setConfig(SocializeConfig config) {
		this.config = config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, shareContent);
		send.setType("text/plain");
		if (shareImage != null) {
			send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImage.getFile()));
		}
		activity.startActivity(Intent.createChooser(send, null));
	}

	public void openUserCenter(Context context, int flags) {
	}
}
