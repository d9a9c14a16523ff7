/*
 * Checks the speed view's units, number formats and tap layout. ShowSpeedView starts the activity,
 * switches to view 3 and feeds one fix 120 m up, moving at 10 m/s with heading 90. Between
 * preference changes, each test restarts the activity through mController.
 */
package com.cytera.gpstest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class SpeedViewTest extends AppTest
{
   private List<String> ShowSpeedView()
   {
      Start();
      mActivity.SetCurrentView(3);
      Feed(51.5, 0, 120, 10f, 90, 4.3f);
      return Shown();
   }

   @Test
   public void UnitsTenthsGeoidAndHeadingFormats()
   {
      // Speed units 1 and altitude units 1 give kilometres per hour and metres: 10 m/s times 3.6
      // is 36.0 km/h, drawn as 360 with the tenth in small digits.
      mPrefs.edit().putString("speed_units", "1").putString("altitude_units", "1").commit();
      List<String> shown = ShowSpeedView();
      assertTrue(shown.contains("速度（千米/小时）"));
      assertTrue(shown.contains("360"));                  // 36.0 km/h, the tenth small
      assertTrue(shown.contains("高度（米）"));
      assertTrue(shown.contains("75"));                   // 120 m less the geoid's 45 m
      assertTrue(shown.contains("前进方向 (GPS)"));
      assertTrue(shown.contains("90"));

      mController.pause().stop().destroy();
      // With tenths off, the decimal is dropped, so 10 m/s is 19.44 knots, shown as 19. With the
      // geoid off, the full 120 m is converted: 120 / 0.3048 = 393.7, so 394 ft. Heading units 1
      // counts 6400 mils to the circle, so 90 degrees is 1600.
      mPrefs.edit().putString("speed_units", "2").putString("altitude_units", "0").putBoolean("usegeoid", false)
            .putBoolean("tenths", false).putString("heading_units", "1").commit();
      shown = ShowSpeedView();
      assertTrue(shown.contains("速度（节）"));
      assertTrue(shown.contains("19"));                   // 19.4 knots without its tenth
      assertTrue(shown.contains("高度（英尺）"));
      assertTrue(shown.contains("394"));                  // 120 m in feet
      assertTrue(shown.contains("1600"));                 // 90 degrees in mils

      mController.pause().stop().destroy();
      // 10 m/s is 22.37 mph, shown as 22 because tenths stay off; heading units 2 names the
      // compass point, E for 90 degrees.
      mPrefs.edit().putString("speed_units", "0").putString("heading_units", "2").commit();
      shown = ShowSpeedView();
      assertTrue(shown.contains("速度（英里/小时）"));
      assertTrue(shown.contains("22"));
      assertTrue(shown.contains("E"));
   }

   @Test
   public void TapsSwapAndToggleFieldsAndTheLayoutIsKept()
   {
      List<String> shown = ShowSpeedView();
      // By default the speed cell comes before the heading cell.
      assertTrue(shown.indexOf("速度（英里/小时）") < shown.indexOf("前进方向 (GPS)"));
      Tap(2);                                             // the heading cell swaps with the main one
      shown = Shown();
      assertTrue(shown.indexOf("前进方向 (GPS)") < shown.indexOf("速度（英里/小时）"));
      Tap(1);                                             // the main cell alone
      shown = Shown();
      assertTrue(shown.contains("前进方向 (GPS)"));
      assertFalse(shown.contains("速度（英里/小时）"));

      mController.pause().stop().destroy();
      // The restart shows the heading-only layout again, so the tapped layout outlives the
      // activity; another tap on cell 1 brings the speed cell back.
      shown = ShowSpeedView();
      assertTrue(shown.contains("前进方向 (GPS)"));
      assertFalse(shown.contains("速度（英里/小时）"));
      Tap(1);
      assertTrue(Shown().contains("速度（英里/小时）"));
   }
}
