package com.cytera.time;

import android.text.format.Time;

/**
 * A calendar date and time of day, copied from an android.text.format.Time so that the solar
 * math in MxSunMoon does not depend on Time. Month is 1 to 12 and day is the day of the month.
 */
public class MxTime
{
   private int mYear;
   private int mMonth;
   private int mDay;
   private int mHour;
   private int mMinute;
   private int mSecond;

   /**
    * Copies the fields as Time holds them, in its own zone. A Time that was never set is copied
    * as it is; only its fields are read, so this does not throw.
    */
   public MxTime(Time time)
   {
      this(time.year, time.month + 1, time.monthDay, time.hour, time.minute, time.second);
   }

   public MxTime(int year, int month, int day, int hour, int minute, int second)
   {
      mYear = year;
      mMonth = month;
      mDay = day;
      mHour = hour;
      mMinute = minute;
      mSecond = second;
   }

   public int GetYear()
   {
      return mYear;
   }

   public int GetMonth()
   {
      return mMonth;
   }

   public int GetDay()
   {
      return mDay;
   }

   public int GetHour()
   {
      return mHour;
   }

   public int GetMinute()
   {
      return mMinute;
   }

   public int GetSecond()
   {
      return mSecond;
   }
}
