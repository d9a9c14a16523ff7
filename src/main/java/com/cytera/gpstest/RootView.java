/*
 * Draws small dashboard cells on a grid canvas for a GPS view: fix status, satellite positions, a
 * world map with the current position, local time, speed and a compass. Each method follows the
 * same order. It tints the shared mPaint with mButtonColorFilter when its ButtonIndex equals
 * mButtonHit, lets DrawCell place the cell from row, column and span values, and registers the
 * cell as a button area unless the index is -1. It then draws the contents and restores
 * mOldColorFilter. If DrawCell returns null, the contents and registration are skipped, but the
 * filter is still restored.
 */
package com.cytera.gpstest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.GpsStatus;
import android.location.Location;

import com.cytera.view.MxGpsView;

public class RootView extends MxGpsView
{
	public RootView(Context context)
	{
		super(context);
	}

   public void DrawMiniStatusCell(int ButtonIndex, Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, boolean GpsOn, Location location)
   {
      Rect rcCell, rcText = new Rect();


      // An index of -1 marks a cell that is not a button, so it is never tinted, even when
      // mButtonHit is also -1.
      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mButtonColorFilter);

      rcCell = DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan);

      String t;
      if(rcCell != null)
      {
         if(ButtonIndex != -1)  SetButtonRect(ButtonIndex, rcCell);

         mPaint.setTextSize(GetDip(18));
         mPaint.setTextAlign(Paint.Align.LEFT);

         int CellInnerHeight = rcCell.bottom - rcCell.top;

         mPaint.setColor(MX_COLOUR_FIELD_FORE);
         mPaint.setStyle(Paint.Style.FILL);
         canvas.drawCircle(rcCell.left + GetDip(15), rcCell.top + (CellInnerHeight / 2), GetDipF(8.0f), mPaint);

         // The status colour has three states: off uses MX_COLOUR_GPS_OFF, on with a null location
         // (no fix) uses MX_COLOUR_GPS_BAD, and on with a location uses MX_COLOUR_GPS_ON.
         if(GpsOn)
         {
        	 t = "On";
        	 if(location == null)
        		 mPaint.setColor(MX_COLOUR_GPS_BAD);
        	 else
        		 mPaint.setColor(MX_COLOUR_GPS_ON);

        	 mPaint.setStyle(Paint.Style.FILL);
         }
         else
         {
        	 t = "Off";
        	 mPaint.setColor(MX_COLOUR_GPS_OFF);
        	 mPaint.setStyle(Paint.Style.FILL);
         }

         // The text height is measured so the label can be centred vertically beside the
         // indicator.
         mPaint.getTextBounds(t, 0, t.length(), rcText);

         canvas.drawCircle(rcCell.left + GetDip(15), rcCell.top + (CellInnerHeight / 2), GetDipF(8) - 2.0f, mPaint);

         mPaint.setColor(MX_COLOUR_FIELD_FORE);
         mPaint.setStyle(Paint.Style.STROKE);

         // The baseline sits half the text height below the cell's middle. For example, with a
         // cell height of 40 and a text bounds height of 12, the baseline is at top + 20 + 6 = top
         // + 26.
         canvas.drawText(t, rcCell.left + GetDip(30), rcCell.top + (CellInnerHeight / 2) + ((rcText.bottom - rcText.top) / 2), mPaint);
      }
      // This repeats the opening test so a filter set at the start is undone, and cells drawn
      // later with the shared mPaint are not tinted.
      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mOldColorFilter);
   }

   public void DrawMiniSatellitesCell(int ButtonIndex, Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, GpsStatus Status)
   {
      Rect rcCell;

      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mButtonColorFilter);

      rcCell = DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan);

      if(rcCell != null)
      {
         if(ButtonIndex != -1) SetButtonRect(ButtonIndex, rcCell);

         DrawSatellitePositions(canvas, rcCell, 0, Status, 0.0f);
      }

      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mOldColorFilter);
   }

   public void DrawMiniMapCell(int ButtonIndex, Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, Location location)
   {
      Rect rcCell;
      Rect rcMap;

      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mButtonColorFilter);

      rcCell = DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan);

      if(rcCell != null)
      {
         if(ButtonIndex != -1) SetButtonRect(ButtonIndex, rcCell);

         // The marker is placed inside the rectangle DrawWorldMap returns, not the whole cell.
         // With a null location, only the map is drawn.
         rcMap = DrawWorldMap(canvas, rcCell);

         if(location != null)
         {
            DrawPositionMarker(canvas, rcMap, location.getLatitude(), location.getLongitude(), GetDip(4), 1);
         }
      }

      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mOldColorFilter);
   }

   public void DrawMiniTimeCell(int ButtonIndex, Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, int InnerInset, Location location, int TimeFormat, int Colour)
   {
      Rect rcCell;


      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mButtonColorFilter);

      rcCell = DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan);

      if(rcCell != null)
      {
         if(ButtonIndex != -1) SetButtonRect(ButtonIndex, rcCell);

         if(InnerInset != 0)
         {
            // This shrinks only the horizontal edges, by InnerInset on each side. For example, a
            // cell 100 wide with an inset of 10 becomes 80 wide at the same height.
            rcCell.inset(InnerInset, 0);
         }

         DrawLocalTime(canvas, rcCell, location, false, TimeFormat, Colour);
      }

      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mOldColorFilter);
   }

   public void DrawMiniSpeedCell(int ButtonIndex, Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, int InnerInset, Location location, int units, int Colour)
   {
      Rect rcCell;

      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mButtonColorFilter);

      rcCell = DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan);

      if(rcCell != null)
      {
         if(ButtonIndex != -1) SetButtonRect(ButtonIndex, rcCell);

         if(InnerInset != 0)
         {
            rcCell.inset(InnerInset, 0);
         }

         DrawSpeed(canvas, rcCell, location, units, Colour);
      }

      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mOldColorFilter);
   }


   public void DrawMiniCompassCell(int ButtonIndex, Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, float bearing)
   {
      Rect rcCell;


      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mButtonColorFilter);

      rcCell = DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan);

      if(rcCell != null)
      {
         if(ButtonIndex != -1) SetButtonRect(ButtonIndex, rcCell);

         DrawCompass(canvas, rcCell, 1, bearing);
      }

      if((mButtonHit == ButtonIndex) && (ButtonIndex != -1))
    	  mPaint.setColorFilter(mOldColorFilter);
   }
   /**
    * Because this field is static, one value is shared by every RootView instance.
    */
   public static double mAccuracy = 0;


}
