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

    public static interface IMyEventGetCurrentEvent {
        void onLoaded(Event event);

        void onFinished();
    }

    public final void setEventListener(IMyEventGetCurrentEvent listener) {
        this.eventListener = listener;
    }

    public final void fetchCurrentEvent() {
        String url = "http://api.example/index.php/eventv2/getCurrentEventV2";
        HttpUtils.post(url, null, new MyEventProcessor$1(this, activity));
    }

}
