/*
 * Edits the signed-in user's saved sign-up details: name, mobile, gender, emergency contact name
 * and mobile, remark, equipment and experience. onCreate fills each field from preference strings
 * keyed by user id plus a field suffix. The save menu item runs saveUsualInfo, which checks both
 * phone numbers and writes the fields back under the same keys. Only a true result shows a
 * confirmation, hides the keyboard and closes the screen. Gender is picked from a dialog, not
 * typed.
 */
package cn.zaldanix.hd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.utils.IOSUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.networkbench.agent.impl.NBSAppAgent;

import java.util.regex.Pattern;

/**
 * @category 申请常用信息
 *
 */
public class ApplyUsualActivity extends BaseSherlockFragmentActivity implements View.OnClickListener {
	private MenuItem saveMenuItem;
	/**
	 * Stays null when no user is signed in; the keys then begin with the text "null", since string
	 * concatenation renders a null Long that way.
	 */
	Long userId;

	EditText trueName;
	EditText mobile;
	TextView gender;
	EditText yTrueName;
	EditText yMobile;
	private EditText remark;
	private EditText equipment;
	private EditText experience;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this);

		TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);
		titleView.setText(R.string.apply_info);

		setContentView(R.layout.apply_usual);
		if(GlobalContext.getCurrentUser()!=null){
			userId = GlobalContext.getCurrentUser().getUid();
		}

		trueName = (EditText)findViewById(R.id.truename);
		mobile = (EditText)findViewById(R.id.mobile);
		gender = (TextView)findViewById(R.id.gender);
		yTrueName = (EditText)findViewById(R.id.ytruename);
		yMobile = (EditText)findViewById(R.id.ymobile);
		remark = (EditText)findViewById(R.id.remark);
		equipment = (EditText)findViewById(R.id.equipment);
		experience = (EditText)findViewById(R.id.experience);
		
		// Each key is the user id followed by a field suffix, e.g. uid 42 gives "42truename";
		// saveUsualInfo writes the same keys.
		trueName.setText(MySharedPreferences.getUsualString(this,userId+"truename"));
		mobile.setText(MySharedPreferences.getUsualString(this,userId+"mobile"));
		gender.setText(MySharedPreferences.getUsualString(this,userId+"gender"));
		yTrueName.setText(MySharedPreferences.getUsualString(this,userId+"ytruename"));
		yMobile.setText(MySharedPreferences.getUsualString(this,userId+"ymobile"));
		remark.setText(MySharedPreferences.getUsualString(this,userId+"remark"));
		equipment.setText(MySharedPreferences.getUsualString(this,userId+"equipment"));
		experience.setText(MySharedPreferences.getUsualString(this,userId+"experience"));


		gender.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.event_apply, menu);
		this.saveMenuItem = menu.findItem(R.id.menu_save);
		saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(saveUsualInfo(ApplyUsualActivity.this)){
					IOSUtils.showToastOnUiThread(ApplyUsualActivity.this,"常用报名信息已保存");
					InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					//如果输入法处于激活状态，则收起键盘
					if(imManager.isActive()){
						imManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					finish();
				}
				// Returning true marks the click handled whether or not saving worked; on failure
				// the screen stays open with the toast from saveUsualInfo.
				return true;
			}});

		return true;
	}

	/*
	 * 验证并保存报名信息
	 */
	static boolean saveUsualInfo(ApplyUsualActivity activity){
		// Accepts 1, then one of 3, 5, 7 or 8, then exactly nine digits; matches() needs the whole
		// text, e.g. 13812345678.
		Pattern mobPat = Pattern.compile("^[1][3578]\\d{9}");
		// The real name is stored before any check, so it is kept even when validation then fails.
		MySharedPreferences.putUsualString(activity, activity.userId+"truename",activity.trueName.getText().toString());
		if(!mobPat.matcher(activity.mobile.getText().toString()).matches()){
			IOSUtils.showToastOnUiThread(activity, "手机号格式不对，请修改");
		}else{
			// These six fields are written before the emergency number is checked, so a false
			// result can still leave them saved; only ymobile waits for every check.
			MySharedPreferences.putUsualString(activity, activity.userId+"mobile",activity.mobile.getText().toString());
			MySharedPreferences.putUsualString(activity, activity.userId+"gender",activity.gender.getText().toString());
			MySharedPreferences.putUsualString(activity, activity.userId+"ytruename",activity.yTrueName.getText().toString());
			MySharedPreferences.putUsualString(activity, activity.userId+"remark",activity.remark.getText().toString());
			MySharedPreferences.putUsualString(activity, activity.userId+"equipment",activity.equipment.getText().toString());
			MySharedPreferences.putUsualString(activity, activity.userId+"experience",activity.experience.getText().toString());
			// An empty emergency number is allowed; any other text must match the same mobile
			// pattern.
			if("".equals(activity.yMobile.getText().toString())||mobPat.matcher(activity.yMobile.getText().toString()).matches()){
				// The main mobile already matched here, so it is never empty, and an empty
				// emergency number never trips this check.
				if(activity.yMobile.getText().toString().equals(activity.mobile.getText().toString())){
					IOSUtils.showToastOnUiThread(activity, "应急联系电话不能和报名人手机号相同！");
				}else{
					MySharedPreferences.putUsualString(activity, activity.userId+"ymobile",activity.yMobile.getText().toString());
					return true;
				}
			}else{
				IOSUtils.showToastOnUiThread(activity, "应急联系电话格式不对，请修改");
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.gender:
			// The two buttons carry the gender labels; the chosen label replaces the TextView
			// text, which saveUsualInfo later stores.
			new AlertDialog.Builder(ApplyUsualActivity.this)
			.setTitle("选择性别")
			.setPositiveButton("男", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					gender.setText("男");
				}
			})
			.setNegativeButton("女", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					gender.setText("女");
				}
			})
			.create().show();
			break;
		}
	}
}
