/*
 * Shows the about screen: it loads the layout, starts the monitoring agent with location on, then
 * puts the about text in the custom action bar title.
 */
package cn.zaldanix.hd.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockActivity;
import cn.zaldanix.hd.R;

import com.networkbench.agent.impl.NBSAppAgent;

public class AboutUsActivity extends BaseSherlockActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this);

		// The action bar's custom view must hold a TextView with id android.R.id.title, or this
		// cast or lookup fails.
		TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);
		titleView.setText(R.string.lvye_about);
	}

}
