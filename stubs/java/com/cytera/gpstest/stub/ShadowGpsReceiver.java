// Stand-in for the phone's GPS receiver (a device), for Robolectric, the app's host here; see README.
package com.cytera.gpstest.stub;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's GPS receiver, a device: a Robolectric shadow of LocationManager that
 * serves the deprecated GpsStatus calls the app makes (Robolectric serves them only up to API 30),
 * built from the satellites fed to it, and plays fixes from track lines. Registered through
 * robolectric.properties for the tests and the start alike.
 *
 * A track line is one fix followed by its satellites:
 * {@code UTC-time lat lon altitude speed bearing accuracy ; prn snr elevation azimuth used ; ...}
 * with the time as ISO 8601 (2024-06-21T12:00:00Z), metres, m/s and degrees, and used 1 or 0.
 */
@Implements(LocationManager.class)
public class ShadowGpsReceiver extends ShadowLocationManager
{
   private final List<GpsStatus.Listener> mListeners = new ArrayList<>();
   private GnssStatus mSatellites = new GnssStatus.Builder().build();
   private final List<String> mCommands = new ArrayList<>();

   @Implementation
   protected boolean addGpsStatusListener(GpsStatus.Listener listener)
   {
      if (!mListeners.contains(listener))
         mListeners.add(listener);
      return true;
   }

   @Implementation
   protected void removeGpsStatusListener(GpsStatus.Listener listener)
   {
      mListeners.remove(listener);
   }

   @Implementation
   protected GpsStatus getGpsStatus(GpsStatus status)
   {
      return GpsStatus.create(mSatellites, 0);
   }

   /** The receiver takes every command and keeps it, in order. */
   @Implementation
   protected boolean sendExtraCommand(String provider, String command, Bundle extras)
   {
      mCommands.add(command);
      return true;
   }

   public List<String> getExtraCommands()
   {
      return mCommands;
   }

   /** Fires an engine event (GpsStatus.GPS_EVENT_STARTED, _FIRST_FIX, ...) to the listeners. */
   public void simulateGpsEvent(int event)
   {
      for (GpsStatus.Listener listener : new ArrayList<>(mListeners))
         listener.onGpsStatusChanged(event);
   }

   /** Takes a new satellite report and fires GPS_EVENT_SATELLITE_STATUS. */
   public void simulateSatellites(GnssStatus satellites)
   {
      mSatellites = satellites;
      simulateGpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
   }

   /** Reports a provider status (LocationProvider.AVAILABLE, ...) to the location listeners. */
   public void simulateProviderStatus(int status)
   {
      for (LocationListener listener : getLocationUpdateListeners())
         listener.onStatusChanged(LocationManager.GPS_PROVIDER, status, null);
   }

   /** Plays one track line: the fix through the location listeners, then its satellites. */
   public Location playFix(String line)
   {
      String[] parts = line.trim().split(";");
      String[] f = parts[0].trim().split("\\s+");
      Location fix = new Location(LocationManager.GPS_PROVIDER);
      fix.setTime(Instant.parse(f[0]).toEpochMilli());
      fix.setLatitude(Double.parseDouble(f[1]));
      fix.setLongitude(Double.parseDouble(f[2]));
      fix.setAltitude(Double.parseDouble(f[3]));
      fix.setSpeed(Float.parseFloat(f[4]));
      fix.setBearing(Float.parseFloat(f[5]));
      fix.setAccuracy(Float.parseFloat(f[6]));

      GnssStatus.Builder satellites = new GnssStatus.Builder();
      for (int i = 1; i < parts.length; i++)
      {
         String[] s = parts[i].trim().split("\\s+");
         satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, Integer.parseInt(s[0]),
               Float.parseFloat(s[1]), Float.parseFloat(s[2]), Float.parseFloat(s[3]),
               true, true, s[4].equals("1"), false, 0f, false, 0f);
      }
      simulateLocation(fix);
      simulateSatellites(satellites.build());
      return fix;
   }
}
