/*
 * Shows the map view once for each grid, datum and precision setting and checks the coordinate
 * caption and the X and Y texts it draws.
 */
package com.cytera.gpstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class MapViewTest extends AppTest
{
   private List<String> ShowMap(String grid, String datum, String precision, double lat, double lon)
   {
      // The settings are written before Start, and the activity is destroyed after drawing, so
      // each call begins from the stored settings.
      mPrefs.edit().putString("grid", grid).putString("datum", datum).putString("precision", precision).commit();
      Start();
      mActivity.SetCurrentView(4);
      // A latitude of 0 feeds no fix, which is how the last case gets zeros in both fields.
      if (lat != 0)
         Feed(lat, lon, 120, 0, 0, 4.3f);
      List<String> shown = Shown();
      mController.pause().stop().destroy();
      return shown;
   }

   @Test
   public void EachGridAndDatumAsTheMapViewShowsIt()
   {
      // grid, datum (list index), precision, latitude, longitude, caption, X, Y (checked against cs2cs)
      Object[][] cases = {
         { "0", "0", "0", 51.5007, -0.1246, "坐标系统 : WGS84", "-0:7:28.56", "51:30:2.52" },
         { "1", "0", "0", 51.5007, -0.1246, "坐标系统 : WGS84", "-0:7.476", "51:30.042" },
         { "2", "0", "0", 51.5007, -0.1246, "坐标系统 : WGS84", "-0.1246000", "51.5007000" },
         { "3", "0", "0", 51.5007, -0.1246, "坐标系统 : UTM (WGS84)", "30U 0699568", "5709428" },
         { "3", "4", "0", 51.5007, -0.1246, "坐标系统 : UTM (ED50 Spain)", "30U 0699680", "5709648" },
         { "4", "0", "2", 51.5007, -0.1246, "坐标系统 : MGRS (WGS84)", "30UXC995094", null },
         { "5", "4", "0", 51.5007, -0.1246, "坐标系统 : USNG (ED50 Spain)", "30 U XC 99680 09647", null },
         { "6", "0", "0", 51.5007, -0.1246, "坐标系统 : OSGB", "530269.9", "179640.7" },
         { "7", "0", "0", 51.5007, -0.1246, "坐标系统 : OSGB", "TQ 30269 79640", null },
         { "8", "0", "0", 51.5007, -0.1246, "坐标系统 : Maidenhead", "IO91wm", null },
         { "9", "0", "0", 46.9511, 7.4386, "坐标系统 : CH1903", "599998", "200002" },
         { "9", "0", "0", 51.5007, -0.1246, "坐标系统 : CH1903", "#####", "#####" },
         { "3", "0", "0", 0.0, 0.0, "坐标系统 : UTM (WGS84)", "0000000", "0000000" },
      };
      // Each row runs ShowMap, so the activity is started and destroyed once per case; for London
      // the CH1903 fields read #####.
      for (Object[] c : cases)
      {
         List<String> shown = ShowMap((String) c[0], (String) c[1], (String) c[2], (double) c[3], (double) c[4]);
         assertTrue(c[5] + " in " + shown, shown.contains(c[5]));
         assertTrue(c[6] + " in " + shown, shown.contains(c[6]));
         // Grids that draw one combined reference, such as MGRS, USNG, the lettered OSGB grid and
         // Maidenhead, have no separate Y to check.
         if (c[7] != null)
            assertTrue(c[7] + " in " + shown, shown.contains(c[7]));
      }
   }
}
