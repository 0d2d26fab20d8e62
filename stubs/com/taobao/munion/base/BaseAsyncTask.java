/*
 * Stand-in for the Munion SDK's background task (com.taobao.munion.base.BaseAsyncTask): an
 * AsyncTask whose result goes to onResult on the main thread; AsyncTaskManager counts the running
 * ones.
 */
package com.taobao.munion.base;

import android.os.AsyncTask;

public abstract class BaseAsyncTask extends AsyncTask<Object, Void, Object> {

	@Override
	protected void onPreExecute() {
		AsyncTaskManager.pending.incrementAndGet();
	}

	@Override
	protected final void onPostExecute(Object result) {
		try {
			onResult(result);
		} finally {
			AsyncTaskManager.pending.decrementAndGet();
		}
	}

	protected abstract void onResult(Object result);
}
