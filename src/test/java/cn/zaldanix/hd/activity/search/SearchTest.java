/*
 * Robolectric tests of the search page and its result screen, run against StandInServer, each
 * starting from empty preferences. searchPage builds the page and taps the box. search types text,
 * taps the search button and returns the started intent. results builds EventSearchResultActivity
 * from that intent, waits for its rows, checks each row's date line and opens one row. The history
 * test seeds and reads the "searchHistory" and "searchHistoryLeader" preferences through the
 * page's history list.
 */
package cn.zaldanix.hd.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.EventDetailActivity;
import cn.zaldanix.hd.activity.MainActivity;
import cn.zaldanix.hd.activity.MainActivityTest;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.new_era.ui.SearchEventActivity;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.utils.DateTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search page (SearchEventActivity) and its result screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * App-wide singleton, used here for preferences.
	 */
	private final GlobalContext context = GlobalContext.getInstance();

	@Before
	public void freshPrefs() throws Exception {
		StandInServer.ensureStarted();
		// Empties the preferences, so both search histories start blank unless a test seeds them.
		MySharedPreferences.getEditor(context).clear().commit();
	}

	/** The search page as its caller opens it, with the box tapped to type in. */
	private static SearchEventActivity searchPage(Intent intent) {
		// Setup runs the whole start-up, so the action bar's custom view exists when barView reads
		// it.
		SearchEventActivity page = Robolectric.buildActivity(SearchEventActivity.class, intent).setup().get();
		barView(page, R.id.etKeyToSearch).performClick();
		return page;
	}

	private static SearchEventActivity searchPage() {
		return searchPage(new Intent());
	}

	private static View barView(SearchEventActivity page, int id) {
		return page.getSupportActionBar().getCustomView().findViewById(id);
	}

	/** Types, taps 搜索; answers what the page started (null: nothing). */
	private static Intent search(SearchEventActivity page, String text) {
		((EditText) barView(page, R.id.etKeyToSearch)).setText(text);
		barView(page, R.id.btnSearch).performClick();
		// The result screen's intent, or null when the page started nothing.
		return shadowOf(page).getNextStartedActivity();
	}

	private static void chooseLeaderName(SearchEventActivity page) {
		// Taps the keyword button and then the leader-name radio button, switching the search to
		// leader names.
		barView(page, R.id.btnKeyword).performClick();
		page.findViewById(R.id.rbtnLeaderName).performClick();
	}

	/** The result screen opened with the search page's intent, once its rows have come. */
	private static List<Long> results(Intent intent, long tapped) throws InterruptedException {
		assertEquals(EventSearchResultActivity.class.getName(), intent.getComponent().getClassName());
		EventSearchResultActivity result = Robolectric.buildActivity(EventSearchResultActivity.class, intent).setup().get();
		ListView list = (ListView) result.findViewById(R.id.listview);
		// The list shows a footer while loading; the loop ends when it goes, after at most 250 ×
		// 20 ms.
		for (int i = 0; i < 250 && list.getFooterViewsCount() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		List<Long> tids = new ArrayList<Long>();
		// tids follows the adapter's order, which the tests compare as given.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Event event = (Event) list.getAdapter().getItem(i);
			tids.add(event.getTid());
			TextView dates = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_start_end_date);
			assertEquals(DateTools.formatMonthDay(event.getStartTime()) + "至" + DateTools.formatMonthDay(event.getEndTime()), dates.getText().toString());
		}
		// tapped must be among the results; otherwise indexOf gives -1.
		list.performItemClick(null, tids.indexOf(tapped), 0);
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(tapped, ((Event) detail.getSerializableExtra("event")).getTid());
		return tids;
	}

	private static List<Object> history(SearchEventActivity page) {
		ListAdapter rows = ((ListView) page.findViewById(R.id.lvSearchHistory)).getAdapter();
		List<Object> shown = new ArrayList<Object>();
		// The adapter's last row is left out: n rows give n - 1 entries, so 15 rows give 14
		// history items.
		for (int i = 0; i < rows.getCount() - 1; i++) {
			shown.add(rows.getItem(i));
		}
		return shown;
	}

	@Test
	public void theHomeSearchBoxFindsByTitleWordsAndByLeaderName() throws Exception {
		MainActivity home = MainActivityTest.launch();
		home.findViewById(R.id.tv_search_box).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		SearchEventActivity page = searchPage(open);
		// Extra spaces around and between the words still find event 106. A search started from
		// home finishes the search page.
		assertEquals(Arrays.asList(106L), results(search(page, "  莫干山   骑行 "), 106));
		assertTrue(page.isFinishing());

		page = searchPage();
		chooseLeaderName(page);
		// A leader-name search lists that leader's events, highest tid first.
		assertEquals(Arrays.asList(105L, 104L, 102L, 101L), results(search(page, "老王"), 104));
	}

	@Test
	public void theHomeHotTypesSearchTheirNames() throws Exception {
		MainActivity home = MainActivityTest.launch();
		GridView types = (GridView) home.findViewById(R.id.gv_hot_type);
		// Grid item 0 searches by that type's name.
		types.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList(2000440L, 2000348L, 2000340L, 2000319L, 108L, 101L), results(shadowOf(home).getNextStartedActivity(), 101));
		types.performItemClick(null, 5, 5);
		types.performItemClick(null, 7, 7);
		assertEquals(Arrays.asList(112L), results(shadowOf(home).getNextStartedActivity(), 112));
	}

	@Test
	public void anEmptyQueryOnlyToasts() {
		SearchEventActivity page = searchPage();
		// Text of spaces alone counts as empty, so nothing is started.
		assertNull(search(page, "   "));
		assertEquals("请输入搜索条件。", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	@Test
	public void historiesKeepTheNewestFourteenOncePerTypeAndClearApart() {
		// Seeds 14 keyword entries, "(香山" then k2 to k14, separated by commas with a trailing
		// comma.
		StringBuilder old = new StringBuilder("(香山,");
		for (int i = 2; i <= 14; i++) {
			old.append("k").append(i).append(",");
		}
		MySharedPreferences.putStringPref(context, "searchHistory", old.toString());
		// k5 is already stored, so searching it moves it to the front instead of adding a second
		// copy.
		search(searchPage(), "k5");
		// A new term on a full history of 14 drops the oldest, k14, which leaves k13 last.
		search(searchPage(), "新");
		List<Object> shown = history(searchPage());
		assertEquals(14, shown.size());
		// The two newest come first, then the seeded order without k5.
		assertEquals(Arrays.asList("新", "k5", "(香山", "k2", "k3", "k4", "k6"), shown.subList(0, 7));
		assertEquals("k13", shown.get(13));

		// The leader-name history is kept apart, whatever the keyword history holds.
		SearchEventActivity page = searchPage();
		chooseLeaderName(page);
		search(page, "老王");
		page = searchPage();
		chooseLeaderName(page);
		assertEquals(Arrays.asList("老王"), history(page));

		// Clearing on the leader-name page empties only that history. Its preference becomes ""
		// while the keyword history keeps its 14.
		page.findViewById(R.id.btn_history_clear).performClick();
		assertTrue(history(page).isEmpty());
		assertEquals("", MySharedPreferences.getStringPref(context, "searchHistoryLeader"));
		assertEquals(14, history(searchPage()).size());
	}

	@Test
	public void theRangeBarDemoDrawsItsTicks() {
		FragmentActivity host = Robolectric.buildActivity(SearchEventActivity.class, new Intent()).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(new TestRangeSeekBar(), "bar").commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View bar = host.getSupportFragmentManager().findFragmentByTag("bar").getView();
		// Measuring and laying out at 480 × 100 gives the bar a real size. The test passes if
		// drawing throws nothing.
		bar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 480, 100);
		bar.draw(new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888)));
	}
}
