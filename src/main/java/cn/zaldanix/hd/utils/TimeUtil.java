/*
 * Turns event time strings of the form yyyy-MM-dd HH:mm into epoch milliseconds or into a reminder
 * Calendar. buildAlarmCalendar parses the event time and copies its fields into a Calendar. It
 * then moves the day back by the lead time that getAdvanceDays derives from the stored
 * advance_time choice. That choice can also turn the reminder off, and the result is then null.
 */
package cn.zaldanix.hd.utils;

import android.content.Context;
import android.util.Log;

import cn.zaldanix.hd.MySharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil
{

    /**
     * 读取提前提醒的天数,选项为2时不提醒,返回-1.
     */
    private static int getAdvanceDays(Context context)
    {
        // The stored value is an option index, not a day count: "0" gives 1 day, "1" gives 2 days
        // and "2" gives -1. A value that does not parse as an int is logged and gives -1.
        int advanceDays = -1;
        String result = MySharedPreferences.getStringPref(context, "advance_time");
        Log.d("TimeUtil", "选中的item为:" + result);
        try
        {
            if (StringUtils.isBlank(result))
            {
                // A missing or blank choice is written back as "0", so the default lead time is 1
                // day.
                MySharedPreferences.putStringPref(context, "advance_time", "0");
                result = "0";
            }
            int gap = Integer.parseInt(result);

            // 对得到的数字进行处理
            if (gap == 2)
            {
                advanceDays = -1;
            }
            else
            {
                advanceDays = gap + 1;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            LogAbout.trace();
        }
        return advanceDays;
    }

    /**
     * 返回给定时间(距离1970年的毫秒数的长整形的数字)
     * 
     * @param timeString
     *            为null 或者为空 返回值为0,
     * @return 返回距离1970年的毫秒数 为0代表时间为空
     */
    public static long parseTimeMillis(String timeString)
    {
        // 0 is also what blank or unparseable input gives, so it can't be told apart from the
        // epoch itself.
        long resutl = 0;
        if (!StringUtils.isBlank(timeString))
        {
            Date date = parseDate(timeString);
            if (date != null)
            {
                resutl = date.getTime();
            }
        }

        return resutl;
    }

    /**
     * 生成时间提醒的Calendar
     * 
     * @param eventDate
     *            活动时间
     * @param context
     *            Context
     * @return 初始化好的Calendar,不需要提醒时为null
     */
    public static Calendar buildAlarmCalendar(String eventDate, Context context)
    {
        Calendar calendar = null;
        if (!StringUtils.isBlank(eventDate))
        {
            Date date = parseDate(eventDate);
            if (date != null)
            {
                // Starts from the current time, so fields not set below, such as milliseconds,
                // keep their current values.
                calendar = Calendar.getInstance();
                // Date.getYear counts from 1900, and getMonth is zero-based like Calendar.MONTH.
                calendar.set(Calendar.YEAR, (date.getYear() + 1900));
                calendar.set(Calendar.MONTH, date.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, date.getDate());
                calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
                calendar.set(Calendar.MINUTE, date.getMinutes());
                calendar.set(Calendar.SECOND, 5);


                int worryDays = getAdvanceDays(context);
                if (worryDays != -1)
                {
                    // Calendar is lenient by default, so a day below 1 rolls back into the
                    // previous month: on day 1 with a 2-day lead, day -1 becomes the
                    // second-to-last day of the previous month.
                    calendar.set(Calendar.DAY_OF_MONTH, date.getDate() - worryDays);
                }
                else
                {
                    calendar = null;
                }
            }
        }
        return calendar;
    }

    /**
     * 通过时间 字符串 转化成 Date格式的时间
     * 
     * @param time
     *            带时分的常规时间表述
     * @return Date格式的时间表述
     */
    private static Date parseDate(String time)
    {
        Date date = null;
        if (!StringUtils.isBlank(time))
        {
            // A new formatter on each call, in the default time zone; input that does not match
            // leaves date null after the stack trace.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try
            {
                date = formatter.parse(time);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return date;
    }
}
