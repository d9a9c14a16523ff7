/*
 * Checks what the app shows at start: the splash image lasts four seconds before the frame layout
 * appears, and a recreated activity reopens the view last chosen.
 */
package com.cytera.gpstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

public class StartTest extends AppTest
{
   @Test
   public void SplashForFourSecondsThenSnrView()
   {
      mPrefs.edit().putBoolean("hidesplash", false).commit();
      Start();
      ViewGroup content = mActivity.findViewById(android.R.id.content);
      assertTrue(content.getChildAt(0) instanceof ImageView);
      // Idle advances time: at 3.9 s the splash is still up, and at 4.1 s the SNR view has
      // replaced it.
      Idle(3900);
      assertNull(mActivity.findViewById(R.id.frame_layout));
      Idle(200);
      assertEquals("GpsSnrView", CurrentName());
   }

   @Test
   public void HiddenSplashShowsSnrViewAndRecreatedActivityReopensLastView()
   {
      Start();
      assertEquals("GpsSnrView", CurrentName());
      Tap(4);
      assertEquals("TimeView", CurrentName());
      mController.pause().stop().destroy();
      Start();
      assertEquals("TimeView", CurrentName());
   }
}
