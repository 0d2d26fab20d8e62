/*
 * Stand-in for the Munion SDK's IoC loader (com.taobao.munion.base.ioc.IocLoader), the base of
 * the in-tree ResourceLoader. The SDK's bean files (munion_*_beans.xml) are not in the tree; init
 * wires in code the beans the views look up, for the bean files it is given:
 * "bannerSystem" (munion_banner_beans.xml), "interstitialSystem" (munion_interstitial_beans.xml),
 * each a system on its provider with the device facts and a request queue, and "resource".
 */
package com.taobao.munion.base.ioc;

import android.content.Context;

import com.taobao.munion.base.AppUtils;
import com.taobao.munion.base.BeanConfig;
import com.taobao.munion.base.ResourceManager;
import com.taobao.munion.base.StreamProvider;
import com.taobao.munion.controller.MunionVolley;
import com.taobao.munion.controller.banner.BannerProvider;
import com.taobao.munion.controller.banner.BannerSystem;
import com.taobao.munion.controller.interstitial.InterstitialProvider;
import com.taobao.munion.controller.interstitial.InterstitialSystem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IocLoader implements IocContainer {

	public interface Callback {
		StreamProvider.LoadResult onLoad() throws Exception;
	}

	private final Map<String, Object> beans = new HashMap<String, Object>();
	private Context context;

	public void init(Context context, BeanConfig config, String... paths) {
		this.context = context;
		beans.clear();
		List<String> files = Arrays.asList(paths);
		AppUtils appUtils = new AppUtils(context);
		MunionVolley volley = new MunionVolley();
		volley.init(context);
		if (files.contains("munion_banner_beans.xml")) {
			BannerProvider provider = new BannerProvider();
			provider.setAppUtils(appUtils);
			BannerSystem system = new BannerSystem(provider);
			system.setMunionVolley(volley);
			beans.put("bannerSystem", system);
		}
		if (files.contains("munion_interstitial_beans.xml")) {
			InterstitialProvider provider = new InterstitialProvider();
			provider.setAppUtils(appUtils);
			InterstitialSystem system = new InterstitialSystem(provider);
			system.setMunionVolley(volley);
			beans.put("interstitialSystem", system);
		}
		beans.put("resource", new ResourceManager());
	}

	/** Loads what the callback opens; the stand-in has no bean files to read from it. */
	public void execute(Context context, Callback callback) throws Exception {
		callback.onLoad();
	}

	@Override
	public Object lookup(String name) {
		return beans.get(name);
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void onResume(Context context) {
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void destroy() {
		beans.clear();
	}
}
