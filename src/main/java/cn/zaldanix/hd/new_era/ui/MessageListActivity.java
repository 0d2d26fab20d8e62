package cn.zaldanix.hd.new_era.ui;

import android.os.Bundle;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.R;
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
	}

}
