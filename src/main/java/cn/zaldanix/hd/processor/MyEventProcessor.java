/*
 * Fetches the current event from the server and hands the parsed Event to one listener. A single
 * shared instance stores the activity, which is used both to build the handler and to show error
 * toasts. It also stores the listener, which is read when the response arrives.
 */
package cn.zaldanix.hd.processor;

import android.app.Activity;
import android.util.Log;

import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.JsonUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyEventProcessor {

    private static MyEventProcessor instance = null;

    private MyEventProcessor() {

    }

    public static MyEventProcessor getInstance() {
        if (null == instance) {
            instance = new MyEventProcessor();
        }
        return instance;
    }

    /**
     * Captured into each new handler when fetchCurrentEvent runs, and read again later for the
     * failure toast, so setActivity should come first.
     */
    Activity activity;

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    IMyEventGetCurrentEvent eventListener;

    // async-http 只弱引用回调，保留到下一次请求，以免回调被回收而丢失结果
    private CurrentEventHandler handler;

    public static interface IMyEventGetCurrentEvent {
        void onLoaded(Event event);

        void onFinished();
    }

    public final void setEventListener(IMyEventGetCurrentEvent listener) {
        this.eventListener = listener;
    }

    public final void fetchCurrentEvent() {
        String url = "http://api.example/index.php/eventv2/getCurrentEventV2";
        // Posts with no parameters. The assignment replaces the previous handler, so only the most
        // recent request's handler stays referenced here.
        HttpUtils.post(url, null, handler = new CurrentEventHandler(this, activity));
    }

    private static class CurrentEventHandler extends HDJsonHttpResponseHandler {

        final MyEventProcessor processor;

        CurrentEventHandler(MyEventProcessor processor, Activity activity) {
            super(activity);
            this.processor = processor;
        }

        /**
         * A successful response is parsed into an Event and passed to onLoaded. A rejected one
         * only shows a toast, so the listener learns of it through onFinished alone.
         */
        @Override
        public final void handleResponse(Response response) {
            super.handleResponse(response);
            if(processor.eventListener != null) {
                Log.d("", "getCurrentEventFromServ" + response.toString());
                if(response.isSuccess()) {
                    Event event = JsonUtils.parseCurrentEvent(response.getData());
                    processor.eventListener.onLoaded(event);
                } else {
                    IOSUtils.showToastOnUiThread(processor.activity, response.getErrorMsg());
                }
            }
        }

        /**
         * This override only logs the error body and calls no listener method.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if(errorResponse != null) {
                Log.e("onFailure", errorResponse.toString());
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if(processor.eventListener != null) {
                processor.eventListener.onFinished();
            }
        }
    }
}
