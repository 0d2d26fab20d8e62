/*
 * Shows a bundled HTML page of sign-up notes in a WebView, after starting the monitoring agent and
 * setting the custom action bar title.
 */
package cn.zaldanix.hd.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;
import cn.zaldanix.hd.R;

import com.networkbench.agent.impl.NBSAppAgent;

public class ApplyInstruction extends BaseSherlockFragmentActivity{
	
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this);
        
        TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);
		titleView.setText("报名须知");
		setContentView(R.layout.webview_standard);
		
		webView = (WebView) findViewById(R.id.vp_webview);
		WebSettings webSettings = webView.getSettings();
		// Overview mode with a wide viewport lays the page out at its declared width, then zooms
		// out so it fits the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// A transparent background lets the layout behind the page show through.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl("file:///android_asset/join_note.html");

	}

}
