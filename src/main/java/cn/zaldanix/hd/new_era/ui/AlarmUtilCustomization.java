/*
 * Keeps device alarms in step with the events the logged-in user has joined that have not started
 * yet. fetchUpcomingEvents asks the server for that list, and its response handler passes it to
 * syncUpcomingEvents. That method compares the list by tid with the copy saved under
 * "event_upcoming": events stored only locally get cancelAlarm, events only on the server get
 * scheduleAlarm, and the server list then replaces the saved copy. Every alarm is a broadcast to
 * AlarmReceiver whose PendingIntent request code is the event tid cast to int, which lets
 * cancelAlarm and AlarmReceiver find it again.
 */
package cn.zaldanix.hd.new_era.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.push.PushServcieManager;
import cn.zaldanix.hd.utils.AlarmUtil;
import cn.zaldanix.hd.utils.JsonTools;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.utils.LogAbout;
import cn.zaldanix.hd.utils.StringUtils;
import cn.zaldanix.hd.utils.TimeUtil;

import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.List;

/**
 * 根据我参加的未来的活动，注册或取消活动的提醒
 */
public class AlarmUtilCustomization extends AlarmUtil {
    /**
     * Static, so the handler of the latest request stays strongly reachable. Each call to
     * fetchUpcomingEvents replaces it.
     */
    private static HDJsonHttpResponseHandler upcomingHandler;

