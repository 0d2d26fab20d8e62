/*
 * Static wrapper around the "HD_Client" preferences file. getPrefs and getEditor cache one
 * SharedPreferences and one Editor for the process, both built from the first context passed in,
 * and every put method writes through that editor and commits at once. The getters return fixed
 * defaults when a key is missing: true for booleans, 0 for longs and an empty string for strings.
 * saveUser and loadUser map a User onto the user_ keys, with uid 0 meaning no user. The separate
 * "Apply_Usual" file is opened again on each putUsualString or getUsualString call.
 */
package cn.zaldanix.hd;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.utils.LogAbout;

public class MySharedPreferences {
	private static SharedPreferences prefs = null;
	/**
	 * The put methods here commit right after each change, so no change waits in the shared editor
	 * between calls.
	 */
	private static SharedPreferences.Editor editor = null;

	public static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("HD_Client", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static Boolean getBooleanPref(Context context, String key) {
		// The default of true means an unset key reads as enabled.
		return getPrefs(context).getBoolean(key, true);
	}

	public static void setTimeOffset(Context context, long timeOffset) {
		getEditor(context).putLong("timeoffset", timeOffset)
				.commit();
	}

	public static void saveUser(Context context, User user) {
		if (user != null) {
			LogAbout.info();
		}

		if (user == null) {
			// Writing uid 0 is what loadUser treats as no user. The empty strings clear the other
			// fields.
			MySharedPreferences.putLongPref(context, "user_uid", 0);
			MySharedPreferences.putStringPref(context, "user_session_id", "");
			MySharedPreferences.putStringPref(context, "user_username", "");
			MySharedPreferences.putStringPref(context, "user_level", "");
			MySharedPreferences.putStringPref(context, "user_avatar", "");
			MySharedPreferences.putStringPref(context, "user_email", "");
		} else {
			// Each field is committed on its own, so saving a user takes six separate commits.
			MySharedPreferences.putLongPref(context, "user_uid", user.getUid());
			MySharedPreferences.putStringPref(context, "user_session_id", user.getSessionId());
			MySharedPreferences.putStringPref(context, "user_username", user.getUsername());
			// Two key names do not match the fields they hold: email goes under "user_avatar" and
			// avatar under "user_email". loadUser reads the same pairing, so change both together.
			MySharedPreferences.putStringPref(context, "user_level", user.getLevel());
			MySharedPreferences.putStringPref(context, "user_avatar", user.getEmail());
			MySharedPreferences.putStringPref(context, "user_email", user.getAvatar());
		}
	}

	public static void setFirstRunFlag(Context context, Boolean isFirstRunFlag) {
		getEditor(context).putBoolean("isFirstRunv2", isFirstRunFlag)
				.commit();
	}


	public static void putLongPref(Context context, String key, long value) {
		getEditor(context).putLong(key, value).commit();
	}

	public static void putBooleanPref(Context context, String key, Boolean value) {
		getEditor(context).putBoolean(key, value).commit();
	}

	public static void putStringPref(Context context, String key, String value) {
		// trim is called on the value, so a null value throws NullPointerException. saveUser
		// passes User getters straight in, so each of those must return a non-null value.
		getEditor(context).putString(key, value.trim()).commit();
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		if (editor == null) {
			editor = getPrefs(context).edit();
		}
		return editor;
	}

	public static String getStringPref(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}


	public static void putUsualString(Context context, String key, String value) {
		context.getSharedPreferences("Apply_Usual", Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	public static Boolean isFirstRun(Context context) {
		// True until setFirstRunFlag stores false.
		return getPrefs(context).getBoolean("isFirstRunv2", true);
	}

	public static Long getLongPref(Context context, String key) {
		// Returns 0 when the key is absent, which loadUser reads as no stored user.
		return getPrefs(context).getLong(key, 0L);
	}

	public static User loadUser(Context context) {
		User user = new User();
		long uid = MySharedPreferences.getLongPref(context, "user_uid");
		// Example: after saveUser(context, null) the uid is 0, so null is returned and the other
		// keys are never read.
		if (uid == 0) user = null;
		else {
			user.setUid(uid);
			user.setSessionId(MySharedPreferences.getStringPref(context, "user_session_id"));
			user.setUsername(MySharedPreferences.getStringPref(context, "user_username"));
			user.setLevel(MySharedPreferences.getStringPref(context, "user_level"));
			user.setEmail(MySharedPreferences.getStringPref(context, "user_avatar"));
			user.setAvatar(MySharedPreferences.getStringPref(context, "user_email"));
		}
		return user;
	}

	public static String getUsualString(Context context, String key) {
		return context.getSharedPreferences("Apply_Usual", Context.MODE_PRIVATE).getString(key, "");
	}

	public static long getTimeOffset(Context context) {
		// Returns 0 when no offset was stored, so adding it to a time leaves that time unchanged.
		return getPrefs(context).getLong("timeoffset", 0);
	}
}
