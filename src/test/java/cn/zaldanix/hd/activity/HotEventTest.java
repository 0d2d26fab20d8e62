/*
 * Runs the hot-events list screen under Robolectric against the server that StandInServer starts.
 * Before opening HotEventBaseActivity, each test seeds the event cache through EventManager and
 * the preferences through MySharedPreferences. Each test reads the shown rows back as a list of
 * tids from the adapter inside the list's header and footer wrapper, and waits on them with
 * Session.await because loads finish asynchronously. freshState runs before each test and wipes
 * preferences, the current user and the database, so cache age, login and cached events come only
 * from what that test sets. The navigation items pick a nature, and touch events or the footer
 * view drive refresh and paging.
 */
package cn.zaldanix.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.zaldanix.hd.Session.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.zaldanix.hd.Session;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.support.database.DatabaseHelper;
import cn.zaldanix.hd.support.database.manage.EventManager;
import cn.zaldanix.hd.views.HotEventAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hot list (HotEventBaseActivity hosting HotEventFragment) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HotEventTest {
	/**
	 * The application context used by every preference and database call here.
	 */
	private final GlobalContext context = GlobalContext.getInstance();

	@Before
	public void freshState() throws Exception {
		StandInServer.ensureStarted();
		MySharedPreferences.getEditor(context).clear().commit();
		GlobalContext.clearCurrentUser();
		DatabaseHelper helper = DatabaseHelper.getInstance();
		// The path is read from the helper's own open database so the file deleted is the one the
		// app uses, and the helper is closed before the file is removed; no cached events or
		// tables survive into the next test.
		String path = helper.getWritableDatabase().getPath();
		helper.close();
		context.deleteDatabase(path);
	}


	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

	private static HotEventAdapter rows(Activity activity) {
		// The list carries header and footer views, so its adapter is a HeaderViewListAdapter;
		// unwrapping it gives only the event rows, so counts and indices here never include the
		// "more" footer.
		return (HotEventAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
	}

	private static List<Long> tids(Activity activity) {
		List<Long> tids = new ArrayList<Long>();
		for (int i = 0; i < rows(activity).getCount(); i++) {
			tids.add(rows(activity).getEvent(i).getTid());
		}
		return tids;
	}

	/** Waits until the shown tids are the expected ones. */
	private static void awaitRows(final Activity activity, final Long... expected) throws InterruptedException {
		// List equality is order-sensitive, so the same tids in another order do not end the wait;
		// await keeps polling until the condition holds.
		await(() -> tids(activity).equals(Arrays.asList(expected)));
	}

	/** Taps the action bar item showing this text. */
	private static void clickActionItem(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one match is required, so a missing or repeated label fails here instead of
		// tapping the wrong view.
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	private static HotEventBaseActivity open() {
		// Builds the screen directly with the type, content and title extras, and runs it through
		// create, start and resume via setup.
		return Robolectric.buildActivity(HotEventBaseActivity.class,
				new Intent().putExtra("type", "HOT").putExtra("content", "AA").putExtra("title", "t")).setup().get();
	}

	private static Event cached(long tid, String nature) {
		Event e = new Event();
		e.setTid(tid);
		e.setTitle("cached " + tid);
		e.setNature(nature);
		return e;
	}

	/** Opens the list for 北京 on a cache of one club event and a full page of 20 AA events. */
	private HotEventBaseActivity openOnCachedPage() {
		MySharedPreferences.putStringPref(context, "province", "北京");
		List<Event> cache = new ArrayList<Event>(Arrays.asList(cached(150, "commercial")));
		// Counts down from 140 to 121, which gives 20 AA events; with tid 150 in front, the cache
		// holds 21 rows: one full page of AA plus the commercial event.
		for (long tid = 140; tid > 120; tid--) {
			cache.add(cached(tid, "AA"));
		}
		EventManager.saveMyEvents(cache, Event.MY_EVENT_STATUT.normal);
		return open();
	}

	/** Pulls the list down past the refresh threshold and lets go. */
	private static void pull(ListView list) {
		// All events share one down time t, and each later event is stamped t plus its y, so the
		// times rise along the drag.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The moves go from y 60 to y 510 in ten steps of 50, a 500-pixel drag from the down point
		// at y 10, and the finger then lifts where it stopped.
		for (int y = 60; y <= 510; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 510, 0));
	}

	@Test
	public void aHotBannerOpensTheProvinceListAndAnotherProvinceReloadsIt() throws Exception {
		MySharedPreferences.putStringPref(context, "province", "北京");
		MainActivity home = MainActivityTest.launch();
		ViewPager banner = (ViewPager) home.findViewById(R.id.vp_banner);
		// Banner pages arrive from the server, so the first page is tapped only once it exists.
		await(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).findViewById(R.id.fp_vp_item).performClick();
		// The tap only records the started intent; the test then builds that activity itself from
		// the captured intent.
		Intent hot = shadowOf(home).getNextStartedActivity();
		assertEquals(HotEventBaseActivity.class.getName(), hot.getComponent().getClassName());

		// Nothing cached yet: the first load goes to the network, for the saved province.
		HotEventBaseActivity activity = Robolectric.buildActivity(HotEventBaseActivity.class, hot).setup().get();
		awaitRows(activity, 112L, 110L, 103L, 102L, 101L);
		// Five rows are less than a page, so no "more" footer is added.
		assertEquals(0, list(activity).getFooterViewsCount());

		// List position 2 lands on the second row, tid 110, and the detail screen receives that
		// row as a serialized Event.
		list(activity).performItemClick(null, 2, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(110L, ((Event) detail.getSerializableExtra("event")).getTid());

		clickActionItem(activity, "北京");
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChooseProvince.class.getName(), choose.getComponent().getClassName());
		ChooseProvince chooser = Robolectric.buildActivity(ChooseProvince.class, choose).setup().get();
		ListView provinces = (ListView) chooser.findViewById(R.id.listview);
		assertEquals("安徽", provinces.getAdapter().getItem(0));
		// The chooser lists provinces from 安徽 first to 浙江 last, and the last index is counted
		// rather than fixed.
		int zhejiang = provinces.getAdapter().getCount() - 1;
		assertEquals("浙江", provinces.getAdapter().getItem(zhejiang));
		provinces.performItemClick(null, zhejiang, 0);
		assertTrue(chooser.isFinishing());
		// Picking a province finishes the chooser and stores its value; the hot list learns of the
		// choice only through the result delivered next.
		assertEquals("zhejiang", MySharedPreferences.getStringPref(context, "province_value"));

		// Delivering RESULT_OK makes the list reload for the newly stored province, giving tids
		// 111 and 106, and relabels the action item.
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, null);
		awaitRows(activity, 111L, 106L);
		clickActionItem(activity, "浙江");
		assertEquals(ChooseProvince.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void naturesReadTheCacheMoreAppendsTheNextPageAndPullingRestarts() throws Exception {
		HotEventBaseActivity activity = openOnCachedPage();
		// The 21 cached rows fill a page, so the footer is present.
		await(() -> rows(activity).getCount() == 21);
		assertEquals(1, list(activity).getFooterViewsCount());

		// Navigation item 1 keeps only the cached commercial event 150, with no footer, and item 2
		// only the 20 cached AA events.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		awaitRows(activity, 150L);
		assertEquals(0, list(activity).getFooterViewsCount());
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		await(() -> rows(activity).getCount() == 20);

		// "more" asks the server for the AA events after the last cached tid and keeps the rows.
		ListView list = list(activity);
		// The last adapter position is the footer view, and clicking it requests the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		await(() -> rows(activity).getCount() == 23);
		// Row 0 is still tid 140 and rows 20 to 22 are the server's 103, 102 and 101, so the page
		// was appended; three new rows are under a page, so the footer goes.
		assertEquals(Arrays.asList(140L, 103L, 102L, 101L), Arrays.asList(tids(activity).get(0),
				tids(activity).get(20), tids(activity).get(21), tids(activity).get(22)));
		assertEquals(0, list.getFooterViewsCount());

		// Pulling the list down reloads the first page in place of everything shown.
		pull(list);
		awaitRows(activity, 103L, 102L, 101L);
	}

	@Test
	public void theCacheServesOnlyALoggedInUserWithinTwoHours() throws Exception {
		// Event 999 exists only in the cache, so seeing it proves the list was read from the
		// cache.
		EventManager.saveMyEvents(Arrays.asList(cached(999, "AA")), Event.MY_EVENT_STATUT.normal);
		Session.saveUser(1001, "山风", "");
		long hour = 3600 * 1000L;
		// A save one hour old is fresh enough for the logged-in user to be served from the cache.
		MySharedPreferences.putLongPref(context, "lastSaveTime", System.currentTimeMillis() - hour);
		awaitRows(open(), 999L);

		// At 25 hours the cache is stale, and the ten server events are shown instead of 999.
		MySharedPreferences.putLongPref(context, "lastSaveTime", System.currentTimeMillis() - 25 * hour);
		awaitRows(open(), 112L, 111L, 110L, 108L, 107L, 106L, 104L, 103L, 102L, 101L);

		// The network list replaced the cache; put the marker back, then come back logged out.
		await(() -> EventManager.getEventsByNature("").size() == 10);
		// The wait above comes first, so the deletion and the new marker come after the network
		// list was saved.
		EventManager.deleteCachedEvents();
		EventManager.saveMyEvents(Arrays.asList(cached(999, "AA")), Event.MY_EVENT_STATUT.normal);
		MySharedPreferences.putLongPref(context, "lastSaveTime", System.currentTimeMillis() - hour);
		// Logging out clears both the stored user and the in-memory one; with a one-hour-old cache
		// the list still shows the ten server rows, not 999.
		MySharedPreferences.saveUser(context, null);
		GlobalContext.clearCurrentUser();
		HotEventBaseActivity anonymous = open();
		await(() -> rows(anonymous).getCount() == 10);
	}

	@Test
	public void pullingAfterAFailedMoreReplacesTheRows() throws Exception {
		HotEventBaseActivity activity = openOnCachedPage();
		await(() -> rows(activity).getCount() == 21);
		// "more" fails off line; back on line, pulling shows the first page alone.
		ListView list = list(activity);
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		HttpUtils.getClient().setProxy("127.0.0.1", 1);
		try {
			more.performClick();
			// The footer's progress bar hiding is the sign that the failed request has finished.
			await(() -> more.findViewById(R.id.progressBarMore).getVisibility() == View.GONE);
		} finally {
			// HttpUtils.getClient is shared, so the proxy is removed in finally; without this,
			// later requests in this test and in other tests would go through it too.
			HttpUtils.getClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
		pull(list);
		// The pull shows only the five first-page rows and none of the 21 cached ones.
		awaitRows(activity, 112L, 110L, 103L, 102L, 101L);
	}

	@Test
	public void aNatureMissingFromTheCacheLoadsFromTheServer() throws Exception {
		// Nothing cached: the first list comes from the server and fills the cache.
		HotEventBaseActivity activity = open();
		// With nothing cached, the first load writes the ten server events into the cache.
		await(() -> EventManager.getEventsByNature("").size() == 10);
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		// Navigation item 1 shows the three commercial events from that cache.
		awaitRows(activity, 108L, 107L, 106L);
		// Pulling reloads the club events alone, so the cache holds no AA event.
		pull(list(activity));
		// After the pull, the cache holds only the three reloaded events.
		await(() -> EventManager.getEventsByNature("").size() == 3);
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		// No AA event is cached, so item 2 loads 104 to 101 from the server.
		awaitRows(activity, 104L, 103L, 102L, 101L);
	}
}
