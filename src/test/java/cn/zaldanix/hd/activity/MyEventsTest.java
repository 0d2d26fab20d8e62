/*
 * Robolectric tests for the logged-in user's event list and event reminders, run against
 * StandInServer. Each test starts logged out with cleared preferences. It then either logs in
 * through the login screen or saves uid 1001 directly with saveUser. The reminder checks read the
 * upcoming-event list that the app stores as JSON under "event_upcoming". They match each
 * scheduled AlarmManager entry to one stored event through the intent's "who" extra. Asynchronous
 * work is waited out with Session's await, which takes a condition.
 */
package cn.zaldanix.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.zaldanix.hd.Session.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import cn.zaldanix.hd.Session;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.Fragment.MyEventFragmentMain;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.new_era.ui.AlarmUtilCustomization;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.support.database.manage.EventManager;
import cn.zaldanix.hd.utils.DateTools;
import cn.zaldanix.hd.utils.JsonTools;
import cn.zaldanix.hd.utils.TimeUtil;
import cn.zaldanix.hd.views.HDMyBagExpandableAdapter;

/** My events from the menu, and the reminders of my upcoming events (山风, uid 1001). */
@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {
	/**
	 * App-wide singleton; every preference read or write and every system service in these tests
	 * goes through it.
	 */
	private final GlobalContext context = GlobalContext.getInstance();

	/**
	 * Runs once for the class, before the first test.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.ensureStarted();
	}

	/**
	 * Clears preferences, the current user and the session before each test, so login state and
	 * stored lists written by one test don't carry into the next.
	 */
	@Before
	public void loggedOut() {
		MySharedPreferences.getEditor(context).clear().commit();
		GlobalContext.clearCurrentUser();
		Session.dropSession();
	}

	/**
	 * Logs uid 1001 in without the UI. "sess-1001" is the same session value that
	 * ProcessorsAgainstStandInTest pairs with this user's current event.
	 */
	private void saveUser() {
		Session.saveUser(1001, "山风", "sess-1001");
	}


	private ShadowAlarmManager alarms() {
		// Fetched on each call, so every check sees the alarms scheduled at that moment rather
		// than a stale list.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/** The stored upcoming events: alarms are keyed by tid at gather time less the advance, second 5. */
	private void assertOneAlarmPerUpcomingEventAt(int daysBefore) {
		// Alarms are compared against the list the app itself stored, not against a fixed list, so
		// the count follows whatever the server reported as upcoming.
		List<Event> stored = JsonTools.parseList(MySharedPreferences.getStringPref(context, "event_upcoming"), Event.class);
		List<Long> tids = new ArrayList<Long>();
		for (Event e : stored) {
			tids.add(e.getTid());
		}
		// Only a lower bound: 101, 106 and 110 must be among the stored events, and others may be
		// present too.
		assertTrue(tids.toString(), tids.containsAll(List.of(101L, 106L, 110L)));
		// Exactly one alarm per stored event; a stale alarm left from an earlier schedule would
		// make the counts differ.
		assertEquals(stored.size(), alarms().getScheduledAlarms().size());
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// "who" carries the tid as an int, and the cast to long lets indexOf match the Long
			// values in tids. An unknown tid gives -1, and get then throws.
			Event event = stored.get(tids.indexOf((long) intent.getIntExtra("who", 0)));
			assertEquals(event.getTitle(), intent.getStringExtra("title"));
			// Example with daysBefore 2 and a gather time of T ms: expected = T - 2 × 86400000 +
			// 5000, that is, two days earlier plus 5 s.
			long expected = TimeUtil.parseTimeMillis(event.getGatherTime()) - daysBefore * 86400000L + 5000;
			// Compared in whole seconds, so any millisecond part is dropped on both sides.
			assertEquals(expected / 1000, alarm.triggerAtTime / 1000);
		}
	}

	/** As Android's TabHost.addTab: the first tab added is selected, calling the tab listener. */
	@Implements(TabHost.class)
	public static class AndroidTabHost extends ShadowTabHost {
		@Implementation
		protected void addTab(TabHost.TabSpec tabSpec) {
			// Read before super.addTab, so it tells whether the host was empty before this tab was
			// added.
			boolean first = getCurrentTab() == -1;
			super.addTab(tabSpec);
			if (first) {
				setCurrentTab(0);
			}
		}
	}

	/**
	 * The menu tap while logged out starts the login screen. Finishing the login and restarting
	 * MainActivity brings the user back to the event fragment.
	 */
	@Test
	@Config(shadows = AndroidTabHost.class)
	public void afterLoginTheMenuEntryShowsMyEventsByMonthAndOpensOne() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.myevent).performClick();
		Intent toLogin = shadowOf(main.get()).getNextStartedActivity();
		// Home is paused and stopped while login is in front, as it would be when covered, and is
		// restarted once login has finished.
		main.pause().stop();
		login2lvye login = Robolectric.buildActivity(login2lvye.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("山风");
		((EditText) login.findViewById(R.id.et_password)).setText("shanfeng1001");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing is the sign that the login request succeeded.
		await(() -> login.isFinishing());
		// Drains work that the login result posted, before the home activity comes back.
		shadowOf(Looper.getMainLooper()).idle();
		main.restart().resume();
		// Logging in sets the reminders of the user's upcoming events.
		await(() -> alarms().getScheduledAlarms().size() == 3);

		// The cast fails if anything other than the event fragment fills content_frame after
		// login.
		MyEventFragmentMain mine = (MyEventFragmentMain) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		final TextView current = (TextView) mine.getView().findViewById(R.id.tv_current_event);
		// The current-event line stays hidden until its fetch has answered.
		await(() -> current.getVisibility() == View.VISIBLE);
		assertEquals("当前活动：海坨山露营（领队：老王）", current.getText().toString());

		((TabHost) mine.getView().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// FragmentPagerAdapter tags its page fragments "android:switcher:" + pager id + ":" +
		// position, which is how page 1 is found.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) mine.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_my_events + ":1").getView().findViewById(R.id.lv_my_events);
		final HDMyBagExpandableAdapter adapter = (HDMyBagExpandableAdapter) list.getExpandableListAdapter();
		// Groups are filled asynchronously, so the test waits for at least one.
		await(() -> adapter.getGroupCount() > 0);
		List<String> titles = new ArrayList<String>();
		// Each group title is the yyyy-MM month of its events' end times.
		SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			assertTrue(list.isGroupExpanded(g));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				titles.add(adapter.getEvent(g, c).getTitle());
				// getEndTime is in seconds, hence the × 1000 before building a Date.
				assertEquals(adapter.groupTitles[g], month.format(new Date(adapter.getEvent(g, c).getEndTime() * 1000)));
			}
		}
		// Latest start first; kept for offline as the user's own rows.
		assertEquals(List.of("莫干山竹海骑行", "香山红叶徒步", "周末奥森夜跑"), titles);
		Event first = adapter.getEvent(0, 0);
		TextView date = (TextView) adapter.getChildView(0, 0, false, null, list).findViewById(R.id.tv_date);
		// A row's date line is start and end, each as month and day, joined by 至.
		assertEquals(DateTools.formatMonthDay(first.getStartTime()) + "至" + DateTools.formatMonthDay(first.getEndTime()), date.getText().toString());
		// The same events land in the local database as upcoming, marked with isMine 1.
		List<Event> cached = EventManager.getMyEvents(Event.MY_EVENT_STATUT.upcoming);
		assertEquals(3, cached.size());
		assertEquals(1, cached.get(0).getIsMine());

		// In the flat list, position 0 is group 0's header and position 1 its first child. The
		// opened event is therefore the first one listed, tid 106.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(106, ((Event) detail.getSerializableExtra("event")).getTid());
	}

	/**
	 * Opens the reminder-advance dialog, picks item which, confirms, and drains the main looper so
	 * the choice is handled. As used here, 0 is one day, 1 is two days, and 2 means no reminder.
	 */
	private static void chooseAdvance(MainActivity main, int which) {
		main.findViewById(R.id.eventRemind).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void remindersFollowTheAdvanceChosenInSettings() throws Exception {
		// The user is saved before MainActivity is built, so its startup schedules reminders for
		// uid 1001.
		saveUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// At start, with no choice made: one day before.
		await(() -> alarms().getScheduledAlarms().size() == 3);
		assertOneAlarmPerUpcomingEventAt(1);

		// Opens the settings view that holds the eventRemind entry.
		main.findViewById(R.id.set).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chooseAdvance(main, 1);
		// Still 3 after rescheduling, so the old one-day alarms were replaced rather than added
		// to.
		await(() -> alarms().getScheduledAlarms().size() == 3);
		assertOneAlarmPerUpcomingEventAt(2);

		chooseAdvance(main, 2);
		assertEquals("不提醒", ((TextView) main.findViewById(R.id.tvRemindTime)).getText().toString());
		// An empty alarm list gives no change to wait for. The loop instead allows about 0.5 s (25
		// × 20 ms) of looper turns before checking that the list is empty.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// Back from an emptied list: every upcoming event is set again.
		chooseAdvance(main, 0);
		// Choosing item 0 after everything was cleared brings back all three one-day alarms.
		await(() -> alarms().getScheduledAlarms().size() == 3);
		assertOneAlarmPerUpcomingEventAt(1);
	}

	@Test
	public void aFiredAlarmNotifiesAndDropsItsEventAndAnEventNoLongerUpcomingLosesItsAlarm() throws Exception {
		saveUser();
		// Fetches directly, without any activity running.
		AlarmUtilCustomization.fetchUpcomingEvents(context);
		await(() -> alarms().getScheduledAlarms().size() == 3);
		// Its intent extras are kept to check the notification text and to replay the alarm later.
		ScheduledAlarm first = alarms().peekNextScheduledAlarm();
		int tid = shadowOf(first.operation).getSavedIntent().getIntExtra("who", 0);
		String title = shadowOf(first.operation).getSavedIntent().getStringExtra("title");
		// Firing sends the alarm's PendingIntent; the receiver runs on the main looper, which is
		// drained next.
		alarms().fireAlarm(first);
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver posts under notification id 1988.
		Notification shown = shadowOf(nm).getNotification(1988);
		assertEquals("请查看", shadowOf(shown).getContentTitle().toString());
		// "1天" is the default one-day advance, since no advance was chosen in this test.
		assertEquals("您报名的活动\"" + title + "\"还有1天就要开始了，请做好准备按时参加！", shadowOf(shown).getContentText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// Firing drops that event from the stored list and its alarm from the scheduler, leaving 2
		// of 3.
		assertEquals(2, alarms().getScheduledAlarms().size());
		List<Event> stored = JsonTools.parseList(MySharedPreferences.getStringPref(context, "event_upcoming"), Event.class);
		assertEquals(2, stored.size());
		assertFalse(tid == stored.get(0).getTid() || tid == stored.get(1).getTid());

		// A month on, nothing is upcoming: the remaining alarms go.
		System.setProperty(StandInServer.CLOCK_SKEW, "" + 40L * 86400000L);
		try {
			AlarmUtilCustomization.fetchUpcomingEvents(context);
			await(() -> alarms().getScheduledAlarms().isEmpty());
		} finally {
			System.clearProperty(StandInServer.CLOCK_SKEW);
		}
		// An emptied list is stored as "[]", not as an empty string.
		assertEquals("[]", MySharedPreferences.getStringPref(context, "event_upcoming"));

		// An alarm still set after logout (which blanks the list) still notifies.
		MySharedPreferences.putStringPref(context, "event_upcoming", "");
		// Clears earlier notifications, so the count below holds only the one this broadcast
		// posts.
		nm.cancelAll();
		// Replays the fired alarm's saved intent by hand.
		context.sendBroadcast(shadowOf(first.operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}
}
