/*
 * Starts MainActivity under Robolectric with the StandInServer server running, and checks the home
 * page, the sliding menu and the intents the screen starts. launch builds the activity from a
 * launcher intent and pumps the main looper until banner pages arrive; HotEventTest reuses it. One
 * test writes banner preferences directly and removes them in finally, because they outlive the
 * test.
 */
package cn.zaldanix.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.Fragment.SetFragment;
import cn.zaldanix.hd.new_era.ui.SearchEventActivity;
import cn.zaldanix.hd.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.ensureStarted();
	}

	/** Starts the app as the launcher does and waits for the home banner to come in. */
	public static MainActivity launch() throws InterruptedException {
		// Uses the same action, category and component as a tap on the launcher icon.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("cn.zaldanix.hd", MainActivity.class.getName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		ViewPager banner = (ViewPager) activity.findViewById(R.id.vp_banner);
		// Idles the looper and sleeps 20 ms, up to 200 times (about four seconds), stopping as
		// soon as the banner adapter has a page. It returns even if none came and leaves the
		// checks to the caller.
		for (int i = 0; i < 200 && banner.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return activity;
	}

	@Test
	public void launcherOpensTheHomePage() throws Exception {
		MainActivity activity = launch();
		// The server's banner has four pages, and the menu starts closed.
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.vp_banner)).getAdapter().getCount());
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		GridView types = (GridView) activity.findViewById(R.id.gv_hot_type);
		// The type grid shows five types plus 更多 at position 5; tapping that entry expands the
		// grid to eight entries.
		assertEquals(6, types.getAdapter().getCount());
		assertEquals("更多", types.getAdapter().getItem(5));
		types.performItemClick(null, 5, 5);
		assertEquals(8, types.getAdapter().getCount());

		activity.findViewById(R.id.tv_search_box).performClick();
		assertEquals(SearchEventActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCachedBannerOfAnUnknownTypeOpensNothingWhenTapped() throws Exception {
		// Each pair is a preference suffix and the single value stored under "searchViewpager"
		// plus that suffix, written as a one-element JSON array; TOPIC is the unknown type under
		// test.
		String[][] cached = { { "Titles", "新玩法" }, { "Types", "TOPIC" }, { "Contents", "7" }, { "Images", "" } };
		for (String[] pref : cached) {
			MySharedPreferences.putStringPref(RuntimeEnvironment.getApplication(), "searchViewpager" + pref[0], "[\"" + pref[1] + "\"]");
		}
		// With checkActivities on, Robolectric refuses to start an activity the manifest cannot
		// resolve, so a tap that tried to open one would fail the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		try {
			// The looper stays paused, so the page is built from the cache before the server answers.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
			ViewPager banner = (ViewPager) activity.findViewById(R.id.vp_banner);
			((View) banner.getAdapter().instantiateItem(banner, 0)).findViewById(R.id.fp_vp_item).performClick();
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			// The preferences are cached statically: the next launch must not start from this banner.
			for (String[] pref : cached) {
				MySharedPreferences.getEditor(RuntimeEnvironment.getApplication()).remove("searchViewpager" + pref[0]).commit();
			}
		}
	}

	@Test
	public void menuEntriesSwitchTheContentOrToggleTheMenu() throws Exception {
		MainActivity activity = launch();
		activity.getSlidingMenu().toggle();
		assertTrue(activity.getSlidingMenu().isMenuShowing());

		activity.findViewById(R.id.set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping set switches the content to SetFragment and closes the menu.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SetFragment);
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		// Tapping set again while SetFragment is already shown reopens the menu instead of
		// replacing the content.
		activity.findViewById(R.id.set).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void aSharedLocationNotificationOpensTheTeammatesMap() {
		Intent fromNotification = new Intent(Intent.ACTION_MAIN).setClassName("cn.zaldanix.hd", MainActivity.class.getName())
				.putExtra("whichactivity", 3).putExtra("tid", 102L).putExtra("subject", "海坨山");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TeammatePositionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(102L, next.getLongExtra("tid", 0));
		assertEquals("海坨山", next.getStringExtra("subject"));
	}
}
