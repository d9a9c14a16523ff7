/*
 * Drives the settings screen and the stored preferences under Robolectric. Each test writes
 * preference keys through mPrefs, then either builds AppSettings or starts the main activity
 * through the AppTest helpers. The checks cover summaries, enabled states, migrated keys, GPS
 * receiver commands and window flags. Where a test needs a fresh start, it first takes mController
 * through pause, stop and destroy, so the next Start works from the values just written.
 */
package com.cytera.gpstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.preference.Preference;
import android.view.WindowManager;

import com.cytera.view.MxCellView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SettingsTest extends AppTest
{
   @Test
   public void GridDatumAndPrecisionSummariesFollowTheGrid()
   {
      String[] grids = mContext.getResources().getStringArray(R.array.grid_summaries);
      String[] datums = mContext.getResources().getStringArray(R.array.datum_summaries);
      String[] precisions = mContext.getResources().getStringArray(R.array.precision_summaries);
      // grid, datum summary, datum enabled, precision summary, precision enabled; stored datum 2, precision 1
      Object[][] expected = { { 0, 0, false, 5, false }, { 3, 2, true, 5, false }, { 4, 2, true, 1, true },
            { 6, 8, false, 5, false }, { 7, 8, false, 1, true }, { 9, 9, false, 5, false } };
      // Each row is read against the grid, datum and precision string arrays by index. For
      // example, grid 4 must show datum summary 2 and precision summary 1, both enabled, because
      // those are the stored values, while grid 6 shows a fixed datum summary 8 and disables both
      // lists whatever is stored.
      for (Object[] row : expected)
      {
         // The same stored datum and precision on every pass mean any change in the summaries
         // comes from the grid alone; commit writes before the activity is built.
         mPrefs.edit().putString("grid", "" + row[0]).putString("datum", "2").putString("precision", "1").commit();
         // A new AppSettings per row, so each row's checks see only that row's stored grid.
         AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
         Preference datum = settings.findPreference("datum");
         Preference precision = settings.findPreference("precision");
         assertEquals(grids[(int) row[0]], settings.findPreference("grid").getSummary());
         assertEquals(datums[(int) row[1]], datum.getSummary());
         assertEquals(row[2], datum.isEnabled());
         assertEquals(precisions[(int) row[3]], precision.getSummary());
         assertEquals(row[4], precision.isEnabled());
      }
   }

   @Test
   public void AgpsButtonsSendTheirCommandsAndToast()
   {
      AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
      // Each toast text is checked right after its click, because ShadowToast reports only the
      // latest toast.
      settings.findViewById(R.id.clear_agps).performClick();
      assertEquals("清除 AGPS 请求已发送", ShadowToast.getTextOfLatestToast());
      settings.findViewById(R.id.update_agps).performClick();
      assertEquals("更新 AGPS 请求已发送", ShadowToast.getTextOfLatestToast());
      // Clear sends one command and update sends two; the list keeps them in the order sent, so
      // that order is part of the check.
      assertEquals(Arrays.asList("delete_aiding_data", "force_xtra_injection", "force_time_injection"),
            mGps.getExtraCommands());
   }

   @Test
   public void OldGridAndUnitsKeysAreMigratedAndRemoved()
   {
      // Only the old keys are stored: ll_format 1 with grid_type 0 must become grid 1 and datum 0,
      // and the single units value 2 is copied to both speed_units and altitude_units.
      mPrefs.edit().putString("grid_type", "0").putString("ll_format", "1").putString("units", "2").commit();
      Start();
      assertEquals("1", mPrefs.getString("grid", null));
      assertEquals("0", mPrefs.getString("datum", null));
      assertEquals("2", mPrefs.getString("speed_units", null));
      assertEquals("2", mPrefs.getString("altitude_units", null));
      assertFalse(mPrefs.contains("grid_type") || mPrefs.contains("ll_format") || mPrefs.contains("units"));
      mController.pause().stop().destroy();

      // UTM NAD83 is stored as the datum list's index for NAD83, so a second start keeps it.
      mPrefs.edit().putString("grid_type", "4").commit();
      Start();
      mController.pause().stop().destroy();
      Start();
      // The New York fix gives view 4 a position, so it shows the coordinate system line checked
      // below.
      mActivity.SetCurrentView(4);
      Feed(40.7128, -74.0060, 10, 0, 0, 4.3f);
      assertTrue(Shown().contains("坐标系统 : UTM (NAD83)"));
   }

   @Test
   public void SchemeScreenAndOrientationSettingsTakeEffect()
   {
      Start();
      // With no colour_scheme stored, the first start must store scheme 4.
      assertEquals("4", mPrefs.getString("colour_scheme", null));
      // MX_COLOUR_BACK is static, so its value under scheme 4 is kept here and compared with the
      // value after the restart under scheme 1.
      int scheme4 = MxCellView.MX_COLOUR_BACK;
      mController.pause().stop().destroy();
      mPrefs.edit().putString("colour_scheme", "1").putBoolean("backlight", true).putBoolean("fullscreen", false)
            .putString("orientation", "2").commit();
      Start();
      assertNotEquals(scheme4, MxCellView.MX_COLOUR_BACK);
      // backlight true shows as keep-screen-on on the current view, fullscreen false as a cleared
      // FLAG_FULLSCREEN bit, and orientation 2 as a landscape request.
      assertTrue(Current().getKeepScreenOn());
      assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mActivity.getRequestedOrientation());
   }
}
