package com.cytera.gpstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationProvider;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.cytera.view.MxCellView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.List;

public class GpsFeedTest extends AppTest
{
   /** 13 satellites, PRN 51 to 63; the first ten and the last are used in the fix. */
   static final String[] SATELLITES = new String[13];
   static
   {
      // Builds lines of the form prn snr elevation azimuth used; for i = 12 this gives "63 39 60
      // 324 1", so PRNs 51 to 60 and 63 are used, eleven in all.
      for (int i = 0; i < 13; i++)
         SATELLITES[i] = (51 + i) + " " + (15 + 2 * i) + " " + (5 * i) + " " + (27 * i) + (i < 10 || i == 12 ? " 1" : " 0");
   }

   @Test
   public void FixAndSatellitesReachSnrAndSatelliteViews()
   {
      Start();
      Feed(51.5, -0.12, 120, 0, 0, 4.3f, SATELLITES);
      List<String> shown = Shown();
      assertTrue(shown.contains("141"));                   // 4.3 m in feet, tenths small
      assertEquals("13", shown.get(shown.indexOf("可用") + 1));
      assertEquals("10", shown.get(shown.indexOf("使用中") + 1)); // counted among the twelve bars
      assertTrue(shown.contains("62"));                    // twelve bars labelled with their PRN...
      assertFalse(shown.subList(0, shown.indexOf("可用")).contains("63")); // ...and no thirteenth

      Tap(1);
      shown = Shown();
      assertEquals("GpsSatView", CurrentName());
      assertEquals("13", shown.get(shown.indexOf("可用：") + 1));
      // The satellite view counts all eleven used satellites, PRN 63 included, where the bars
      // above counted ten.
      assertEquals("11", shown.get(shown.indexOf("使用中") + 1));
   }

   @Test
   public void FixOlderThanSixSecondsIsGreyedAndUnavailableStatusClearsIt()
   {
      Start();
      Feed(51.5, -0.12, 120, 0, 0, 4.3f, SATELLITES);
      Shown();
      assertEquals(MxCellView.MX_COLOUR_FIELD_FORE, ColourOf("141"));
      // Lets the fix age past six seconds, then delivers an empty satellite status before
      // redrawing.
      Idle(6500);
      mGps.simulateSatellites(new android.location.GnssStatus.Builder().build());
      Shown();
      assertEquals(MxCellView.MX_COLOUR_DISABLED, ColourOf("141"));

      // After a temporarily unavailable status the figures read 00.
      mGps.simulateProviderStatus(LocationProvider.TEMPORARILY_UNAVAILABLE);
      assertTrue(Shown().contains("00"));
   }

   @Test
   public void BearingFromCompassWhenSlowAndFromGpsCourseWhenMoving()
   {
      SensorManager sensors = (SensorManager) mContext.getSystemService(android.content.Context.SENSOR_SERVICE);
      // The orientation sensor and the 90 degree display rotation are set up before Start.
      shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
      Display display = ((WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
      shadowOf(display).setRotation(Surface.ROTATION_90);
      Start();
      Tap(3);
      assertEquals("SpeedView", CurrentName());
      Location fix = Feed(51.5, -0.12, 120, 2.0f, 200, 4.3f);
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
            .setValues(new float[] { 100, 0, 0 }).build());
      float declination = new GeomagneticField(51.5f, -0.12f, 120f, fix.getTime()).getDeclination();
      List<String> shown = Shown();
      assertTrue(shown.contains("前进方向 (指南针)"));
      // At 2 m/s the heading comes from the compass: the sensor azimuth of 100, corrected by the
      // declination at the fix, plus 90 for the rotated display.
      assertTrue(shown.contains(String.format("%.0f", 100 + declination + 90)));

      // At 3 m/s the GPS course of 200 is shown instead, with no rotation or declination added.
      Feed(51.5, -0.12, 120, 3.0f, 200, 4.3f);
      shown = Shown();
      assertTrue(shown.contains("前进方向 (GPS)"));
      assertTrue(shown.contains("200"));
   }

   @Test
   public void SatelliteViewShowsDeclinationEastOrWestInDegreesOrMils()
   {
      Start();
      mActivity.SetCurrentView(2);
      Location fix = Feed(40.7, -74.0, 10, 0, 0, 4.3f);
      float west = new GeomagneticField(40.7f, -74.0f, 10f, fix.getTime()).getDeclination();
      List<String> shown = Shown();
      // New York's declination is west (negative) and is shown as its magnitude with a degree sign
      // after the west caption.
      assertEquals(String.format("%.0f°", -west), shown.get(shown.indexOf("偏角（西）") + 1));

      mController.pause().stop().destroy();
      // With heading_units set to 1 before restarting, London's east declination is shown in mils,
      // degrees times 17.778, without the degree sign.
      mPrefs.edit().putString("heading_units", "1").commit();
      Start();
      fix = Feed(51.5, -0.12, 120, 0, 0, 4.3f);
      float east = new GeomagneticField(51.5f, -0.12f, 120f, fix.getTime()).getDeclination();
      shown = Shown();
      assertEquals(String.format("%.0f", east * 17.778), shown.get(shown.indexOf("偏角（东）") + 1));
   }

   @Test
   public void GpsListenersRestartEveryRestartTime()
   {
      Start();
      Feed(51.5, -0.12, 120, 0, 0, 4.3f, SATELLITES);
      // Five minutes of idling spans the listener restart.
      Idle(5 * 60 * 1000);
      assertTrue(Shown().contains("00"));                 // the restart dropped the old fix
      // 5.1 m is 16.7 ft, drawn as 167.
      Feed(51.5, -0.12, 120, 0, 0, 5.1f, SATELLITES);
      assertTrue(Shown().contains("167"));                // and the new listener gets the next one
   }
}
