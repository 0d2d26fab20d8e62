/*
 * Checks how MySharedPreferences saves and restores a User, and what missing keys read as. It runs
 * against the shared GlobalContext and clears that context's cached preferences before and after
 * each test.
 */
package cn.zaldanix.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zaldanix.hd.model.User;

@RunWith(RobolectricTestRunner.class)
public class MySharedPreferencesTest {
	private final GlobalContext context = GlobalContext.getInstance();

	// The class caches the preferences of the first context it saw, which outlive that test's
	// Application and keep what earlier tests wrote. Clear them through that same cache.
	@Before
	@After
	public void clearCachedPrefs() {
		MySharedPreferences.getEditor(context).clear().commit();
	}

	@Test
	public void savedUserRoundTripsThroughTheSwappedKeys() {
		assertNull(MySharedPreferences.loadUser(context));

		User user = new User();
		user.setUid(42);
		user.setSessionId(" sid ");
		user.setUsername("ann");
		user.setLevel("13800000000 ");
		user.setEmail("ann@example.org");
		user.setAvatar("http://img/a.png");
		MySharedPreferences.saveUser(context, user);
		// The level is stored trimmed, and email and avatar are stored under each other's keys.
		// loadUser maps them back, so the round trip below still matches.
		assertEquals("13800000000", MySharedPreferences.getStringPref(context, "user_level"));
		assertEquals("ann@example.org", MySharedPreferences.getStringPref(context, "user_avatar"));
		assertEquals("http://img/a.png", MySharedPreferences.getStringPref(context, "user_email"));

		User loaded = MySharedPreferences.loadUser(context);
		assertEquals(42, loaded.getUid());
		// The session id and the level come back without the spaces they were saved with.
		assertEquals("sid", loaded.getSessionId());
		assertEquals("ann", loaded.getUsername());
		assertEquals("13800000000", loaded.getLevel());
		assertEquals("ann@example.org", loaded.getEmail());
		assertEquals("http://img/a.png", loaded.getAvatar());

		// A stored uid of 0 means nobody, whatever else is stored.
		MySharedPreferences.putLongPref(context, "user_uid", 0);
		assertNull(MySharedPreferences.loadUser(context));
		MySharedPreferences.saveUser(context, user);
		// Saving null clears the user. loadUser then gives null, and the session id reads back as
		// an empty string.
		MySharedPreferences.saveUser(context, null);
		assertNull(MySharedPreferences.loadUser(context));
		assertEquals("", MySharedPreferences.getStringPref(context, "user_session_id"));
	}

	@Test
	public void missingPrefsReadAsTheirDefaults() {
		// Defaults depend on the key: start_pull_message reads as true, user_uid as 0, and a
		// missing string as empty.
		assertTrue(MySharedPreferences.getBooleanPref(context, "start_pull_message"));
		assertEquals(Long.valueOf(0), MySharedPreferences.getLongPref(context, "user_uid"));
		assertEquals("", MySharedPreferences.getStringPref(context, "advance_time"));
	}
}
