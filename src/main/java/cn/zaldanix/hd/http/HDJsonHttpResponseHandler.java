/*
 * Adapts the async-http JSON callbacks to the app's Response type. A successful JSON-object reply
 * is parsed by Response.parse and handed to handleResponse, which subclasses override; the base
 * version only logs. Failures show a toast on the activity given to the constructor, and the
 * no-argument constructor leaves that activity null.
 */
package cn.zaldanix.hd.http;

import android.app.Activity;

import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.LogAbout;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class HDJsonHttpResponseHandler extends JsonHttpResponseHandler {

    private static final String logTag = HDJsonHttpResponseHandler.class.getSimpleName();
    private Activity activity;

    public HDJsonHttpResponseHandler() {
    }

    public HDJsonHttpResponseHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on each JSON-object success, after the superclass callback and the log call. Override
     * it to act on the parsed result, which can still report success false.
     */
    public void handleResponse(final Response response) {
        LogAbout.log();
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // Only these two exact texts raise a toast. Any other text, or null, passes without a
        // message once the superclass has run.
        if (responseString != null && "socket time out".equals(responseString)) {
            IOSUtils.showToastOnUiThread(activity, "连接超时！");
        } else if (responseString != null && "can't resolve host".equals(responseString)) {
            IOSUtils.showToastOnUiThread(activity, "亲，您的网络不给力啊！");
        }
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // Unlike the string overload, this one toasts for every JSON error body, whatever the
        // status code.
        IOSUtils.showToastOnUiThread(activity, "亲，您的网络不给力啊！");
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        LogAbout.log();
        handleResponse(Response.parse(response));
    }
}
