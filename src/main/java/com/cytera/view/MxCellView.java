package com.cytera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Base view that lays rounded cells out on a grid, draws their captions and fitted text, and
 * keeps the colour scheme, the dip scale and the touch areas of the cells used as buttons.
 */
public class MxCellView extends View
{
   // One row per scheme, in the order of the MX_COLOUR_* fields below:
   // 0 light (day), 1 dark, 2 night red, 3 high contrast, 4 default dark blue.
   private static final int[][] SCHEMES =
   {
      { 0xFFD0D0D0, 0xFF303030, 0xFFFFFFFF, 0xFF000000, 0xFF9A9A9A, 0xFF00A000, 0xFFD00000, 0xFFE09000, 0xFFF0F4FF,
        0xFF8090B0, 0xFF000000, 0xFFA0A0A0, 0xFFD00000, 0xFFFF8000, 0xFFE0C000, 0xFF80C000, 0xFF00A000, 0xFFB0D0F0 },
      { 0xFF000000, 0xFFB0B0B0, 0xFF202020, 0xFFFFFFFF, 0xFF606060, 0xFF00E000, 0xFFFF2020, 0xFFFFC000, 0xFF101010,
        0xFF505050, 0xFFE0E0E0, 0xFF585858, 0xFFFF3030, 0xFFFF9000, 0xFFFFE000, 0xFFA0FF00, 0xFF00FF40, 0xFF102030 },
      { 0xFF000000, 0xFFA00000, 0xFF1C0000, 0xFFFF3030, 0xFF500000, 0xFFFF4040, 0xFFB01818, 0xFFE08000, 0xFF100000,
        0xFF500000, 0xFFFF3030, 0xFF380000, 0xFF680000, 0xFF980000, 0xFFC80000, 0xFFFF2000, 0xFFFF8060, 0xFF200000 },
      { 0xFF404040, 0xFFFFFFFF, 0xFF000000, 0xFFFFFF00, 0xFF808080, 0xFF00FF00, 0xFFFF0000, 0xFFFFFF00, 0xFF000000,
        0xFFFFFFFF, 0xFFFFFFFF, 0xFF808080, 0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00, 0xFF000040 },
      { 0xFF0A1428, 0xFF8FA8C8, 0xFF1C3458, 0xFFFFFFFF, 0xFF5A6E8C, 0xFF30D030, 0xFFE03030, 0xFFF0B020, 0xFF102040,
        0xFF4A6890, 0xFFE0E8F0, 0xFF7A8699, 0xFFE03030, 0xFFF08020, 0xFFF0D020, 0xFF90D030, 0xFF30C060, 0xFF0E2A4A },
   };

   public static int MX_COLOUR_BACK, MX_COLOUR_FORE, MX_COLOUR_FIELD_BACK, MX_COLOUR_FIELD_FORE, MX_COLOUR_DISABLED,
         MX_COLOUR_GPS_ON, MX_COLOUR_GPS_OFF, MX_COLOUR_GPS_BAD, MX_COLOUR_SAT_BACK, MX_COLOUR_SAT_FORE,
         MX_COLOUR_SAT_TEXT, MX_COLOUR_GPSSNR0, MX_COLOUR_GPSSNR1, MX_COLOUR_GPSSNR2, MX_COLOUR_GPSSNR3,
         MX_COLOUR_GPSSNR4, MX_COLOUR_GPSSNR5, MX_COLOUR_WORLD_BACK;
   // GPSTest reads a colour in its own static initialiser, before any scheme is chosen.
   static
   {
      SetColourScheme(4);
   }

   public static float mCornerRadius = 10.5f;
   private static float mDensity = 1.0f;

   protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
   protected int mColsP = 1, mRowsP = 1, mColsL = 1, mRowsL = 1;
   protected boolean mIsPortrate = true;
   protected int mButtonHit = 0;
   // Lightens the pressed cell; mOldColorFilter puts the paint back to no filter.
   protected ColorFilter mButtonColorFilter = new LightingColorFilter(0xFFFFFFFF, 0x00404040);
   protected ColorFilter mOldColorFilter = null;
   private Map<Integer, Rect> mButtonRects = new HashMap<Integer, Rect>();
   private MxSevenSegment mSevenSegment = new MxSevenSegment();

   public MxCellView(Context context)
   {
      super(context);
   }

   public static void SetDensity(float Density)
   {
      mDensity = Density;
   }

   public static int GetDip(int Dip)
   {
      return Math.round(Dip * mDensity);
   }

