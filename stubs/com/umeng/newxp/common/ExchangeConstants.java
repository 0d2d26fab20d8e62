/*
 * Plain stand-in for Umeng's app-exchange SDK settings (an outside ad service that is not rebuilt
 * here).
 */
package com.umeng.newxp.common;

public class ExchangeConstants {
	public static boolean ONLY_CHINESE = true;
	public static boolean DEBUG_MODE = false;
}
