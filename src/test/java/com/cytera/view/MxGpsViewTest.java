/*
 * Draws the satellite plot, the day-night terminator and the position marker into a 360 by 180
 * bitmap, then finds where each landed by pixel colour. Centre averages the positions of every
 * pixel that has an exact colour. JUnit builds a new instance per test, so each test starts with
 * its own bitmap.
 */
package com.cytera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.GnssStatus;
import android.location.GpsStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxGpsViewTest
{
   private final MxGpsView mView = new MxGpsView(RuntimeEnvironment.getApplication());
   private final Bitmap mBitmap = Bitmap.createBitmap(360, 180, Bitmap.Config.ARGB_8888);
   private final Rect mMap = new Rect(0, 0, 360, 180);

   /** Mean place of the pixels of Colour. */
   private float[] Centre(int Colour)
   {
      float x = 0, y = 0, n = 0;
      for (int i = 0; i < mBitmap.getWidth(); i++)
         for (int j = 0; j < mBitmap.getHeight(); j++)
            if (mBitmap.getPixel(i, j) == Colour)
            {
               x += i;
               y += j;
               n++;
            }
      // At least one pixel of the colour must be drawn, or the mean would be 0/0.
      assertTrue(n > 0);
      return new float[] { x / n, y / n };
   }

   @Test
   public void SatelliteTurnsWithBearingAndIsCounted()
   {
      // One used satellite at azimuth 90 on the horizon, one unused overhead.
      GpsStatus Status = GpsStatus.create(new GnssStatus.Builder()
            .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 45f, 0f, 90f, true, true, true, false, 0f, false, 0f)
            .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 20f, 90f, 0f, true, true, false, false, 0f, false, 0f)
            .build(), 0);
      // A 180 px plot centred at 180, 90.
      Rect rc = new Rect(90, 0, 270, 180);
      // With bearing 0, the used satellite at azimuth 90 on the horizon must land at the plot's
      // right edge, with x above 250 and y near the centre line at 90. Both satellites count as in
      // view and only the used one as in use.
      mView.DrawSatellitePositions(new Canvas(mBitmap), rc, 0, Status, 0f);
      float[] p = Centre(MxCellView.MX_COLOUR_GPSSNR5);
      assertTrue(p[0] > 250 && Math.abs(p[1] - 90) < 3);
      assertEquals(2, mView.mSatsInView);
      assertEquals(1, mView.mSatsInUse);

      // Clearing to transparent keeps the first drawing out of the second centre.
      mBitmap.eraseColor(0);
      // Bearing 90 turns the plot so that azimuth 90 is at the top: x comes back near 180 and y
      // near the top edge.
      mView.DrawSatellitePositions(new Canvas(mBitmap), rc, 0, Status, 90f);
      p = Centre(MxCellView.MX_COLOUR_GPSSNR5);
      assertTrue(Math.abs(p[0] - 180) < 3 && p[1] < 20);
   }

   @Test
   public void TerminatorDarkensNightHalfAtEquinoxNoonUtc()
   {
      mBitmap.eraseColor(Color.WHITE);
      // The map is 360 px across with longitude 0 at x 180, so at noon UTC that column stays
      // white, while x 359, half a world away, must be darkened below red 200.
      mView.DrawDayNightTerminator(new Canvas(mBitmap), mMap, 0, 0);
      assertTrue(Color.red(mBitmap.getPixel(359, 90)) < 200);
      assertEquals(Color.WHITE, mBitmap.getPixel(180, 90));
   }

   @Test
   public void MarkerForZeroZeroIsMapCentre()
   {
      mView.DrawPositionMarker(new Canvas(mBitmap), mMap, 0, 0, 3, 1);
      // The colour at the map centre is taken as the marker's; all pixels of that colour must
      // average within 1 px of 180, 90, and the centre pixel must be fully opaque.
      float[] p = Centre(mBitmap.getPixel(180, 90));
      assertTrue(Math.abs(p[0] - 180) < 1 && Math.abs(p[1] - 90) < 1);
      assertTrue(Color.alpha(mBitmap.getPixel(180, 90)) == 255);
   }
}
