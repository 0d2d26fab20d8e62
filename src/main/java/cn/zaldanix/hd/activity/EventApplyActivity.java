/*
 * Pre-fills the sign-up form from per-user saved strings, checks it in validate(), posts it to
 * applyUrl() and, on success, runs applied(). applyUrl() and needIdCard() are the two hooks a
 * subclass overrides. needIdCard() is consulted when the field is shown, when the form is
 * validated and when params are built, so those three stay consistent. detail and userId are set
 * in onCreate, which must happen before any of the other methods are used.
 */
package cn.zaldanix.hd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import cn.zaldanix.hd.model.LvyeHdDetail;
import cn.zaldanix.hd.push.PushServcieManager;
import cn.zaldanix.hd.support.database.manage.PushTagManager;
import cn.zaldanix.hd.utils.IDCardValidate;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.utils.StringUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * @category 收费活动报名：表单由常用报名信息预填，需保险的活动要填身份证号；提交成功后订阅活动聊天室
 */
public class EventApplyActivity extends BaseSherlockFragmentActivity implements View.OnClickListener {
	/**
	 * FIELDS and FIELD_IDS are parallel: entry i gives both the saved-pref suffix and POST key,
	 * and the view it belongs to. They must keep the same length and order.
	 */
	private static final String[] FIELDS = { "truename", "mobile", "gender", "ytruename", "ymobile", "remark",
			"equipment", "experience" };
	private static final int[] FIELD_IDS = { R.id.truename, R.id.mobile, R.id.gender, R.id.ytruename, R.id.ymobile,
			R.id.remark, R.id.equipment, R.id.experience };

	LvyeHdDetail detail;
	Long userId;
	TextView gender;
	EditText idCard;

	/**
	 * Endpoint for paid events; a subclass overrides this to post elsewhere.
	 */
	String applyUrl() {
		return "http://eventapi.example/index.php/event/applycs";
	}

