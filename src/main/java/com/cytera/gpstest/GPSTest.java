/*
 * Runs a GPS status activity that shows one of five full-screen panels: signal-strength bars,
 * satellite positions, speed/altitude/heading, coordinates over a world map, and UTC/local time
 * with sunrise and sunset. Location fixes, GPS status events and orientation-sensor readings
 * arrive through listeners registered in onResume and removed in onPause. Each callback updates
 * shared activity fields (mLocation, mGpsStatus, mSensorValues, mBearing, mDeclination,
 * mLocationValid) and then invalidates only the panel on screen, whose onDraw reads those fields.
 * LoadSettings reads shared preferences, migrates older keys and keeps many values in static
 * fields. A handler ends the splash screen and restarts the GPS listeners every five minutes.
 */
package com.cytera.gpstest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.Time;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cytera.location.MxCoordConverter;
import com.cytera.location.MxGeoid;
import com.cytera.time.MxSunMoon;
import com.cytera.time.MxTime;
import com.cytera.view.MxCellView;
import com.cytera.view.MxGpsView;

import java.util.Iterator;
import java.util.Locale;

/**
 * The panel classes below are inner classes, so they read and write this activity's fields
 * directly. One copy of the location, status and settings state is therefore shared by all five
 * panels and by the listeners that feed them.
 */
public class GPSTest extends Activity
{
   // Main UI viewers
   private GpsSnrView     mSnrView;
   /**
    * The five panels are built once in LoadViews from onCreate. SetCurrentView then moves one of
    * them at a time into the frame layout, so a panel keeps its own state (such as mButtonHit)
    * while it is detached.
    */
   private GpsSatView     mSatView;
   private SpeedView      mSpeedView;
   private MapView        mMapView;
   private TimeView       mTimeView;
   
   // Settings
   private static int     mTimeFormat = 0;
   /**
    * 0 gives day-month-year, 1 year-month-day and 2 month-day-year, as laid out by the two date
    * cells in TimeView.onDraw.
    */
   private static int     mDateFormat = 0;
   /**
    * A Location.FORMAT_* constant derived from mGrid. GetformattedLocation passes it to
    * Location.convert, or uses its own seven-decimal format for FORMAT_DEGREES.
    */
   private static int     mLLFormat = Location.FORMAT_SECONDS;
   /**
    * Holds one of the GRID_* values. The same integer is written to and parsed from the "grid"
    * preference string, so the constant values below double as the stored format.
    */
   private static int     mGrid = 0;
   /**
    * Internal datum code (0, 2, 3 and 5 to 9 appear in this file). It is not the number stored in
    * the "datum" preference; LoadSettings translates between the two numberings.
    */
   private static int     mDatum = 0;
   /**
    * Range 0 to 4 in the MGRS and USNG formatting: 0 keeps all five easting and northing digits,
    * and each step drops one more trailing digit.
    */
   private static int     mGridPrecision = 0;
   
   /**
    * Static, so it survives the activity being destroyed and recreated in the same process, for
    * example on rotation. onCreate shows the splash only while this is still VIEW_START, so the
    * splash appears only on the first creation.
    */
   private static int     mCurrentView = 0;
   /**
    * Passed to MxCellView.SetColourScheme by LoadSettings; a missing preference yields 4, which is
    * then written back.
    */
   private static int     mColourScheme = 0;
   /**
    * When true, DrawAltitudeCell subtracts the geoid separation from the GPS altitude before
    * converting units.
    */
   private static boolean mUseGeoid = true;
   /**
    * When true, speed is formatted as a whole number of tenths (18.0 km/h becomes "180");
    * otherwise it is rounded to whole units.
    */
   private static boolean mDisplayTenths = true;
   /**
    * When true, every panel mirrors its drawing top to bottom and each touch handler flips y to
    * match, so hit tests use the same coordinates as the drawing.
    */
   private static boolean mHudMode = false;
   /**
    * Read in onCreate to skip the four-second splash and go straight to the signal panel.
    */
   private static boolean mHideSplash = false;
   /**
    * Colour of the main values in the speed panel; LoadSettings resets it on every load.
    */
   private static int     mSpeedViewTextColour = MxCellView.MX_COLOUR_FIELD_FORE;
   
   // Preference request codes
   private final static int REQUEST_SETTINGS = 1;
   
   // View identifiers
   private final static int VIEW_START = 0;
   /**
    * Panel identifiers. SetCurrentView, InvalidateViews and the sensor listener switch on these,
    * and each panel's touch handler passes them to SetCurrentView.
    */
   private final static int VIEW_SNR   = 1;
   private final static int VIEW_SAT   = 2;
   private final static int VIEW_SPEED = 3;
   private final static int VIEW_MAP   = 4;
   private final static int VIEW_TIME  = 5;
   
   // Restart GPS on time interval
   private final static int RESTART_TIME = 5 * 60 * 1000;   // 5 minutes
      
   /**
    * Where mBearing last came from. DrawHeadingCell shows the GPS caption only for
    * BEARING_SRC_GPS; NONE and COMPASS share the compass caption.
    */
   private final static int BEARING_SRC_NONE     = 0;
   private final static int BEARING_SRC_COMPASS  = 1;
   private final static int BEARING_SRC_GPS      = 2;

   // Main GPS providers and listeners
   private LocationManager mLocManager;
   /**
    * Created in onCreate and registered in onResume and RestartGPS. The same instance is used to
    * remove it again in onPause and RestartGPS.
    */
   private LocationListener mLocListener;
   /**
    * Null until the first status event and again after onPause or RestartGPS. DrawSnrGraph treats
    * null as no satellites, so the bar graph is empty and both counters become 0.
    */
   private GpsStatus mGpsStatus;
   
   private SensorManager  mSensorManager;
   /**
    * The latest orientation-sensor reading, with element 0 used as the azimuth in degrees. Null
    * means no reading since the listener was last registered, which makes SetBearing fall back to
    * 0 or to the GPS bearing.
    */
   private float[]        mSensorValues;
   
   /**
    * Copy of the latest fix. It is null before the first fix, after a non-AVAILABLE status
    * callback, after onPause and after RestartGPS. The draw code uses null to choose placeholder
    * strings such as "00" or "0000000".
    */
   private Location        mLocation;
   /**
    * Degrees clockwise from north, chosen from compass or GPS in SetBearing and wrapped once into
    * 0 to 360.
    */
   private float           mBearing;
   private int             mBearingSource;
   /**
    * Magnetic declination in degrees, positive east, from GeomagneticField at the last fix. It
    * stays 0 until the first fix, so compass bearings before then are magnetic rather than true.
    */
   private float           mDeclination;
   private int             mFirstFixTime;
   
   /**
    * True from each fix until a status event finds the fix older than six seconds, and reset to
    * false in onResume and onPause. Panels keep showing the last values when it is false, but in
    * MX_COLOUR_DISABLED.
    */
   private static boolean mLocationValid = false;
   /**
    * Read from SystemClock.elapsedRealtime, so the staleness test is not affected by changes to
    * the wall clock.
    */
   private static long    mLastLocationMillis = 0;
   
   // Coordinate converter
   private MxCoordConverter mCoordConverter = new MxCoordConverter();
   
   // Units
   public final static int UNITS_IMPERIAL = 0;
   /**
    * These values are written as strings to the "speed_units" and "altitude_units" preferences, so
    * changing them changes how stored settings are read.
    */
   public final static int UNITS_METRIC   = 1;
   public final static int UNITS_NAUTICAL = 2;
   private int mSpeedUnits    = UNITS_METRIC;
   private int mAltitudeUnits = UNITS_METRIC;
   
   // Heading formats
   public final static int HEADING_DEGREES = 0;
   /**
    * Stored as "heading_units" 0, 1 and 2 and mapped back one to one in LoadSettings.
    */
   public final static int HEADING_MILS = 1;
   public final static int HEADING_CARDINAL = 2;
   private int mHeadingUnits = HEADING_DEGREES;
   
   // Geoid
   private MxGeoid         mGeoid = new MxGeoid();
   
   // Format field usage
   private static boolean mSingleField = false;
   private static int[]   mField = null;
   /**
    * These constants serve both as indexes into mField and as the field kind stored in it. The
    * speed panel draws kind mField[2] as the main cell, mField[0] as the second cell and mField[1]
    * as the third.
    */
   private final static int FIELD_SPEED = 0;
   private final static int FIELD_ALTITUDE = 1;
   private final static int FIELD_HEADING = 2;
   
   // Grid identifiers
   private final static int GRID_LL_DDDDDD = 2;
   /**
    * The numbers match the "grid" preference. The lat/long formats take 0 to 2 so that the
    * new-style default "0" gives degrees, minutes and seconds.
    */
   private final static int GRID_LL_DDMMMM = 1;
   private final static int GRID_LL_DDMMSS = 0;
   private final static int GRID_UTM       = 3;
   private final static int GRID_MGRS      = 4;
   private final static int GRID_USNG      = 5;
   private final static int GRID_OSGB      = 6;
   private final static int GRID_OSGB_GR   = 7;
   private final static int GRID_MAIDENHEAD= 8;
   private final static int GRID_CH1903    = 9;
   
   // Android context
   private Context mContext;
   
   /**
    * Fed by the orientation sensor registered in onResume and RestartGPS. Only the satellite and
    * speed panels use the bearing, so other panels are not recomputed or redrawn on every reading.
    */
   private final SensorEventListener mSensorListener = new SensorEventListener()
   {
      public void onSensorChanged(SensorEvent event)
      {
         // Saved before the switch so that SetBearing, and the satellite panel's null test, see a
         // reading even when the current panel ignores it.
         mSensorValues = event.values;
         
         switch(mCurrentView)
         {
         case VIEW_SAT:
         case VIEW_SPEED:
            SetBearing();
                     
            // Update view
            InvalidateViews();
            break;
         }
      }
   
      public void onAccuracyChanged(Sensor sensor, int accuracy) 
      {
      }
   };
   
   /**
    * Created on the main thread in the field initialiser, so both messages run there and may touch
    * the views. STOP_SPLASH ends the splash screen; RESTART_GPS restarts the listeners and then
    * posts itself again.
    */
   private Handler splashHandler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         switch(msg.what)
         {
            case STOP_SPLASH:
               // The main layout must be in place before SetCurrentView, because that method looks
               // up frame_layout in the current content.
               setContentView(R.layout.main);
               SetCurrentView(VIEW_SNR);
               break;
            case RESTART_GPS:
               RestartGPS();
               // Rescheduling here repeats the restart every RESTART_TIME (300,000 ms). The loop
               // ends only when onPause removes pending RESTART_GPS messages.
               sendEmptyMessageDelayed(RESTART_GPS, RESTART_TIME);
               break;
         }
         
