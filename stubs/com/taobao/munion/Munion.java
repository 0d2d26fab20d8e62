/*
 * Stand-in for the Munion ad SDK's entry class (com.taobao.munion.Munion), which the in-tree ad
 * views call and the tree lacks. The ad service is not rebuilt: init(Context) sets up the IoC
 * container through the in-tree IocInitializer, whose bean wiring IocLoader holds; HOST only
 * prefixes the request URLs, which the stand-in RequestQueue answers from a local ad config.
 */
package com.taobao.munion;

import android.content.Context;

import com.taobao.munion.base.ioc.IocContainer;
import com.taobao.munion.controller.IocInitializer;

public final class Munion {

	public static String HOST = "http://localhost";

	private static final IocInitializer initializer = new IocInitializer();

	private Munion() {
	}

	/** The container, or null when the SDK cannot start (a permission the host lacks). */
	public static IocContainer init(Context context) {
		return initializer.initContainer(context);
	}
}
