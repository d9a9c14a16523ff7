/*
 * Checks the time view's UTC and local dates and times and its sunrise and sunset, under both time
 * and date preference forms. Each value is read as the string just after its label in the list
 * from Shown().
 */
package com.cytera.gpstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.TimeZone;

public class TimeViewTest extends AppTest
{
   private List<String> ShowTime(String timeFormat, String dateFormat)
   {
      mPrefs.edit().putString("time_format", timeFormat).putString("date_format", dateFormat).commit();
      Start();
      mActivity.SetCurrentView(5);
      Feed(51.5074, -0.1278, 20, 0, 0, 4.3f);            // London, 2024-06-21 12:00 UTC
      return Shown();
   }

   /** Minutes of the day of a seven-segment time "HH:MMSS". */
   private static int Minutes(String time)
   {
      // For "04:4312", characters 0-2 give 4 and characters 3-5 give 43, so the result is 283.
      return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
   }

   @Test
   public void UtcLocalSunriseAndSunsetInBothClockForms()
   {
      // Setting the default zone puts local time on British Summer Time, one hour ahead of UTC in
      // June, so 12:00 UTC shows as 13:00.
      TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
      List<String> shown = ShowTime("0", "0");
      assertEquals("21-06-24", shown.get(shown.indexOf("UTC 日期") + 1));
      assertEquals("12:0000", shown.get(shown.indexOf("UTC 时间") + 1));
      assertEquals("13:0000", shown.get(shown.indexOf("本地时间") + 1));
      // Almanac, London 2024-06-21: sunrise 04:43 and sunset 21:21 British Summer Time
      assertTrue(Math.abs(Minutes(shown.get(shown.indexOf("日出") + 1)) - (4 * 60 + 43)) <= 2);
      assertTrue(Math.abs(Minutes(shown.get(shown.indexOf("日落") + 1)) - (21 * 60 + 21)) <= 2);
      // A fix whose time is 60 s behind must leave the shown UTC time at 12:0000.
      mGps.playFix("2024-06-21T11:59:00Z 51.5074 -0.1278 20 0 0 4.3");  // GPS time 60 s off
      shown = Shown();
      assertEquals("12:0000", shown.get(shown.indexOf("UTC 时间") + 1));

      mController.pause().stop().destroy();
      // Form 1 turns the date round to year-month-day and the clock to 12 hours: 13:00 becomes pm
      // 01:00, and the 21:21 sunset becomes 09:21.
      shown = ShowTime("1", "1");
      assertEquals("24-06-21", shown.get(shown.indexOf("UTC 日期") + 1));
      assertEquals("pm", shown.get(shown.indexOf("本地时间") - 1));
      assertEquals("01:0000", shown.get(shown.indexOf("本地时间") + 1));
      assertEquals("09:21", shown.get(shown.indexOf("日落") + 1).substring(0, 5));
   }
}
