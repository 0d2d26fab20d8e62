/*
 * Lets the user switch notifications for one chat room, tracked as the push tag
 * "eventapi_chatroom_" plus the tid extra. onCreate picks the switch image from the tag's state
 * and the global pull setting. onClick flips only a local flag and the image. onDestroy commits
 * the flag by enabling or disabling the tag and sending subscribe or unsubscribe requests. With
 * the global setting off, the switch is locked and disabled and a tip shows.
 */
package cn.zaldanix.hd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockActivity;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.push.PushServcieManager;
import cn.zaldanix.hd.support.database.manage.PushTagManager;

import com.networkbench.agent.impl.NBSAppAgent;

import java.util.ArrayList;

public class ChatRoomSetActivity extends BaseSherlockActivity implements View.OnClickListener{
    
	private Button notificationButton;
	private TextView subjectView;
	private long tid;
	private String subject;
	/**
	 * Holds the pending choice; it reaches the push tags only in onDestroy, so leaving the screen
	 * is what saves it.
	 */
	private boolean notificationEnabled = true;
	private TextView globalSetTip;
	private String chatRoomTag;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		      case R.id.btn_notification_set:
		    	  // Only the plain on/off images are used, since this handler runs only while the
		    	  // button is enabled, which needs the global setting on.
		    	  if(notificationEnabled){
					notificationButton.setBackgroundResource(R.drawable.btn_off);
				}else{
					notificationButton.setBackgroundResource(R.drawable.btn_on);
				}
				notificationEnabled = !notificationEnabled;
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this);

		setContentView(R.layout.chatroom_set);
		if (getSupportActionBar() != null){
			TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);
			titleView.setText(R.string.chat_room_set);
		}

		//读取传过来参数
		tid = getIntent().getExtras().getLong("tid");
		subject = getIntent().getExtras().getString("subject");
		chatRoomTag = "eventapi_chatroom_"+tid;
		//绑定控件
		subjectView = (TextView) findViewById(R.id.tv_subject);
		globalSetTip = (TextView) findViewById(R.id.tv_global_set_tip);
		notificationButton = (Button)findViewById(R.id.btn_notification_set);
		notificationButton.setOnClickListener(this);

		subjectView.setText(subject);

		boolean globalEnabled = MySharedPreferences.getBooleanPref(this, "start_pull_message");
		if(PushTagManager.hasActiveTag(chatRoomTag)){
			if(globalEnabled){
				notificationButton.setBackgroundResource(R.drawable.btn_on);
			}else{
				notificationButton.setBackgroundResource(R.drawable.btn_on_lock);
			}
			notificationEnabled = true;
		}else{
			if(globalEnabled){
				notificationButton.setBackgroundResource(R.drawable.btn_off);
			}else{
				notificationButton.setBackgroundResource(R.drawable.btn_off_lock);
			}
			notificationEnabled = false;
		}

		if(globalEnabled){
			globalSetTip.setVisibility(View.GONE);
		}else{
			globalSetTip.setVisibility(View.VISIBLE);
			notificationButton.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		if(notificationEnabled){
			// The enabled tag joins the active list, so the subscribe call sends every active tag,
			// not just this room's.
			PushTagManager.enableTag(chatRoomTag);
			PushServcieManager.sendSubscribe(this, PushTagManager.getActiveTags());
		}else{
			ArrayList<String> unsubscribeTags = new ArrayList<String>();
			unsubscribeTags.add(chatRoomTag);
			//退订与订阅各重复发送一次
			PushTagManager.disableTag(chatRoomTag);
			PushServcieManager.sendUnsubscribe(this, unsubscribeTags);
			PushServcieManager.sendSubscribe(this, PushTagManager.getActiveTags());
			PushServcieManager.sendUnsubscribe(this, unsubscribeTags);
			PushServcieManager.sendSubscribe(this, PushTagManager.getActiveTags());
		}
		super.onDestroy();
	}

}
