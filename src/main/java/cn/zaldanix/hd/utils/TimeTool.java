/*
 * Formats a timestamp as a short phrase relative to the server's idea of now, and measures the
 * offset between the device clock and the server clock. syncTimeOffset stores offset = device time
 * minus server time in GlobalContext.timeOffset and in preferences. formatRelativeTime subtracts
 * that offset from the device clock before comparing. Labels and date patterns are read from
 * string resources at class load, and the Calendar and formatters are created lazily and shared by
 * every call.
 */
package cn.zaldanix.hd.utils;

import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HttpUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeTool
{
    /**
     * Unit lengths in milliseconds; a day is 86,400,000, which still fits in an int.
     */
    private static int minuteMillis = 60 * 1000;
    private static int hourMillis = 60 * minuteMillis;
    private static int dayMillis = 24 * hourMillis;

    /**
     * Read once, when the class is first used, so GlobalContext.getInstance() must already give a
     * working context by then, and later resource or locale changes are not seen.
     */
    private static String justNowText = GlobalContext.getInstance().getString(R.string.justnow);
    private static String minuteText = GlobalContext.getInstance().getString(R.string.min);
    private static String hourText = GlobalContext.getInstance().getString(R.string.hour);
    private static String dayText = GlobalContext.getInstance().getString(R.string.day);
    private static String monthText = GlobalContext.getInstance().getString(R.string.month);
    private static String yearText = GlobalContext.getInstance().getString(R.string.year);
    private static String yesterdayText = GlobalContext.getInstance().getString(R.string.yesterday);
    private static String dayBeforeYesterdayText = GlobalContext.getInstance().getString(R.string.the_day_before_yesterday);
    private static String todayText = GlobalContext.getInstance().getString(R.string.today);
    private static String datePattern = GlobalContext.getInstance().getString(R.string.date_format);
    private static String yearPattern = GlobalContext.getInstance().getString(R.string.year_format);

    /**
     * Created on first need and reused by every later call; each call sets the calendar's time
     * before reading it.
     */
    private static Calendar calendar = null;
    private static SimpleDateFormat hourMinuteFormat = null;
    private static SimpleDateFormat dateFormatter = null;
    private static SimpleDateFormat yearFormatter = null;

    /**
     * Takes the first band that fits the age of dataTime (epoch milliseconds): under a minute,
     * under an hour, under 24 hours on the same day, yesterday, the day before, under 31 days,
     * under twelve 31-day months, or older.
     */
    public static String formatRelativeTime(long dataTime)
    {
        String result = "";
        //当前时间减去与服务器时间的差值 为当前服务器所认定的时间 （相对于服务器时间）
        long currentTimeMillis = System.currentTimeMillis() - GlobalContext.timeOffset;

        Calendar currentCalendar = Calendar.getInstance();

        if (calendar == null)
        {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(dataTime);
        // Days between the two dates; across New Year the given date's year length is added.
        int dayGap = currentCalendar.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
        if (dayGap < 0)
        {
            // Example: now is day 1 and dataTime is day 365 of a 365-day year, so 1 - 365 = -364,
            // plus 365 gives 1 and the yesterday branch can match.
            dayGap += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        long diffMillis = currentTimeMillis - dataTime;
        // A dataTime later than the adjusted now gives a negative difference, which also lands
        // here.
        if ((diffMillis / 1000) < 60)//小于一分钟
        {
            result = justNowText;
        }
        else
        {
            if ((diffMillis / minuteMillis) < 60)//大于一分钟小于1小时
            {
                // Whole minutes, rounded down: 90 seconds gives 1, and 59 minutes 59 seconds gives
                // 59.
                long count = diffMillis / minuteMillis;
                result = "" + count + minuteText;
            }
            else
            {
                // The same-day check compares DAY_OF_YEAR only, which a gap under 24 hours allows.
                // currentCalendar uses the device clock without the server offset.
                if ((diffMillis / hourMillis) < 24 && currentCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR))//大于一小时 小于24小时 并且是同一天
                {
                    if (hourMinuteFormat == null)
                    {
                        hourMinuteFormat = new SimpleDateFormat("HH:mm");
                    }

                    String todayTime = hourMinuteFormat.format(calendar.getTime());

                    result = todayText + " " + todayTime;
                }
                else if ((diffMillis / dayMillis) < 31 && dayGap == 1)//小于31天 并且当前日与给定日相差为1（昨天）
                {
                    // Also reached for gaps under 24 hours that cross midnight, since the same-day
                    // check failed: 23:30 seen at 01:00 the next day gives dayGap 1.
                    if (hourMinuteFormat == null)
                    {
                        hourMinuteFormat = new SimpleDateFormat("HH:mm");
                    }

                    String yestodayTime = hourMinuteFormat.format(calendar.getTime());

                    result = new StringBuilder(yesterdayText).append(" ").append(yestodayTime).toString();
                }
                else if ((diffMillis / dayMillis) < 31 && dayGap == 2)//小于31天 并且当前日与给定日相差为2（前天）
                {
                    if (hourMinuteFormat == null)
                    {
                        hourMinuteFormat = new SimpleDateFormat("HH:mm");
                    }
                    String beforeYestodayTime = hourMinuteFormat.format(calendar.getTime());
                    result = new StringBuilder(dayBeforeYesterdayText).append(" ").append(beforeYestodayTime).toString();
                }
                else if ((diffMillis / dayMillis) < 31)//小于31天
                {
                    // Any other age under 31 days, such as three or more calendar days back, shows
                    // only the date in the resource pattern.
                    if (dateFormatter == null)
                    {
                        dateFormatter = new SimpleDateFormat(datePattern);
                    }
                    String dateStr = dateFormatter.format(calendar.getTime());

                    result = new StringBuilder().append(dateStr).toString();
                }
                else if ((diffMillis / dayMillis) / 31 < 12)//大于1个月 小于12个月
                {
                    // Integer division twice: 371 days gives 371 / 31 = 11 and stays here, while
                    // 372 days gives 12 and goes to the year branch.
                    if (dateFormatter == null)
                    {
                        dateFormatter = new SimpleDateFormat(datePattern);
                    }
                    String dateStr = dateFormatter.format(calendar.getTime());
                    result = "" + dateStr;
                }
                else//大于1年
                {
                    if (yearFormatter == null)
                    {
                        yearFormatter = new SimpleDateFormat(yearPattern);
                    }
                    String yearStr = yearFormatter.format(calendar.getTime());
                    result = "" + yearStr;
                }
            }
        }

        return result;
    }

    /**
     * 获取本地时间与服务器时间的差值(毫秒),并保存下来.
     */
    public static void syncTimeOffset()
    {
        //如果先前已经获得服务器时间 则不再重新请求
        GlobalContext.timeOffset = MySharedPreferences.getTimeOffset(GlobalContext.getInstance());
        // An offset of exactly 0 counts as not yet synced, so it is requested again on each call.
        // The reply comes back asynchronously, and until it does formatRelativeTime uses the
        // stored value.
        if (GlobalContext.timeOffset == 0)
        {
            HttpUtils.get("http://huodongapi.hiking.example/index.php/datetime/gettime", null, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                {
                    // Only the library's default handling runs, and the offset stays as read from
                    // preferences.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, String response)
                {
                    try
                    {
                        Log.d("", "timeOffset=" + response);
                        // The body must be bare epoch milliseconds. If parsing fails,
                        // timeOffset keeps the value read from preferences.
                        GlobalContext.timeOffset = Long.parseLong(response);
                        // Example: device 1,000,500 and server 1,000,000 give 500, and
                        // formatRelativeTime subtracts 500 from the device clock to get back to
                        // server time.
                        GlobalContext.timeOffset = System.currentTimeMillis() - GlobalContext.timeOffset;
    
                        // Persisted so later calls find a non-zero value and skip the request.
                        MySharedPreferences.setTimeOffset(GlobalContext.getInstance(), GlobalContext.timeOffset);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
