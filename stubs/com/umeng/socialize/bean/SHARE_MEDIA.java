/*
 * Plain stand-in for the Umeng social SDK (an outside sign-in and share service that is not
 * rebuilt here): the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE, DOUBAN, EMAIL, SMS
}
