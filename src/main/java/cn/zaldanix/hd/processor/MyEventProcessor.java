package cn.zaldanix.hd.processor;

import android.app.Activity;

import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.model.Event;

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

    Activity activity;

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    IMyEventGetCurrentEvent eventListener;

    // async-http 只弱引用回调，保留到下一次请求，以免回调被回收而丢失结果
    private MyEventProcessor$1 handler;

    public static interface IMyEventGetCurrentEvent {
        void onLoaded(Event event);

        void onFinished();
    }

    public final void setEventListener(IMyEventGetCurrentEvent listener) {
        this.eventListener = listener;
    }

    public final void fetchCurrentEvent() {
        String url = "http://api.example/index.php/eventv2/getCurrentEventV2";
        HttpUtils.post(url, null, handler = new MyEventProcessor$1(this, activity));
    }

}
