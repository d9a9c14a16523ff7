package com.cytera.gpstest;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cytera.gpstest.stub.ShadowGpsReceiver;
import com.cytera.view.MxCellView;
import com.cytera.view.MxSevenSegment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts GPSTest from its launch intent, feeds it through the GPS stand-in and reads back what its
 * views draw: every text (captions through the canvas, numbers through MxSevenSegment) with its
 * colour, in drawing order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.cytera.gpstest", "com.cytera.view" }, shadows = AppTest.ShadowNumberRecorder.class)
public abstract class AppTest
{
   static final List<String> sTexts = new ArrayList<>();
   static final List<Integer> sColours = new ArrayList<>();

   protected Context mContext;
   protected SharedPreferences mPrefs;
   protected ShadowGpsReceiver mGps;
   protected ActivityController<GPSTest> mController;
   protected GPSTest mActivity;

   /** Records each seven-segment number, then draws it as usual. */
   @Implements(MxSevenSegment.class)
   public static class ShadowNumberRecorder
   {
      @RealObject MxSevenSegment mReal;

      @Implementation
      public void DrawNumber(Canvas canvas, String Number, Rect rcBounds, int LAlignment, int RAlignment,
            int MinDigits, int RDigits, double SmallSizeRatio, int MinHeight, boolean HideSmall)
      {
         sTexts.add(Number);
         sColours.add(mReal.mOnColour);
         reflector(SevenSegment.class, mReal).DrawNumber(canvas, Number, rcBounds, LAlignment, RAlignment,
               MinDigits, RDigits, SmallSizeRatio, MinHeight, HideSmall);
      }
   }

   @ForType(MxSevenSegment.class)
   interface SevenSegment
   {
      @Direct
      void DrawNumber(Canvas canvas, String Number, Rect rcBounds, int LAlignment, int RAlignment,
            int MinDigits, int RDigits, double SmallSizeRatio, int MinHeight, boolean HideSmall);
   }

   static class RecordingCanvas extends Canvas
   {
      RecordingCanvas(Bitmap bitmap)
      {
         super(bitmap);
      }

      @Override
      public void drawText(String text, float x, float y, Paint paint)
      {
         sTexts.add(text);
         sColours.add(paint.getColor());
         super.drawText(text, x, y, paint);
      }
   }

   @Before
   public void Reset()
   {
      // GPSTest keeps the view and the fix state in statics that outlive an activity.
      ReflectionHelpers.setStaticField(GPSTest.class, "mCurrentView", 0);
      ReflectionHelpers.setStaticField(GPSTest.class, "mLocationValid", false);
      mContext = RuntimeEnvironment.getApplication();
      mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
      mGps = Shadow.extract(mContext.getSystemService(Context.LOCATION_SERVICE));
      // The host's clock (the app's classes run instrumented, so it is theirs too).
      SystemClock.setCurrentTimeMillis(Instant.parse("2024-06-21T12:00:00Z").toEpochMilli());
   }

   /** Starts the app as the launcher does, with the splash hidden unless asked for. */
   protected GPSTest Start()
   {
      if (!mPrefs.contains("hidesplash"))
         mPrefs.edit().putBoolean("hidesplash", true).commit();
      Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
      mController = Robolectric.buildActivity(GPSTest.class, intent).setup();
      mActivity = mController.get();
      return mActivity;
   }

   protected static void Idle(long millis)
   {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   /** A fix now, with the given satellites (prn snr elevation azimuth used, as in a track line). */
   protected Location Feed(double lat, double lon, double alt, float speed, float bearing, float accuracy,
         String... satellites)
   {
      StringBuilder line = new StringBuilder(String.format(java.util.Locale.UK, "%s %f %f %f %f %f %f",
            Instant.ofEpochMilli(ShadowSystem.currentTimeMillis()).toString(), lat, lon, alt, speed,
            bearing, accuracy));
      for (String s : satellites)
         line.append(" ; ").append(s);
      Location fix = mGps.playFix(line.toString());
      Idle(10);
      return fix;
   }

   protected View Current()
   {
      return ((FrameLayout) mActivity.findViewById(R.id.frame_layout)).getChildAt(0);
   }

   protected String CurrentName()
   {
      return Current().getClass().getSimpleName();
   }

   /** Draws the current view and returns every text drawn, in order. */
   protected List<String> Shown()
   {
      shadowOf(Looper.getMainLooper()).idle();
      View view = Current();
      sTexts.clear();
      sColours.clear();
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new RecordingCanvas(bitmap));
      return new ArrayList<>(sTexts);
   }

   /** The colour of the first drawn text equal to text. */
   protected static int ColourOf(String text)
   {
      return sColours.get(sTexts.indexOf(text));
   }

   protected static <T> T Field(Object owner, String name)
   {
      return ReflectionHelpers.getField(owner, name);
   }

   /** Taps the current view's button: down and up at the middle of its registered area. */
   protected void Tap(int button)
   {
      Shown();
      int[] at = Find(button);
      Touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
      Touch(MotionEvent.ACTION_UP, at[0], at[1]);
   }

   protected int[] Find(int button)
   {
      MxCellView view = (MxCellView) Current();
      int left = -1, top = -1, right = -1, bottom = -1;
      for (int y = 0; y < view.getHeight(); y += 2)
         for (int x = 0; x < view.getWidth(); x += 2)
            if (view.HitTestButton(x, y) == button)
            {
               if (left < 0) { left = x; top = y; }
               right = x;
               bottom = y;
            }
      if (left < 0)
         throw new AssertionError("no button " + button + " on " + CurrentName());
      return new int[] { (left + right) / 2, (top + bottom) / 2 };
   }

   protected void Touch(int action, float x, float y)
   {
      Current().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
   }
}
