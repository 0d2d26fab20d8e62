/*
 * Plain stand-in for the Umeng social SDK (an outside sign-in and share service that is not
 * rebuilt here).
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
