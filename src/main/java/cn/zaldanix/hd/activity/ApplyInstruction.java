package cn.zaldanix.hd.activity;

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
		// Overview mode with a wide viewport lets the asset page scale down to the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// Color 0 is fully transparent, so the layout behind the page shows through.
		webView.setBackgroundColor(0);
		webView.loadUrl("file:///android_asset/join_note.html");

	}

}
