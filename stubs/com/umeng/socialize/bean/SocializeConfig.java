/*
 * Plain stand-in for the Umeng social SDK (an outside sign-in and share service that is not
 * rebuilt here): no single-sign-on handler is ever registered.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
