/*
 * Robolectric tests of the teammate map for event 102 and of the location-sharing service, run
 * against StandInServer. Each test starts with an empty cookie store and no session, and with uid
 * 1001 saved. open() builds the map with its tid and subject extras. The tests read the map's
 * private markers list by reflection and its myMarker field. Device positions enter through the
 * shadow LocationManager. What the server holds is read back through TeammatePositionProcessor's
 * fetch, so a test can check both the map and the upload. The main looper is paused, so every wait
 * idles it by hand.
 */
package cn.zaldanix.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import cn.zaldanix.hd.Session;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.processor.TeammatePositionProcessor;
import cn.zaldanix.hd.service.ShareLocationService;
import cn.zaldanix.hd.standin.StandInServer;
import cn.zaldanix.hd.utils.JsonUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Teammates on the map of event 102 (海坨山露营: 老王 leads, 阿杰 deputy, 山风 a member). */
@RunWith(RobolectricTestRunner.class)
public class TeammatePositionActivityTest {

	/**
	 * Set anew before each test from the Robolectric application.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Called before each test; this class has no class-level hook.
		StandInServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		((CookieStore) HttpUtils.getClient().getHttpContext().getAttribute(ClientContext.COOKIE_STORE)).clear();
		Session.dropSession();
		login(1001, "山风");
	}

	/**
	 * Saves the user with an empty session string; no request is made.
	 */
	private void login(long uid, String name) {
		Session.saveUser(uid, name, "");
	}

