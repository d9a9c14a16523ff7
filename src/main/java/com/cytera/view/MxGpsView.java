package com.cytera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;

import java.util.Calendar;

/**
 * Cell view with the GPS drawings: the world map with day and night, the sky plot of the
 * satellites and its legend, and the small time, speed and compass read-outs.
 */
public class MxGpsView extends MxCellView
{
   private static Bitmap mWorldMap = null;

   /** Ascending SNR band limits: below [0] is band 1, at or above [3] band 5. */
   protected int[] mSNRThreshold = { 10, 20, 30, 40 };
   protected int mSatsInView = 0;
   protected int mSatsInUse = 0;

   public MxGpsView(Context context)
   {
      super(context);
   }

   public static void InitialiseWorldMap(Context context, int ResId)
   {
      if (mWorldMap == null)
         mWorldMap = BitmapFactory.decodeResource(context.getResources(), ResId);
   }

   /** Draws the 2:1 map as large as fits, centred, and returns where it went. */
   public Rect DrawWorldMap(Canvas canvas, Rect rcBounds)
   {
      if (mWorldMap == null)
         return null;
      int Width = Math.min(rcBounds.width(), rcBounds.height() * 2);
      Rect rcMap = new Rect(0, 0, Width, Width / 2);
      rcMap.offsetTo(rcBounds.centerX() - Width / 2, rcBounds.centerY() - Width / 4);
      // The bitmap takes the paint's alpha, so it must be opaque.
      mPaint.setAlpha(255);
      canvas.drawBitmap(mWorldMap, null, rcMap, mPaint);
      return rcMap;
   }

   /** Style 1 draws a dot, 2 a dot with lines across the map through it. */
   public void DrawPositionMarker(Canvas canvas, Rect rcMap, double Lat, double Lon, int Size, int Style)
   {
      if (rcMap == null)
         return;
      // Equirectangular: longitude -180 at the left edge, latitude 90 at the top.
      float x = (float)(rcMap.left + (Lon + 180.0) / 360.0 * rcMap.width());
      float y = (float)(rcMap.top + (90.0 - Lat) / 180.0 * rcMap.height());
      if (Style == 2)
      {
         mPaint.setColor(MX_COLOUR_FIELD_FORE);
         mPaint.setStyle(Paint.Style.STROKE);
         canvas.drawLine(rcMap.left, y, rcMap.right, y, mPaint);
         canvas.drawLine(x, rcMap.top, x, rcMap.bottom, mPaint);
      }
      mPaint.setColor(0xFFFF2020);
      mPaint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(x, y, Size, mPaint);
   }

   /**
    * Darkens the map where the sun is below the horizon. SolarHourAngle is the sun's hour angle
    * at longitude 0, in degrees; SolarDeclination is in degrees.
    */
   public void DrawDayNightTerminator(Canvas canvas, Rect rcMap, double SolarDeclination, double SolarHourAngle)
   {
      double SinDec = Math.sin(Math.toRadians(SolarDeclination));
      double CosDec = Math.cos(Math.toRadians(SolarDeclination));
      mPaint.setColor(0x80000000);
      mPaint.setStyle(Paint.Style.FILL);
      for (int x = rcMap.left; x < rcMap.right; x++)
      {
         double Lon = -180.0 + (x - rcMap.left + 0.5) * 360.0 / rcMap.width();
         double CosH = Math.cos(Math.toRadians(SolarHourAngle + Lon));
         // The sun's altitude is zero where sin(lat)sin(dec) + cos(lat)cos(dec)cos(H) = 0. At
         // an equinox the division gives +-infinity, so the column is all night or all day.
         double Lat = Math.toDegrees(Math.atan(-CosDec * CosH / SinDec));
         float y = (float)(rcMap.top + (90.0 - Lat) / 180.0 * rcMap.height());
         // With the sun north of the equator the night lies south of the terminator.
         if (SinDec >= 0)
            canvas.drawRect(x, y, x + 1, rcMap.bottom, mPaint);
         else
            canvas.drawRect(x, rcMap.top, x + 1, y, mPaint);
      }
   }

   private int SnrColour(GpsSatellite Sat)
   {
      if (!Sat.usedInFix())
         return MX_COLOUR_GPSSNR0;
      float Snr = Sat.getSnr();
      if (Snr < mSNRThreshold[0])
         return MX_COLOUR_GPSSNR1;
      if (Snr < mSNRThreshold[1])
         return MX_COLOUR_GPSSNR2;
      if (Snr < mSNRThreshold[2])
         return MX_COLOUR_GPSSNR3;
      if (Snr < mSNRThreshold[3])
         return MX_COLOUR_GPSSNR4;
      return MX_COLOUR_GPSSNR5;
   }

