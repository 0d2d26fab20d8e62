/*
 * Works on second-based timestamps, counting spanned days and formatting month-day text.
 */
package cn.zaldanix.hd.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 *
 */
public class DateTools {

	/**
	 * 返回两个秒级时间戳所跨的天数（相差的整天数加1，不足一天为1）
	 * 
	 * @param today
	 * @param senddate
	 * @return
	 */
	public static int daysBetween(Long today, Long senddate) {
		int between_days;
		if (today > senddate) {
			// The result is whole elapsed days plus one: a 3600-second gap gives 1, and a
			// 90000-second gap gives 1 + 1 = 2. Days are 86400-second blocks, not calendar days.
			between_days = (int) ((today - senddate) / 60 / 60 / 24);
			if (between_days == 0) {
				between_days = 1; // 同一天
			} else {
				between_days = between_days + 1;
			}
		} else {
			between_days = (int) ((senddate - today) / 60 / 60 / 24);
			if (between_days == 0) {
				between_days = 1;// 同一天
			} else {
				between_days = between_days + 1;
			}
		}
		return between_days;
	}
	
	/**
     * 格式日期
     * @param timestamp
     * @return MM-dd格式的日期
     */
	public static String formatMonthDay(Long timestamp){
    	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
    	// Seconds are scaled to milliseconds, and the default time zone decides the day.
    	String startTime = sdf.format(new Date(timestamp*1000L)); 
		return startTime;
    }
}