   public static float GetDipF(float Dip)
   {
      return Dip * mDensity;
   }

   /** Applies scheme 0 to 4; any other number takes the default, 4. */
   public static void SetColourScheme(int Scheme)
   {
      int[] c = SCHEMES[(Scheme >= 0 && Scheme < SCHEMES.length) ? Scheme : 4];
      MX_COLOUR_BACK = c[0]; MX_COLOUR_FORE = c[1]; MX_COLOUR_FIELD_BACK = c[2]; MX_COLOUR_FIELD_FORE = c[3];
      MX_COLOUR_DISABLED = c[4]; MX_COLOUR_GPS_ON = c[5]; MX_COLOUR_GPS_OFF = c[6]; MX_COLOUR_GPS_BAD = c[7];
      MX_COLOUR_SAT_BACK = c[8]; MX_COLOUR_SAT_FORE = c[9]; MX_COLOUR_SAT_TEXT = c[10];
      MX_COLOUR_GPSSNR0 = c[11]; MX_COLOUR_GPSSNR1 = c[12]; MX_COLOUR_GPSSNR2 = c[13];
      MX_COLOUR_GPSSNR3 = c[14]; MX_COLOUR_GPSSNR4 = c[15]; MX_COLOUR_GPSSNR5 = c[16];
      MX_COLOUR_WORLD_BACK = c[17];
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);
      mIsPortrate = h > w;
   }

   /** Records a copy, since callers inset their cell rect after registering it. */
   public void SetButtonRect(int Button, Rect rcButton)
   {
      mButtonRects.put(Button, new Rect(rcButton));
   }

   public int HitTestButton(int x, int y)
   {
      for (Map.Entry<Integer, Rect> e : mButtonRects.entrySet())
      {
         if (e.getValue().contains(x, y))
            return e.getKey();
      }
      return 0;
   }

   public Rect DrawCell(Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan)
   {
      return DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan, "", "", MX_COLOUR_FORE, MX_COLOUR_FIELD_BACK);
   }

   public Rect DrawCell(Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, String Caption)
   {
      return DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan, Caption, "", MX_COLOUR_FORE, MX_COLOUR_FIELD_BACK);
   }

   public Rect DrawCell(Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, String CaptionL,
         String CaptionR)
   {
      return DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan, CaptionL, CaptionR, MX_COLOUR_FORE, MX_COLOUR_FIELD_BACK);
   }

   public Rect DrawCell(Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, String Caption,
         int ForeColour, int BackColour)
   {
      return DrawCell(canvas, rcGrid, Row, Col, RowSpan, ColSpan, Caption, "", ForeColour, BackColour);
   }

   /**
    * Draws the cell and returns the area under its captions, or null when that area is empty.
    */
   private Rect DrawCell(Canvas canvas, Rect rcGrid, int Row, int Col, int RowSpan, int ColSpan, String CaptionL,
         String CaptionR, int ForeColour, int BackColour)
   {
      int Cols = mIsPortrate ? mColsP : mColsL;
      int Rows = mIsPortrate ? mRowsP : mRowsL;
      Rect rcCell = new Rect(rcGrid.left + rcGrid.width() * Col / Cols, rcGrid.top + rcGrid.height() * Row / Rows,
            rcGrid.left + rcGrid.width() * (Col + ColSpan) / Cols, rcGrid.top + rcGrid.height() * (Row + RowSpan) / Rows);
      // One dip off each side leaves a two dip gap between neighbours.
      rcCell.inset(GetDip(1), GetDip(1));
      // An inset of 0.3 radius keeps the inner rectangle's corners inside the rounded ones.
      Rect rcInner = new Rect(rcCell);
      int Inset = (int)Math.ceil(mCornerRadius * 0.3f);
      rcInner.inset(Inset, Inset);
      Rect rcContent = new Rect(rcInner);

      mPaint.setTextSize(GetDip(13));
      Paint.FontMetrics fm = mPaint.getFontMetrics();
      if (!CaptionL.isEmpty() || !CaptionR.isEmpty())
         rcContent.top += (int)Math.ceil(fm.descent - fm.ascent) + GetDip(2);
      if (rcContent.width() <= 0 || rcContent.height() <= 0)
         return null;

      mPaint.setStyle(Paint.Style.FILL);
      mPaint.setColor(BackColour);
      canvas.drawRoundRect(new RectF(rcCell), mCornerRadius, mCornerRadius, mPaint);
      mPaint.setColor(ForeColour);
      mPaint.setTextAlign(Paint.Align.RIGHT);
      canvas.drawText(CaptionR, rcInner.right - GetDip(3), rcInner.top - fm.ascent, mPaint);
      mPaint.setTextAlign(Paint.Align.LEFT);
      canvas.drawText(CaptionL, rcInner.left + GetDip(3), rcInner.top - fm.ascent, mPaint);
      return rcContent;
   }

   /**
    * Draws Text in the paint's colour with its ink anchored at x,y by MxSevenSegment's alignment
    * codes: 3 to 5 centre and 6 to 8 right-align it, 2, 5 and 8 anchor its top, 1, 4 and 7 its
    * middle and the rest its bottom.
    */
   public void TextOut(String Text, Canvas canvas, int x, int y, int Alignment, int Size, boolean Bold)
   {
      Rect rcText = new Rect();
      mPaint.setTextSize(Size);
      mPaint.setStyle(Paint.Style.FILL);
      mPaint.setFakeBoldText(Bold);
      mPaint.setTextAlign(Paint.Align.LEFT);
      mPaint.getTextBounds(Text, 0, Text.length(), rcText);
      if (Alignment >= 6 && Alignment <= 8)
         x -= rcText.right;
      else if (Alignment >= 3 && Alignment <= 5)
         x -= (rcText.left + rcText.right) / 2;
      else
         x -= rcText.left;
      switch (Alignment)
      {
         case 2: case 5: case 8: y -= rcText.top; break;
         case 1: case 4: case 7: y -= (rcText.top + rcText.bottom) / 2; break;
         default: y -= rcText.bottom; break;
      }
      canvas.drawText(Text, x, y, mPaint);
      mPaint.setFakeBoldText(false);
   }

   public void TextOutAutoSize(String Text, Canvas canvas, Rect rcBounds, int Colour, Paint.Align Align, boolean Bold)
   {
      TextOutAutoSize(Text, 0, 1.0, 0, false, canvas, rcBounds, Colour, Align, Bold);
   }

   /**
    * Draws Text as large as fits rcBounds, its last SmallChars characters at SmallRatio of the
    * large height. The seven-segment form keeps DrawNumber's own spacing between the parts.
    */
   public void TextOutAutoSize(String Text, int SmallChars, double SmallRatio, int Gap, boolean SevenSegment,
         Canvas canvas, Rect rcBounds, int Colour, Paint.Align Align, boolean Bold)
   {
      if (SevenSegment)
      {
         int Alignment = (Align == Paint.Align.RIGHT) ? 6 : (Align == Paint.Align.CENTER) ? 3 : 0;
         mSevenSegment.mOnColour = Colour;
         mSevenSegment.mOffColour = (Colour & 0x00FFFFFF) | 0x20000000;
         mSevenSegment.DrawNumber(canvas, Text, rcBounds, Alignment, Alignment, 0, SmallChars, SmallRatio, 0, false);
         return;
      }
      String TextL = Text.substring(0, Text.length() - SmallChars);
      String TextR = Text.substring(Text.length() - SmallChars);
      // Measured at size 100, then scaled so the large part's ink fills the height and the
      // whole string the width.
      Rect rcText = new Rect();
      mPaint.setFakeBoldText(Bold);
      mPaint.setTextAlign(Paint.Align.LEFT);
      mPaint.setTextSize(100);
      mPaint.getTextBounds(TextL, 0, TextL.length(), rcText);
      float WidthL = mPaint.measureText(TextL);
      mPaint.setTextSize((float)(100 * SmallRatio));
      float WidthR = mPaint.measureText(TextR);
      float Scale = Math.min((float)rcBounds.height() / rcText.height(),
            (rcBounds.width() - Gap) / (WidthL + WidthR));
      WidthL *= Scale;
      WidthR *= Scale;
      float x = rcBounds.left;
      if (Align == Paint.Align.RIGHT)
         x = rcBounds.right - (WidthL + Gap + WidthR);
      else if (Align == Paint.Align.CENTER)
         x = rcBounds.exactCenterX() - (WidthL + Gap + WidthR) / 2;
      float Baseline = rcBounds.exactCenterY() - (rcText.top + rcText.bottom) * Scale / 2;

      mPaint.setStyle(Paint.Style.FILL);
      mPaint.setColor(Colour);
      mPaint.setTextSize(100 * Scale);
      canvas.drawText(TextL, x, Baseline, mPaint);
      mPaint.setTextSize((float)(100 * Scale * SmallRatio));
      canvas.drawText(TextR, x + WidthL + Gap, Baseline, mPaint);
      mPaint.setFakeBoldText(false);
   }
}
