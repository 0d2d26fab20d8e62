/*
 * Opens Settings rows and the forum entry from the side menu of MainActivity, and checks what each
 * does. The rows cover the reminder choice, the push switch, clearing the cache, and the guide,
 * about and recommended-apps screens; the first-start guide is also checked. freshState wipes the
 * prefs, the current user and the database helper's static instance, because static state outlives
 * the Application of earlier tests. openMenuEntry launches main through MainActivityTest.launch,
 * clicks one menu entry and idles the main looper, so the fragment it shows is in place.
 */
package cn.zaldanix.hd.activity.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.AboutUsActivity;
import cn.zaldanix.hd.activity.GuideActivity;
import cn.zaldanix.hd.activity.LvyeRecommend;
import cn.zaldanix.hd.activity.MainActivity;
import cn.zaldanix.hd.activity.MainActivityTest;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.model.Event.MY_EVENT_STATUT;
import cn.zaldanix.hd.push.MQTTService;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.support.database.DatabaseHelper;
import cn.zaldanix.hd.support.database.manage.EventManager;

/** The Settings rows and the forum entry, from the side menu of the running app. */
@RunWith(RobolectricTestRunner.class)
public class SetFragmentTest {

	@Before
	public void freshState() throws Exception {
		StandInServer.ensureStarted();
		// Static caches outlive the Application of earlier tests: the prefs, the user, the database helper.
		MySharedPreferences.getEditor(GlobalContext.getInstance()).clear().commit();
		GlobalContext.clearCurrentUser();
		// Reflection sets DatabaseHelper's static "instance" field to null, so the next database
		// use builds a helper for this test's Application.
		Field helper = DatabaseHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	static MainActivity openMenuEntry(int entry) throws Exception {
		MainActivity activity = MainActivityTest.launch();
		activity.findViewById(entry).performClick();
		// Idling lets the menu's fragment transaction run before its views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void reminderChoiceIsStoredAndShownAgain() throws Exception {
		MainActivity activity = openMenuEntry(R.id.set);
		// With no stored pref, the reminder shows 提前1天.
		assertEquals("提前1天", ((TextView) activity.findViewById(R.id.tvRemindTime)).getText());
		activity.findViewById(R.id.eventRemind).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Choosing item 2 alone changes nothing; the positive button stores "2" under
		// advance_time, shown as 不提醒.
		dialog.getListView().performItemClick(null, 2, 2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", MySharedPreferences.getStringPref(activity, "advance_time"));
		assertEquals("不提醒", ((TextView) activity.findViewById(R.id.tvRemindTime)).getText());

		// A fresh launch reads the stored choice back.
		activity = openMenuEntry(R.id.set);
		assertEquals("不提醒", ((TextView) activity.findViewById(R.id.tvRemindTime)).getText());
	}

	@Test
	public void pushSwitchStopsThenStartsThePushService() throws Exception {
		MainActivity activity = openMenuEntry(R.id.set);
		activity.findViewById(R.id.setting_chat).performClick();
		// Switching off stores false and stops MQTTService without starting anything; switching on
		// again starts it.
		assertFalse(MySharedPreferences.getBooleanPref(activity, "start_pull_message"));
		assertEquals(MQTTService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedService());

		activity.findViewById(R.id.setting_chat).performClick();
		assertTrue(MySharedPreferences.getBooleanPref(activity, "start_pull_message"));
		assertEquals(MQTTService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void clearCacheEmptiesTheDatabase() throws Exception {
		Event event = new Event();
		event.setTid(7);
		event.setTitle("t7");
		event.setNature("AA");
		// Seeds one event so clearing has something to remove; the same query counts events before
		// and after.
		EventManager.saveMyEvents(Arrays.asList(event), MY_EVENT_STATUT.normal);
		assertEquals(1, EventManager.getEventsByNature("").size());

		MainActivity activity = openMenuEntry(R.id.set);
		activity.findViewById(R.id.setting_clean).performClick();
		assertTrue(EventManager.getEventsByNature("").isEmpty());
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsOpenTheGuideAboutAndRecommendedApps() throws Exception {
		MainActivity activity = openMenuEntry(R.id.set);
		// Drops any guide started by the first launch, so the next intent comes from the row.
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.setting_guide).performClick();
		assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.setting_about).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("关于我们", ((TextView) aboutUs.getSupportActionBar().getCustomView().findViewById(android.R.id.title)).getText());

		activity.findViewById(R.id.setting_suggest).performClick();
		Intent suggest = shadowOf(activity).getNextStartedActivity();
		LvyeRecommend recommend = Robolectric.buildActivity(LvyeRecommend.class, suggest).setup().get();
		ListView list = (ListView) recommend.findViewById(R.id.list);
		// Up to 200 rounds of idling plus 20 ms sleeps, about 4 s, for the recommended list to
		// arrive.
		for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("山野天气", ((TextView) row.findViewById(R.id.recommend_app_name)).getText());
		assertEquals("山区逐小时天气与预警", ((TextView) row.findViewById(R.id.recommend_app_desc)).getText());
	}

	@Test
	public void guideShowsAtTheFirstStartOnly() throws Exception {
		MainActivity first = MainActivityTest.launch();
		// With prefs cleared, launching main first starts GuideActivity, which has three pages.
		Intent guide = shadowOf(first).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity shown = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		assertEquals(3, ((android.support.v4.view.ViewPager) shown.findViewById(R.id.guide_pager)).getAdapter().getCount());
		shown.findViewById(R.id.guide_start).performClick();
		assertTrue(shown.isFinishing());

		// A second launch starts nothing, so tapping guide_start recorded that the guide was
		// shown.
		assertNull(shadowOf(MainActivityTest.launch()).getNextStartedActivity());
	}

	@Test
	public void forumEntryShowsTheForumPage() throws Exception {
		MainActivity activity = openMenuEntry(R.id.tv_gotobbs);
		// The forum entry puts a BBSFragment in content_frame; its web view loads the forum page
		// and the title reads 论坛.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BBSFragment);
		WebView page = (WebView) activity.findViewById(R.id.vp_webview);
		assertEquals("http://www.forum.example/forum.php", shadowOf(page).getLastLoadedUrl());
		assertEquals("论坛", ((TextView) activity.getSupportActionBar().getCustomView().findViewById(android.R.id.title)).getText());
	}
}
