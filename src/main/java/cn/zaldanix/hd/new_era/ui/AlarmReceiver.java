/*
 * Handles a fired event reminder. It shows a notification naming the event and the days left, then
 * vibrates. It cancels the alarm registered under the event id from the "who" extra. Last, it
 * removes that event from the upcoming-event list stored in preferences.
 */
package cn.zaldanix.hd.new_era.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.utils.JsonTools;
import cn.zaldanix.hd.utils.LogAbout;
import cn.zaldanix.hd.utils.NotiUtil;
import cn.zaldanix.hd.utils.VibratorUtil;

import java.util.List;

/**
 * 收到提醒后显示通知，取消此活动的alarm，并从本地保存的未来活动中移除
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
	String advanceTimeSelectedValue=MySharedPreferences.getStringPref(context, "advance_time");
	Log.d("AlarmReceiver", "选中的item为:"+advanceTimeSelectedValue);
	int advanceTimeSelectedIndex = 0;
	try {
	    // The stored value is a choice index. If it is missing or not a number, the index stays 0,
	    // so the text says 1 day (index + 1).
	    advanceTimeSelectedIndex = Integer.parseInt(advanceTimeSelectedValue);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	String title = intent.getStringExtra("title");
	if (title == null) {
	    NotiUtil.showNotification(context, "请查看", "您有活动马上就要开始了");
	} else {
	    NotiUtil.showNotification(context, "请查看", "您报名的活动\"" + title + "\"还有" + (advanceTimeSelectedIndex + 1) + "天就要开始了，请做好准备按时参加！");
	}
	VibratorUtil.vibrate(context);

	// This is the same request code that scheduleAlarm gave the PendingIntent, so cancelAlarm
	// removes this event's alarm. A missing extra gives 0.
	int idext = intent.getIntExtra("who", 0);
	LogAbout.trace();
	AlarmUtilCustomization.cancelAlarm(context, idext);

	String localUpEventJson = MySharedPreferences.getStringPref(context, "event_upcoming");
	List<Event> localUpEvents = JsonTools.parseList(localUpEventJson, Event.class);
	if (localUpEvents == null) {
	    return; // 注销后本地未来的活动为空
	}
	// findEventById returns null when no stored event has this tid, widened here from int to long
	// for the comparison.
	Event  toRemove = AlarmReceiver.findEventById(idext, localUpEvents);
	localUpEvents.remove(toRemove);
	MySharedPreferences.putStringPref(context, "event_upcoming", JsonTools.toJson(localUpEvents));
    }

    /**
     * 
     * @description 根据活动的id寻找本地是否存在此id的活动
     */
    private static Event findEventById(long idext, List<Event> localUpEvents) {
	Event toRemove = null;
	for (Event event : localUpEvents) {
	    if (idext == event.getTid()) {
		toRemove = event;
		LogAbout.trace();
		break;
	    }
	}
	return toRemove;
    }
}