         super.handleMessage(msg);
      }
   };
   
   /**
    * Message codes for splashHandler; SPLASH_TIME is the 4,000 ms delay before STOP_SPLASH is
    * handled.
    */
   private static final int STOP_SPLASH = 0;
   private static final int RESTART_GPS = 1;
   private static final long SPLASH_TIME = 4000; // 4 seconds
   
   /**
    * Receives GPS fixes requested with a minimum time and distance of 0, so it runs for every fix
    * the provider reports.
    */
   private class MyLocationListener implements LocationListener 
   {
      public void onLocationChanged(Location loc) 
      {
         if (loc != null)
         {            
            // A private copy is kept, so the drawing code reads a stable object that only this
            // listener replaces.
            mLocation = new Location(loc);
            
            // Update declination
            GeomagneticField GeoField = new GeomagneticField(
                  (float)loc.getLatitude(), 
                  (float)loc.getLongitude(), 
                  (float)loc.getAltitude(), 
                  loc.getTime());
            
            // The declination is updated before SetBearing because the compass bearing adds it.
            // Using the fix's own position, altitude and time means the value follows the user as
            // they move.
            mDeclination = GeoField.getDeclination();
            
            // Update current bearing
            SetBearing();
            
            // Update data fields
            UpdateDataFields();
            
            // Update view
            InvalidateViews();
            
            // The timestamp and validity flag are set after the views are invalidated. invalidate
            // only schedules drawing, so the panel still sees mLocationValid true when it draws.
            mLastLocationMillis = SystemClock.elapsedRealtime();
            mLocationValid = true;
         }
      }
      
      public void onProviderDisabled(String provider) {}
      public void onProviderEnabled(String provider) {}
      
      public void onStatusChanged(String provider, int status, Bundle extras)
      {
         // Any status other than AVAILABLE drops the fix, so panels show placeholders.
         // mLocationValid is left as it is until the next status event or fix.
         if (status != LocationProvider.AVAILABLE)
         {
            mLocation = null;
         }
      }
   }
   
   /**
    * Handles the four GPS status events the same way: check whether the fix is stale, take a fresh
    * status snapshot and redraw the current panel.
    */
   private final GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener()
   {
      public void onGpsStatusChanged (int event)
      {
         switch(event)
         {
         case GpsStatus.GPS_EVENT_STARTED:
         case GpsStatus.GPS_EVENT_STOPPED:
         case GpsStatus.GPS_EVENT_FIRST_FIX:
         case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            // Check location validity
            if (mLocation != null)
            {
               // Example: last fix at 10,000 ms elapsed and a satellite event at 16,500 ms gives
               // 6,500 > 6,000, so the fix is marked invalid. mLocation is kept, so values stay on
               // screen greyed until a new fix sets the flag again.
               if (SystemClock.elapsedRealtime() - mLastLocationMillis > 6000)
               {
                  mLocationValid = false;
               }               
            }
            
            // Passing null asks the manager to allocate a new GpsStatus. The drawing code then
            // iterates that snapshot rather than a shared object.
            mGpsStatus = mLocManager.getGpsStatus(null);
            
            // Update view
            InvalidateViews();            
            break;            
         }
      }         
   };
   
   /**
    * Drops and re-registers all three listeners, and clears the cached status, fix and sensor
    * reading in between. Panels show no-fix placeholders until the provider reports again. Called
    * only from the RESTART_GPS message.
    */
   private void RestartGPS()
   {
      // Remove updates and listeners
      mLocManager.removeUpdates(mLocListener);
      mLocManager.removeGpsStatusListener(onGpsStatusChange);
      mSensorManager.unregisterListener(mSensorListener);
      
      mGpsStatus = null;
      mLocation = null;
      mSensorValues = null;

      // Re-establish listeners
      mLocManager.addGpsStatusListener(onGpsStatusChange);
      mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocListener);
      mSensorManager.registerListener(mSensorListener, 
         mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), 
         SensorManager.SENSOR_DELAY_NORMAL);
   }

   /**
    * Picks the heading shown by the satellite and speed panels. With no fix it uses the compass if
    * there is a reading, else 0 with source NONE. With a fix it uses the GPS bearing above 2.25
    * m/s (about 8.1 km/h), where the course over ground is used. Below that speed it uses the
    * compass, or the GPS bearing when there is no sensor reading.
    */
   private void SetBearing()
   {
      float CompassBearing;
      
      if (mSensorValues == null)
      {
         CompassBearing = 0;
      }
      else
      {
         // Get display rotation
         WindowManager w = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
         // The sensor azimuth is measured against the device's natural portrait orientation. The
         // display rotation is added so the bearing refers to the way the screen is held.
         Display d = w.getDefaultDisplay();
         // getOrientation returns the Surface.ROTATION_* value that the switch below expects.
         int rotation = d.getOrientation();

         // Using Portrait as 0deg, set current bearing depending on rotation of view
         CompassBearing = mSensorValues[0] + mDeclination;

         // Example: azimuth 350, declination +5 and ROTATION_90 give 350 + 5 + 90 = 445, which the
         // wrap below brings to 85 degrees.
         switch(rotation)
         {
            case Surface.ROTATION_90:  /* Landscape */         CompassBearing += 90;  break;
            case Surface.ROTATION_180: /* Reverse portrait */  CompassBearing += 180; break;
            case Surface.ROTATION_270: /* Reverse landscape */ CompassBearing -= 90; break;
            case Surface.ROTATION_0:   /* Portrait */          break;
         }
      }
      
      // CompassBearing holds 0 when there is no sensor reading, so each branch below tests
      // mSensorValues again rather than using that 0.
      if (mLocation == null)
      {
         // No location info, use compass
         if (mSensorValues == null)
         {
            mBearing = 0;
            mBearingSource = BEARING_SRC_NONE;
         }
         else
         {
            mBearing = CompassBearing;
            mBearingSource = BEARING_SRC_COMPASS;
         }
      }
      else
      {
         // Have location info, use it if moving (above 2.25 m/s)
         if (mLocation.getSpeed() > 2.25)
         {
            mBearing = mLocation.getBearing();
            mBearingSource = BEARING_SRC_GPS;
         }
         else
         {
            // At low speed without a compass the GPS bearing is still used, even though a
            // slow-moving fix may report an unsteady bearing.
            if (mSensorValues == null)
            {
               mBearing = mLocation.getBearing();
               mBearingSource = BEARING_SRC_GPS;
            }
            else
            {
               mBearing = CompassBearing;
               mBearingSource = BEARING_SRC_COMPASS;
            }
         }
      }
      
      // Check boundary conditions
      if (mBearing >= 360.0)
      {
         // One wrap in each direction. For example, 445 becomes 85 and -20 (azimuth 10,
         // declination -30) becomes 340.
         mBearing -= 360.0;
      }
      if (mBearing < 0)
      {
         mBearing += 360.0;
      }
   }
   
   /**
    * Clears the shared accuracy value held in the static RootView.mAccuracy field. Called from
    * onCreate on the first start, before any fix arrives.
    */
   private void ResetDataFields()
   {
      RootView.mAccuracy      = 0.0;
   }
   
   /**
    * Copies the fix's accuracy into RootView.mAccuracy. When there is no fix the old value is left
    * in place.
    */
   private void UpdateDataFields()
   {
      if (mLocation != null)
      {
         RootView.mAccuracy      = mLocation.getAccuracy();
      }
   }
   
   /**
    * Applied to all five panels, not only the attached one, so the screen stays on whichever panel
    * is shown later. LoadViews must have run first, because a null panel would throw here.
    */
   private void KeepBacklightOn(boolean KeepOn)
   {
      mSnrView.setKeepScreenOn(KeepOn);
      mSatView.setKeepScreenOn(KeepOn);
      mSpeedView.setKeepScreenOn(KeepOn);
      mMapView.setKeepScreenOn(KeepOn);
      mTimeView.setKeepScreenOn(KeepOn);
   }
   
   /**
    * Builds the five panels with this activity as their context. onCreate calls it before
    * LoadSettings because LoadSettings calls KeepBacklightOn on these views.
    */
   private void LoadViews(Context context)
   {
      mSnrView      = new GpsSnrView(this);
      mSatView      = new GpsSatView(this);
      mSpeedView    = new SpeedView(this);      
      mMapView      = new MapView(this);
      mTimeView     = new TimeView(this);
   }
   
   /**
    * Redraws only the panel on screen. The null checks make this a no-op if it is called before
    * LoadViews.
    */
   private void InvalidateViews()
   {
      switch(mCurrentView)
      {
      case VIEW_SNR:
         if (mSnrView != null){ mSnrView.invalidate(); }
         break;
      case VIEW_SAT:
         if (mSatView != null){ mSatView.invalidate(); }
         break;
      case VIEW_SPEED:
         if (mSpeedView != null){ mSpeedView.invalidate(); }
         break;
      case VIEW_MAP:
         if (mMapView != null){ mMapView.invalidate(); }         
         break;
      case VIEW_TIME:
         if (mTimeView != null){ mTimeView.invalidate(); }
         break;
      }
   }
   
   /**
    * Switches the visible panel. VIEW_START replaces the whole content with the splash layout. The
    * other values require the main layout to be set already, because they find frame_layout and
    * swap the chosen panel into it. Unknown numbers are still stored in mCurrentView but change no
    * layout.
    */
   public boolean SetCurrentView(int ViewNumber)
   {
      mCurrentView = ViewNumber;
      
      // Set the new view
      switch (mCurrentView)
      {
         case VIEW_START:
            // The splash layout has no frame_layout, so the STOP_SPLASH message later reinstalls
            // the main layout before switching to a panel.
            setContentView(R.layout.splash);
            break;
         case VIEW_SNR:
            // Clearing the frame first keeps exactly one panel attached. Requesting focus sends
            // later key input to the new panel.
            FrameLayout frl0 = findViewById(R.id.frame_layout);
            frl0.removeAllViews();
            frl0.addView(mSnrView);
            mSnrView.requestFocus();
            break;
         case VIEW_SAT:
            FrameLayout frl1 = findViewById(R.id.frame_layout);
            frl1.removeAllViews();
            frl1.addView(mSatView);
            mSatView.requestFocus();
            break;
         case VIEW_SPEED:
            FrameLayout frl2 = findViewById(R.id.frame_layout);
            frl2.removeAllViews();
            frl2.addView(mSpeedView);
            mSpeedView.requestFocus();
            break;
         case VIEW_MAP:
            FrameLayout frl3 = findViewById(R.id.frame_layout);
            frl3.removeAllViews();
            frl3.addView(mMapView);
            mMapView.requestFocus();
            break;
         case VIEW_TIME:
            FrameLayout frl4 = findViewById(R.id.frame_layout);
            frl4.removeAllViews();
            frl4.addView(mTimeView);
            mTimeView.requestFocus();
            break;
         default:
            break;
      }
      
      // Force update of this view
      InvalidateViews();
      
      // The result is always true; callers in the touch handlers ignore it.
      return true;
   }

   /* Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
      // Sets up scaling, panels, settings and the first screen, then obtains the managers used by
      // onResume. onCreate registers no listener; registration happens in onResume.
      super.onCreate(savedInstanceState);
            
      // The shorter screen side divided by 320 becomes the drawing scale. For example, 480 by 800
      // pixels gives 480 / 320 = 1.5.
      float screenHeight = getResources().getDisplayMetrics().heightPixels;
      float screenWidth  = getResources().getDisplayMetrics().widthPixels;
      float coef=1;
      if (screenHeight<screenWidth)
         coef= screenHeight/320.0f;
      else   
         coef= screenWidth/320.0f;
      MxCellView.SetDensity(coef);
      // Set after SetDensity so that the 10.5 dip corner radius is converted with the new scale.
      MxCellView.mCornerRadius = MxCellView.GetDipF(10.5f);
	   
      // A window feature has to be requested before any content view is set, which is why this
      // comes before every setContentView and SetCurrentView call below.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
   
      // Load views
      LoadViews(this);

      // Load settings
      LoadSettings();
      
      // Initialise world map
      MxGpsView.InitialiseWorldMap(this, R.drawable.worldmap);
      
      // SetBearing reads mContext to find the display rotation. It is set here, before onResume
      // registers the listeners that call SetBearing.
      mContext = this;

      // mCurrentView is static. VIEW_START therefore means this is the first creation in the
      // process, while any other value restores the panel that was showing before recreation.
      if (mCurrentView == VIEW_START)
      {
         // Show the splash screen
         if (mHideSplash)
         {
            mCurrentView = VIEW_SNR;
            setContentView(R.layout.main);
            SetCurrentView(mCurrentView);
         }
         else
         {
            SetCurrentView(mCurrentView);
            
            // Setup the post delayed to switch to the main view
            Message msg = new Message();
            msg.what = STOP_SPLASH;
            // After SPLASH_TIME the handler installs the main layout and the signal panel.
            splashHandler.sendMessageDelayed(msg, SPLASH_TIME);                  
         }
         
         // The accuracy is cleared only on a fresh start, so a recreated activity keeps the shared
         // value.
         ResetDataFields();
      }
      else
      {
         // Load the main GUI screen
         setContentView(R.layout.main);
         
         // Load the selected view
         SetCurrentView(mCurrentView);
      }
      
      // Get sensor manager
      mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
   
      // Acquire a reference to the system Location Manager
      mLocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
      
      // Define a listener that responds to location updates
      mLocListener = new MyLocationListener();
      
      // Initialise current bearing
      mBearing = 0;
      // Bearing and declination start at zero until the first sensor reading or fix.
      mDeclination = 0;
   }

   @Override
   protected void onResume()
   {
      // A fix from before the pause is not trusted; values stay greyed until a new fix arrives.
      // The first RESTART_GPS message is posted here and repeats itself until onPause.
      mLocationValid = false;
      
      // Register for the listeners
      mLocManager.addGpsStatusListener(onGpsStatusChange);
      mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocListener);
      mSensorManager.registerListener(mSensorListener, 
         mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
      // Each resume starts one restart cycle. onPause removes it, so cycles do not pile up across
      // pause and resume.
      splashHandler.sendEmptyMessageDelayed(RESTART_GPS, RESTART_TIME);
      
      // Call base class
      super.onResume();
   }

   /**
    * Stops every listener and the restart cycle, then clears the cached GPS data so the next
    * resume starts with no fix. It also persists the speed-panel field arrangement, which the
    * panel changes without writing preferences. mField must have been filled by LoadSettings,
    * which onCreate guarantees.
    */
   @Override
   protected void onPause()
   {
      // Remove and listeners
      mLocManager.removeUpdates(mLocListener);
      mLocManager.removeGpsStatusListener(onGpsStatusChange);
      mSensorManager.unregisterListener(mSensorListener);
      splashHandler.removeMessages(RESTART_GPS);
      
      // Make sure the data is also invalid
      mGpsStatus = null;
      mLocation = null;
      mSensorValues = null;
      mLocationValid = false;
      
      // Write internal settings
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
      SharedPreferences.Editor editor = sharedPref.edit();
      // The three field slots and the single-field flag are saved under the keys LoadSettings
      // reads, so a tap-changed layout survives restarts.
      editor.putInt("field_one", mField[0]);
      editor.putInt("field_two", mField[1]);
      editor.putInt("field_three", mField[2]);
      editor.putBoolean("single_field", mSingleField);
      editor.commit();
      
      super.onPause();
   }

   /**
    * Adds three menu items with IDs 1, 2 and 3, which onOptionsItemSelected maps to the About,
    * Help and AppSettings activities.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      super.onCreateOptionsMenu(menu);
         
      // Add the menu items
      menu.add(0, 1, 0, "关于").setIcon(android.R.drawable.ic_menu_info_details);      
      menu.add(0, 2, 0, "帮助").setIcon(android.R.drawable.ic_menu_help);      
      menu.add(0, 3, 0, "设置").setIcon(android.R.drawable.ic_menu_preferences);
      
      return true;
   }

   /**
    * IDs match onCreateOptionsMenu. Any other ID falls through and is still reported as handled by
    * returning true.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch(item.getItemId())
      {
      case 1:
         Intent AboutIntent = new Intent().setClass(this, About.class);
         startActivity(AboutIntent);
         break;
      case 2:
         Intent HelpIntent = new Intent().setClass(this, Help.class);
         startActivity(HelpIntent);
         break;
      case 3:
         Intent SettingIntent = new Intent().setClass(this, AppSettings.class);
         // Started for a result so that onActivityResult can reload the settings when the settings
         // screen closes.
         startActivityForResult(SettingIntent, REQUEST_SETTINGS);
         break;
      }
      
      return true;
   }
   
   /**
    * Settings are reloaded whenever the settings activity returns, whatever resultCode it gave.
    */
   @Override 
   protected void onActivityResult(int requestCode, int resultCode, Intent data) 
   {
      super.onActivityResult(requestCode, resultCode, data);
      
      switch(requestCode)
      {
      case REQUEST_SETTINGS: 
         LoadSettings();
         break;
      }
   }
   
   /**
    * Reads every preference into the fields above and writes back defaults for missing keys, so
    * the settings screen finds values. It also applies window flags, orientation, colour scheme
    * and the keep-screen-on flag. Stored numeric strings go through Integer.parseInt, which throws
    * NumberFormatException for text that is not a decimal integer.
    */
   private void LoadSettings()
   {
      // Load settings
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
      String sField;
      String sValue;
      
      // An older "grid_type" key means the combined grid and datum setting. It is converted to the
      // separate grid, datum and precision keys and then removed, so this branch runs at most once
      // per stored configuration.
      if (sharedPref.contains("grid_type"))
      {
         // Detect old setting and convert to new style
         String    sLLType;
         
         mGridPrecision = 0;

         sField = sharedPref.getString("grid_type", "-1");
         // Old codes 3 to 5, 7 to 9 and 10 to 12 select UTM, MGRS and USNG with internal datum 0,
         // 3 or 2. Old codes 0 to 2 select lat/long formats and OSGB.
         switch(Integer.parseInt(sField))
         {
            // For old lat/long the separate "ll_format" key picks the format: 1 gives minutes, 2
            // decimal degrees, anything else seconds.
            case 0: // Lat/long - use the old lat/long format setting
               sLLType  = sharedPref.getString("ll_format", "-1");         
               switch(Integer.parseInt(sLLType))
               {
                  case 1: mGrid = GRID_LL_DDMMMM; mDatum = 0; mLLFormat = Location.FORMAT_MINUTES; break;
                  case 2: mGrid = GRID_LL_DDDDDD; mDatum = 0; mLLFormat = Location.FORMAT_DEGREES; break; 
                  default: mGrid = GRID_LL_DDMMSS; mDatum = 0; mLLFormat = Location.FORMAT_SECONDS; break; 
               }
               break;
            case 1: mGrid = GRID_OSGB; mDatum = 0; break; 
            case 2: mGrid = GRID_OSGB_GR; mDatum = 0; break; 
            case 3: mGrid = GRID_UTM;  mDatum = 0; break; 
            case 4: mGrid = GRID_UTM;  mDatum = 3; break; 
            case 5: mGrid = GRID_UTM;  mDatum = 2; break; 
            // Maidenhead and CH1903 do not set mDatum here, so it keeps whatever value it already
            // held.
            case 6: mGrid = GRID_MAIDENHEAD; break;
            case 7: mGrid = GRID_MGRS; mDatum = 0; break; 
            case 8: mGrid = GRID_MGRS; mDatum = 3; break; 
            case 9: mGrid = GRID_MGRS; mDatum = 2; break; 
            case 10: mGrid = GRID_USNG; mDatum = 0; break;
            case 11: mGrid = GRID_USNG; mDatum = 3; break;
            case 12: mGrid = GRID_USNG; mDatum = 2; break;
            case 13: mGrid = GRID_CH1903; break;
            default: mGrid = GRID_LL_DDMMSS; mDatum = 0; mLLFormat = Location.FORMAT_SECONDS; break;
         }

         // New-style values are written with a separate editor and the old keys removed in the
         // same commit.
         SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
         
         sField = String.format("%d", mGrid);
         editor.putString("grid", sField);
         
         // The internal datum code is turned back into the stored numbering: internal 3 is stored
         // as 1 and internal 2 as 2, which the new-style branch below maps back to 3 and 2.
         // Internal 0 is stored as 0, which reads back through the default case as 0.
         sField = String.format("%d", (mDatum == 3) ? 1 : mDatum);
         editor.putString("datum", sField);

         sField = String.format("%d", mGridPrecision);
         editor.putString("precision", sField);
         
         // Delete old settings
         editor.remove("grid_type");
         editor.remove("ll_format");
         
         editor.commit();         
      }
      else
      {
         // New grid settings used
         sValue = sharedPref.getString("grid", "0");
         // The default "0" is GRID_LL_DDMMSS.
         mGrid = Integer.parseInt(sValue);
         
         // The lat/long format follows directly from the grid value, so the grid preference alone
         // decides how GetformattedLocation prints lat/long.
         switch(mGrid)
         {
            case GRID_LL_DDMMMM: mLLFormat = Location.FORMAT_MINUTES; break;
            case GRID_LL_DDDDDD: mLLFormat = Location.FORMAT_DEGREES; break;
            default: mLLFormat = Location.FORMAT_SECONDS; break;
         }
         
         // Stored datum 1 to 7 maps to internal codes 3, 2, 5, 6, 7, 8 and 9. A missing key (-1)
         // and any other value fall to 0, the code whose map caption reads WGS84.
         switch(Integer.parseInt(sharedPref.getString("datum", "-1")))
         {
            case 1:  mDatum = 3; break; // NAD83
            case 2:  mDatum = 2; break; // NAD27
            case 3:  mDatum = 5; break; // ED50
            case 4:  mDatum = 6; break; // ED50 Spain
            case 5:  mDatum = 7; break; // AGD66
            case 6:  mDatum = 8; break; // AGD84
            case 7:  mDatum = 9; break; // SAD69
            default: mDatum = 0; break; // WGS84
         }

         // A missing precision (-1) is written back as "0" so later loads and the settings screen
         // see a stored value.
         mGridPrecision = Integer.parseInt(sharedPref.getString("precision", "-1"));
         if (mGridPrecision == -1)
         {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("precision", "0");
            editor.commit();
            mGridPrecision = 0;
         }
      }
      
      // An older single "units" key sets speed and altitude units together; the values are then
      // written as the two new keys and the old key is removed.
      if (sharedPref.contains("units"))
      {
         // Detect old units setting and convert
         switch(Integer.parseInt(sharedPref.getString("units", "-1")))
         {
            case 0: mSpeedUnits = UNITS_IMPERIAL; mAltitudeUnits = UNITS_IMPERIAL; break;
            case 1: mSpeedUnits = UNITS_METRIC; mAltitudeUnits = UNITS_METRIC;  break;
            case 2: mSpeedUnits = UNITS_NAUTICAL; mAltitudeUnits = UNITS_NAUTICAL;  break;
            default:  mSpeedUnits = UNITS_IMPERIAL; mAltitudeUnits = UNITS_IMPERIAL; break;
         }

         SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
         
         sField = String.format("%d", mSpeedUnits);
         editor.putString("speed_units", sField);

         sField = String.format("%d", mAltitudeUnits);
         editor.putString("altitude_units", sField);
         
         // Delete old settings
         editor.remove("units");
         
         editor.commit();           
      }
      else
      {
         // A missing key defaults to imperial and is written back. Any other unknown number also
         // gives imperial but is left as stored.
         switch(Integer.parseInt(sharedPref.getString("speed_units", "-1")))
         {
            case 0:  mSpeedUnits = UNITS_IMPERIAL; break;
            case 1:  mSpeedUnits = UNITS_METRIC; break;
            case 2:  mSpeedUnits = UNITS_NAUTICAL; break;
            case -1: // Setting not found - set default
               mSpeedUnits = UNITS_IMPERIAL;
               
               {
                  SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                  sValue = String.format("%d", mSpeedUnits);
                  editor.putString("speed_units", sValue);
                  editor.commit();                  
               }
               break;
            default: mSpeedUnits = UNITS_IMPERIAL; break;
         }

         // Altitude has no nautical case here, so a stored 2 falls to the default and shows feet.
         // Only a missing key (-1) is written back.
         switch(Integer.parseInt(sharedPref.getString("altitude_units", "-1")))
         {
            case 0:  mAltitudeUnits = UNITS_IMPERIAL; break;
            case 1:  mAltitudeUnits = UNITS_METRIC; break;
            case -1: // Setting not found - set default
               mAltitudeUnits = UNITS_IMPERIAL;
               
               {
                  SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                  sValue = String.format("%d", mAltitudeUnits);
                  editor.putString("altitude_units", sValue);
                  editor.commit();                  
               }
               break;
            default: mAltitudeUnits = UNITS_IMPERIAL; break;
         }
      }
      
      // Missing heading units default to degrees and "0" is written back; other unknown values
      // also give degrees.
      switch(Integer.parseInt(sharedPref.getString("heading_units", "-1")))
      {
         case 0: mHeadingUnits = HEADING_DEGREES;  break;
         case 1: mHeadingUnits = HEADING_MILS;     break; 
         case 2: mHeadingUnits = HEADING_CARDINAL; break;
         case -1: 
            mHeadingUnits = HEADING_DEGREES;
            {
               SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
               editor.putString("heading_units", "0");
               editor.commit();               
            }
            break;
         default: mHeadingUnits = HEADING_DEGREES; break;
      }

      // Read before SetColourScheme so the scheme is applied on every load, including after the
      // settings screen returns.
      mColourScheme = Integer.parseInt(sharedPref.getString("colour_scheme", "-1"));
      if (mColourScheme == -1)
      {
         mColourScheme = 4;
         SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
         sField = String.format("%d", mColourScheme);
         editor.putString("colour_scheme", sField);
         editor.commit();         
      }
      MxCellView.SetColourScheme(mColourScheme);
      
      // 1 selects 12-hour display with am/pm captions in TimeView; 0, a missing key or any other
      // value selects 24-hour. Only a missing key is written back.
      switch(Integer.parseInt(sharedPref.getString("time_format", "-1")))
      {
         case 0:  mTimeFormat = 0; break;
         case 1:  mTimeFormat = 1; break;
         case -1: // Setting not found - set default
            mTimeFormat = 0; 

            {
               SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
               sValue = String.format("%d", 0);
               editor.putString("time_format", sValue);
               editor.commit();               
            }
            break;
         default:  mTimeFormat = 0; break;
      }
      
      // Only 1 and 2 change the date order; a missing key is written back as "0".
      switch(Integer.parseInt(sharedPref.getString("date_format", "-1")))
      {
         case 0:  mDateFormat = 0; break;
         case 1:  mDateFormat = 1; break;
         case 2:  mDateFormat = 2; break;
         case -1:
            mDateFormat = 0;
            {
               SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
               sValue = String.format("%d", 0);
               editor.putString("date_format", sValue);
               editor.commit();               
            }
            break;
         default: mDateFormat = 0; break;
      }
      
      // Read view format
      mField = new int[3];
      // Defaults put kind 0 (speed) in slot 2, the main cell; heading (2) in slot 0, the second
      // cell; and altitude (1) in slot 1, the third cell. A fresh array replaces the old one on
      // every load.
      mField[0] = sharedPref.getInt("field_one", 2);
      mField[1] = sharedPref.getInt("field_two", 1);
      mField[2] = sharedPref.getInt("field_three", 0);
      mSingleField = sharedPref.getBoolean("single_field", false);
      
      // Other settings
      mUseGeoid = sharedPref.getBoolean("usegeoid", true);      
      
      // This one editor collects the boolean and orientation defaults below and is committed once
      // at the end. Writing each value back ensures the key exists for the settings screen.
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor.putBoolean("usegeoid", mUseGeoid);
      
      boolean nBackLight = sharedPref.getBoolean("backlight", false);      
      // Read but not written back; a missing key leaves the screen free to turn off.
      KeepBacklightOn(nBackLight);
      
      mHideSplash = sharedPref.getBoolean("hidesplash", false);
      editor.putBoolean("hidesplash", mHideSplash);
      
      mDisplayTenths = sharedPref.getBoolean("tenths", true);
      editor.putBoolean("tenths", mDisplayTenths);
      
      boolean FullScreen = sharedPref.getBoolean("fullscreen", true);
      editor.putBoolean("fullscreen", FullScreen);
      
      Window win = getWindow();
      // Full screen is the default when the key is missing. The setFlags mask limits each call to
      // FLAG_FULLSCREEN and leaves other window flags alone.
      if (FullScreen)
         win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      else
         win.setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      
      // 0, unknown values and a missing key give sensor-driven rotation; only a missing key writes
      // "0" back.
      switch(Integer.parseInt(sharedPref.getString("orientation", "-1")))
      {
         case 0:  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;
         case 1:  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
         case 2:  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
         case -1:
            editor.putString("orientation", "0");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            break;
         default: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;
      }
      
      editor.commit();
      
      // Set requested speed colour
      mSpeedViewTextColour = MxCellView.MX_COLOUR_FIELD_FORE;
   }
   
   /**
    * Signal-strength panel: a status header that opens location settings, an accuracy figure, a
    * bar per satellite with counts, a colour legend and four mini cells that switch panels. Cells
    * are placed on the grid set in the constructor as row, column, row span and column span. In
    * portrait, 16 rows by 4 columns hold the header and accuracy (3 rows), graph (8), legend (2)
    * and mini cells (3). In landscape, 4 rows by 64 columns give 42 columns to the graph, 8 to the
    * legend and 14 to the mini cells.
    */
   private class GpsSnrView extends RootView
   {
      public GpsSnrView(Context context)
      {
         super(context);
         
         mColsP = 4;
         mRowsP = 16;
         mColsL = 64;
         mRowsL = 4;
      }
      
      /**
       * A button fires only when the finger lifts over the same button it was last pressed or
       * moved over. The highlight follows the finger through mButtonHit and is cleared on release.
       * Buttons 1 to 4 are the mini cells and 5 is the status header.
       */
      @Override
      public boolean onTouchEvent(MotionEvent event) 
      {
         float x = event.getX();
         float y = event.getY();
         
         if (mHudMode)
         {
            y = getHeight() - y;
         }
         
         switch (event.getAction())
         {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
            mButtonHit = HitTestButton((int)x, (int)y);
            invalidate();
            break;
         case MotionEvent.ACTION_UP:
            final int ButtonHit = HitTestButton((int)x, (int)y); 
            if (ButtonHit == mButtonHit)
            {
               // Process completed button 'click'
               switch(ButtonHit)
               {
               case 1: SetCurrentView(VIEW_SAT); break;
               case 2: SetCurrentView(VIEW_MAP); break;
               case 3: SetCurrentView(VIEW_SPEED); break;
               case 4: SetCurrentView(VIEW_TIME); break;
               case 5: 
                  try
                  {
                     // Opens the system location-source settings so GPS can be switched on. If
                     // starting the intent throws, the exception is caught and nothing happens.
                     Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                     startActivity(intent);
                  }
                  catch(Exception ex)
                  {
                     // Ignore potential error
                  }
                  break;
               }
            }
            mButtonHit = 0;
            invalidate();
            break;
         }

         return true;
      }         

      /**
       * Draws nothing when the view has no width or is not taller than 30 dip. Between the HUD
       * save and restore, all drawing uses a mirrored canvas when mHudMode is set.
       */
      @Override
      protected void onDraw(Canvas canvas) 
      {
         super.onDraw(canvas);
         
         Rect rcBounds = new Rect();

         final int Width  = getWidth();
         if (Width > 0)
         {
            // Height only guards against a view too small to hold the 30 dip label strip; the
            // cells themselves are laid out in the full view height.
            final int Height = getHeight() - GetDip(30);
            if (Height > 0)
            {
               rcBounds.left = 0;
               rcBounds.right = Width;
               rcBounds.top = 0;
               rcBounds.bottom = rcBounds.top + getHeight();
               mPaint.setColor(MX_COLOUR_BACK);
               mPaint.setStyle(Style.FILL);      
               canvas.drawRect(rcBounds, mPaint);
               
               // The background is painted before the mirror so it covers the whole view either
               // way. Translate then scale(1, -1) maps y to height minus y, the same flip the
               // touch handler applies.
               if (mHudMode)
               {
                  canvas.save();
                  canvas.translate(0, getHeight());
                  canvas.scale(1, -1);
               }
               
               // Get cell grid     
               Rect rcText = new Rect();
               // rcGrid is the same object as rcBounds, so the inset also shrinks rcBounds;
               // nothing below reads rcBounds again.
               Rect rcGrid = rcBounds;      
               rcGrid.inset(GetDip(2), GetDip(2));
   
               // While the header is pressed, the button colour filter tints it as feedback; it is
               // swapped back to mOldColorFilter right after the header is drawn.
               if (mButtonHit == 5)
               {
                  mPaint.setColorFilter(mButtonColorFilter);
               }
               
               // Draw the 'GPS Status' header cell
               Rect rcCell;
               if (mIsPortrate)
                  rcCell = DrawCell(canvas, rcGrid, 0, 0, 3, 2, "GPS 状态");
               else
                  rcCell = DrawCell(canvas, rcGrid, 0, 0, 1, 21, "GPS 状态");
               if (rcCell != null)
               {
                  // The header's rectangle becomes button 5, which the touch handler maps to the
                  // location settings screen.
                  SetButtonRect(5, rcCell);
                  int CellInnerHeight = rcCell.bottom - rcCell.top;
                  
                  if (mIsPortrate)
                     mPaint.setTextSize(GetDip(26));
                  else
                     mPaint.setTextSize(GetDip(24));
                  mPaint.setTextAlign(Paint.Align.LEFT);
                  mPaint.setColor(MX_COLOUR_FIELD_FORE);
                  mPaint.setStyle(Style.FILL);
                  // A filled circle in the field foreground colour forms a ring; a smaller circle
                  // drawn on top in the status colour fills it.
                  canvas.drawCircle(rcCell.left + GetDip(20), rcCell.top + CellInnerHeight/2, GetDipF(10), mPaint);
                  
                  String t;
                  // Three states: GPS off, GPS on with no fix (mLocation null) and GPS on with a
                  // fix. The fix test uses mLocation, not mLocationValid, so a stale fix still
                  // counts as on.
                  if (mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                  {
                     t = "GPS 开";
                     
                     if (mLocation == null)
                     {
                        mPaint.setColor(MX_COLOUR_GPS_BAD);
                     }
                     else
                     {
                        mPaint.setColor(MX_COLOUR_GPS_ON);
                     }
                     mPaint.setStyle(Style.FILL);
                  }
                  else 
                  {
                     t = "GPS 关";
                     mPaint.setColor(MX_COLOUR_GPS_OFF);
                     mPaint.setStyle(Style.FILL);
                  }
                  
                  mPaint.getTextBounds(t, 0, t.length(), rcText);
                  canvas.drawCircle(rcCell.left + GetDip(20), rcCell.top + CellInnerHeight/2, GetDipF(10) - 2, mPaint);
   
                  mPaint.setColor(MX_COLOUR_FIELD_FORE);
                  mPaint.setStyle(Style.STROKE);
                  // Adding half the text height to the cell's vertical middle places the baseline
                  // so the text looks vertically centred.
                  canvas.drawText(t, rcCell.left + GetDip(40), rcCell.top + CellInnerHeight/2 + (rcText.bottom - rcText.top)/2, mPaint);
                  
               }
               if (mButtonHit == 5)
               {
                  mPaint.setColorFilter(mOldColorFilter);
               }
               
               // Draw the Accuracy cell
               if (mIsPortrate)
               {
                  // Accuracy follows the altitude units: metric shows metres and every other
                  // setting, nautical included, shows feet.
                  switch(mAltitudeUnits)
                  {
                  case UNITS_METRIC: rcCell = DrawCell(canvas, rcGrid, 0, 2, 3, 2, "精度（米）"); break;
                  default: rcCell = DrawCell(canvas, rcGrid, 0, 2, 3, 2, "精度（英尺）"); break;               
                  }
               }
               else
               {
                  switch(mAltitudeUnits)
                  {
                  case UNITS_METRIC: rcCell = DrawCell(canvas, rcGrid, 0, 21, 1, 21, "精度（米）"); break;
                  default: rcCell = DrawCell(canvas, rcGrid, 0, 21, 1, 21, "精度（英尺）"); break;               
                  }
               }
               if (rcCell != null)
               {               
                  String sAccuracy; 
                  
                  // With no fix the placeholder "00" is shown. With a fix the number is drawn
                  // greyed while mLocationValid is false.
                  if (mLocation == null)
                  {
                     sAccuracy = "00";
                  }
                  else
                  {
                     switch(mAltitudeUnits)
                     {
                     // The accuracy is scaled by ten and printed without a decimal point, so 4.3 m
                     // gives "43". 32.808399 is ten times the metres-to-feet factor, so 4.3 m
                     // gives "141" in the feet form.
                     case UNITS_METRIC: sAccuracy = String.format("%02.0f", mLocation.getAccuracy() * 10.0f); break;
                     default: sAccuracy = String.format("%02.0f", mLocation.getAccuracy() * 32.808399); break;
                     }
                  }
                  if (mIsPortrate)
                     rcCell.inset(GetDip(10), GetDip(5));
                  else
                     rcCell.inset(GetDip(10), 0);
                  if (mLocationValid)
                     TextOutAutoSize(sAccuracy, 1, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_FIELD_FORE, Align.RIGHT, false);  
                  else
                     TextOutAutoSize(sAccuracy, 1, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);  
               }
               
               // Draw the Satellites cell
               if (mIsPortrate)
                  rcCell = DrawCell(canvas, rcGrid, 3, 0, 8, 4, "", MX_COLOUR_FORE, MX_COLOUR_SAT_BACK);
               else
                  rcCell = DrawCell(canvas, rcGrid, 1, 0, 3, 42, "", MX_COLOUR_FORE, MX_COLOUR_SAT_BACK);
               // DrawSnrGraph is called before the counts are drawn because it recomputes
               // mSatsInView and mSatsInUse from the current status snapshot.
               if (rcCell != null)
               {
                  // 1 = bar outlines, 2 = SNR values, 4 = PRN labels, 8 = background and grid lines
                  DrawSnrGraph(canvas, rcCell, 15);                  
                  
                  // Draw number if satellites in each class
                  mPaint.setColor(MX_COLOUR_SAT_TEXT);
                  mPaint.setStyle(Paint.Style.STROKE);
                  TextOut("可用", canvas, rcCell.left + GetDip(5), rcCell.top + GetDip(5), 
                        2, GetDip(14), false);
                  String sField = String.format("%d", mSatsInView);
                  TextOut(sField, canvas, rcCell.left + GetDip(5), rcCell.top + GetDip(22), 
                        2, GetDip(26), false);
                  TextOut("使用中", canvas, rcCell.right - GetDip(5), rcCell.top + GetDip(5), 
                        8, GetDip(14), false);
                  sField = String.format("%d", mSatsInUse);
                  TextOut(sField, canvas, rcCell.right - GetDip(5), rcCell.top + GetDip(22), 
                        8, GetDip(26), false);
               }
               
               // Draw Satellite legend cell
               if (mIsPortrate)
               {
                  // Legend placement differs by orientation: a 2-row strip under the graph in
                  // portrait, and an 8-column strip beside it in landscape.
                  rcCell = DrawCell(canvas, rcGrid, 11, 0, 2, 4, "", MX_COLOUR_SAT_TEXT, MX_COLOUR_SAT_BACK);
                  if (rcCell != null)
                  {
                     DrawSNRLegend(canvas, 2, MX_COLOUR_SAT_TEXT, rcCell, 1); 
                  }
               }
               else
               {
                  rcCell = DrawCell(canvas, rcGrid, 0, 42, 4, 8, "", MX_COLOUR_SAT_TEXT, MX_COLOUR_SAT_BACK);
                  if (rcCell != null)
                  {
                     DrawSNRLegend(canvas, 3, MX_COLOUR_SAT_TEXT, rcCell, 1); 
                  }               
               }
   
               // Draw mini views
               if (mIsPortrate)
               {
                  // Mini-cell indexes 1 to 4 are the button numbers the touch handler maps to the
                  // satellite, map, speed and time panels. Speed and time are drawn greyed while
                  // the fix is stale.
                  DrawMiniSatellitesCell(1, canvas, rcGrid, 13, 0, 3, 1, mGpsStatus);
                  DrawMiniMapCell(2, canvas, rcGrid, 13, 1, 3, 1, mLocation);
                  if (mLocationValid)
                  {
                     DrawMiniSpeedCell(3, canvas, rcGrid, 13, 2, 3, 1, GetDip(5), mLocation, mSpeedUnits, MX_COLOUR_FIELD_FORE);
                     DrawMiniTimeCell(4, canvas, rcGrid, 13, 3, 3, 1, GetDip(2), mLocation, mTimeFormat, MX_COLOUR_FIELD_FORE);
                  }
                  else
                  {
                     DrawMiniSpeedCell(3, canvas, rcGrid, 13, 2, 3, 1, GetDip(5), mLocation, mSpeedUnits, MX_COLOUR_DISABLED);
                     DrawMiniTimeCell(4, canvas, rcGrid, 13, 3, 3, 1, GetDip(2), mLocation, mTimeFormat, MX_COLOUR_DISABLED);                  
                  }
               }
               else
               {
                  DrawMiniSatellitesCell(1, canvas, rcGrid, 0, 50, 1, 14, mGpsStatus);
                  DrawMiniMapCell(2, canvas, rcGrid, 1, 50, 1, 14, mLocation);
                  if (mLocationValid)
                  {
                     DrawMiniSpeedCell(3, canvas, rcGrid, 2, 50, 1, 14, GetDip(10), mLocation, mSpeedUnits, MX_COLOUR_FIELD_FORE);
                     DrawMiniTimeCell(4, canvas, rcGrid, 3, 50, 1, 14, GetDip(10), mLocation, mTimeFormat, MX_COLOUR_FIELD_FORE);
                  }
                  else
                  {
                     DrawMiniSpeedCell(3, canvas, rcGrid, 2, 50, 1, 14, GetDip(10), mLocation, mSpeedUnits, MX_COLOUR_DISABLED);
                     DrawMiniTimeCell(4, canvas, rcGrid, 3, 50, 1, 14, GetDip(10), mLocation, mTimeFormat, MX_COLOUR_DISABLED);
                  }                  
               }
               
               // Restore from HUD
               if (mHudMode)
               {
                  canvas.restore();
               }
            }
         }
      }
      
      /**
       * Draws up to twelve SNR bars across the cell and counts satellites. Style bits choose the
       * extras: 1 outlines bars and adds a usage-coloured base line, 2 prints each SNR above its
       * bar, 4 prints PRNs under the graph, and 8 paints the backgrounds and dashed quarter lines.
       * The counts are stored in mSatsInView and mSatsInUse for the caller to print.
       */
      private void DrawSnrGraph(Canvas canvas, Rect rcBounds, int Style)
      {
         int     Width  = rcBounds.right - rcBounds.left;
         // The width is split into twelve equal columns and the remainder centred. For example,
         // 310 px gives columns of 25 px and an offset of (310 - 300) / 2 = 5. When the width
         // divides evenly the offset becomes 1 px so the first bar does not sit on the cell edge.
         int     CellWidth  = (int)(Width/12.0);
         int     BarOffset = (Width - CellWidth*12)/2;
         
         if (BarOffset == 0)
         {
            BarOffset = 1;
         }
         
         // Graph area above the PRN labels
         Rect rcGraph = new Rect();
         rcGraph.top    = rcBounds.top;
         rcGraph.left   = rcBounds.left;
         rcGraph.right  = rcBounds.right;
         // The bottom 30 dip of the cell is kept for the PRN labels drawn at rcBounds.bottom minus
         // 7 dip.
         rcGraph.bottom = rcBounds.bottom - GetDip(30);

         int GHeight = rcGraph.bottom - rcGraph.top;
         
         if ((Style & 8) == 8)
         {
            // Add margins to cell
            mPaint.setColor(MX_COLOUR_FIELD_BACK);
            mPaint.setStyle(Paint.Style.FILL);      
            canvas.drawRect(rcBounds, mPaint);
         
            mPaint.setColor(MX_COLOUR_SAT_BACK);
            mPaint.setStyle(Paint.Style.FILL);      
            canvas.drawRect(rcGraph, mPaint);
         }
                  
         // Dashed lines at a quarter, half and three quarters of the graph height give SNR guides
         // at 25, 50 and 75 on the 0 to 100 scale.
         if ((Style & 8) == 8)
         {
            // Draw internal lines
            DashPathEffect Dashes = new DashPathEffect(new float[] { 5, 5 }, 0);
            mPaint.setPathEffect(Dashes);
            mPaint.setColor(MX_COLOUR_SAT_FORE);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(rcGraph.left, rcGraph.top + GHeight/4, 
                            rcGraph.right, rcGraph.top + GHeight/4,
                            mPaint);
            canvas.drawLine(rcGraph.left, rcGraph.top + GHeight/2, 
                            rcGraph.right, rcGraph.top + GHeight/2,
                            mPaint);
            canvas.drawLine(rcGraph.left, rcGraph.top + (GHeight*3)/4, 
                            rcGraph.right, rcGraph.top + (GHeight*3)/4,
                            mPaint);
         }
         // The base line is drawn without anti-aliasing so it stays one crisp pixel; anti-aliasing
         // is turned back on afterwards for the text.
         mPaint.setAntiAlias(false);

         mPaint.setPathEffect(null);
         mPaint.setColor(MX_COLOUR_FIELD_FORE);
         mPaint.setStyle(Paint.Style.STROKE);
         canvas.drawLine(rcGraph.left, rcGraph.top + GHeight, 
                         rcGraph.right, rcGraph.top + GHeight,
                         mPaint);
   
         mPaint.setAntiAlias(true);  

         // Draw each satellite's information using a bar graph
         Rect rcBar = new Rect();
         rcBar.left = rcGraph.left + BarOffset;
         rcBar.right = rcBar.left + CellWidth - GetDip(2);
         rcBar.bottom = rcGraph.bottom;
               
         // Iterate through all satellites
         Iterable<GpsSatellite> Satellites;
         // A null status snapshot, before the first event or after a pause, leaves both counts at
         // 0 and draws no bars.
         if (mGpsStatus != null)
         {
            Satellites = mGpsStatus.getSatellites();
         }
         else
         {
            Satellites = null;
         }
         int InView = 0;
         int InUse = 0;
         if (Satellites != null)
         {
            Iterator<GpsSatellite> it=Satellites.iterator();
            while (it.hasNext())
            {
               mPaint.setAntiAlias(false);
               
               InView++;
               GpsSatellite oSat = it.next();
               
               // InView counts every satellite reported, but only the first twelve get bars. InUse
               // is increased only inside this block, so it counts used satellites among those
               // twelve.
               if (InView <= 12)
               {
                  // Calculate the length of the bar (snr from 0-100) 
                  int BarHeight;
                  
                  // SNR is treated as a 0–100 scale, and 100 or more fills the graph height. With
                  // GHeight - 2 dip = 200 px, an SNR of 45 gives a 90 px bar.
                  if (oSat.getSnr() >= 100)
                  {
                     BarHeight = GHeight - GetDip(2);
                  }
                  else
                  {
                     BarHeight = (int)((GHeight - GetDip(2))*(oSat.getSnr()/100.0));
                  }
                  
                  // Draw signal bar
                  rcBar.top = rcBar.bottom - BarHeight;

                  // A bar shorter than one pixel, such as SNR 0, is raised to 2 dip tall so each
                  // listed satellite still shows a stub.
                  if (rcBar.top >= (rcBar.bottom - 1))
                  {
                     rcBar.top = rcBar.bottom - GetDip(2);
                  }
         
                  // Fill the bar with colour and outline
                  if (oSat.usedInFix() == false)
                  {
                     mPaint.setColor(MX_COLOUR_GPSSNR0);
                     mPaint.setStyle(Paint.Style.FILL);
                     canvas.drawRect(rcBar, mPaint);
                     if ((Style & 1) == 1)
                     {
                        mPaint.setColor(MX_COLOUR_FIELD_FORE);
                        mPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(rcBar, mPaint);                                       
                     }
                  }
                  else if (oSat.getSnr() < mSNRThreshold[0])
                  {
                     InUse++;
                     mPaint.setColor(MX_COLOUR_GPSSNR1);
                     mPaint.setStyle(Paint.Style.FILL);
                     canvas.drawRect(rcBar, mPaint);
                     if ((Style & 1) == 1)
                     {
                        mPaint.setColor(MX_COLOUR_FIELD_FORE);
                        mPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(rcBar, mPaint);
                     }
                  }
                  else if ((oSat.getSnr() >= mSNRThreshold[0]) && (oSat.getSnr() < mSNRThreshold[1]))
                  {
                     InUse++;
                     mPaint.setColor(MX_COLOUR_GPSSNR2);
                     mPaint.setStyle(Paint.Style.FILL);
                     canvas.drawRect(rcBar, mPaint);
                     if ((Style & 1) == 1)
                     {
                        mPaint.setColor(MX_COLOUR_FIELD_FORE);
                        mPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(rcBar, mPaint);                    
                     }
                  }
                  else if ((oSat.getSnr() >= mSNRThreshold[1]) && (oSat.getSnr() < mSNRThreshold[2]))
                  {
                     InUse++;
                     mPaint.setColor(MX_COLOUR_GPSSNR3);
                     mPaint.setStyle(Paint.Style.FILL);
                     canvas.drawRect(rcBar, mPaint);
                     if ((Style & 1) == 1)
                     {
                        mPaint.setColor(MX_COLOUR_FIELD_FORE);
                        mPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(rcBar, mPaint);
                     }
                  }
                  else if ((oSat.getSnr() >= mSNRThreshold[2]) && (oSat.getSnr() < mSNRThreshold[3]))
                  {
                     InUse++;
                     mPaint.setColor(MX_COLOUR_GPSSNR4);
                     mPaint.setStyle(Paint.Style.FILL);
                     canvas.drawRect(rcBar, mPaint);
                     if ((Style & 1) == 1)
                     {
                        mPaint.setColor(MX_COLOUR_FIELD_FORE);
                        mPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(rcBar, mPaint);                                       
                     }
                  }
                  else
                  {
                     InUse++;
                     mPaint.setColor(MX_COLOUR_GPSSNR5);
                     mPaint.setStyle(Paint.Style.FILL);
                     canvas.drawRect(rcBar, mPaint);
                     if ((Style & 1) == 1)
                     {
                        mPaint.setColor(MX_COLOUR_FIELD_FORE);
                        mPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(rcBar, mPaint);                  
                     }
                  }
                  
                  // The base line repeats the band colour so the category stays visible even for a
                  // near-empty bar.
                  if ((Style & 1) == 1)
                  {
                     // draw bottom line is signal usage colour
                     if (oSat.usedInFix() == false)
                     {
                        mPaint.setColor(MX_COLOUR_GPSSNR0);
                        mPaint.setStyle(Paint.Style.STROKE);
                     }
                     else if (oSat.getSnr() < mSNRThreshold[0])
                     {
                        mPaint.setColor(MX_COLOUR_GPSSNR1);
                        mPaint.setStyle(Paint.Style.STROKE);
                     }
                     else if ((oSat.getSnr() >= mSNRThreshold[0]) && (oSat.getSnr() < mSNRThreshold[1]))
                     {
                        mPaint.setColor(MX_COLOUR_GPSSNR2);
                        mPaint.setStyle(Paint.Style.STROKE);
                     }
                     else if ((oSat.getSnr() >= mSNRThreshold[1]) && (oSat.getSnr() < mSNRThreshold[2]))
                     {
                        mPaint.setColor(MX_COLOUR_GPSSNR3);
                        mPaint.setStyle(Paint.Style.STROKE);
                     }
                     else if ((oSat.getSnr() >= mSNRThreshold[2]) && (oSat.getSnr() < mSNRThreshold[3]))
                     {
                        mPaint.setColor(MX_COLOUR_GPSSNR4);
                        mPaint.setStyle(Paint.Style.STROKE);
                     }
                     else
                     {
                        mPaint.setColor(MX_COLOUR_GPSSNR5);
                        mPaint.setStyle(Paint.Style.STROKE);
                     }
                     canvas.drawLine(rcBar.left+1, rcBar.bottom-1,
                           rcBar.right-1, rcBar.bottom-1, mPaint);
                  }
                  mPaint.setAntiAlias(true);
                  
                  // Each label is centred under its bar and zero-padded to two digits, so PRN 7
                  // prints as "07".
                  if ((Style & 4) == 4)
                  {
                     // Write PRN
                     String s = String.format("%02d", oSat.getPrn());
                     mPaint.setColor(MX_COLOUR_FIELD_FORE);
                     mPaint.setStyle(Paint.Style.STROKE);
                     mPaint.setTextSize(GetDip(17));
                     mPaint.setTextAlign(Paint.Align.CENTER);
                     int TextX = rcBar.left + (rcBar.right - rcBar.left)/2;
                     canvas.drawText(s, TextX, rcBounds.bottom - GetDip(7), mPaint);                      
                  }
                  
                  // The reading is rounded to a whole number and drawn 5 dip above the bar top, so
                  // it rises with the bar.
                  if ((Style & 2) == 2)
                  {
                     // Write signal reading
                     String s = String.format("%02.0f", oSat.getSnr());
                     mPaint.setColor(MX_COLOUR_FIELD_FORE);
                     mPaint.setStyle(Paint.Style.STROKE);
                     mPaint.setTextSize(GetDip(17));
                     mPaint.setTextAlign(Paint.Align.CENTER);
                     int TextX = rcBar.left + (rcBar.right - rcBar.left)/2;
                     canvas.drawText(s, TextX, rcBar.top - GetDip(5), mPaint);
                  }
                  
                  // The next bar starts one column further right and stays 2 dip narrower than the
                  // column, which leaves a gap between bars.
                  rcBar.left += CellWidth;
                  rcBar.right = rcBar.left + CellWidth - GetDip(2);
               }
            }
         }
         // Written after the loop so the caller's count text matches this drawing pass.
         mSatsInView = InView;
         mSatsInUse = InUse;
      }
      
      @Override
      protected void onAttachedToWindow() {
         super.onAttachedToWindow();
      }

      @Override
      protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
      }
   }
   
   /**
    * Satellite-position panel: a large cell for the satellite positions, with in-view and in-use
    * counts and the magnetic declination, a legend and four mini cells. It uses the same portrait
    * 16-by-4 and landscape 4-by-64 grid as the signal panel.
    */
   private class GpsSatView extends RootView
   {
      public GpsSatView(Context context)
      {
         super(context);
         
         mColsP = 4;
         mRowsP = 16;
         mColsL = 64;
         mRowsL = 4;
      }
      
      /**
       * Same press-then-release rule as the signal panel. Here mini cells 1 to 4 lead to the
       * signal, map, speed and time panels.
       */
      @Override
      public boolean onTouchEvent(MotionEvent event) 
      {
         float x = event.getX();
         float y = event.getY();
         
         if (mHudMode)
         {
            y = getHeight() - y;
         }
         
         switch (event.getAction())
         {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
            mButtonHit = HitTestButton((int)x, (int)y);
            invalidate();
            break;
         case MotionEvent.ACTION_UP:
            final int ButtonHit = HitTestButton((int)x, (int)y); 
            if (ButtonHit == mButtonHit)
            {
               // Process completed button 'click'
               switch(ButtonHit)
               {
               case 1: SetCurrentView(VIEW_SNR); break;
               case 2: SetCurrentView(VIEW_MAP); break;
               case 3: SetCurrentView(VIEW_SPEED); break;
               case 4: SetCurrentView(VIEW_TIME); break;
               }
            }
            mButtonHit = 0;
            invalidate();
            break;
         }

         return true;
      } 
    
      /**
       * Unlike the signal and map panels, this draw has no minimum-size guard. It mirrors the
       * canvas in HUD mode and restores it at the end.
       */
      @Override
      protected void onDraw(Canvas canvas) 
      {
         super.onDraw(canvas);
         
         Rect rcBounds = new Rect();
         rcBounds.left = 0;
         rcBounds.right = getWidth();
         rcBounds.top = 0;
         rcBounds.bottom = rcBounds.top + getHeight();
         mPaint.setColor(MX_COLOUR_BACK);
         mPaint.setStyle(Style.FILL);      
         canvas.drawRect(rcBounds, mPaint);
         
         if (mHudMode)
         {
            canvas.save();
            canvas.translate(0, getHeight());
            canvas.scale(1, -1);         
         }

         // Get cell grid            
         Rect rcGrid = rcBounds;      
         rcGrid.inset(GetDip(2), GetDip(2));
   
         // Main satellites cell
         Rect rcCell;
         // In portrait the main cell takes rows 0 to 10 across all four columns. In landscape it
         // takes all four rows and columns 0 to 41.
         if (mIsPortrate)
            rcCell = DrawCell(canvas, rcGrid, 0, 0, 11, 4, "", MX_COLOUR_SAT_TEXT, MX_COLOUR_BACK);
         else
            rcCell = DrawCell(canvas, rcGrid, 0, 0, 4, 42, "", MX_COLOUR_SAT_TEXT, MX_COLOUR_BACK);
         if (rcCell != null)
         {      
            // Bit 1024 selects the heading in mils
            int Style;
            // 1039 is 1024 plus 15, so the mils variant keeps the other fifteen low bits that the
            // degrees variant passes.
            if (mHeadingUnits == HEADING_MILS)
               Style = 1039;
            else
               Style = 15;
            
            // Without a compass reading the positions are drawn with bearing 0. Otherwise mBearing
            // is passed, which SetBearing may have taken from the GPS course.
            if (mSensorValues == null)
            {
               DrawSatellitePositions(canvas, rcCell, Style, mGpsStatus, 0);
            }
            else
            {
               DrawSatellitePositions(canvas, rcCell, Style, mGpsStatus, mBearing);
            }
   
            // Draw number if satellites in view
            mPaint.setColor(MX_COLOUR_SAT_TEXT);
            mPaint.setStyle(Paint.Style.STROKE);
            TextOut("可用：", canvas, rcCell.left + GetDip(5), rcCell.top + GetDip(5), 
                  2, GetDip(14), false);
            String sField = String.format("%d", mSatsInView);
            TextOut(sField, canvas, rcCell.left + GetDip(5), rcCell.top + GetDip(22), 
                  2, GetDip(26), false);
            TextOut("使用中", canvas, rcCell.right - GetDip(5), rcCell.top + GetDip(5), 
                  8, GetDip(14), false);
            sField = String.format("%d", mSatsInUse);
            TextOut(sField, canvas, rcCell.right - GetDip(5), rcCell.top + GetDip(22), 
                  8, GetDip(26), false);

            // Declination cell
            if (mDeclination < 0)
            {
               TextOut("偏角（西）", canvas, rcCell.left + GetDip(5), rcCell.bottom - GetDip(5), 
                     0, GetDip(14), false);
               String sDeclination;
               if (mHeadingUnits == HEADING_MILS)
               {
                  // West declination is shown as a positive number under the west caption. In
                  // mils, 17.778 is 6400 mils divided by 360 degrees, so -3.4 degrees prints as
                  // 60.
                  sDeclination = String.format("%.0f", -mDeclination * 17.778); 
               }
               else
               {
                  sDeclination = String.format("%.0f°", -mDeclination);         
               }
               TextOut(sDeclination, canvas, rcCell.left + GetDip(5), rcCell.bottom - GetDip(22), 
                     0, GetDip(28), false);      
            }
            else
            {
               TextOut("偏角（东）", canvas, rcCell.left + GetDip(5), rcCell.bottom - GetDip(5), 
                     0, GetDip(14), false);         
               String sDeclination;
               if (mHeadingUnits == HEADING_MILS)
               {
                  // East or zero declination uses the east caption; for example 2.6 degrees prints
                  // as "3°" or, in mils, 46.
                  sDeclination = String.format("%.0f", mDeclination * 17.778);
               }
               else
               {
                  sDeclination = String.format("%.0f°", mDeclination);
               }
               TextOut(sDeclination, canvas, rcCell.left + GetDip(5), rcCell.bottom - GetDip(22), 
                     0, GetDip(28), false);            
            }
         }
         
         // Satellite key
         if (mIsPortrate)
         {
            // Same legend placement as the signal panel, on the plain background colour instead of
            // the satellite background.
            rcCell = DrawCell(canvas, rcGrid, 11, 0, 2, 4, "", MX_COLOUR_SAT_TEXT, MX_COLOUR_BACK);
            if (rcCell != null)
            {
               DrawSNRLegend(canvas, 2, MX_COLOUR_SAT_TEXT, rcCell, 1); 
            }               
         }
         else
         {
            rcCell = DrawCell(canvas, rcGrid, 0, 42, 4, 8, "", MX_COLOUR_SAT_TEXT, MX_COLOUR_BACK);
            if (rcCell != null)
            {
               DrawSNRLegend(canvas, 3, MX_COLOUR_SAT_TEXT, rcCell, 1); 
            }            
         }
         
         // Mini screens
         if (mIsPortrate)
         {
            // Here index 1 is the status mini cell, which the touch handler maps back to the
            // signal panel; 2 opens the map, 3 speed and 4 time.
            DrawMiniStatusCell(1, canvas, rcGrid, 13, 0, 3, 1, mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER), mLocation);
            DrawMiniMapCell(2, canvas, rcGrid, 13, 1, 3, 1, mLocation);
            if (mLocationValid)
            {
               DrawMiniSpeedCell(3, canvas, rcGrid, 13, 2, 3, 1, GetDip(5), mLocation, mSpeedUnits, MX_COLOUR_FIELD_FORE);
               DrawMiniTimeCell(4, canvas, rcGrid, 13, 3, 3, 1, GetDip(2), mLocation, mTimeFormat, MX_COLOUR_FIELD_FORE);
            }
            else
            {
               DrawMiniSpeedCell(3, canvas, rcGrid, 13, 2, 3, 1, GetDip(5), mLocation, mSpeedUnits, MX_COLOUR_DISABLED);
               DrawMiniTimeCell(4, canvas, rcGrid, 13, 3, 3, 1, GetDip(2), mLocation, mTimeFormat, MX_COLOUR_DISABLED);
            }
         }
         else
         {
            DrawMiniStatusCell(1, canvas, rcGrid, 0, 50, 1, 14, mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER), mLocation);
            DrawMiniMapCell(2, canvas, rcGrid, 1, 50, 1, 14, mLocation);
            if (mLocationValid)
            {
               DrawMiniSpeedCell(3, canvas, rcGrid, 2, 50, 1, 14, GetDip(10), mLocation, mSpeedUnits, MX_COLOUR_FIELD_FORE);
               DrawMiniTimeCell(4, canvas, rcGrid, 3, 50, 1, 14, GetDip(10), mLocation, mTimeFormat, MX_COLOUR_FIELD_FORE);
            }
            else
            {
               DrawMiniSpeedCell(3, canvas, rcGrid, 2, 50, 1, 14, GetDip(10), mLocation, mSpeedUnits, MX_COLOUR_DISABLED);
               DrawMiniTimeCell(4, canvas, rcGrid, 3, 50, 1, 14, GetDip(10), mLocation, mTimeFormat, MX_COLOUR_DISABLED);
            }
         }
         
         // Restore from HUD
         if (mHudMode)
         {
            canvas.restore();
         }
      }

      @Override
      protected void onAttachedToWindow() {
         super.onAttachedToWindow();
      }

      @Override
      protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
      }
   }
   
   /**
    * Speed panel: one main value cell, plus two smaller cells and four mini cells unless
    * single-field mode is on. Which of speed, altitude and heading appears in each cell comes from
    * mField, and tapping a smaller cell swaps it with the main one. The grid is 16 rows by 4
    * columns in portrait and 8 rows by 64 columns in landscape.
    */
   private class SpeedView extends RootView
   {
      /**
       * Scratch text shared by the three cell painters; each one overwrites it before drawing.
       */
      String   mValue;
      
      public SpeedView(Context context)
      {
         super(context);
         
         mColsP = 4;
         mRowsP = 16;
         mColsL = 64;
         mRowsL = 8;
      }
      
      /**
       * Buttons 1 to 3 are the main, second and third value cells, and 4 to 7 the mini cells. The
       * mini-cell order is status, satellites, map and time.
       */
      @Override
      public boolean onTouchEvent(MotionEvent event) 
      {
         float x = event.getX();
         float y = event.getY();
         
         if (mHudMode)
         {
            y = getHeight() - y;
         }
         
         switch (event.getAction())
         {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
            mButtonHit = HitTestButton((int)x, (int)y);
            invalidate();
            break;
         case MotionEvent.ACTION_UP:
            final int ButtonHit = HitTestButton((int)x, (int)y); 
            if (ButtonHit == mButtonHit)
            {
               // Process completed button 'click'
               switch(ButtonHit)
               {
               // Tapping the main cell toggles single-field mode. In single-field mode only the
               // main cell is drawn, so it is the only value button left.
               case 1: // Single field flipper
                  if (mSingleField == false)
                  {
                     mSingleField = true;
                  }
                  else
                  {
                     mSingleField = false;
                  }
                  break;
               // Each case amounts to swapping slot 0 (second cell) with slot 2 (main cell).
               // Example: {2, 1, 0} has heading second and speed main; tapping the second cell
               // gives {0, 1, 2}, with speed second and heading main. If slot 0 holds a value
               // other than 0, 1 or 2, the default case still copies slot 2 into it but puts 0
               // into slot 2.
               case 2: // Primary field flipper
                  switch(mField[FIELD_SPEED])
                  {
                  case FIELD_ALTITUDE:
                     mField[FIELD_SPEED] = mField[FIELD_HEADING];
                     mField[FIELD_HEADING] = FIELD_ALTITUDE;
                     break;
                  case FIELD_HEADING:
                     mField[FIELD_SPEED] = mField[FIELD_HEADING];
                     mField[FIELD_HEADING] = FIELD_HEADING;
                     break;
                  default:
                     mField[FIELD_SPEED] = mField[FIELD_HEADING];
                     mField[FIELD_HEADING] = FIELD_SPEED;
                     break;
                  }
                  break;
               // Same swap for slot 1 (third cell) and slot 2 (main cell). Example: {0, 1, 2} with
               // altitude third and heading main becomes {0, 2, 1} after tapping the third cell.
               case 3: // Secondary field flipper
                  switch(mField[FIELD_ALTITUDE])
                  {
                  case FIELD_ALTITUDE:
                     mField[FIELD_ALTITUDE] = mField[FIELD_HEADING];
                     mField[FIELD_HEADING] = FIELD_ALTITUDE;
                     break;
                  case FIELD_HEADING:
                     mField[FIELD_ALTITUDE] = mField[FIELD_HEADING];
                     mField[FIELD_HEADING] = FIELD_HEADING;
                     break;
                  default:
                     mField[FIELD_ALTITUDE] = mField[FIELD_HEADING];
                     mField[FIELD_HEADING] = FIELD_SPEED;
                     break;
                  }
                  break;
               case 4: SetCurrentView(VIEW_SNR); break;
               case 5: SetCurrentView(VIEW_SAT); break;
               case 6: SetCurrentView(VIEW_MAP); break;
               case 7: SetCurrentView(VIEW_TIME); break;
               }
            }
            mButtonHit = 0;
            invalidate();
            break;
         }

         return true;
      } 
      
      /**
       * Draws the main cell from mField[2], then the second and third cells and the mini cells
       * unless single-field mode is on. In HUD mode it draws inside a mirrored canvas.
       */
      @Override
      protected void onDraw(Canvas canvas) 
      {
         super.onDraw(canvas);
         
         Rect rcBounds = new Rect();
         rcBounds.left = 0;
         rcBounds.right = getWidth();
         rcBounds.top = 0;
         rcBounds.bottom = rcBounds.top + getHeight();
         mPaint.setColor(MX_COLOUR_BACK);
         mPaint.setStyle(Style.FILL);      
         canvas.drawRect(rcBounds, mPaint);
         
         if (mHudMode)
         {
            canvas.save();
            canvas.translate(0, getHeight());
            canvas.scale(1, -1);           
         }

         // Get cell grid            
         Rect rcGrid = rcBounds;      
         rcGrid.inset(GetDip(2), GetDip(2));
 
         // Determine if they want single field
         int PRow;
         int PCol;
         int PRowSpan;
         int PColSpan;
         int LRow;
         int LCol;
         int LRowSpan;
         int LColSpan;
         // In multi-field mode the main cell keeps 9 of 16 rows in portrait, or 5 of 8 rows and 50
         // of 64 columns in landscape. The rest holds the second and third cells and the mini
         // cells. Single-field mode lets the main cell span the whole grid.
         if (mSingleField == false)
         {
            PRow = 0;
            PCol = 0;
            PRowSpan = 9;
            PColSpan = 4;
            LRow = 0;
            LCol = 0;
            LRowSpan = 5;
            LColSpan = 50;
         }
         else
         {         
            PRow = 0;
            PCol = 0;
            PRowSpan = 16;
            PColSpan = 4;
            LRow = 0;
            LCol = 0;
            LRowSpan = 8;
            LColSpan = 64;
         }
         
         // Draw the main cell
         switch(mField[FIELD_HEADING])
         {
         // The main cell gets style 1 and button index 1; the second and third cells below get
         // style 0 and indexes 2 and 3. An mField value outside 0 to 2 draws nothing in that slot.
         case FIELD_SPEED:
            if (mIsPortrate)
               DrawSpeedCell(1, rcGrid, canvas, PRow, PCol, PRowSpan, PColSpan, 1); 
            else
               DrawSpeedCell(1, rcGrid, canvas, LRow, LCol, LRowSpan, LColSpan, 1); 
            break;
         case FIELD_ALTITUDE:
            if (mIsPortrate)
               DrawAltitudeCell(1, rcGrid, canvas, PRow, PCol, PRowSpan, PColSpan, 1);
            else
               DrawAltitudeCell(1, rcGrid, canvas, LRow, LCol, LRowSpan, LColSpan, 1);
            break;
         case FIELD_HEADING:
            if (mIsPortrate)
               DrawHeadingCell(1, rcGrid, canvas, PRow, PCol, PRowSpan, PColSpan, 1);
            else
               DrawHeadingCell(1, rcGrid, canvas, LRow, LCol, LRowSpan, LColSpan, 1);
            break;
         }
         
         // Draw the secondary cell (if enabled)
         if (mSingleField == false)
         {
            // Portrait places the second cell at rows 9 to 12, columns 0 to 1; landscape places it
            // at rows 5 to 7, columns 0 to 24.
            switch(mField[FIELD_SPEED])
            {
            case FIELD_SPEED:
               if (mIsPortrate)
                  DrawSpeedCell(2, rcGrid, canvas, 9, 0, 4, 2, 0);
               else
                  DrawSpeedCell(2, rcGrid, canvas, 5, 0, 3, 25, 0);
               break;
            case FIELD_ALTITUDE:
               if (mIsPortrate)
                  DrawAltitudeCell(2, rcGrid, canvas, 9, 0, 4, 2, 0);
               else
                  DrawAltitudeCell(2, rcGrid, canvas, 5, 0, 3, 25, 0);
               break;
            case FIELD_HEADING:
               if (mIsPortrate)
                  DrawHeadingCell(2, rcGrid, canvas, 9, 0, 4, 2, 0);
               else
                  DrawHeadingCell(2, rcGrid, canvas, 5, 0, 3, 25, 0);
               break;
            }
         
            // Draw the tertiary cell (if enabled)
            switch(mField[FIELD_ALTITUDE])
            {
            // The third cell sits beside the second: columns 2 to 3 in portrait, or columns 25 to
            // 49 in landscape.
            case FIELD_SPEED:
               if (mIsPortrate)
                  DrawSpeedCell(3, rcGrid, canvas, 9, 2, 4, 2, 0);
               else
                  DrawSpeedCell(3, rcGrid, canvas, 5, 25, 3, 25, 0);
               break;
            case FIELD_ALTITUDE:
               if (mIsPortrate)
                  DrawAltitudeCell(3, rcGrid, canvas, 9, 2, 4, 2, 0);
               else
                  DrawAltitudeCell(3, rcGrid, canvas, 5, 25, 3, 25, 0);
               break;
            case FIELD_HEADING:
               if (mIsPortrate)
                  DrawHeadingCell(3, rcGrid, canvas, 9, 2, 4, 2, 0);
               else
                  DrawHeadingCell(3, rcGrid, canvas, 5, 25, 3, 25, 0);
               break;
            }
         }
         
         // Draw minimised cells
         if (mSingleField == false)
         {         
            // These indexes 4 to 7 match the touch cases that open the signal, satellite, map and
            // time panels. There is no speed mini cell because this is the speed panel.
            if (mIsPortrate)
            {
               DrawMiniStatusCell(4, canvas, rcGrid, 13, 0, 3, 1, mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER), mLocation);
               DrawMiniSatellitesCell(5, canvas, rcGrid, 13, 1, 3, 1, mGpsStatus);         
               DrawMiniMapCell(6, canvas, rcGrid, 13, 2, 3, 1, mLocation);
               if (mLocationValid)
               {
                  DrawMiniTimeCell(7, canvas, rcGrid, 13, 3, 3, 1, GetDip(2), mLocation, mTimeFormat, MX_COLOUR_FIELD_FORE);
               }
               else
               {
                  DrawMiniTimeCell(7, canvas, rcGrid, 13, 3, 3, 1, GetDip(2), mLocation, mTimeFormat, MX_COLOUR_DISABLED);
               }            
            }
            else
            {
               DrawMiniStatusCell(4, canvas, rcGrid, 0, 50, 2, 14, mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER), mLocation);
               DrawMiniSatellitesCell(5, canvas, rcGrid, 2, 50, 2, 14, mGpsStatus);
               DrawMiniMapCell(6, canvas, rcGrid, 4, 50, 2, 14, mLocation);
               if (mLocationValid)
               {
                  DrawMiniTimeCell(7, canvas, rcGrid, 6, 50, 2, 14, GetDip(10), mLocation, mTimeFormat, MX_COLOUR_FIELD_FORE);
               }
               else
               {
                  DrawMiniTimeCell(7, canvas, rcGrid, 6, 50, 2, 14, GetDip(10), mLocation, mTimeFormat, MX_COLOUR_DISABLED);
               }
            }
         }
      
         // Restore from HUD
         if (mHudMode)
         {
            canvas.restore();
         }
      }
      
      /**
       * Draws the speed cell with a unit caption and registers it as button Index, unless Index is
       * -1. When it is the pressed button, the colour filter tints it as press feedback for this
       * cell only. Speed comes from the fix in m/s and is converted to the chosen units.
       */
      private void DrawSpeedCell(int Index, Rect rcGrid, Canvas canvas, int Row, int Col, int RowSpan, int ColSpan, int Style)
      {
         if ((mButtonHit == Index) && (Index != -1))
         {
            mPaint.setColorFilter(mButtonColorFilter);         
         }
         
         String CellCaption;
         switch(mSpeedUnits)
         {
            case UNITS_METRIC: CellCaption = "速度（千米/小时）";  break;
            case UNITS_NAUTICAL: CellCaption = "速度（节）";  break;
            default: CellCaption = "速度（英里/小时）";  break;
         }
         Rect rcCell = DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan, CellCaption);
         if (rcCell != null)
         {
            // Update button area for hit test
            if (Index != -1)
               SetButtonRect(Index, rcCell);

            // Format and draw current speed
            double Speed; 
            
            // With no fix, tenths mode shows "00" (0.0 formatted with %02.0f) and whole mode shows
            // "0".
            if (mLocation == null)
            {
               if (mDisplayTenths)
               {
                  mValue = String.format("%02.0f", 0.0);
               }
               else
               {
                  mValue = "0";
               }
            }
            else
            {
               switch(mSpeedUnits)
               {
               // Conversions from m/s: 3.6 to km/h, 1.94384449 to knots, and 2.23693629 to mph for
               // imperial and any other value.
               case UNITS_METRIC: Speed = mLocation.getSpeed()*3.6; break;
               case UNITS_NAUTICAL: Speed = mLocation.getSpeed()*1.94384449; break;
               default: Speed = mLocation.getSpeed()*2.23693629; break;
               }
               
               if (mDisplayTenths)
               {
                  // Tenths are kept as a whole number rather than a decimal point. For example, 5
                  // m/s is 18.0 km/h and prints "180", and in mph 11.18 prints "112".
                  mValue = String.format("%02.0f", Speed * 10.0);
               }
               else
               {
                  mValue = String.format("%.0f", Speed);
               }
            }
         
            rcCell.inset(GetDip(10), 0);
            if (mDisplayTenths)
            {
               if (mLocationValid)
                  TextOutAutoSize(mValue, 1, 0.33333, GetDip(15), true, canvas, rcCell, mSpeedViewTextColour, Align.RIGHT, false);
               else
                  TextOutAutoSize(mValue, 1, 0.33333, GetDip(15), true, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);
            }
            else
            {
               if (mLocationValid)
                  TextOutAutoSize(mValue, canvas, rcCell, mSpeedViewTextColour, Align.RIGHT, false);
               else
                  TextOutAutoSize(mValue, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);
            }
         }
         if ((mButtonHit == Index) && (Index != -1))
         {
            mPaint.setColorFilter(mOldColorFilter);         
         }
      }
      
      /**
       * Draws the altitude cell the same way as the speed cell. Metric shows metres; nautical and
       * imperial both show feet.
       */
      private void DrawAltitudeCell(int Index, Rect rcGrid, Canvas canvas, int Row, int Col, int RowSpan, int ColSpan, int Style)
      {
         if ((mButtonHit == Index) && (Index != -1))
         {
            mPaint.setColorFilter(mButtonColorFilter);
         }
         
         String CellCaption;
         switch(mAltitudeUnits)
         {
         case UNITS_METRIC:  CellCaption = "高度（米）";  break;
         case UNITS_NAUTICAL: CellCaption = "高度（英尺）";  break;
         default: CellCaption = "高度（英尺）";  break;
         }
         Rect rcCell = DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan, CellCaption);
         if (rcCell != null)
         {
            // Update button area for hit test
            if (Index != -1)
               SetButtonRect(Index, rcCell);
            
            // Format and draw current altitude                  
            if (mLocation == null)
            {
               mValue = "0";
            }
            else
            {
               double Altitude = mLocation.getAltitude();
               // Subtracting the geoid separation turns the GPS height into a height above the
               // geoid. For example, 150 m with a separation of 47 m gives 103 m, or 338 ft after
               // multiplying by 3.2808399.
               float Geoid = mGeoid.GetGeoidSeparation(mLocation.getLatitude(), mLocation.getLongitude());
               
               if (mUseGeoid == true)
               {
                  Altitude = (Altitude - Geoid);
               }

               switch(mAltitudeUnits)
               {
               case UNITS_METRIC: 
                  mValue = String.format("%.0f", Altitude);
                  break;
               case UNITS_NAUTICAL: 
                  mValue = String.format("%.0f", Altitude * 3.2808399);
                  break;
               default: 
                  mValue = String.format("%.0f", Altitude * 3.2808399);
                  break;
               }
            }
         
            rcCell.inset(GetDip(10), 0);               
            if (mLocationValid)
               TextOutAutoSize(mValue, canvas, rcCell, mSpeedViewTextColour, Align.RIGHT, false);
            else
               TextOutAutoSize(mValue, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);
         }
         if ((mButtonHit == Index) && (Index != -1))
         {
            mPaint.setColorFilter(mOldColorFilter);
         }
      }

      /**
       * Draws the heading cell from mBearing. The caption names GPS only when SetBearing last
       * chose the GPS course; NONE and compass both get the compass caption.
       */
      private void DrawHeadingCell(int Index, Rect rcGrid, Canvas canvas, int Row, int Col, int RowSpan, int ColSpan, int Style)
      {
         if ((mButtonHit == Index) && (Index != -1))
         {
            mPaint.setColorFilter(mButtonColorFilter);
         }
         
         String CellCaption;
         if (mBearingSource == BEARING_SRC_GPS)
         {
            CellCaption = "前进方向 (GPS)";         
         }
         else
         {
            CellCaption = "前进方向 (指南针)";            
         }
         Rect rcCell = DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan, CellCaption);
         if (rcCell != null)
         {
            // Update button area for hit test
            if (Index != -1)
               SetButtonRect(Index, rcCell);
            
            // Format and draw current heading
            switch(mHeadingUnits)
            {
            // Degrees are rounded to whole numbers; a bearing of 359.6 prints "360°".
            case HEADING_DEGREES:
               mValue = String.format("%.0f°", mBearing);
               break;
            case HEADING_MILS:
               // 17.778 mils per degree (6400 / 360), so 90 degrees prints as 1600.
               mValue = String.format("%.0f", mBearing * 17.778);
               break;
            case HEADING_CARDINAL:
               // Eight 45-degree sectors centred on the compass points, with boundaries at odd
               // multiples of 22.5. For example, 30 gives NE and 350 gives N, since north covers
               // both 337.5 to 360 and 0 to 22.5.
               if ((mBearing >= 337.5) && (mBearing <= 360.0)){ mValue = "N"; }
               else if ((mBearing >= 0.0) && (mBearing < 22.5)){ mValue = "N"; }
               else if ((mBearing >= 22.5) && (mBearing < 67.5)){ mValue = "NE"; }
               else if ((mBearing >= 67.5) && (mBearing < 112.5)){ mValue = "E"; }
               else if ((mBearing >= 112.5) && (mBearing < 157.5)){ mValue = "SE"; }
               else if ((mBearing >= 157.5) && (mBearing < 202.5)){ mValue = "S"; }
               else if ((mBearing >= 202.5) && (mBearing < 247.5)){ mValue = "SW"; }
               else if ((mBearing >= 247.5) && (mBearing < 292.5)){ mValue = "W"; }
               else if ((mBearing >= 292.5) && (mBearing < 337.5)){ mValue = "NW"; }
               break;
            }
         
            rcCell.inset(GetDip(10), 0);

            // Only the degrees format uses the sized TextOutAutoSize overload; mils are
            // right-aligned and cardinal letters centred.
            switch(mHeadingUnits)
            {
            case HEADING_DEGREES:
               TextOutAutoSize(mValue, 1, 0.5, 0, false, canvas, rcCell, mSpeedViewTextColour, Align.RIGHT, false); 
               break;
            case HEADING_MILS:
               TextOutAutoSize(mValue, canvas, rcCell, mSpeedViewTextColour, Align.RIGHT, false);  
               break;
            case HEADING_CARDINAL:
               TextOutAutoSize(mValue, canvas, rcCell, mSpeedViewTextColour, Align.CENTER, false);  
               break;
            }
         }         
         if ((mButtonHit == Index) && (Index != -1))
         {
            mPaint.setColorFilter(mOldColorFilter);         
         }
      }

      @Override
      protected void onAttachedToWindow() {
         super.onAttachedToWindow();
      }

      @Override
      protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
      }
   }
   
   /**
    * Coordinate panel: a top cell with the position in the chosen grid, and a world map with a
    * day/night shading and a position marker. It also draws four mini cells. The grid is 16 rows
    * by 4 columns in portrait and 4 rows by 64 columns in landscape.
    */
   private class MapView extends RootView 
   {
      /**
       * Last formatted coordinate texts, filled by GetformattedLocation. For single-line grids
       * only mLocationX is updated and drawn.
       */
      String   mLocationX = "";
      String   mLocationY = "";
      
      public MapView(Context context)
      {
         super(context);
         
         mColsP = 4;
         mRowsP = 16;
         mColsL = 64;
         mRowsL = 4;
      }
      
      /**
       * Mini-cell buttons 1 to 4 are status, satellites, speed and time, and lead to the signal,
       * satellite, speed and time panels.
       */
      @Override
      public boolean onTouchEvent(MotionEvent event) 
      {
         float x = event.getX();
         float y = event.getY();
         
         if (mHudMode)
         {
            y = getHeight() - y;
         }
         
         switch (event.getAction())
         {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
            mButtonHit = HitTestButton((int)x, (int)y);
            invalidate();
            break;
         case MotionEvent.ACTION_UP:
            final int ButtonHit = HitTestButton((int)x, (int)y); 
            if (ButtonHit == mButtonHit)
            {
               // Process completed button 'click'
               switch(ButtonHit)
               {
               case 1: SetCurrentView(VIEW_SNR); break;
               case 2: SetCurrentView(VIEW_SAT); break;
               case 3: SetCurrentView(VIEW_SPEED); break;
               case 4: SetCurrentView(VIEW_TIME); break;
               }
            }
            mButtonHit = 0;
            invalidate();
            break;
         }

         return true;
      } 

      /**
       * Draws nothing when the view has no width or is not taller than 30 dip. sGridCaption is
       * filled while drawing the coordinate cell and then used as the caption of the map cell.
       */
      @Override
      protected void onDraw(Canvas canvas) 
      {
         super.onDraw(canvas);
         
         Rect rcBounds = new Rect();
         String   sGridCaption = "";

         final int Width  = getWidth();
         if (Width > 0)
         {
            final int Height = getHeight() - GetDip(30);
            if (Height > 0)
            {
               rcBounds.left = 0;
               rcBounds.right = Width;
               rcBounds.top = 0;
               rcBounds.bottom = rcBounds.top + getHeight();
               mPaint.setColor(MX_COLOUR_BACK);
               mPaint.setStyle(Style.FILL);      
               canvas.drawRect(rcBounds, mPaint);
               
               if (mHudMode)
               {
                  canvas.save();
                  canvas.translate(0, getHeight());
                  canvas.scale(1, -1);
               }
               
               // Get cell grid     
               Rect rcText = new Rect();
               Rect rcGrid = rcBounds;      
               rcGrid.inset(GetDip(2), GetDip(2));
   
               // Draw the top cell (coordinates)
               Rect rcCell;
               // The coordinate cell takes rows 0 to 2 in portrait, or row 0 across columns 0 to
               // 49 in landscape.
               if (mIsPortrate)
                  rcCell = DrawCell(canvas, rcGrid, 0, 0, 3, 4);
               else
                  rcCell = DrawCell(canvas, rcGrid, 0, 0, 1, 50);
               if (rcCell != null)
               {
                  // Draw coordinates
                  int CellHeight = rcCell.bottom - rcCell.top;
                  String sXCaption;
                  String sYCaption;
                  
                  // Picks the map caption and the two axis labels for the grid. For UTM, USNG and
                  // MGRS the caption also names the internal datum code set by LoadSettings. Grids
                  // drawn on one line get empty axis labels.
                  switch(mGrid)
                  {
                  case GRID_UTM:
                     switch(mDatum)
                     {
                     case 2: sGridCaption = "坐标系统 : UTM (NAD27)"; break;
                     case 3: sGridCaption = "坐标系统 : UTM (NAD83)"; break;
                     case 5: sGridCaption = "坐标系统 : UTM (ED50)"; break;
                     case 6: sGridCaption = "坐标系统 : UTM (ED50 Spain)"; break;
                     case 7: sGridCaption = "坐标系统 : UTM (AGD66)"; break;
                     case 8: sGridCaption = "坐标系统 : UTM (AGD84)"; break;
                     case 9: sGridCaption = "坐标系统 : UTM (SAD69)"; break;
                     default: sGridCaption = "坐标系统 : UTM (WGS84)"; break;
                     }
                     sXCaption = "东";
                     sYCaption = "北";
                     break;
                  case GRID_USNG:
                     switch(mDatum)
                     {
                     case 2: sGridCaption = "坐标系统 : USNG (NAD27)"; break;
                     case 3: sGridCaption = "坐标系统 : USNG (NAD83)"; break;
                     case 5: sGridCaption = "坐标系统 : USNG (ED50)"; break;
                     case 6: sGridCaption = "坐标系统 : USNG (ED50 Spain)"; break;
                     case 7: sGridCaption = "坐标系统 : USNG (AGD66)"; break;
                     case 8: sGridCaption = "坐标系统 : USNG (AGD84)"; break;
                     case 9: sGridCaption = "坐标系统 : USNG (SAD69)"; break;
                     default: sGridCaption = "坐标系统 : USNG (WGS84)"; break;
                     }
                     sXCaption = "";
                     sYCaption = "";
                     break;
                  case GRID_MGRS:
                     switch(mDatum)
                     {
                     case 2: sGridCaption = "坐标系统 : MGRS (NAD27)"; break;
                     case 3: sGridCaption = "坐标系统 : MGRS (NAD83)"; break;
                     case 5: sGridCaption = "坐标系统 : MGRS (ED50)"; break;
                     case 6: sGridCaption = "坐标系统 : MGRS (ED50 Spain)"; break;
                     case 7: sGridCaption = "坐标系统 : MGRS (AGD66)"; break;
                     case 8: sGridCaption = "坐标系统 : MGRS (AGD84)"; break;
                     case 9: sGridCaption = "坐标系统 : MGRS (SAD69)"; break;
                     default: sGridCaption = "坐标系统 : MGRS (WGS84)"; break;
                     }
                     sXCaption = "";
                     sYCaption = "";
                     break;
                  case GRID_OSGB:   
                     sGridCaption = "坐标系统 : OSGB";
                     sXCaption = "东";
                     sYCaption = "北";
                     break;   
                  case GRID_OSGB_GR:
                     sGridCaption = "坐标系统 : OSGB";
                     sXCaption = "";
                     sYCaption = "";
                     break;   
                  case GRID_MAIDENHEAD:
                     sGridCaption = "坐标系统 : Maidenhead";
                     sXCaption = "";
                     sYCaption = "";
                     break;
                  case GRID_CH1903:
                     sGridCaption = "坐标系统 : CH1903";
                     sXCaption = "东";
                     sYCaption = "北";
                     break;   
                  default:
                     sGridCaption = "坐标系统 : WGS84";
                     sXCaption = "经度";
                     sYCaption = "纬度";
                     break;
                  }
                                    
                  mPaint.setColor(MX_COLOUR_FIELD_FORE);
                  mPaint.setTextSize(GetDip(14));
                  mPaint.setTextAlign(Paint.Align.LEFT);
                  mPaint.getTextBounds(sXCaption, 0, sXCaption.length(), rcText);
                  // Axis labels sit at a quarter and three quarters of the cell height, lined up
                  // with the two value lines drawn below.
                  int   TextY = rcCell.top + CellHeight/4;
                  TextY += (rcText.bottom - rcText.top)/2;
                  canvas.drawText(sXCaption, rcCell.left + GetDip(5), TextY, mPaint);        

                  mPaint.setTextSize(GetDip(14));
                  mPaint.setTextAlign(Paint.Align.LEFT);
                  mPaint.getTextBounds(sYCaption, 0, sYCaption.length(), rcText);
                  TextY = rcCell.top + (CellHeight*3)/4;
                  TextY += (rcText.bottom - rcText.top)/2;
                  canvas.drawText(sYCaption, rcCell.left + GetDip(5), TextY, mPaint);
                  
                  if (mLocationValid)
                     mPaint.setColor(MX_COLOUR_FIELD_FORE);
                  else
                     mPaint.setColor(MX_COLOUR_DISABLED);
                  
                  // Must run before the value text is measured, because it rewrites mLocationX and
                  // mLocationY from the current fix and settings.
                  GetformattedLocation();
                  
                  switch(mGrid)
                  {
                  // These grids produce one combined reference, drawn once at the vertical middle
                  // of the cell; mLocationY is not drawn.
                  case GRID_MGRS:
                  case GRID_USNG:
                  case GRID_OSGB_GR:
                  case GRID_MAIDENHEAD:
                     // Only draw X
                     mPaint.setTextSize(GetDip(26)); 
                     mPaint.setTextAlign(Paint.Align.RIGHT);
                     mPaint.getTextBounds(mLocationX, 0, mLocationX.length(), rcText);
                     TextY = rcCell.top + CellHeight/2;
                     TextY += (rcText.bottom - rcText.top)/2;
                     canvas.drawText(mLocationX, rcCell.right - GetDip(5), TextY, mPaint);
                     break;
                  default:
                     // Draw X and Y
                     mPaint.setTextSize(GetDip(26)); 
                     mPaint.setTextAlign(Paint.Align.RIGHT);
                     mPaint.getTextBounds(mLocationX, 0, mLocationX.length(), rcText);
                     TextY = rcCell.top + CellHeight/4;
                     TextY += (rcText.bottom - rcText.top)/2;
                     canvas.drawText(mLocationX, rcCell.right - GetDip(5), TextY, mPaint);
   
                     mPaint.setTextSize(GetDip(26)); 
                     mPaint.setTextAlign(Paint.Align.RIGHT);
                     mPaint.getTextBounds(mLocationY, 0, mLocationY.length(), rcText);
                     TextY = rcCell.top + (CellHeight*3)/4;
                     TextY += (rcText.bottom - rcText.top)/2;
                     canvas.drawText(mLocationY, rcCell.right - GetDip(5), TextY, mPaint);
                     break;
                  }
                  
               }      
               
               // The map cell fills rows 3 to 12 in portrait, or rows 1 to 3 across columns 0 to
               // 49 in landscape, captioned with the grid name.
               if (mIsPortrate)
                  rcCell = DrawCell(canvas, rcGrid, 3, 0, 10, 4, sGridCaption, MX_COLOUR_FIELD_FORE, MX_COLOUR_WORLD_BACK);
               else
                  rcCell = DrawCell(canvas, rcGrid, 1, 0, 3, 50, sGridCaption, MX_COLOUR_FIELD_FORE, MX_COLOUR_WORLD_BACK);
               if (rcCell != null)
               {
                  // Draw the map
               	if(!mIsPortrate)
               		rcCell.inset(GetDip(3), GetDip(3));
                  // DrawWorldMap returns the rectangle the map occupies, or null. The shading and
                  // marker are drawn only when a rectangle comes back, since they are placed
                  // inside it.
                  Rect rcMap = DrawWorldMap(canvas, rcCell);
                  
                  // Add solar maps
                  if (rcMap != null)
                  {
                     // Draw world day/night map 
                     Time  UTime = new Time();
                     UTime.switchTimezone(Time.getCurrentTimezone());
                     UTime.setToNow();
                     
                     // Build time object
                     MxTime   CurrentTime = new MxTime(UTime);
                     
                     // Get solar information
                     MxSunMoon   SunMoon = new MxSunMoon();
                     double SolarDeclination = SunMoon.GetSolarDeclination(CurrentTime);
                     double MinutesSinceMidnight = (UTime.hour * 60) + UTime.minute;
                     // The sun moves 0.25 degrees per minute. Local minutes since midnight are
                     // moved to UTC with the zone offset in seconds divided by 60. For example,
                     // 14:00 local with a one-hour offset (3600 s) gives 840 × 0.25 - 180 - 60 ×
                     // 0.25 = 15 degrees.
                     double SolarHourAngle = (0.25 * MinutesSinceMidnight) - 180.0 - ((UTime.gmtoff/60) * 0.25);
                  
                     DrawDayNightTerminator(canvas, rcMap, SolarDeclination, SolarHourAngle);

                     // Draw USER position marker 
                     if (mLocation != null)
                     {
                        // The marker uses the fix even when it is stale, so the last position
                        // stays visible.
                        DrawPositionMarker(canvas, rcMap, mLocation.getLatitude(), mLocation.getLongitude(), GetDip(7), 2);
                     }
                  }
               }   
               
               // Add mini-cells
               if (mIsPortrate)
               {
                  // Same mini-cell layout as the other panels; no map cell is drawn, since this is
                  // the map panel.
                  DrawMiniStatusCell(1, canvas, rcGrid, 13, 0, 3, 1, mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER), mLocation);
                  DrawMiniSatellitesCell(2, canvas, rcGrid, 13, 1, 3, 1, mGpsStatus);         
                  if (mLocationValid)
                  {
                     DrawMiniSpeedCell(3, canvas, rcGrid, 13, 2, 3, 1, GetDip(5), mLocation, mSpeedUnits, MX_COLOUR_FIELD_FORE);
                     DrawMiniTimeCell(4, canvas, rcGrid, 13, 3, 3, 1, GetDip(2), mLocation, mTimeFormat, MX_COLOUR_FIELD_FORE);
                  }
                  else
                  {
                     DrawMiniSpeedCell(3, canvas, rcGrid, 13, 2, 3, 1, GetDip(5), mLocation, mSpeedUnits, MX_COLOUR_DISABLED);
                     DrawMiniTimeCell(4, canvas, rcGrid, 13, 3, 3, 1, GetDip(2), mLocation, mTimeFormat, MX_COLOUR_DISABLED);
                  }
               }
               else
               {
                  DrawMiniStatusCell(1, canvas, rcGrid, 0, 50, 1, 14, mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER), mLocation);
                  DrawMiniSatellitesCell(2, canvas, rcGrid, 1, 50, 1, 14, mGpsStatus);
                  if (mLocationValid)
                  {
                     DrawMiniSpeedCell(3, canvas, rcGrid, 2, 50, 1, 14, GetDip(10), mLocation, mSpeedUnits, MX_COLOUR_FIELD_FORE);
                     DrawMiniTimeCell(4, canvas, rcGrid, 3, 50, 1, 14, GetDip(10), mLocation, mTimeFormat, MX_COLOUR_FIELD_FORE);
                  }
                  else
                  {
                     DrawMiniSpeedCell(3, canvas, rcGrid, 2, 50, 1, 14, GetDip(10), mLocation, mSpeedUnits, MX_COLOUR_DISABLED);
                     DrawMiniTimeCell(4, canvas, rcGrid, 3, 50, 1, 14, GetDip(10), mLocation, mTimeFormat, MX_COLOUR_DISABLED);
                  }
               }
   
               // Restore from HUD
               if (mHudMode)
               {
                  canvas.restore();
               }
            }
         }
      }
      
      /**
       * Turns mLocation into display text for the chosen grid. The converter methods return 0 on
       * success and leave the results in the converter's fields. A nonzero result gives a '#'
       * placeholder, and a missing fix gives a zero placeholder. Grids outside the listed cases
       * use the lat/long formats.
       */
      private void GetformattedLocation()
      {
         switch(mGrid)
         {
         case GRID_UTM:
            if (mLocation != null)
            {
               if (mCoordConverter.LLToUTM(mDatum, mLocation.getLatitude(), mLocation.getLongitude()) == 0)
               {
                  // Zone number and letter are followed by a seven-digit zero-padded easting; the
                  // northing goes on the second line.
                  mLocationX = String.format("%d%s %07.0f", mCoordConverter.mZone, mCoordConverter.mZoneLetter, mCoordConverter.mEasting);
                  mLocationY = String.format("%07.0f", mCoordConverter.mNorthing);
               }
               else
               {
                  mLocationX = "#######";
                  mLocationY = "#######";
               }
            }
            else
            {
               mLocationX = "0000000";
               mLocationY = "0000000";
            }
            break;
         case GRID_MGRS:
            if (mLocation != null)
            {
               if (mCoordConverter.LLToMGRS(mDatum, mLocation.getLatitude(), mLocation.getLongitude(), 5) == 0)
               {
                  String Easting, Northing;
                  Easting = String.format("%05.0f",mCoordConverter.mEasting);
                  Northing = String.format("%05.0f",mCoordConverter.mNorthing);
                  // Both values are first padded to five digits, then cut to 5 minus
                  // mGridPrecision characters. For example, easting 12345 with precision 2 keeps
                  // "123", a 100 m square. A precision outside 0 to 4 leaves mLocationX as it was.
                  switch(mGridPrecision)
                  {
                  case 0: mLocationX = String.format("%d%s%.5s%.5s",
                                            mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  case 1: mLocationX = String.format("%d%s%.4s%.4s",
                              mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  case 2: mLocationX = String.format("%d%s%.3s%.3s",
                              mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  case 3: mLocationX = String.format("%d%s%.2s%.2s",
                              mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  case 4: mLocationX = String.format("%d%s%.1s%.1s",
                              mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  }
               }
               else
               {
                  mLocationX = "#####";
               }
            }
            else
            {
               mLocationX = "00000";
            }
            break;
         case GRID_USNG:
            if (mLocation != null)
            {
               if (mCoordConverter.LLToUSNG(mDatum, mLocation.getLatitude(), mLocation.getLongitude(), 5) == 0)
               {
                  String Easting, Northing;
                  Easting = String.format("%05.0f",mCoordConverter.mEasting);
                  Northing = String.format("%05.0f",mCoordConverter.mNorthing);
                  switch(mGridPrecision)
                  {
                  // Same truncation as MGRS, but the zone, letter, easting and northing are
                  // separated by spaces.
                  case 0: mLocationX = String.format("%d %s %.5s %.5s",
                                            mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  case 1: mLocationX = String.format("%d %s %.4s %.4s",
                              mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  case 2: mLocationX = String.format("%d %s %.3s %.3s",
                              mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  case 3: mLocationX = String.format("%d %s %.2s %.2s",
                              mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  case 4: mLocationX = String.format("%d %s %.1s %.1s",
                              mCoordConverter.mZone, mCoordConverter.mZoneLetter, Easting, Northing); break;
                  }
               }
               else
               {
                  mLocationX = "#####";
               }
            }
            else
            {
               mLocationX = "00000";
            }
            break;
         case GRID_OSGB:
            if (mLocation != null)
            {
               if (mCoordConverter.LLToOSGB(mLocation.getLatitude(), mLocation.getLongitude()) == 0)
               {
                  // Locale.UK fixes the decimal separator as a point whatever the device locale;
                  // easting and northing get one decimal each.
                  mLocationX = String.format(Locale.UK, "%.1f", mCoordConverter.mEasting);
                  mLocationY = String.format(Locale.UK, "%.1f", mCoordConverter.mNorthing); 
               }
               else
               {
                  mLocationX = "######";
                  mLocationY = "######";
               }
            }
            else
            {
               mLocationX = "000000.0";
               mLocationY = "000000.0";
            }
            break;
         case GRID_OSGB_GR:
            if (mLocation != null)
            {
               if (mCoordConverter.LLToOSGB(mLocation.getLatitude(), mLocation.getLongitude()) == 0)
               {
                  // An empty result from the letter conversion is shown as the failure
                  // placeholder.
                  mLocationX = mCoordConverter.OSGBRefToLetter(mCoordConverter.mEasting, mCoordConverter.mNorthing, mGridPrecision);
                  if (mLocationX == "")
                     mLocationX = "######";
               }
               else
               {
                  mLocationX = "######";
               }
            }
            else
            {
               mLocationX = "000000";
            }
            break;
         case GRID_MAIDENHEAD:
            if (mLocation != null)
            {
               // No status code is checked for Maidenhead; the converter's string is shown as
               // returned.
               mLocationX = mCoordConverter.LLToMaidenhead(mLocation.getLatitude(), mLocation.getLongitude());
            }
            else
            {
               mLocationX = "0";
            }
            break;
         case GRID_CH1903:
            if (mLocation != null)
            {
               if (mCoordConverter.LLToCH1903(mLocation.getLatitude(), mLocation.getLongitude()) == 0)
               {
                  // CH1903 easting and northing are rounded to whole units and drawn on the two
                  // lines.
                  mLocationX = String.format("%.0f", mCoordConverter.mEasting);
                  mLocationY = String.format("%.0f", mCoordConverter.mNorthing); 
               }
               else
               {
                  mLocationX = "#####";
                  mLocationY = "#####";
               }
            }
            else
            {
               mLocationX = "00000";
               mLocationY = "00000";
            }
            break;
         default:
            if (mLocation != null)
            {
               // Decimal degrees get seven decimals with a point separator. The other formats use
               // Location.convert, which separates the parts with colons as in the placeholders
               // below.
               if (mLLFormat == Location.FORMAT_DEGREES)
               {
                  mLocationY = String.format(Locale.UK, "%.7f", mLocation.getLatitude()); 
                  mLocationX = String.format(Locale.UK, "%.7f", mLocation.getLongitude());
               }
               else
               {
                  mLocationY = Location.convert(mLocation.getLatitude(), mLLFormat);  
                  mLocationX = Location.convert(mLocation.getLongitude(), mLLFormat);
               }
            }
            else
            {
               // The placeholders follow the shape of the chosen format, so the layout stays the
               // same before the first fix.
               switch(mLLFormat)
               {
               case Location.FORMAT_MINUTES: 
                  mLocationY = "000:00.00000";
                  mLocationX = "000:00.00000";
                  break;
               case Location.FORMAT_SECONDS: 
                  mLocationY = "000:00:00.00000";
                  mLocationX = "000:00:00.00000";
                  break;
               default: 
                  mLocationY = "000.0000000";
                  mLocationX = "000.0000000";
                  break;
               }
            }
            break;
         }
      }
      
      @Override
      protected void onAttachedToWindow() {
         super.onAttachedToWindow();
      }

      @Override
      protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
      }
   }
   
   /**
    * Time panel: UTC date and time, local date and time, and local sunrise and sunset. It also
    * draws four mini cells. The portrait grid has 64 rows so each cell takes 13 rows, with the
    * mini cells in rows 52 to 63; landscape has 4 rows of 25-column cells, with mini cells from
    * column 50.
    */
   private class TimeView extends RootView
   {
      public TimeView(Context context)
      {
         super(context);
         
         mColsP = 4;
         mRowsP = 64;
         mColsL = 64;
         mRowsL = 4;
      }
      
      /**
       * Mini-cell buttons 1 to 4 are status, satellites, map and speed, and lead to the signal,
       * satellite, map and speed panels.
       */
      @Override
      public boolean onTouchEvent(MotionEvent event) 
      {
         float x = event.getX();
         float y = event.getY();
         
         if (mHudMode)
         {
            y = getHeight() - y;
         }
         
         switch (event.getAction())
         {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_MOVE:
            mButtonHit = HitTestButton((int)x, (int)y);
            invalidate();
            break;
         case MotionEvent.ACTION_UP:
            final int ButtonHit = HitTestButton((int)x, (int)y); 
            if (ButtonHit == mButtonHit)
            {
               // Process completed button 'click'
               switch(ButtonHit)
               {
               case 1: SetCurrentView(VIEW_SNR); break;
               case 2: SetCurrentView(VIEW_SAT); break;
               case 3: SetCurrentView(VIEW_MAP); break;
               case 4: SetCurrentView(VIEW_SPEED); break;
               }
            }
            mButtonHit = 0;
            invalidate();
            break;
         }

         return true;
      } 

      /**
       * Computes the UTC and local times once, then fills six cells. Each cell shows a placeholder
       * with no fix and greys its value while the fix is stale. In HUD mode it draws inside a
       * mirrored canvas.
       */
      @Override
      protected void onDraw(Canvas canvas) 
      {
         super.onDraw(canvas);
         
         Rect rcBounds = new Rect();
         rcBounds.left = 0;
         rcBounds.right = getWidth();
         rcBounds.top = 0;
         rcBounds.bottom = rcBounds.top + getHeight();
         mPaint.setColor(MX_COLOUR_BACK);
         mPaint.setStyle(Style.FILL);      
         canvas.drawRect(rcBounds, mPaint);
         
         if (mHudMode)
         {
            canvas.save();
            canvas.translate(0, getHeight());
            canvas.scale(1, -1);             
         }
         
         // Copy GPS time to UTC time 
         Time  UTime = new Time();
         Time  LTime = new Time();

         // Without a fix both Time objects keep their freshly constructed fields; the cells then
         // show placeholders, so those fields are not displayed.
         if (mLocation != null)
         {
            // Allow for large differences between gps and system time
            long gpsTime = mLocation.getTime();
            long sysTime = System.currentTimeMillis();
            // If GPS time and the system clock differ by more than 20,000 ms, the system clock is
            // shown instead. For example, a 45 s difference uses the system clock, while a 3 s
            // difference uses the GPS time. LTime keeps the device's default zone, so it yields
            // local time.
            if (Math.abs(gpsTime - sysTime) > 20000)
            {
               UTime.switchTimezone(Time.TIMEZONE_UTC);
               UTime.set(sysTime);
               LTime.set(sysTime);
            }
            else
            {
               UTime.switchTimezone(Time.TIMEZONE_UTC);
               UTime.set(gpsTime);
               
               LTime.set(gpsTime);
            }
         }
         
         // Build time object
         MxTime   CurrentTime = new MxTime(UTime);

         // Get solar information
         MxSunMoon   SunMoon = new MxSunMoon();
         
         String   sField;
         Rect rcCell = new Rect();
         
         // Get cell grid            
         Rect rcGrid = rcBounds;      
         rcGrid.inset(GetDip(2), GetDip(2));

         // UTC Date
         if (mIsPortrate)
            rcCell = DrawCell(canvas, rcGrid, 0, 0, 13, 2, "UTC 日期");
         else
            rcCell = DrawCell(canvas, rcGrid, 0, 0, 1, 25, "UTC 日期");
         // Date placeholder with no fix. Otherwise two-digit fields: the year minus 2000, month
         // plus one because Time months start at 0, and the day.
         if (rcCell != null)
         {
            if (mLocation == null)
            {
               sField = "00-00-00";
            }
            else
            {
               // Format 1 is year-month-day, 2 month-day-year and the default day-month-year.
               switch(mDateFormat)
               {
               case 1: sField = String.format("%02d-%02d-%02d", UTime.year - 2000, UTime.month + 1, UTime.monthDay); break;
               case 2: sField = String.format("%02d-%02d-%02d", UTime.month + 1, UTime.monthDay, UTime.year-2000); break;
               default: sField = String.format("%02d-%02d-%02d", UTime.monthDay, UTime.month + 1, UTime.year-2000); break;
               }
            }

            if (mIsPortrate)
               rcCell.inset(GetDip(10), GetDip(5));
            else
               rcCell.inset(GetDip(10), GetDip(3));
            if (mLocationValid)
               TextOutAutoSize(sField, canvas, rcCell, MX_COLOUR_FIELD_FORE, Align.RIGHT, false);
            else
               TextOutAutoSize(sField, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);
         }
         
         // UTC time
         String CaptionL = "UTC 时间";
         String CaptionR = "";
         int hour = UTime.hour;
         // 12-hour conversion: hour 0 shows 12 am, 12 shows 12 pm and 13 shows 1 pm. The am/pm
         // text goes in the cell's right caption.
         if ((mLocation != null) && (mTimeFormat == 1))
         {
            if (hour >= 12)
            {
               if (hour > 12)
               {
                  hour -= 12;
               }
               CaptionR = "pm";
            }
            else
            {
               if (hour == 0)
               {
                  hour = 12;
               }
               CaptionR = "am";
            }
         }
         if (mIsPortrate)
            rcCell = DrawCell(canvas, rcGrid, 0, 2, 13, 2, CaptionL, CaptionR);
         else
            rcCell = DrawCell(canvas, rcGrid, 0, 25, 1, 25, CaptionL, CaptionR);
         if (rcCell != null)
         {
            if (mLocation == null)
            {
               sField = "00:0000";
            }
            else
            {
               // Hours are followed by a colon, then minutes and seconds together; 9:05:07 prints
               // as "09:0507".
               sField = String.format("%02d:%02d%02d", hour, UTime.minute, UTime.second);
            }
            if (mIsPortrate)
               rcCell.inset(GetDip(10), GetDip(5));
            else
               rcCell.inset(GetDip(10), GetDip(3));
            if (mLocationValid)
               TextOutAutoSize(sField, 2, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_FIELD_FORE, Align.RIGHT, false);
            else
               TextOutAutoSize(sField, 2, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);            
         }
         
         // Local Date
         if (mIsPortrate)
            rcCell = DrawCell(canvas, rcGrid, 13, 0, 13, 2, "本地日期");
         else
            rcCell = DrawCell(canvas, rcGrid, 1, 0, 1, 25, "本地日期");
         // Same date logic as the UTC cell, using the local-zone fields of LTime.
         if (rcCell != null)
         {
            if (mLocation == null)
            {
               sField = "00-00-00";
            }
            else
            {
               switch(mDateFormat)
               {
               case 1: sField = String.format("%02d-%02d-%02d", LTime.year - 2000, LTime.month + 1, LTime.monthDay); break;
               case 2: sField = String.format("%02d-%02d-%02d", LTime.month + 1, LTime.monthDay, LTime.year-2000); break;
               default: sField = String.format("%02d-%02d-%02d", LTime.monthDay, LTime.month + 1, LTime.year-2000); break;
               }
            }

            if (mIsPortrate)
               rcCell.inset(GetDip(10), GetDip(5));
            else
               rcCell.inset(GetDip(10), GetDip(3));
            if (mLocationValid)
               TextOutAutoSize(sField, canvas, rcCell, MX_COLOUR_FIELD_FORE, Align.RIGHT, false);
            else
               TextOutAutoSize(sField, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);               
         }

         // Local time
         CaptionL = "本地时间";
         CaptionR = "";
         // Same 12-hour rule as the UTC cell, applied to the local hour.
         hour = LTime.hour;
         if ((mLocation != null) && (mTimeFormat == 1))
         {
            if (hour >= 12)
            {
               if (hour > 12)
               {
                  hour -= 12;
               }
               CaptionR = "pm";
            }
            else
            {
               if (hour == 0)
               {
                  hour = 12;
               }
               CaptionR = "am";
            }
         }
         if (mIsPortrate)
            rcCell = DrawCell(canvas, rcGrid, 13, 2, 13, 2, CaptionL, CaptionR);
         else
            rcCell = DrawCell(canvas, rcGrid, 1, 25, 1, 25, CaptionL, CaptionR);
         if (rcCell != null)
         {
            if (mLocation == null)
            {
               sField = "00:0000";
            }
            else
            {
               sField = String.format("%02d:%02d%02d", hour, LTime.minute, LTime.second);
            }
            if (mIsPortrate)
               rcCell.inset(GetDip(10), GetDip(5));
            else
               rcCell.inset(GetDip(10), GetDip(3));
            if (mLocationValid)
               TextOutAutoSize(sField, 2, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_FIELD_FORE, Align.RIGHT, false);
            else
               TextOutAutoSize(sField, 2, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);                     
         }
         
         // Local sunrise
         CaptionL = "日出";
         CaptionR = "";         
         // The sunrise hour, minute and second are set on LTime as a UTC time on LTime's current
         // UTC date, then switched to the device zone for display. LTime is changed in place, so
         // the sunset step below starts from the date this step leaves.
         if (mLocation != null)
         {
            MxTime  SunriseTime = SunMoon.GetSunrise(mLocation.getLatitude(), mLocation.getLongitude(), CurrentTime);
            
            String sTZ = Time.getCurrentTimezone();
            // Switching to UTC first converts LTime's date fields to UTC, so the set call pairs
            // the UTC sunrise time with the UTC date.
            LTime.switchTimezone(Time.TIMEZONE_UTC);
            LTime.set(SunriseTime.GetSecond(), SunriseTime.GetMinute(), SunriseTime.GetHour(), 
                  LTime.monthDay, LTime.month, LTime.year);
            LTime.switchTimezone(sTZ);
            
            hour = LTime.hour;
            if (mTimeFormat == 1)
            {
               if (hour >= 12)
               {
                  if (hour > 12)
                  {
                     hour -= 12;
                  }
                  CaptionR = "pm";
               }
               else
               {
                  if (hour == 0)
                  {
                     hour = 12;
                  }
                  CaptionR = "am";
               }
            }
         }
         if (mIsPortrate)
            rcCell = DrawCell(canvas, rcGrid, 26, 0, 13, 2, CaptionL, CaptionR);
         else
            rcCell = DrawCell(canvas, rcGrid, 2, 0, 1, 25, CaptionL, CaptionR);
         if (rcCell != null)
         {           
            if (mLocation == null)
            {
               sField = "00:0000";
            }
            else
            {
               sField = String.format("%02d:%02d%02d", hour, LTime.minute, LTime.second);
            }
            if (mIsPortrate)
               rcCell.inset(GetDip(10), GetDip(5));
            else
               rcCell.inset(GetDip(10), GetDip(3));
            if (mLocationValid)
               TextOutAutoSize(sField, 2, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_FIELD_FORE, Align.RIGHT, false);
            else
               TextOutAutoSize(sField, 2, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);                  
         }

         // Local sunset
         CaptionL = "日落";
         CaptionR = "";         
         // Same UTC-to-local conversion as sunrise, using the sunset time from MxSunMoon.
         if (mLocation != null)
         {
            MxTime  SunsetTime = SunMoon.GetSunset(mLocation.getLatitude(), mLocation.getLongitude(), CurrentTime);
            
            String sTZ = Time.getCurrentTimezone();
            LTime.switchTimezone(Time.TIMEZONE_UTC);
            LTime.set(SunsetTime.GetSecond(), SunsetTime.GetMinute(), SunsetTime.GetHour(), 
                  LTime.monthDay, LTime.month, LTime.year);
            LTime.switchTimezone(sTZ);

            hour = LTime.hour;
            if (mTimeFormat == 1)
            {
               if (hour >= 12)
               {
                  if (hour > 12)
                  {
                     hour -= 12;
                  }
                  CaptionR = "pm";
               }
               else
               {
                  if (hour == 0)
                  {
                     hour = 12;
                  }
                  CaptionR = "am";
               }
            }
         }
         if (mIsPortrate)
            rcCell = DrawCell(canvas, rcGrid, 26, 2, 13, 2, CaptionL, CaptionR);
         else
            rcCell = DrawCell(canvas, rcGrid, 2, 25, 1, 25, CaptionL, CaptionR);         
         if (rcCell != null)
         {  
            if (mLocation == null)
            {
               sField = "00:0000";
            }
            else
            {
               sField = String.format("%02d:%02d%02d", hour, LTime.minute, LTime.second);
            }
            
            if (mIsPortrate)
               rcCell.inset(GetDip(10), GetDip(5));
            else
               rcCell.inset(GetDip(10), GetDip(3));
            if (mLocationValid)
               TextOutAutoSize(sField, 2, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_FIELD_FORE, Align.RIGHT, false);
            else
               TextOutAutoSize(sField, 2, 0.6, GetDip(5), true, canvas, rcCell, MX_COLOUR_DISABLED, Align.RIGHT, false);                              
         }
         
         // Draw mini cells
         if (mIsPortrate)
         { 
            // Mini-cell indexes 1 to 4 match the touch handler: status to signal, satellites, map
            // and speed. No time mini cell is drawn because this is the time panel.
            DrawMiniStatusCell(1, canvas, rcGrid, 52, 0, 12, 1, mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER), mLocation);
            DrawMiniSatellitesCell(2, canvas, rcGrid, 52, 1, 12, 1, mGpsStatus);
            DrawMiniMapCell(3, canvas, rcGrid, 52, 2, 12, 1, mLocation);
            if (mLocationValid)
               DrawMiniSpeedCell(4, canvas, rcGrid, 52, 3, 12, 1, GetDip(5), mLocation, mSpeedUnits, MX_COLOUR_FIELD_FORE);
            else
               DrawMiniSpeedCell(4, canvas, rcGrid, 52, 3, 12, 1, GetDip(5), mLocation, mSpeedUnits, MX_COLOUR_DISABLED);
         }
         else
         {
            DrawMiniStatusCell(1, canvas, rcGrid, 0, 50, 1, 14, mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER), mLocation);
            DrawMiniSatellitesCell(2, canvas, rcGrid, 1, 50, 1, 14, mGpsStatus);
            DrawMiniMapCell(3, canvas, rcGrid, 2, 50, 1, 14, mLocation);
            if (mLocationValid)
               DrawMiniSpeedCell(4, canvas, rcGrid, 3, 50, 1, 14, GetDip(10), mLocation, mSpeedUnits, MX_COLOUR_FIELD_FORE);
            else
               DrawMiniSpeedCell(4, canvas, rcGrid, 3, 50, 1, 14, GetDip(10), mLocation, mSpeedUnits, MX_COLOUR_DISABLED);
         }
         
         // Restore from HUD
         if (mHudMode)
         {
            // Undoes the HUD save made before drawing, so later draws on this canvas are not
            // mirrored.
            canvas.restore();
         }         
      }

      @Override
      protected void onAttachedToWindow() {
         super.onAttachedToWindow();
      }

      @Override
      protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
      }
   }
}
