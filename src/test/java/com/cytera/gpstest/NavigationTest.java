/*
 * Checks navigation by touch: each view's mini cells open the other views, a press changes a
 * button's look but a release over another button navigates nowhere, and the SNR view's header
 * shows the GPS state and opens location settings.
 */
package com.cytera.gpstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

public class NavigationTest extends AppTest
{
   @Test
   public void EachMiniCellOpensItsView()
   {
      String[] names = { "", "GpsSnrView", "GpsSatView", "SpeedView", "MapView", "TimeView" };
      // view, then the view each of its mini cells opens, button 1 first (the speed view's are 4 to 7)
      int[][] cells = { { 1, 2, 4, 3, 5 }, { 2, 1, 4, 3, 5 }, { 3, 1, 2, 4, 5 }, { 4, 1, 2, 3, 5 }, { 5, 1, 2, 4, 3 } };
      Start();
      for (int[] cell : cells)
         for (int i = 1; i < cell.length; i++)
         {
            mActivity.SetCurrentView(cell[0]);
            // Button i on view 3 maps to i + 3, so i = 1 taps button 4.
            Tap(cell[0] == 3 ? i + 3 : i);
            assertEquals(names[cell[0]] + " cell " + i, names[cell[i]], CurrentName());
         }
   }

   @Test
   public void PressShowsPressedColourAndReleaseOffTheButtonDoesNothing()
   {
      Start();
      Shown();
      int[] sat = Find(1);
      int[] map = Find(2);
      int before = Pixel(sat);
      Touch(MotionEvent.ACTION_DOWN, sat[0], sat[1]);
      // Pressing changes the pixel at the button's centre.
      assertFalse(before == Pixel(sat));
      // Releasing over button 2 instead leaves the view as it was and restores the pixel.
      Touch(MotionEvent.ACTION_UP, map[0], map[1]);
      assertEquals("GpsSnrView", CurrentName());
      assertEquals(before, Pixel(sat));
   }

   @Test
   public void SnrHeaderShowsTheGpsStateAndOpensLocationSettings()
   {
      Start();
      assertTrue(Shown().contains("GPS 开"));
      mGps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
      assertTrue(Shown().contains("GPS 关"));
      Tap(5);
      assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());
   }

   /**
    * Draws through a plain Canvas, so sTexts and sColours are left as they were.
    */
   private int Pixel(int[] at)
   {
      View view = Current();
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(bitmap));
      return bitmap.getPixel(at[0], at[1]);
   }
}