    /**
     * 获取我参加的未来的活动
     *
     * @param context
     */
    public static void fetchUpcomingEvents(final Context context) {

        User user = MySharedPreferences.loadUser(context);
        if (user == null) {
            return;
        }
        String advanceTimeSelectedValue = MySharedPreferences.getStringPref(context, "advance_time");
        if (advanceTimeSelectedValue.trim().equals("") || advanceTimeSelectedValue == null) {
            advanceTimeSelectedValue = "0";
        }
        Log.d("AlarmUtilCustomization", "选中的item为:" + advanceTimeSelectedValue);
        int advanceTimeSelectedIndex = 0;
        try {
            advanceTimeSelectedIndex = Integer.parseInt(advanceTimeSelectedValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Index 2 is the no-reminder choice. Any other parsed value, including the 0 used for a
        // blank or unparsable setting, goes on to the request.
        if (advanceTimeSelectedIndex == 2) {
            return; // 选中的值为“不提醒”时，不用间歇性取我参与的未来的活动
        }

        String uid = String.valueOf(user.getUid());
        RequestParams params = new RequestParams();
        params.put("type", Event.MY_EVENT_STATUT.upcoming.toString());
        params.put("uid", uid);
        params.put("hash", "");

        // async-http 只弱引用回调，保留到下一次请求，以免回调被回收而丢失结果
        HttpUtils.get("http://events-api.example/index.php/eventv2/myeventv2", params, upcomingHandler = new HDJsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void handleResponse(Response resp) {
                super.handleResponse(resp);
                LogAbout.debug();
                if (resp.isSuccess()) {
                    try {
                        // The parser returns an array whose element 1 is taken as the
                        // upcoming-event list. A null array ends handling with no change to alarms
                        // or storage.
                        Object[] objArr = JsonUtils.parseEventsOrActivities(resp.getData());
                        if (objArr == null) {
                            return;
                        }
                        List<Event> networkUpEvents = (List<Event>) objArr[1];
                        PushServcieManager.addRoomTags(context, networkUpEvents);
                        // Both branches make the same call. With an empty list, syncUpcomingEvents
                        // cancels the alarm of every parsed saved event and stores the empty list.
                        if (networkUpEvents.size() <= 0) {
                            // 网络中未来的活动数目为0，本地的提醒都取消
                            LogAbout.trace();
                            AlarmUtilCustomization.syncUpcomingEvents(context, networkUpEvents);
                        } else {
                            // 网络中未来的活动数目不为0
                            LogAbout.trace();
                            // 从网络上获取的活动和本地的比较，查看每个活动的情况，进而取消或者注册
                            AlarmUtilCustomization.syncUpcomingEvents(context, networkUpEvents);
                        }
                    } catch (Exception e) {
                        // Any exception, such as a failed cast of objArr[1], is only printed and
                        // never reaches the caller.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 取消某个活动的id
     *
     * @param context
     * @param idext
     */
    public static void cancelAlarm(Context context, int idext) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // No extras are set here because PendingIntent matching ignores extras. The same component
        // and request code idext select the PendingIntent made in scheduleAlarm, so the alarm set
        // with it is removed. An id that was never scheduled cancels nothing.
        PendingIntent sender = PendingIntent.getBroadcast(context, idext, intent, 0);
        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Diffs by tid only. Example: saved {1, 2} and server {2, 3} cancel alarm 1 and schedule alarm
     * 3. Event 2 is left untouched even if its gather time changed, and {2, 3} is saved. A saved
     * value that parses to null skips both loops, yet the server list is still saved at the end.
     */
    public static void syncUpcomingEvents(Context context, List<Event> networkUpEvents) {
        String networkUpEventJson = JsonTools.toJson(networkUpEvents);
        // 从本地查找活动，看每个活动的情况就行了
        String localUpEventJson = MySharedPreferences.getStringPref(context, "event_upcoming");
        // Nothing is saved yet, so every server event is passed to scheduleAlarm, which drops
        // those whose time has passed.
        if (StringUtils.isBlank(localUpEventJson)) {
            // 本地无，则网络全部新建alarm
            LogAbout.trace();
            for (Event event : networkUpEvents) {
                LogAbout.trace();
                scheduleAlarm(event, context);
            }
        } else {
            // 本地有，从本地中取出来
            List<Event> localUpEvents = JsonTools.parseList(localUpEventJson, Event.class);
            // 进行比较（本地为空列表时，网络上的全部注册）
            if (localUpEvents != null) {
                for (Event localUpEvent : localUpEvents) {
                    if (!containsEvent(localUpEvent, networkUpEvents)) {
                        LogAbout.trace();
                        // 本地有此活动，而网络上没有，取消之
                        cancelAlarm(context, (int) localUpEvent.getTid());
                    }else{
                        LogAbout.trace();
                    }

                }
                for (Event netWorkUpEvent : networkUpEvents) {
                    if (!containsEvent(netWorkUpEvent, localUpEvents)) {
                        // 网络上有此活动，而本地没有，注册之
                        LogAbout.trace();
                        scheduleAlarm(netWorkUpEvent, context);
                    }else{
                        LogAbout.trace();
                    }
                }
            }
        }
        // 网上的保存到本地
        MySharedPreferences.putStringPref(context, "event_upcoming", networkUpEventJson);
    }

    /**
     * 注册某个活动
     *
     */
    private static void scheduleAlarm(Event event, Context context) {
        if (event == null) {
            return;
        }
        // The long tid is narrowed to int for the request code, and cancelAlarm and AlarmReceiver
        // use the same narrowed value.
        int idext = (int) event.getTid();
        String gatherTime = event.getGatherTime();
        String title = event.getTitle();

        long strTimeInMills = TimeUtil.parseTimeMillis(gatherTime);
        // A parse result of 0 skips this event, so it gets no alarm.
        if (strTimeInMills == 0) {
            LogAbout.trace();
            return;
        } else {
            LogAbout.trace();
        }
        Intent intent = new Intent(context, AlarmReceiver.class);

        // 后面这个数字是用来标记唯一的PendingIntent，以区分是哪个AlarmReceiver,以便定时取消掉某一个AlarmReceiver
        intent.putExtra("who", idext);
        intent.putExtra("title", title);
        // 将时间字符串转换成预设的提醒时间

        Calendar alarmCal = TimeUtil.buildAlarmCalendar(gatherTime, context);
        Log.d("AlarmUtilCustomization", "alarmSetting  title" + intent.getStringExtra("title"));
        // A null calendar from buildAlarmCalendar schedules nothing.
        if (alarmCal != null) {
            int year = alarmCal.get(Calendar.YEAR);
            int month = alarmCal.get(Calendar.MONTH);
            int day = alarmCal.get(Calendar.DATE);
            int hour = alarmCal.get(Calendar.HOUR_OF_DAY);
            int minute = alarmCal.get(Calendar.MINUTE);

            // Only year through minute are copied into a calendar for the current moment, with
            // seconds fixed at 5. Its milliseconds keep their current value, and any seconds in
            // alarmCal are dropped.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 5);
            LogAbout.trace();
            // Reminder times already in the past are not set, so AlarmReceiver is never fired late
            // for them.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                // 如果时间已经过了，则不管之
                LogAbout.trace();
            } else {
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idext, intent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires at wall-clock time even while the device sleeps. Setting an
                // alarm for a PendingIntent that already has one replaces the earlier alarm.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * 某个活动是否存在于列中
     *
     * @param localUpEvent
     * @param networkUpEvents
     * @return
     */
    private static boolean containsEvent(Event localUpEvent, List<Event> networkUpEvents) {
        // A null event or a null list both give false. Otherwise matching is by tid only, using a
        // linear scan.
        if (localUpEvent == null) {
            return false;
        }
        if (networkUpEvents != null) {
            for (Event event : networkUpEvents) {
                if (localUpEvent.getTid() == event.getTid()) {
                    return true;
                }
            }
        }
        return false;
    }

}
