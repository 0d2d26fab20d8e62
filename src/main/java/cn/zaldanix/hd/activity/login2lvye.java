/*
 * Logs a user in. onClick checks both fields, then posts the username and the Rsa-encrypted
 * password. On success, loggedIn stores the user, resets the shared session and push service, and
 * closes the screen. Which follow-up runs depends on the extras the screen was opened with: a menu
 * item number is rebroadcast, and an apply request number is returned as the result.
 */
package cn.zaldanix.hd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.new_era.ui.AlarmUtilCustomization;
import cn.zaldanix.hd.push.PushServcieManager;
import cn.zaldanix.hd.ui.LightProgressDialog;
import cn.zaldanix.hd.utils.AlertUtil;
import cn.zaldanix.hd.utils.BundleKey;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.IntentAction;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.utils.Rsa;
import cn.zaldanix.hd.utils.StringUtils;

import com.loopj.android.http.RequestParams;

/**
 * 登录：用户名和经 Rsa 加密的密码提交到账户接口。成功后保存用户、重启推送，然后继续登录前的操作：
 * 菜单项（PERFORM_CLICK 广播）或详情页的动作（IS_APPLY_REQUEST 结果）。
 */
public class login2lvye extends BaseSherlockFragmentActivity implements View.OnClickListener {
	private EditText usernameText, passwordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title))
				.setText(R.string.login_title);
		usernameText = (EditText) findViewById(R.id.et_username);
		passwordText = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String username = usernameText.getText().toString();
		String password = passwordText.getText().toString();
		// Blank fields stop here with a toast, so neither the request nor the dialog is started.
		if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
			AlertUtil.showToast(getString(R.string.login_empty), this);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", Rsa.rsaEncrypt(password));
		// The dialog closes in onFinish rather than in handleResponse, so a failed login also
		// dismisses it.
		final Dialog progressDialog = LightProgressDialog.create(this);
		progressDialog.show();
		HttpUtils.post("http://api.example/index.php/account/login", params,
				new HDJsonHttpResponseHandler(this) {
					@Override
					public final void handleResponse(Response rsp) {
						super.handleResponse(rsp);
						if (!rsp.isSuccess()) {
							IOSUtils.showToastOnUiThread(login2lvye.this, rsp.getErrorMsg());
							return;
						}
						loggedIn(JsonUtils.parseUser(rsp.getData()));
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Saving the user comes first so that everything started after it, including the restarted
	 * push service, sees the new account; the follow-ups are sent last, just before finishing.
	 */
	private void loggedIn(User user) {
		MySharedPreferences.saveUser(this, user);
		GlobalContext.clearCurrentUser();
		// 共用的请求客户端从此带上新用户的会话
		HttpUtils.setSession(user);
		// MQTTService 只在 onCreate 里读取用户，先停再启才订阅新用户的消息
		PushServcieManager.stopPushService(this);
		// The service is restarted only when the start_pull_message preference is true; otherwise
		// it stays stopped.
		if (MySharedPreferences.getBooleanPref(this, "start_pull_message")) {
			PushServcieManager.startPushService(this);
		}
		AlarmUtilCustomization.fetchUpcomingEvents(getApplicationContext());
		Intent intent = getIntent();
		String which = BundleKey.PERFORM_CLICK_WHICH.toString();
		// The extra's int is rebroadcast through LocalBroadcastManager, so the menu repeats the
		// click that asked for login.
		if (intent.hasExtra(which)) {
			LocalBroadcastManager.getInstance(GlobalContext.getInstance()).sendBroadcast(
					new Intent(IntentAction.PERFORM_CLICK.toString()).putExtra(which,
							intent.getIntExtra(which, 0)));
		}
		String request = BundleKey.IS_APPLY_REQUEST.toString();
		if (intent.hasExtra(request)) {
			// The requester gets RESULT_OK with the same number back; without this extra no result
			// is set, so the caller sees the default canceled result.
			setResult(RESULT_OK, new Intent().putExtra(request, intent.getIntExtra(request, 0)));
		}
		finish();
	}
}
