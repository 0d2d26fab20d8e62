package cn.zaldanix.hd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Window;

import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.processor.ChatRoomProcessor;
import cn.zaldanix.hd.support.database.DatabaseHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Test support: a logged-in user with a clean database, the paused main looper, another user's calls. */
public final class Session {

	private Session() {
	}

	/** Saves the user and the client's session headers as login does, on an empty database. */
	public static void login(long uid, String name) {
		DatabaseHelper helper = DatabaseHelper.getInstance();
		File file = new File(helper.getWritableDatabase().getPath());
		helper.close();
		SQLiteDatabase.deleteDatabase(file);
		User user = saveUser(uid, name, "sess-" + uid);
		// A fetch a finished test left open would keep the singleton processor skipping fetches.
		try {
			Field loading = ChatRoomProcessor.class.getDeclaredField("loading");
			loading.setAccessible(true);
			loading.setBoolean(ChatRoomProcessor.getInstance(), false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		HttpUtils.setSession(user);
	}

	/** Saves a seed user (every field non-null, as saveUser needs) and drops the cached one; uid 0 logs out. */
	public static User saveUser(long uid, String name, String session) {
		User user = null;
		if (uid != 0) {
			user = new User();
			user.setUid(uid);
			user.setUsername(name);
			user.setSessionId(session);
			user.setLevel("");
			user.setEmail("");
			user.setAvatar("");
		}
		MySharedPreferences.saveUser(GlobalContext.getInstance(), user);
		GlobalContext.clearCurrentUser();
		return user;
	}

	/** Takes the session headers login adds off the shared client, which outlives a test. */
	public static void dropSession() {
		HttpUtils.setSession(null);
	}

	/** Runs the paused main looper (where async-http and AsyncTask deliver) until done, for at most 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Builds the activity's options menu as the action bar would and clicks the item as
	 * MenuItemImpl.invoke does: its click listener, then the activity's item selection.
	 */
	public static void clickMenu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		RoboMenuItem item = (RoboMenuItem) menu.findItem(id);
		item.click();
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** Another user's call to the stand-in: a form post of key/value pairs, answered as JSON. */
	public static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
