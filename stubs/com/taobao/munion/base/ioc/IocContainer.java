/*
 * Stand-in for the Munion SDK's IoC container (com.taobao.munion.base.ioc.IocContainer): the
 * members the in-tree views and IocInitializer call.
 */
package com.taobao.munion.base.ioc;

import android.content.Context;

public interface IocContainer {

	Object lookup(String name);

	Context getContext();

	void onResume(Context context);

	void onPause(Context context);

	void destroy();
}
