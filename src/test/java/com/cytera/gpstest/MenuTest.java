/*
 * Opens the About, Help and Settings screens from the main activity's options menu and checks what
 * each shows or does. Open clicks a menu item, checks which activity the next started intent names
 * and builds that activity from the intent; Shows searches a view tree for a text view with the
 * given text.
 */
package com.cytera.gpstest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class MenuTest extends AppTest
{
   private static boolean Shows(View view, String text)
   {
      // Depth-first search: the first TextView whose text equals the string ends it, and a view
      // that is neither a TextView nor a group returns false.
      if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
         return true;
      if (view instanceof ViewGroup)
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            if (Shows(((ViewGroup) view).getChildAt(i), text))
               return true;
      return false;
   }

   private Activity Open(int item, Class<? extends Activity> expected)
   {
      shadowOf(mActivity).clickMenuItem(item);
      Intent intent = shadowOf(mActivity).getNextStartedActivity();
      // The started component's class name must match before the activity is built from that same
      // intent.
      assertEquals(expected.getName(), intent.getComponent().getClassName());
      return Robolectric.buildActivity(expected, intent).setup().get();
   }

   @Test
   public void AboutShowsTheAppAndOpensItsStorePage()
   {
      Start();
      Activity about = Open(1, About.class);
      View root = about.getWindow().getDecorView();
      for (int id : new int[] { R.string.app_name, R.string.app_version, R.string.app_desc, R.string.app_copyright,
            R.string.disclaimer, R.string.safety, R.string.acknowledgement })
         assertTrue(Shows(root, about.getString(id)));
      // The store button starts a view intent for the app's market page.
      about.findViewById(R.id.market_button).performClick();
      Intent store = shadowOf(about).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, store.getAction());
      assertEquals("market://details?id=com.cytera.gpstest", store.getDataString());
   }

   @Test
   public void HelpShowsItsEightSections()
   {
      Start();
      Activity help = Open(2, Help.class);
      View root = help.getWindow().getDecorView();
      // Checks the caption and the eighth section's title and text.
      assertTrue(Shows(root, help.getString(R.string.help_caption)));
      assertTrue(Shows(root, help.getString(R.string.help_title008)));
      assertTrue(Shows(root, help.getString(R.string.help_text008)));
   }

   @Test
   public void SettingsStartedForResultAndRereadOnReturn()
   {
      Start();
      // Shows the speed view before opening settings, item 3, which is started for a result.
      mActivity.SetCurrentView(3);
      shadowOf(mActivity).clickMenuItem(3);
      ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
      assertEquals(AppSettings.class.getName(), started.intent.getComponent().getClassName());
      AppSettings settings = Robolectric.buildActivity(AppSettings.class, started.intent).setup().get();
      ((ListPreference) settings.findPreference("speed_units")).setValue("2");
      ((CheckBoxPreference) settings.findPreference("tenths")).setChecked(false);
      // Speed units are set to knots (value 2) and tenths turned off; even a cancelled result
      // makes the main activity reread them.
      shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

      // 10 m/s is 19.44 knots.
      Feed(51.5, 0, 120, 10f, 90, 4.3f);
      List<String> shown = Shown();
      assertTrue(shown.contains("速度（节）"));
      assertTrue(shown.contains("19"));                   // 19.4 knots, the tenth off
   }
}