	/** Runs the paused main looper until done, for at most 5 s; its clock moves on too, so a frame lifts any layout barrier. */
	private static void await(Callable<Boolean> done) throws Exception {
		// At most 250 rounds. Each round moves the looper clock 20 ms and also sleeps 20 ms of
		// real time, so background HTTP threads can finish.
		for (int i = 0; i < 250 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Checked once more after the loop, so a condition that never held fails here.
		assertTrue("not reached", done.call());
	}

	/** Opens the map with the intent the event detail sends. */
	private ActivityController<TeammatePositionActivity> open() {
		Intent intent = new Intent(app, TeammatePositionActivity.class).putExtra("tid", 102L)
				.putExtra("subject", "海坨山露营");
		return Robolectric.buildActivity(TeammatePositionActivity.class, intent).setup();
	}

	private static List<Marker> teammates(TeammatePositionActivity activity) {
		// Teammates only. The user's own position is shown by myMarker instead, which is why the
		// tests never find the user's own name in this list.
		return ReflectionHelpers.getField(activity, "markers");
	}

	private static Marker marker(TeammatePositionActivity activity, String name) {
		for (Marker m : teammates(activity)) {
			// Titles start with the name and a newline. Matching name + "\n" keeps a name from
			// matching a longer name that begins with it.
			if (m.getTitle().startsWith(name + "\n")) {
				return m;
			}
		}
		return null;
	}

	private static boolean at(Marker m, double lat, double lng) {
		return m != null && at(m.getPosition(), lat, lng);
	}

	private static boolean at(LatLng p, double lat, double lng) {
		// The tolerance is 1e-5 degrees, about a metre of latitude. For example, 40.58230 and
		// 40.582305 match, while 40.5823 and 40.5824 do not.
		return p != null && Math.abs(p.latitude - lat) < 1e-5 && Math.abs(p.longitude - lng) < 1e-5;
	}

	/** A network fix from the device, 5 s after the last one (Robolectric drops fixes that come sooner). */
	private void fix(double lat, double lng) {
		// The clock is moved before the position is made, so this position is the one spaced 5 s
		// from the last.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The elapsed-realtime stamp comes from SystemClock, which idleFor advances, so each new
		// position carries a later stamp.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Runs the listener callbacks that simulateLocation queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Where the server has uid in event 102, as a member's poll gets it. */
	private static LatLng onServer(long uid) throws Exception {
		final AtomicReference<JSONObject> got = new AtomicReference<JSONObject>();
		TeammatePositionProcessor.getInstance().setGetPositionListener(new TeammatePositionProcessor.ITeammateGetPosition() {
			public void onLoaded(JSONObject object) {
				got.set(object);
			}

			public void onPositionFetchFinished() {
			}
		});
		TeammatePositionProcessor.getInstance().fetchPosition(102);
		// The poll answers on the main looper, so it is awaited with the looper-driving await.
		await(() -> got.get() != null);
		for (User u : JsonUtils.parseLocationList(got.get())) {
			if (u.getUid() == uid) {
				return new LatLng(u.getLatitude(), u.getLongitude());
			}
		}
		// Null means the uid is not in the server's list for event 102.
		return null;
	}

	@Test
	public void aMemberSeesTeammatesAndRefreshSendsTheOwnFix() throws Exception {
		final TeammatePositionActivity activity = open().get();
		// The action bar uses a custom view whose title is 队友位置.
		assertEquals("队友位置", ((TextView) activity.getSupportActionBar().getCustomView()
				.findViewById(android.R.id.title)).getText().toString());
		// A deputy's marker appearing shows that the first poll has landed; the leader's position
		// is checked only after that.
		await(() -> marker(activity, "阿杰") != null);
		assertTrue(at(marker(activity, "老王"), 40.5823, 115.8765));
		assertNull(marker(activity, "山风"));

		fix(40.5811, 115.8791);
		// The new position moves myMarker on the map before anything is uploaded.
		assertTrue(at(activity.myMarker, 40.5811, 115.8791));
		assertTrue(activity.myMarker.getTitle().startsWith("山风\n"));
		// Refresh uploads the user's own position; the success toast shows that the server took
		// it.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		await(() -> "同步位置成功".equals(ShadowToast.getTextOfLatestToast()));

		// Switching the saved user to uid 1002 and opening a new map shows the position uid 1001
		// just uploaded. The new user's own marker is again absent.
		login(1002, "老王");
		final TeammatePositionActivity leader = open().get();
		await(() -> at(marker(leader, "山风"), 40.5811, 115.8791));
		assertNull(marker(leader, "老王"));
	}

	@Test
	public void sharingSendsEachNewFixUntilSwitchedOff() throws Exception {
		TeammatePositionActivity activity = open().get();
		// Turning sharing on only records a service start in Robolectric, so the test builds the
		// service itself from that recorded intent.
		shadowOf(activity).clickMenuItem(R.id.menu_share_location);
		ServiceController<ShareLocationService> service = Robolectric
				.buildService(ShareLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The service posts under id R.string.app_name. Its tap intent opens MainActivity with
		// whichactivity 3 and the event's tid and subject.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(R.string.app_name).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(3, tap.getIntExtra("whichactivity", 0));
		assertEquals(102L, tap.getLongExtra("tid", 0));
		assertEquals("海坨山露营", tap.getStringExtra("subject"));

		fix(40.5702, 115.8702);
		// Another 5 s lets the service's periodic send pick up the position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> at(onServer(1001), 40.5702, 115.8702));
		// the map's own refresh still reports to the map while the service shares
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Each refresh waits for its own toast before the next position is given.
		await(() -> "同步位置成功".equals(ShadowToast.getTextOfLatestToast()));
		fix(40.5733, 115.8733);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> at(onServer(1001), 40.5733, 115.8733));

		// This third position arrives while sharing is still on. Sharing is switched off right
		// after, and the end of the test checks that it never reaches the server.
		fix(40.5766, 115.8766);
		shadowOf(activity).clickMenuItem(R.id.menu_share_location);
		// Switching off stops the service instead of starting it again.
		assertEquals(ShareLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// a start without extras would crash a service that is not running
		assertNull(shadowOf(app).getNextStartedService());
		// Destroyed by hand, since the controller, not the system, created the service.
		service.destroy();
		assertNull(shadowOf(notifications).getNotification(R.string.app_name));
		// Ten seconds of looper time plus a real pause leave room for any late upload. The server
		// must still hold the second position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Thread.sleep(300);
		assertTrue(at(onServer(1001), 40.5733, 115.8733));
	}

	@Test
	public void theMapKeepsUpdatingAfterAPauseAndHearsNothingOnceClosed() throws Exception {
		// Started directly with the uid, tid and subject extras that the service's intent carries.
		Intent share = new Intent(app, ShareLocationService.class).putExtra("uid", 1001L).putExtra("tid", 102L)
				.putExtra("subject", "海坨山露营");
		Robolectric.buildService(ShareLocationService.class, share).create().startCommand(0, 1);
		ActivityController<TeammatePositionActivity> controller = open();
		final TeammatePositionActivity activity = controller.get();
		await(() -> marker(activity, "阿杰") != null);
		// While the map is paused, another member (uid 1004) moves.
		controller.pause();
		Location moved = new Location("gps");
		moved.setLatitude(40.5901);
		moved.setLongitude(115.8901);
		TeammatePositionProcessor.getInstance().sendPosition(1004, 102, moved);
		await(() -> "同步位置成功".equals(ShadowToast.getTextOfLatestToast()));
		controller.resume();
		// A position given after resume still moves myMarker.
		fix(40.5812, 115.8792);
		assertTrue(at(activity.myMarker, 40.5812, 115.8792));
		// Polling picks up uid 1004's move after the resume.
		await(() -> at(marker(activity, "阿杰"), 40.5901, 115.8901));

		// Closes the map while the service keeps running.
		controller.pause().stop().destroy();
		// The count is noted so that any toast shown after closing shows up as a difference.
		int toasts = ShadowToast.shownToastCount();
		// The service's next tick sends the last fix; the next fix waits for it, or the two sends race.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> at(onServer(1001), 40.5812, 115.8792));
		fix(40.5843, 115.8743);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> at(onServer(1001), 40.5843, 115.8743));
		// A short real wait and a looper drain give any late callback a chance to toast before the
		// count is compared.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
