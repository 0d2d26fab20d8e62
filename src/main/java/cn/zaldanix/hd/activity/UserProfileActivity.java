/*
 * Shows a user's profile. The avatar is loaded from the uid extra, and the name starts as the
 * nickname extra until the profile request returns the username that replaces it. When a "message"
 * extra is present, a button reopens MessageDetailActivity with that same extra.
 */
package cn.zaldanix.hd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.utils.IOSUtils;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

/**
 * 用户资料：大头像和用户名（extras "uid" 字符串，可选 "nickname"）。从私信打开时带着 "message"，
 * "发私信" 回到那段对话。
 */
public class UserProfileActivity extends BaseSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title))
				.setText(R.string.profile_title);
		// uid must be a numeric string, because Long.parseLong throws on null or non-digits before
		// the avatar or request starts.
		String uid = getIntent().getStringExtra("uid");
		final TextView nameView = (TextView) findViewById(R.id.tv_profile_name);
		// A missing nickname leaves the name blank until the profile response arrives.
		nameView.setText(getIntent().getStringExtra("nickname"));
		ImageLoader.getInstance().displayImage(GlobalContext.getLargeAvatarUrl(Long.parseLong(uid)),
				(ImageView) findViewById(R.id.iv_profile_avatar));

		final Serializable message = getIntent().getSerializableExtra("message");
		if (message != null) {
			View messageButton = findViewById(R.id.btn_profile_message);
			messageButton.setVisibility(View.VISIBLE);
			messageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// CLEAR_TOP with SINGLE_TOP returns to a conversation screen already in the
					// task, closing this profile above it, instead of stacking a second copy.
					startActivity(new Intent(UserProfileActivity.this, MessageDetailActivity.class)
							.putExtra("message", message)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
			});
		}

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		HttpUtils.get("http://api.example/index.php/account/profile", params,
				new HDJsonHttpResponseHandler(this) {
					@Override
					public final void handleResponse(Response rsp) {
						super.handleResponse(rsp);
						// On failure the server's error text is toasted and the nickname stays
						// shown.
						if (!rsp.isSuccess()) {
							IOSUtils.showToastOnUiThread(UserProfileActivity.this, rsp.getErrorMsg());
							return;
						}
						nameView.setText(rsp.getData().optJSONObject("user").optString("username"));
					}
				});
	}
}
