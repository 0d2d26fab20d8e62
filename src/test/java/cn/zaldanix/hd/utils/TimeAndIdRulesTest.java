/*
 * Checks the date, time and ID-number rules in DateTools, TimeUtil, TimeTool and IDCardValidate by
 * feeding each fixed inputs and comparing the results. The alarm test keeps its choice in
 * MySharedPreferences through GlobalContext, and the relative-time test sets the static
 * GlobalContext.timeOffset, which the @After method puts back to 0 so later tests see no offset.
 */
package cn.zaldanix.hd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class TimeAndIdRulesTest {

	@After
	public void resetOffset() {
		GlobalContext.timeOffset = 0;
	}

	@Test
	public void daysBetweenCountsStartedDaysEitherWay() {
		// Arguments are seconds and their order does not matter; the result is the whole days
		// between them plus one, so 86399 s gives 1 while 86400 and 90000 give 2.
		assertEquals(1, DateTools.daysBetween(0L, 0L));
		assertEquals(1, DateTools.daysBetween(86399L, 0L));
		assertEquals(2, DateTools.daysBetween(0L, 86400L));
		assertEquals(2, DateTools.daysBetween(90000L, 0L));
	}

	@Test
	public void parseTimeMillisNeedsDateAndMinute() throws Exception {
		// Empty text or a date without HH:mm gives 0; a full value matches SimpleDateFormat in the
		// default time zone.
		assertEquals(0, TimeUtil.parseTimeMillis(""));
		assertEquals(0, TimeUtil.parseTimeMillis("2014-05-01"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2014-05-01 07:30").getTime(),
				TimeUtil.parseTimeMillis("2014-05-01 07:30"));
	}

	@Test
	public void alarmCalendarFollowsTheAdvanceChoice() {
		GlobalContext context = GlobalContext.getInstance();

		// Blank choice is stored as "0": one day ahead, at second 5.
		Calendar calendar = TimeUtil.buildAlarmCalendar("2014-05-10 07:30", context);
		assertEquals("0", MySharedPreferences.getStringPref(context, "advance_time"));
		// The 10th with a one-day advance gives the 9th, and the hour and minute are kept.
		assertEquals(9, calendar.get(Calendar.DAY_OF_MONTH));
		assertEquals(7, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, calendar.get(Calendar.MINUTE));
		assertEquals(5, calendar.get(Calendar.SECOND));

		// "1" is two days ahead and rolls back over the start of the month.
		MySharedPreferences.putStringPref(context, "advance_time", "1");
		calendar = TimeUtil.buildAlarmCalendar("2014-05-01 07:30", context);
		// Two days before 1 May is 29 April.
		assertEquals(Calendar.APRIL, calendar.get(Calendar.MONTH));
		assertEquals(29, calendar.get(Calendar.DAY_OF_MONTH));

		// "2" means no reminder.
		MySharedPreferences.putStringPref(context, "advance_time", "2");
		assertNull(TimeUtil.buildAlarmCalendar("2014-05-10 07:30", context));
		assertNull(TimeUtil.buildAlarmCalendar("2014-05-10", context));
	}

	@Test
	public void relativeTimeUsesTheServerOffset() {
		long now = System.currentTimeMillis();
		// Times within the last minute and times in the future both read as the just-now text.
		assertEquals("刚刚", TimeTool.formatRelativeTime(now - 10000));
		assertEquals("刚刚", TimeTool.formatRelativeTime(now + 3600000));
		assertEquals("5分钟前", TimeTool.formatRelativeTime(now - 5 * 60000 - 1000));

		// The local clock runs an hour ahead of the server's.
		GlobalContext.timeOffset = 3600000;
		// Relative time is measured from local time minus timeOffset, so a time 1 h 5 min 1 s
		// before local now is 5 min 1 s before server now.
		assertEquals("5分钟前", TimeTool.formatRelativeTime(now - 3600000 - 5 * 60000 - 1000));

		long longAgo = now - 400L * 24 * 3600000;
		// Beyond the relative ranges the time is printed as yyyy-MM-dd HH:mm.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(longAgo),
				TimeTool.formatRelativeTime(longAgo));
	}

	@Test
	public void idNumbersNeedCheckCodeAndRealBirthDate() {
		// Spaces around the number are trimmed before the check, and an uppercase X is accepted as
		// the check code.
		assertTrue(new IDCardValidate("11010519491231002X").isValid());
		assertTrue(new IDCardValidate(" 440300198001010011 ").isValid());
		// A 15-digit number is read as 19xx with a computed check code.
		assertTrue(new IDCardValidate("110105491231002").isValid());

		// Rejected, in order: a wrong check code, a lowercase x, the non-existent date 31 February
		// 2012, a birth year of 2100, a 13-character number and null.
		assertFalse(new IDCardValidate("110105194912310021").isValid());
		assertFalse(new IDCardValidate("11010519491231002x").isValid());
		assertFalse(new IDCardValidate("11010520120231001X").isValid());
		assertFalse(new IDCardValidate("110105210001010015").isValid());
		assertFalse(new IDCardValidate("1101051949123").isValid());
		assertFalse(new IDCardValidate(null).isValid());
	}
}
