/*
 * Plain stand-in for the Umeng social SDK's single-sign-on handler (an outside sign-in service
 * that is not rebuilt here).
 */
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
