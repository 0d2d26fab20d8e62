/*
 * Stand-in for the Munion SDK's MRAID ad view (com.taobao.munion.view.base.MraidView), a WebView
 * that shows the ad page. No MRAID bridge is rebuilt: the ad is ready when its page has loaded
 * (onReady); it is then shown (state DEFAULT, visible) at once unless setIsShowAd(false) leaves
 * that to showAd(); closeAd() (or Back while shown) hides it (state HIDDEN, gone). The ad draws no
 * close control of its own.
 */
package com.taobao.munion.view.base;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;

public class MraidView extends WebView {

	private MraidWebView.StateChangeListener listener;
	private MraidWebView.ViewState state = MraidWebView.ViewState.LOADING;
	private boolean showAd = true;
	private boolean ready;

	public MraidView(Context context) {
		super(context);
		setVisibility(View.INVISIBLE);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				ready = true;
				if (listener != null) {
					listener.onReady();
				}
				if (showAd) {
					showAd();
				}
			}
		});
	}

	public void setmSlotId(String slotId) {
	}

	public void setPlacement(MraidWebView.PlacementType placement) {
	}

	public void setScrollEnable(boolean enable) {
		setVerticalScrollBarEnabled(enable);
		setHorizontalScrollBarEnabled(enable);
	}

	public void setIsShowAd(boolean showAd) {
		this.showAd = showAd;
	}

	public void setStateChangeCallBackListener(MraidWebView.StateChangeListener listener) {
		this.listener = listener;
	}

	public void showAd() {
		if (ready) {
			setVisibility(View.VISIBLE);
			changeState(MraidWebView.ViewState.DEFAULT);
		}
	}

	public void closeAd() {
		if (state == MraidWebView.ViewState.DEFAULT) {
			setVisibility(View.GONE);
			changeState(MraidWebView.ViewState.HIDDEN);
		}
	}

	/** Back closes a shown ad. */
	public boolean onBackPressed() {
		if (state != MraidWebView.ViewState.DEFAULT) {
			return false;
		}
		closeAd();
		return true;
	}

	private void changeState(MraidWebView.ViewState next) {
		state = next;
		if (listener != null) {
			listener.onStateChanged(next, new MraidWebView.StateProperties());
		}
	}
}
