/*
 * Stand-in for the Munion SDK's MRAID web view types
 * (com.taobao.munion.view.webview.windvane.mraid.MraidWebView): placement, view state, state
 * properties and the state listener that MraidView reports to.
 */
package com.taobao.munion.view.webview.windvane.mraid;

public final class MraidWebView {

	private MraidWebView() {
	}

	public enum PlacementType {
		inline, interstitial
	}

	public enum ViewState {
		LOADING, DEFAULT, HIDDEN
	}

	public static class StateProperties {
		public boolean useCustomClose;
	}

	public interface StateChangeListener {
		void onReady();

		void onStateChanged(ViewState state, StateProperties properties);
	}
}
