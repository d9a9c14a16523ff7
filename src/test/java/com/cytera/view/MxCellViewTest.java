/*
 * Exercises MxCellView's static colour schemes and its drawing and hit-test helpers under
 * Robolectric. Colours are read back through the static fields after SetColourScheme. Cells and
 * seven-segment text are drawn into bitmaps and measured, and button rectangles are registered and
 * then hit-tested.
 */
package com.cytera.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxCellViewTest
{
   private final MxCellView mView = new MxCellView(RuntimeEnvironment.getApplication());

   private static int[] Colours()
   {
      // The order fixes the indexes used below: 2 and 3 are field back and fore, 5 to 7 are the
      // three GPS states, and 11 to 16 are the six SNR levels.
      return new int[] { MxCellView.MX_COLOUR_BACK, MxCellView.MX_COLOUR_FORE, MxCellView.MX_COLOUR_FIELD_BACK,
            MxCellView.MX_COLOUR_FIELD_FORE, MxCellView.MX_COLOUR_DISABLED, MxCellView.MX_COLOUR_GPS_ON,
            MxCellView.MX_COLOUR_GPS_OFF, MxCellView.MX_COLOUR_GPS_BAD, MxCellView.MX_COLOUR_SAT_BACK,
            MxCellView.MX_COLOUR_SAT_FORE, MxCellView.MX_COLOUR_SAT_TEXT, MxCellView.MX_COLOUR_GPSSNR0,
            MxCellView.MX_COLOUR_GPSSNR1, MxCellView.MX_COLOUR_GPSSNR2, MxCellView.MX_COLOUR_GPSSNR3,
            MxCellView.MX_COLOUR_GPSSNR4, MxCellView.MX_COLOUR_GPSSNR5, MxCellView.MX_COLOUR_WORLD_BACK };
   }

   @Test
   public void ColourSchemesDifferAndUnknownOneTakesDefault()
   {
      Set<String> Schemes = new HashSet<String>();
      // Each scheme from 0 to 4 must keep field text distinct from its background, tell the three
      // GPS states apart and give six different SNR colours.
      for (int s = 0; s <= 4; s++)
      {
         MxCellView.SetColourScheme(s);
         int[] c = Colours();
         Schemes.add(Arrays.toString(c));
         assertNotEquals(c[2], c[3]);
         assertEquals(3, IntStream.of(c[5], c[6], c[7]).distinct().count());
         assertEquals(6, IntStream.of(Arrays.copyOfRange(c, 11, 17)).distinct().count());
      }
      // Five different palettes, so no two schemes share every colour.
      assertEquals(5, Schemes.size());
      // The loop ends on scheme 4, so this is scheme 4's palette. Setting 0 first means the result
      // for 99 can match it only by falling back to scheme 4, not by leaving the previous scheme
      // in place.
      int[] Default = Colours();
      MxCellView.SetColourScheme(0);
      MxCellView.SetColourScheme(99);
      assertArrayEquals(Default, Colours());
   }

   @Test
   public void DrawCellGivesNullWithoutRoomAndContentUnderCaption()
   {
      Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
      // A 6 by 6 rectangle leaves no room for a cell, so null comes back.
      assertNull(mView.DrawCell(canvas, new Rect(0, 0, 6, 6), 0, 0, 1, 1));
      Rect Plain = mView.DrawCell(canvas, new Rect(0, 0, 200, 200), 0, 0, 1, 1);
      Rect Captioned = mView.DrawCell(canvas, new Rect(0, 0, 200, 200), 0, 0, 1, 1, "Caption");
      // A caption must take at least 6 px from the top of the content area and nothing from the
      // bottom.
      assertTrue(Captioned.top > Plain.top + 5);
      assertEquals(Plain.bottom, Captioned.bottom);
   }

   @Test
   public void HitTestFindsLastRegisteredRect()
   {
      mView.SetButtonRect(3, new Rect(10, 10, 50, 50));
      assertEquals(3, mView.HitTestButton(20, 20));
      assertEquals(0, mView.HitTestButton(60, 60));
      // Registering index 3 a second time replaces its rectangle, so the old area no longer hits,
      // and a miss gives 0.
      mView.SetButtonRect(3, new Rect(100, 100, 150, 150));
      assertEquals(0, mView.HitTestButton(20, 20));
   }

   @Test
   public void SevenSegmentRightAlignedSplitEndsAtRightEdge()
   {
      Bitmap bm = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
      Rect rc = new Rect(10, 10, 200, 90);
      // Align.RIGHT reaches MxSevenSegment.DrawNumber's split form as code 6.
      mView.TextOutAutoSize("14:0509", 2, 0.6, 5, true, new Canvas(bm), rc, Color.RED, Paint.Align.RIGHT, false);
      // x runs in the outer loop, so Right ends as the largest column holding any non-transparent
      // pixel; the digits must end inside rc, no more than 10 px short of its right edge.
      int Right = -1;
      for (int x = 0; x < bm.getWidth(); x++)
         for (int y = 0; y < bm.getHeight(); y++)
            if (Color.alpha(bm.getPixel(x, y)) != 0)
               Right = x;
      assertTrue("rightmost lit pixel " + Right, Right < rc.right && Right >= rc.right - 10);
   }
}
