package cn.zaldanix.hd.activity;

import android.os.Bundle;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.Fragment.HotEventFragment;

/**
 * A home banner of type HOT: the hot-event list, whose fragment sets up this screen's action bar
 * (nature list, province and refresh).
 */
public class HotEventBaseActivity extends BaseSherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new HotEventFragment()).commit();
		}
	}
}
