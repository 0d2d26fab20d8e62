/*
 * Logs in through the login2lvye screen against the StandInServer server and checks three things:
 * the User saved by MySharedPreferences, the current user in GlobalContext and the result returned
 * to a caller. logIn fills the form and, when both fields are set, waits for either the screen
 * finishing or a toast, which is how each test tells success from refusal. loggedOut runs before
 * each test so no user, preference or session carries over. Logout from Settings is checked by
 * sending a request through the shared HttpUtils client and reading the server's answer.
 */
package cn.zaldanix.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.zaldanix.hd.Session.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zaldanix.hd.Session;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.Fragment.MyEventFragmentMain;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.standin.StandInServer;

/** Login from the menu and from an event's apply, logout from Settings, a user's profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final GlobalContext context = GlobalContext.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once for the class; the server then serves every test in it.
		StandInServer.ensureStarted();
	}

	@Before
	public void loggedOut() {
		MySharedPreferences.getEditor(context).clear().commit();
		// Clearing the in-memory user and the session, not only the preferences, makes each test
		// start anonymous even after a test that logged in.
		GlobalContext.clearCurrentUser();
		Session.dropSession();
	}


	/** Fills in the login screen opened by the given intent, taps 登录 and waits for its answer. */
	private static login2lvye logIn(Intent intent, String username, String password) throws InterruptedException {
		final login2lvye login = Robolectric.buildActivity(login2lvye.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(username);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// Resetting the toasts means any toast seen afterwards comes from this attempt.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		// With a blank field the refusal toast is read right after the click. Waiting happens only
		// when both fields are filled and a server answer is due; a finishing screen means success
		// and a toast means refusal.
		if (!username.isEmpty() && !password.isEmpty()) {
			await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		}
		return login;
	}

	@Test
	public void loginFromTheMenuHeaderGoesOnToMyEvents() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.topbar_layout).performClick();
		Intent toLogin = shadowOf(main.get()).getNextStartedActivity();
		// Pausing and stopping the main screen puts it behind the login screen, so the later
		// restart and resume run its return path.
		main.pause().stop();

		assertTrue(logIn(toLogin, "山风", "shanfeng1001").isFinishing());
		User saved = MySharedPreferences.loadUser(context);
		assertEquals(1001, saved.getUid());
		assertEquals("山风", saved.getUsername());
		assertEquals("sess-1001", saved.getSessionId());
		assertEquals("驴友", saved.getLevel());
		assertEquals("shanfeng@hiking.example", saved.getEmail());
		assertEquals("http://www.forum.example/uc_server/avatar.php?uid=1001&size=middle", saved.getAvatar());

		// Idles the main looper so work posted during the login runs before the main screen comes
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		main.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Returning logged in puts MyEventFragmentMain in the content frame and shows the
		// logged-in top bar with the nickname.
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyEventFragmentMain);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.topbar).getVisibility());
		assertEquals("山风", ((TextView) main.get().findViewById(R.id.tv_nickname)).getText().toString());
		final ImageView avatar = (ImageView) main.get().findViewById(R.id.iv_avatar);
		// The avatar is loaded asynchronously from the saved address, so the test waits for the
		// drawable.
		await(() -> avatar.getDrawable() != null);
	}

	@Test
	public void loginFromAnEventsApplyReturnsTheRequestToReplay() throws Exception {
		// The value 1000 in the IS_APPLY_REQUEST extra must come back unchanged in the result
		// intent, so the calling event can replay its apply.
		Intent fromDetail = new Intent(context, login2lvye.class).putExtra("IS_APPLY_REQUEST", 1000);
		login2lvye login = logIn(fromDetail, "老王", "laowang1002");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(1000, shadowOf(login).getResultIntent().getIntExtra("IS_APPLY_REQUEST", 0));
		// The level comes from the server's data for the second account.
		assertEquals("领队", GlobalContext.getCurrentUser().getLevel());
	}

	@Test
	public void refusalsShowTheReasonAndSaveNothing() throws Exception {
		// A blank username is refused before any request is sent.
		logIn(new Intent(), "", "x");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		// An unknown name keeps the screen open.
		assertFalse(logIn(new Intent(), "无名氏", "whatever").isFinishing());
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

		// Longer than one RSA block takes: Rsa.rsaEncrypt gives null, so no password is sent.
		String tooLong = new String(new char[118]).replace('\0', 'p');
		assertFalse(logIn(new Intent(), "山风", tooLong).isFinishing());
		assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast());
		// None of the three refused attempts saves a user.
		assertNull(MySharedPreferences.loadUser(context));
	}

	@Test
	public void logoutFromSettingsClearsTheUserAndTheSession() throws Exception {
		logIn(new Intent(), "山风", "shanfeng1001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.set).performClick();
		// Idles so the settings fragment shown by the menu tap is attached before its views are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		TextView account = (TextView) main.findViewById(R.id.setting_account);
		// A logged-in user sees 注销 on the account entry; tapping it asks for confirmation, which
		// the positive button accepts.
		assertEquals("注销", account.getText().toString());
		account.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(GlobalContext.isLoggedIn());
		assertNull(MySharedPreferences.loadUser(context));
		// The top bar switches to its logged-out form.
		assertEquals(View.VISIBLE, main.findViewById(R.id.topbar_unlogined).getVisibility());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		// The shared client no longer names the old user to the server.
		final AtomicReference<Response> answer = new AtomicReference<Response>();
		// The handler stores the parsed Response so the test thread can wait for it.
		HttpUtils.get("http://api.example/index.php/eventv2/getCurrentEventV2", null, new HDJsonHttpResponseHandler() {
			@Override
			public void handleResponse(Response rsp) {
				answer.set(rsp);
			}
		});
		await(() -> answer.get() != null);
		assertEquals("请先登录", answer.get().getErrorMsg());
	}

	@Test
	public void profileShowsTheServersUserAndLeadsBackToTheConversation() throws Exception {
		MessageListBean conversation = new MessageListBean();
		conversation.setPlid(1);
		// From a conversation, the uid is passed as a string together with the MessageListBean of
		// plid 1.
		Intent fromChat = new Intent(context, UserProfileActivity.class).putExtra("uid", "1002")
				.putExtra("message", conversation);
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, fromChat).setup().get();
		final TextView name = (TextView) profile.findViewById(R.id.tv_profile_name);
		// The name is loaded from the server, so the test waits for it.
		await(() -> "老王".equals(name.getText().toString()));

		profile.findViewById(R.id.btn_profile_message).performClick();
		// The message button goes back to MessageDetailActivity with the same conversation, plid
		// 1.
		Intent back = shadowOf(profile).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, ((MessageListBean) back.getSerializableExtra("message")).getPlid());

		Intent fromDetail = new Intent(context, UserProfileActivity.class).putExtra("uid", "1003");
		profile = Robolectric.buildActivity(UserProfileActivity.class, fromDetail).setup().get();
		// Without a message extra, the message button is hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.btn_profile_message).getVisibility());
	}
}
