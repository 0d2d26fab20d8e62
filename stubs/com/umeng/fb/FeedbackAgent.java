/*
 * Plain stand-in for Umeng's feedback SDK (an outside service that is not rebuilt here): there is
 * no feedback screen to open.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
