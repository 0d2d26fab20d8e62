/*
 * Shows FORUM_URL in a WebView that is the fragment's whole view, and sets the action-bar title to
 * the bbs string.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFrgmInMain;
import cn.zaldanix.hd.R;

/**
 * The forum: the front page of the site the avatars come from, in a WebView that keeps its links.
 */
public class BBSFragment extends BaseSherlockFrgmInMain {

	static final String FORUM_URL = "http://www.forum.example/forum.php";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a Sherlock activity whose custom action-bar view holds
		// android.R.id.title, as the base activities set up.
		TextView tv = (TextView) getSherlockActivity().getSupportActionBar()
				.getCustomView().findViewById(android.R.id.title);
		tv.setText(R.string.bbs);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so its root must itself be a WebView for this
		// cast.
		WebView webView = (WebView) inflater.inflate(R.layout.webview_standard, null);
		// Setting a plain WebViewClient keeps link taps inside this WebView instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(FORUM_URL);
		return webView;
	}
}
