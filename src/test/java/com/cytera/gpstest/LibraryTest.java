/*
 * Draws six mini cells of a root view straight onto one bitmap, one cell per column, and checks
 * that each registers its button id and leaves more than three distinct colours in its area.
 */
package com.cytera.gpstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;

import com.cytera.view.MxGpsView;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class LibraryTest extends AppTest
{
   @Test
   public void EachMiniCellDrawsItsCellAndRegistersItsButton()
   {
      // The world map is loaded before the map cell draws.
      MxGpsView.InitialiseWorldMap(mContext, R.drawable.worldmap);
      RootView view = new RootView(mContext)
      {
         {
            // Six columns and one row split the 600 by 100 grid into 100 pixel square cells, so
            // cell n spans x from 100n to 100n + 99.
            mColsP = 6;
            mRowsP = 1;
         }
      };
      Bitmap bitmap = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Rect grid = new Rect(0, 0, 600, 100);
      Location fix = new Location("gps");
      fix.setLatitude(51.5);
      fix.setSpeed(10);
      fix.setTime(1718971200000L);
      view.DrawMiniStatusCell(1, canvas, grid, 0, 0, 1, 1, true, fix);
      view.DrawMiniSatellitesCell(2, canvas, grid, 0, 1, 1, 1, null);
      view.DrawMiniMapCell(3, canvas, grid, 0, 2, 1, 1, fix);
      view.DrawMiniTimeCell(4, canvas, grid, 0, 3, 1, 1, 2, fix, 0, Color.WHITE);
      view.DrawMiniSpeedCell(5, canvas, grid, 0, 4, 1, 1, 2, fix, 1, Color.WHITE);
      view.DrawMiniCompassCell(6, canvas, grid, 0, 5, 1, 1, 90f);
      for (int cell = 0; cell < 6; cell++)
      {
         // The centre of each cell must hit the id passed as that cell's first argument.
         assertEquals(cell + 1, view.HitTestButton(100 * cell + 50, 50));
         Set<Integer> colours = new HashSet<>();
         for (int x = 100 * cell; x < 100 * cell + 100; x++)
            for (int y = 0; y < 100; y++)
               colours.add(bitmap.getPixel(x, y));
         assertTrue("cell " + (cell + 1), colours.size() > 3);
      }
   }
}
