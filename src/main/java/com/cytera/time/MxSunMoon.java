package com.cytera.time;

/**
 * Sun position on a date from NOAA's solar calculator equations (Julian centuries, after Meeus):
 * the declination for the day/night map, and sunrise and sunset as UTC times of day, good to
 * about a minute away from the poles.
 */
public class MxSunMoon
{
   // Zenith of the sun's centre at rise and set: 90 degrees plus refraction and the solar radius.
   private static final double SUNRISE_ZENITH = 90.833;

   // Results of the last SolarPosition call: declination in radians, equation of time in minutes.
   private double mDeclination;
   private double mEquationOfTime;

   /**
    * Solar declination in degrees at the given date and time.
    */
   public double GetSolarDeclination(MxTime time)
   {
      double Minutes = time.GetHour() * 60.0 + time.GetMinute() + time.GetSecond() / 60.0;
      SolarPosition(time, Minutes);
      return Math.toDegrees(mDeclination);
   }

   /**
    * UTC time of day of sunrise at lat, lon (degrees, east positive) on the date of time.
    */
   public MxTime GetSunrise(double lat, double lon, MxTime time)
   {
      return SunEvent(lat, lon, time, true);
   }

   /**
    * UTC time of day of sunset at lat, lon (degrees, east positive) on the date of time.
    */
   public MxTime GetSunset(double lat, double lon, MxTime time)
   {
      return SunEvent(lat, lon, time, false);
   }

   private MxTime SunEvent(double lat, double lon, MxTime time, boolean Rise)
   {
      // Start from local solar noon, then evaluate the sun again at each estimate of the event,
      // since declination and the equation of time move in the hours between.
      double Minutes = 720.0 - 4.0 * lon;
      double LatR = Math.toRadians(lat);
      for (int Pass = 0; Pass < 3; Pass++)
      {
         SolarPosition(time, Minutes);
         double Noon = 720.0 - 4.0 * lon - mEquationOfTime;
         double CosHa = Math.cos(Math.toRadians(SUNRISE_ZENITH)) / (Math.cos(LatR) * Math.cos(mDeclination))
               - Math.tan(LatR) * Math.tan(mDeclination);
         if (CosHa > 1.0 || CosHa < -1.0)
         {
            // Polar night or polar day: the sun neither rises nor sets, so both events are given
            // as solar noon, a time the view can still print.
            Minutes = Noon;
            break;
         }
         double Ha = Math.toDegrees(Math.acos(CosHa));
         Minutes = Rise ? Noon - 4.0 * Ha : Noon + 4.0 * Ha;
      }

      // The view puts this time of day on its own UTC date, so wrap into one day.
      int Seconds = (int) Math.round(Minutes * 60.0);
      Seconds = ((Seconds % 86400) + 86400) % 86400;
      return new MxTime(time.GetYear(), time.GetMonth(), time.GetDay(),
            Seconds / 3600, (Seconds / 60) % 60, Seconds % 60);
   }

   /**
    * Sets mDeclination and mEquationOfTime for the date of time at Minutes past 00:00 UTC.
    */
   private void SolarPosition(MxTime time, double Minutes)
   {
      // Julian day of 00:00 UTC on the Gregorian date (Meeus), then centuries since J2000.0.
      int Y = time.GetYear();
      int M = time.GetMonth();
      if (M <= 2)
      {
         Y -= 1;
         M += 12;
      }
      int A = Y / 100;
      double JulianDay = Math.floor(365.25 * (Y + 4716)) + Math.floor(30.6001 * (M + 1))
            + time.GetDay() + 2 - A + A / 4 - 1524.5 + Minutes / 1440.0;
      double T = (JulianDay - 2451545.0) / 36525.0;

      double MeanLong = Math.toRadians((280.46646 + T * (36000.76983 + T * 0.0003032)) % 360.0);
      double MeanAnom = Math.toRadians(357.52911 + T * (35999.05029 - 0.0001537 * T));
      double Ecc = 0.016708634 - T * (0.000042037 + 0.0000001267 * T);
      double Centre = Math.sin(MeanAnom) * (1.914602 - T * (0.004817 + 0.000014 * T))
            + Math.sin(2 * MeanAnom) * (0.019993 - 0.000101 * T)
            + Math.sin(3 * MeanAnom) * 0.000289;
      double Omega = Math.toRadians(125.04 - 1934.136 * T);
      double AppLong = Math.toRadians(Math.toDegrees(MeanLong) + Centre - 0.00569 - 0.00478 * Math.sin(Omega));
      double MeanObliq = 23.0 + (26.0 + (21.448 - T * (46.815 + T * (0.00059 - T * 0.001813))) / 60.0) / 60.0;
      double Obliq = Math.toRadians(MeanObliq + 0.00256 * Math.cos(Omega));

      mDeclination = Math.asin(Math.sin(Obliq) * Math.sin(AppLong));

      double Yt = Math.tan(Obliq / 2) * Math.tan(Obliq / 2);
      mEquationOfTime = 4.0 * Math.toDegrees(Yt * Math.sin(2 * MeanLong)
            - 2 * Ecc * Math.sin(MeanAnom)
            + 4 * Ecc * Yt * Math.sin(MeanAnom) * Math.cos(2 * MeanLong)
            - 0.5 * Yt * Yt * Math.sin(4 * MeanLong)
            - 1.25 * Ecc * Ecc * Math.sin(2 * MeanAnom));
   }
}