	/**
	 * Any nonzero insurance flag requires the ID card. The flag is read from detail, so this only
	 * works after onCreate has set detail.
	 */
	boolean needIdCard() {
		return detail.getInsuranceRequired() != 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title)).setText("活动报名");
		setContentView(R.layout.event_apply_form);
		// The event comes whole from the launching intent; without this extra, detail is null and
		// the next lines throw.
		detail = (LvyeHdDetail) getIntent().getSerializableExtra("event");
		userId = GlobalContext.getCurrentUser().getUid();

		((TextView) findViewById(R.id.apply_event_title)).setText(detail.getTitle());
		((TextView) findViewById(R.id.apply_cost)).setText("费用：¥" + detail.getCost()
				+ (StringUtils.isBlank(detail.getPrepaid()) ? "" : "，预付 ¥" + detail.getPrepaid()));
		// Each saved value is keyed by uid plus field name; for uid 42, the mobile view is filled
		// from the key "42mobile".
		for (int i = 0; i < FIELDS.length; i++) {
			((TextView) findViewById(FIELD_IDS[i])).setText(MySharedPreferences.getUsualString(this, userId + FIELDS[i]));
		}
		gender = (TextView) findViewById(R.id.gender);
		idCard = (EditText) findViewById(R.id.idcard);
		idCard.setVisibility(needIdCard() ? View.VISIBLE : View.GONE);
		gender.setOnClickListener(this);
		findViewById(R.id.apply_instruction).setOnClickListener(this);
		findViewById(R.id.apply_submit).setOnClickListener(this);
	}

	String field(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	/*
	 * 按常用报名信息的规则验证表单，不通过时提示并返回 null
	 */
	RequestParams validate() {
		// Mobile numbers are 1, then one of 3/5/7/8, then nine digits, 11 digits in all. For
		// example, 13812345678 passes and 14812345678 fails.
		Pattern mobPat = Pattern.compile("^[1][3578]\\d{9}");
		String tip = null;
		if (!mobPat.matcher(field(R.id.mobile)).matches()) {
			tip = "手机号格式不对，请修改";
		} else if (!"".equals(field(R.id.ymobile)) && !mobPat.matcher(field(R.id.ymobile)).matches()) {
			tip = "应急联系电话格式不对，请修改";
		} else if (field(R.id.ymobile).equals(field(R.id.mobile))) {
			tip = "应急联系电话不能和报名人手机号相同！";
		} else if (!field(R.id.nusers).matches("[1-9]\\d{0,2}")) {
			tip = "报名人数不正确";
		} else if (needIdCard() && !new IDCardValidate(field(R.id.idcard)).isValid()) {
			tip = "身份证号码不正确，请修改";
		}
		// The checks stop at the first failure, so only one tip is ever shown.
		if (tip != null) {
			IOSUtils.showToastOnUiThread(this, tip);
			return null;
		}
		RequestParams params = new RequestParams();
		params.put("tid", "" + detail.getHdId());
		params.put("uid", "" + userId);
		// All eight fields are sent as shown in their views, gender included as its displayed
		// text.
		for (int i = 0; i < FIELDS.length; i++) {
			params.put(FIELDS[i], field(FIELD_IDS[i]));
		}
		params.put("nusers", field(R.id.nusers));
		if (needIdCard()) {
			params.put("idcard", field(R.id.idcard));
		}
		return params;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gender:
			new AlertDialog.Builder(this).setTitle("选择性别")
					.setPositiveButton("男", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							gender.setText("男");
						}
					}).setNegativeButton("女", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							gender.setText("女");
						}
					}).create().show();
			break;
		case R.id.apply_instruction:
			startActivity(new Intent(this, ApplyInstruction.class));
			break;
		case R.id.apply_submit:
			RequestParams params = validate();
			if (params != null) {
				HttpUtils.post(applyUrl(), params, new HDJsonHttpResponseHandler(this) {
					@Override
					public void handleResponse(Response rsp) {
						super.handleResponse(rsp);
						// On failure, the server's message is shown, or a fixed fallback when that
						// message is blank; applied() runs only on success.
						if (!rsp.isSuccess()) {
							IOSUtils.showToastOnUiThread(EventApplyActivity.this,
									StringUtils.isBlank(rsp.getErrorMsg()) ? "报名失败!" : rsp.getErrorMsg());
							return;
						}
						// parseApplyInfo yields a String array, of which applied() reads indexes 1
						// and 2.
						applied(JsonUtils.parseApplyInfo(rsp.getData().toString()));
					}
				});
			}
			break;
		}
	}

	/*
	 * 报名成功：订阅活动聊天室、记入已报名活动，提示需支付的费用（不在此支付）
	 */
	void applied(String[] info) {
		// For event 123 the tag is "eventapi_chatroom_123". An existing tag is re-enabled rather
		// than inserted twice, and the subscribe request is sent either way.
		String tag = "eventapi_chatroom_" + detail.getHdId();
		if (PushTagManager.hasTag(tag)) {
			PushTagManager.enableTag(tag);
		} else {
			PushTagManager.insertActiveTag(tag);
		}
		ArrayList<String> tags = new ArrayList<String>();
		tags.add(tag);
		PushServcieManager.sendSubscribe(getApplicationContext(), tags);

		// Applied events build up as a JSON array in preferences, and blank text starts a new
		// array. Applying twice appends twice, and a JSON error just skips the append.
		String cached = MySharedPreferences.getStringPref(GlobalContext.getInstance(), "hd_already_apply");
		try {
			JSONArray events = new JSONArray("".equals(cached.trim()) ? "[]" : cached);
			events.put(new JSONObject().put("id", detail.getHdId()).put("title", detail.getTitle())
					.put("start_time", detail.getStartTime()));
			MySharedPreferences.putStringPref(GlobalContext.getInstance(), "hd_already_apply", events.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The result is set before the dialog appears, so it is already in place whenever finish()
		// runs.
		setResult(RESULT_OK, new Intent().putExtra("success", true));
		// The dialog is not cancelable, so back does not dismiss it. When info[1] is "1", the
		// amount in info[2] is shown as due; otherwise only success is reported.
		new AlertDialog.Builder(this)
				.setMessage("1".equals(info[1]) ? "报名成功！请支付报名费用 ¥" + info[2] : "报名成功!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setCancelable(false).show();
	}
}