   /**
    * Sky plot turned so that Bearing points up. Style bits: 1 dot outlines, 2 SNR values, 4 PRN
    * labels, 8 background, rings, compass letters and heading, 1024 the heading in mils.
    */
   public void DrawSatellitePositions(Canvas canvas, Rect rcBounds, int Style, GpsStatus Status, float Bearing)
   {
      boolean Background = (Style & 8) == 8;
      float cx = rcBounds.exactCenterX();
      float cy = rcBounds.exactCenterY();
      // The background style keeps room above the circle for the heading.
      float Radius = Math.min(rcBounds.width(), rcBounds.height()) / 2.0f - GetDip(Background ? 18 : 2);
      float DotRadius = Math.max(GetDipF(2.5f), Radius / 10);

      if (Background)
      {
         mPaint.setColor(MX_COLOUR_SAT_BACK);
         mPaint.setStyle(Paint.Style.FILL);
         canvas.drawCircle(cx, cy, Radius, mPaint);
         mPaint.setColor(MX_COLOUR_SAT_FORE);
         mPaint.setStyle(Paint.Style.STROKE);
         canvas.drawCircle(cx, cy, Radius * 2 / 3, mPaint);
         canvas.drawCircle(cx, cy, Radius / 3, mPaint);
         mPaint.setColor(MX_COLOUR_SAT_TEXT);
         String[] Letters = { "N", "E", "S", "W" };
         for (int i = 0; i < 4; i++)
         {
            double a = Math.toRadians(i * 90 - Bearing);
            float r = Radius - GetDip(10);
            TextOut(Letters[i], canvas, (int)(cx + r * Math.sin(a)), (int)(cy - r * Math.cos(a)), 4, GetDip(14), false);
         }
         String Heading = ((Style & 1024) == 1024) ? String.format("%.0f", Bearing * 17.778)
               : String.format("%.0f°", Bearing);
         TextOut(Heading, canvas, (int)cx, (int)(cy - Radius - GetDip(4)), 3, GetDip(14), false);
      }
      mPaint.setColor(Background ? MX_COLOUR_SAT_FORE : MX_COLOUR_FIELD_FORE);
      mPaint.setStyle(Paint.Style.STROKE);
      canvas.drawCircle(cx, cy, Radius, mPaint);

      int InView = 0;
      int InUse = 0;
      if (Status != null)
      {
         for (GpsSatellite Sat : Status.getSatellites())
         {
            InView++;
            if (Sat.usedInFix())
               InUse++;
            // The centre is 90 degrees elevation and the horizon 0; azimuth turns clockwise
            // from up, less the bearing.
            double r = Radius * (90.0 - Sat.getElevation()) / 90.0;
            double a = Math.toRadians(Sat.getAzimuth() - Bearing);
            float x = (float)(cx + r * Math.sin(a));
            float y = (float)(cy - r * Math.cos(a));
            mPaint.setColor(SnrColour(Sat));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, DotRadius, mPaint);
            mPaint.setColor(MX_COLOUR_SAT_TEXT);
            if ((Style & 1) == 1)
            {
               mPaint.setStyle(Paint.Style.STROKE);
               canvas.drawCircle(x, y, DotRadius, mPaint);
            }
            if ((Style & 4) == 4)
               TextOut(String.format("%02d", Sat.getPrn()), canvas, (int)x, (int)(y - DotRadius - GetDip(2)), 3, GetDip(11), false);
            if ((Style & 2) == 2)
               TextOut(String.format("%02.0f", Sat.getSnr()), canvas, (int)x, (int)(y + DotRadius + GetDip(2)), 5, GetDip(11), false);
         }
      }
      mSatsInView = InView;
      mSatsInUse = InUse;
   }

   /** The six band colours and their ranges in Rows rows; Style 1 outlines the swatches. */
   public void DrawSNRLegend(Canvas canvas, int Rows, int Colour, Rect rcBounds, int Style)
   {
      int[] t = mSNRThreshold;
      String[] Labels = { "未使用", "<" + t[0], t[0] + "-" + t[1], t[1] + "-" + t[2], t[2] + "-" + t[3], ">=" + t[3] };
      int[] Colours = { MX_COLOUR_GPSSNR0, MX_COLOUR_GPSSNR1, MX_COLOUR_GPSSNR2, MX_COLOUR_GPSSNR3, MX_COLOUR_GPSSNR4,
            MX_COLOUR_GPSSNR5 };
      int PerRow = (Labels.length + Rows - 1) / Rows;
      float ItemWidth = (float)rcBounds.width() / PerRow;
      float ItemHeight = (float)rcBounds.height() / Rows;
      float Swatch = Math.min(ItemHeight * 0.6f, GetDipF(14));
      // The text shrinks until the widest label fits beside its swatch.
      float Size = Math.min(ItemHeight * 0.6f, GetDipF(14));
      mPaint.setTextSize(Size);
      float Widest = 0;
      for (String Label : Labels)
         Widest = Math.max(Widest, mPaint.measureText(Label));
      float Room = ItemWidth - Swatch - GetDipF(8);
      if (Widest > Room)
         Size = Size * Math.max(Room, 0) / Widest;

      for (int i = 0; i < Labels.length; i++)
      {
         float Left = rcBounds.left + (i % PerRow) * ItemWidth + GetDipF(2);
         float Middle = rcBounds.top + (i / PerRow + 0.5f) * ItemHeight;
         mPaint.setColor(Colours[i]);
         mPaint.setStyle(Paint.Style.FILL);
         canvas.drawRect(Left, Middle - Swatch / 2, Left + Swatch, Middle + Swatch / 2, mPaint);
         mPaint.setColor(Colour);
         if ((Style & 1) == 1)
         {
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(Left, Middle - Swatch / 2, Left + Swatch, Middle + Swatch / 2, mPaint);
         }
         TextOut(Labels[i], canvas, (int)(Left + Swatch + GetDipF(4)), (int)Middle, 1, Math.round(Size), false);
      }
   }

   /** The fix's local time, 24 h (TimeFormat 0) or 12 h (1); "00:00" without a fix. */
   public void DrawLocalTime(Canvas canvas, Rect rcBounds, Location location, boolean ShowSeconds, int TimeFormat,
         int Colour)
   {
      String Text = "00:00";
      if (location != null)
      {
         Calendar Time = Calendar.getInstance();
         Time.setTimeInMillis(location.getTime());
         int Hour = Time.get(Calendar.HOUR_OF_DAY);
         if (TimeFormat == 1)
            Hour = (Hour % 12 == 0) ? 12 : Hour % 12;
         Text = String.format("%02d:%02d", Hour, Time.get(Calendar.MINUTE));
         if (ShowSeconds)
            Text += String.format(":%02d", Time.get(Calendar.SECOND));
      }
      TextOutAutoSize(Text, canvas, rcBounds, Colour, Paint.Align.RIGHT, false);
   }

   /** Units are GPSTest's UNITS_*: 0 imperial (mph), 1 metric (km/h), 2 nautical (knots). */
   public void DrawSpeed(Canvas canvas, Rect rcBounds, Location location, int Units, int Colour)
   {
      String Text = "0";
      if (location != null)
      {
         double Factor;
         switch (Units)
         {
            case 1: Factor = 3.6; break;
            case 2: Factor = 1.94384449; break;
            default: Factor = 2.23693629; break;
         }
         Text = String.format("%.0f", location.getSpeed() * Factor);
      }
      TextOutAutoSize(Text, canvas, rcBounds, Colour, Paint.Align.RIGHT, false);
   }

   /** Compass rose with north turned to -Bearing from up; Style 1 draws the ring. */
   public void DrawCompass(Canvas canvas, Rect rcBounds, int Style, float Bearing)
   {
      float cx = rcBounds.exactCenterX();
      float cy = rcBounds.exactCenterY();
      float Radius = Math.min(rcBounds.width(), rcBounds.height()) / 2.0f - GetDip(2);
      float Half = Radius / 6;
      if ((Style & 1) == 1)
      {
         mPaint.setColor(MX_COLOUR_FIELD_FORE);
         mPaint.setStyle(Paint.Style.STROKE);
         canvas.drawCircle(cx, cy, Radius, mPaint);
      }
      canvas.save();
      canvas.rotate(-Bearing, cx, cy);
      Path Needle = new Path();
      mPaint.setStyle(Paint.Style.FILL);
      for (int i = 0; i < 2; i++)
      {
         // i = 0 the north needle, i = 1 the south one pointing down.
         float Tip = (i == 0) ? cy - Radius * 0.6f : cy + Radius * 0.6f;
         Needle.reset();
         Needle.moveTo(cx, Tip);
         Needle.lineTo(cx - Half, cy);
         Needle.lineTo(cx + Half, cy);
         Needle.close();
         mPaint.setColor((i == 0) ? MX_COLOUR_GPS_OFF : MX_COLOUR_FIELD_FORE);
         canvas.drawPath(Needle, mPaint);
      }
      mPaint.setColor(MX_COLOUR_FIELD_FORE);
      TextOut("N", canvas, (int)cx, (int)(cy - Radius * 0.8f), 4, Math.round(Radius * 0.3f), false);
      canvas.restore();
   }
}
