package cn.zaldanix.hd.new_era.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.ChatRoomActivity;
import cn.zaldanix.hd.activity.MessageListFragment;

/**
 * 消息列表Activity
 *
 */
public class MessageListActivity extends BaseSherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lvye_message_list_layout);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.containerInMsgList, new MessageListFragment())
				.commit();
		// A notification names what it is about under "whichactivity": 2 is a chat room (tid,
		// subject); messages (1) and leader confirmations (4) are this list.
		if (getIntent().getIntExtra("whichactivity", 0) == 2) {
			startActivity(new Intent(this, ChatRoomActivity.class).putExtras(getIntent()));
		}
	}

}
