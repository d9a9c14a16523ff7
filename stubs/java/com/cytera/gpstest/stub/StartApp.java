// Stand-in for the phone's launcher: starts the app under Robolectric and plays a GPS track; see README.
package com.cytera.gpstest.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of starting the app (Robolectric stands in for the phone): starts the launcher
 * activity from its launch intent, lets the splash pass, plays a track file through the GPS
 * receiver's stand-in one fix a second, and saves the screen as PNG files under target/.
 * Run with {@code mvn test -Dtest=StartApp [-Dtrack=path]}; surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
   @Test
   public void start() throws Exception
   {
      String track = System.getProperty("track", "");
      if (track.isEmpty())
         track = "stubs/sample-track.txt";
      List<String> fixes = new ArrayList<>();
      for (String line : Files.readAllLines(Paths.get(track)))
         if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
            fixes.add(line);

      // A phone's clock runs near GPS time: start it at the first fix.
      if (!fixes.isEmpty())
         SystemClock.setCurrentTimeMillis(Instant.parse(fixes.get(0).trim().split("\\s+")[0]).toEpochMilli());

      Application app = RuntimeEnvironment.getApplication();
      Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      Class<? extends Activity> launcher =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
      ShadowGpsReceiver gps = Shadow.extract(app.getSystemService(Context.LOCATION_SERVICE));

      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
      Save(activity, "target/start-after-splash.png");
      for (String line : fixes)
      {
         gps.playFix(line);
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      }
      Save(activity, "target/start-last-fix.png");
   }

   private static void Save(Activity activity, String path) throws Exception
   {
      View root = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File file = new File(path);
      try (FileOutputStream out = new FileOutputStream(file))
      {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screen saved: " + file.getAbsolutePath());
   }
}
