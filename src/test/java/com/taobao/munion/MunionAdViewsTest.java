/*
 * Exercises the ad SDK's banner and interstitial views inside a plain Robolectric Activity, with
 * ad answers taken from the config named in the class comment. setUp adds the Wi-Fi permissions to
 * the app's requested permissions before it builds the activity, so every test starts with them
 * declared. Since no page renders, each test calls pageFinished on the ad's MraidView to move it
 * to its loaded state, then checks visibility and the states the view reports.
 */
package com.taobao.munion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.taobao.munion.controller.interstitial.AdBaseInfo;
import com.taobao.munion.view.banner.MunionBannerView;
import com.taobao.munion.view.base.MraidView;
import com.taobao.munion.view.interstitial.MunionInterstitialView;
import com.taobao.munion.view.interstitial.MunionInterstitialView.InterstitialState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-tree ad views as a host app uses them, against the ad config stubs/munion-ads.json. */
@RunWith(RobolectricTestRunner.class)
public class MunionAdViewsTest {

	private Activity activity;

	@Before
	public void setUp() {
		// The host declares every permission the ad SDK checks before it starts.
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// A LinkedHashSet keeps the declared order and drops a permission already present; the
		// flags array is then resized to the new length, all zeros.
		Set<String> perms = new LinkedHashSet<>(Arrays.asList(info.requestedPermissions));
		Collections.addAll(perms, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
		info.requestedPermissions = perms.toArray(new String[0]);
		info.requestedPermissionsFlags = new int[perms.size()];
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Robolectric renders no page: tell the ad's WebViewClient that its page has loaded. */
	private static void pageFinished(MraidView ad) {
		shadowOf(ad).getWebViewClient().onPageFinished(ad, shadowOf(ad).getLastLoadedUrl());
	}

	@Test
	public void bannerLoadsAndShowsTheSlotsAd() {
		MunionBannerView banner = new MunionBannerView(activity);
		activity.setContentView(banner);
		try {
			banner.load();
			fail("a load before the slot is set must tell the caller");
		} catch (IllegalStateException expected) {
		}
		// Setting the slot id starts the load, and idling the main looper delivers the answer.
		banner.setMunionId("hd_banner");
		shadowOf(Looper.getMainLooper()).idle();
		MraidView ad = (MraidView) banner.getChildAt(0);
		assertTrue(shadowOf(ad).getLastLoadedUrl().contains("户外装备节"));
		// The ad is 50 dp tall, converted with the view's own dipToPixels, and it stays invisible
		// until its page reports loaded.
		assertEquals((int) MunionBannerView.dipToPixels(activity, 50), ad.getLayoutParams().height);
		assertEquals(View.INVISIBLE, ad.getVisibility());
		pageFinished(ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		banner.close();
		assertEquals(View.GONE, ad.getVisibility());

		// a slot the ad service has no ad for leaves the banner empty
		banner.setMunionId("no_such_slot");
		shadowOf(Looper.getMainLooper()).idle();
		// With no ad for the slot, no MraidView is added.
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void interstitialReportsReadyShowsAndCloses() {
		MunionInterstitialView view = new MunionInterstitialView(activity);
		activity.setContentView(view);
		List<InterstitialState> states = new ArrayList<>();
		// Every state the view reports is recorded in order.
		view.setOnStateChangeCallBackListener(states::add);
		view.load(new AdBaseInfo("hd_interstitial", "周末徒步", "15", "event"));
		shadowOf(Looper.getMainLooper()).idle();
		// The ad is found under id 103 and its close control under 104.
		MraidView ad = (MraidView) view.findViewById(103);
		assertTrue(shadowOf(ad).getLastLoadedUrl().contains("周末徒步报名开启"));
		pageFinished(ad);
		assertEquals(Arrays.asList(InterstitialState.READY), states);
		// Ready does not mean shown: the view stays GONE until show is called.
		assertEquals(View.GONE, view.getVisibility());

		view.show();
		assertEquals(View.VISIBLE, view.getVisibility());
		view.findViewById(104).performClick();
		assertEquals(View.GONE, view.getVisibility());
		// Closing reports CLOSE after READY.
		assertEquals(Arrays.asList(InterstitialState.READY, InterstitialState.CLOSE), states);

		// a later answer without a size shows no ad at the earlier answer's size
		view.load(new AdBaseInfo("hd_interstitial_unsized", "红叶", "15", "event"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.findViewById(103));
	}
}
