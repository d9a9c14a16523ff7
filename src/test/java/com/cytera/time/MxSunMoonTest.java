/*
 * Checks the solar calculations against known values: declination at the June solstice and the
 * March equinox, and sunrise and sunset in UTC for London, Sydney and a polar-day site, each
 * compared as minutes of the day with a two-minute tolerance.
 */
package com.cytera.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MxSunMoonTest
{
   private final MxSunMoon mSun = new MxSunMoon();

   private static double Minutes(MxTime t)
   {
      // Hours, minutes and seconds become one number, so 03:43:30 is 223.5.
      return t.GetHour() * 60 + t.GetMinute() + t.GetSecond() / 60.0;
   }

   @Test
   public void declinationAtSolsticeAndEquinox()
   {
      assertEquals(23.44, mSun.GetSolarDeclination(new MxTime(2024, 6, 20, 20, 51, 0)), 0.05);
      assertEquals(0.0, mSun.GetSolarDeclination(new MxTime(2024, 3, 20, 3, 6, 0)), 0.05);
   }

   @Test
   public void londonMidsummerMatchesAlmanac()
   {
      MxTime Day = new MxTime(2024, 6, 21, 12, 0, 0);
      // The almanac's 04:43 and 21:21 British Summer Time are 03:43 and 20:21 UTC.
      assertEquals(3 * 60 + 43, Minutes(mSun.GetSunrise(51.5074, -0.1278, Day)), 2);
      assertEquals(20 * 60 + 21, Minutes(mSun.GetSunset(51.5074, -0.1278, Day)), 2);
   }

   @Test
   public void sydneySunriseWrapsToPreviousUtcEvening()
   {
      // 07:00 AEST is 21:00 UTC the day before; the time of day stays within 00:00-23:59.
      MxTime Day = new MxTime(2024, 6, 21, 12, 0, 0);
      assertEquals(21 * 60, Minutes(mSun.GetSunrise(-33.8688, 151.2093, Day)), 2);
      assertEquals(6 * 60 + 54, Minutes(mSun.GetSunset(-33.8688, 151.2093, Day)), 2);
   }

   @Test
   public void polarDayGivesSolarNoonForBoth()
   {
      MxTime Day = new MxTime(2024, 6, 21, 12, 0, 0);
      // At this latitude the sun stays up at midsummer, so sunrise and sunset must come back as
      // the same time.
      double Rise = Minutes(mSun.GetSunrise(69.6492, 18.9553, Day));
      assertEquals(Rise, Minutes(mSun.GetSunset(69.6492, 18.9553, Day)), 0.01);
      // Noon at 18.96 E is 12:00 less 76 minutes less the equation of time (-1.7 minutes).
      assertEquals(10 * 60 + 46, Rise, 2);
   }
}
