/*
 * Shows a banner's web page: the "title" extra goes on the action bar and the WebView loads the
 * "content" extra as its URL.
 */
package cn.zaldanix.hd.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockActivity;
import cn.zaldanix.hd.R;

/**
 * A home banner of type LINK: the page at "content", titled "title".
 */
public class ViewPagerWebActivity extends BaseSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(android.R.id.title);
		titleView.setText(getIntent().getStringExtra("title"));
		// The WebView exists only after this layout is set, so the load must come after it.
		setContentView(R.layout.webview_standard);
		((WebView) findViewById(R.id.vp_webview)).loadUrl(getIntent().getStringExtra("content"));
	}
}
