/*
 * Draws numbers on an Android Canvas as seven-segment display characters. A DrawNumber overload
 * sizes the characters from the height of a bounding rectangle and shrinks them evenly when the
 * string would be wider than the rectangle. It then picks a start point from an alignment code and
 * walks the string left to right, passing each character to DrawDigit, DrawColon or DrawMinus and
 * moving the x position on by that character's width. DrawDigit decides which segments are lit,
 * and DrawSegment turns each segment into a filled hexagonal path. The public fields set
 * proportions and colours for every later call, and all drawing reuses the one Paint and Path held
 * by the instance, so two draws on the same instance from different threads would interfere.
 */
package com.cytera.view;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * An instance keeps no state about the number being drawn beyond its scratch Paint and Path. It
 * can draw any number of strings in turn, and a change to a public field affects every draw after
 * it.
 */
public class MxSevenSegment {
	//Display properties
	public int mGap = 1;
	/**
	 * Segment thickness is the digit height divided by this value, so a height of 80 gives
	 * segments 10 pixels thick. It must not be zero, because several sizes are found by integer
	 * division by it.
	 */
	public int mSegRatio = 8;
	/**
	 * The lit area of a digit is this many segment thicknesses wide. DrawNumber moves on by one
	 * more thickness per digit, so at height 80 a digit is 50 wide and steps 60, leaving a 10
	 * pixel gap before the next one.
	 */
	public int mSegMultiplier = 5;
	/**
	 * Colour for lit segments, colons and minus signs. DrawSegment also compares colours against
	 * this value to decide which segments get the glow.
	 */
	public int mOnColour = Color.RED;
	/**
	 * Colour for unlit segments: the same red at alpha 64 out of 255, so unlit segments show
	 * faintly.
	 */
	public int mOffColour = Color.argb(64, 255, 0, 0);
	/**
	 * When false, unlit segments are skipped, so a blank (-1) digit draws nothing but still takes
	 * up its full width.
	 */
	public boolean mShowOff = true;
	/**
	 * When true, each segment drawn in mOnColour is first drawn blurred and then drawn sharp on
	 * top.
	 */
	public boolean mGlow = false;
	//Local vars
	private Paint mPaint = new Paint();
	/**
	 * Blur of radius 7 that is applied only while the glow pass of DrawSegment runs.
	 */
	private MaskFilter mGlowBlur = new BlurMaskFilter(7, BlurMaskFilter.Blur.NORMAL);
	/**
	 * Reused for every segment. DrawSegment resets it before building each outline.
	 */
	private Path mSegmentPath = new Path();
	
    /**
     * Draws Number as large digits followed by its last RDigits characters in smaller digits,
     * scaled by SmallSizeRatio. RAlignment sets how the small digits sit against the large ones,
     * and HideSmall leaves them undrawn while still reserving their width. The same alignment
     * codes and the same shrink-to-fit rule as the simpler overload apply to the combined width.
     */
    public void DrawNumber(Canvas canvas, String Number, Rect rcBounds, int LAlignment, int RAlignment, int MinDigits,
            int RDigits, double SmallSizeRatio, int MinHeight, boolean HideSmall) {
    	//Calculate number of digits left or right.
    	//Can we fit the characters in width? If not shrink digit to accomodate them.
    	//Draw in appropriate justification.
    	int DigitCount = Number.length();
    	// RDigits must lie between 0 and Number.length(). Otherwise a substring index falls out of
    	// range and an exception is thrown before anything is drawn.
    	String NumberL = Number.substring(0, DigitCount - RDigits);
    	String NumberR = Number.substring(DigitCount - RDigits);
        // DigitCount includes leading blank padding up to MinDigits. Example: "12:34" with
        // MinDigits 6 gives a DigitCount of 6.
        if (DigitCount < MinDigits) {
            DigitCount = MinDigits;
        }
        // Colons and minus signs are narrow characters, so they are counted apart from full-width
        // digits. Only the large part is scanned, because the small-digit loop draws these
        // characters as blank digits.
        int TDigitCount = 0;
        for (int i = 0; i < NumberL.length(); i++) {
            char Digit = NumberL.charAt(i);
            if (Digit == ':') {
                TDigitCount += 1;
            }
            if (Digit == '-') {
                TDigitCount += 1;
            }
        }
        // Full-width large slots, padding included. Example: "12:34" with MinDigits 6 and RDigits
        // 2 gives NumberL "12:" and NumberR "34", so 6 - 1 - 2 = 3 slots: one blank plus "1" and
        // "2".
        int LDigitCount = DigitCount - TDigitCount - NumberR.length();
        
        int BoundsHeight = rcBounds.bottom - rcBounds.top;
        int BoundsWidth = rcBounds.right - rcBounds.left;

        int LTextHeight = BoundsHeight;
        // Integer division runs first, so a height of 80 with the default fields gives 80 / 8 * 6
        // = 60. A height of 85 also gives 60, because the fraction is dropped.
        int LDigitWidth = LTextHeight / mSegRatio * (mSegMultiplier + 1);
        // A colon or minus slot is three segment thicknesses wide, which is 30 at a height of 80.
        int TDigitWidth = LTextHeight / mSegRatio * 3;
        int LTextWidth = LDigitWidth * LDigitCount;
        int TTextWidth = TDigitWidth * TDigitCount;
        // With SmallSizeRatio 0.5 and large digits 60 wide and 80 high, small digits step 30 and
        // are 40 high.
        int RDigitWidth = (int)(LDigitWidth * SmallSizeRatio);
        int RTextHeight = (int)(LTextHeight * SmallSizeRatio);
        // One small segment thickness is taken off because the last small digit needs no trailing
        // gap. Two small digits at step 30 and height 40 take 2 * 30 - 40 / 8 = 55.
        int RTextWidth = NumberR.length() * RDigitWidth - RTextHeight / mSegRatio;
        int TextLeft;
        int TextBottom;

        // Below 1 means the text is wider than the bounds. When the total width is 0 the result is
        // Infinity or NaN, neither is below 1, and nothing is shrunk. The height is never shrunk
        // to fit BoundsHeight; only width is checked.
        double SizeRatio = ((double)BoundsWidth) / (LTextWidth + RTextWidth + TTextWidth);
        if (SizeRatio < 1) {
            LDigitWidth = (int)(LDigitWidth * SizeRatio);
            RDigitWidth = (int)(RDigitWidth * SizeRatio);
            TDigitWidth = (int)(TDigitWidth * SizeRatio);
            int LSegWidth = LDigitWidth / (mSegMultiplier + 1);
            int RSegWidth = RDigitWidth / (mSegMultiplier + 1);
            // Heights are derived back from the shrunk widths so the digits keep their
            // proportions. Example: bounds 150 wide and "12:34" needing 270 give a ratio of about
            // 0.556; LDigitWidth 60 becomes 33, LSegWidth becomes 5, and LTextHeight becomes (33 -
            // 5) / 5 * 8 = 44.
            LTextHeight = (int)(((double)(LDigitWidth - LSegWidth) / mSegMultiplier) * mSegRatio);
            RTextHeight = (int)(((double)(RDigitWidth - RSegWidth) / mSegMultiplier) * mSegRatio);
        }
        // Widths are recomputed from the possibly shrunk sizes. The trailing gap is dropped only
        // from the small-digit run, not from the large one.
        LTextWidth = LDigitWidth * LDigitCount;
        RTextWidth = NumberR.length() * RDigitWidth - RTextHeight / mSegRatio;
        TTextWidth = TDigitWidth * TDigitCount;
        // The horizontal part of the code: 1 and 2 give left, 3, 4 and 5 give centred, 6, 7 and 8
        // give right. The vertical part: 1, 4 and 7 give middle, 2, 5 and 8 give top, 3 and 6 give
        // bottom. Any other value gives left and bottom. The vertical position uses only the large
        // digit height, and centring counts the small digits even when HideSmall is set.
        switch(LAlignment) {
            case 1://left
        		TextLeft = rcBounds.left;
        		// Centres the large digits vertically. With bounds from 0 to 100 and a height of
        		// 80, the baseline is 100 - 50 + 40 = 90, so the digits span 10 to 90.
        		TextBottom = rcBounds.bottom - BoundsHeight / 2 + LTextHeight / 2; 
                break;
            case 2://top
        		TextLeft = rcBounds.left; 
        		TextBottom = rcBounds.top + LTextHeight; 
                break;
            case 5://top
        		TextLeft = rcBounds.left + BoundsWidth / 2 - (LTextWidth + RTextWidth + TTextWidth) / 2; 
        		TextBottom = rcBounds.top + LTextHeight; 
                break;
            case 4://centre
        		TextLeft = rcBounds.left + BoundsWidth / 2 - (LTextWidth + RTextWidth + TTextWidth) / 2; 
        		TextBottom = rcBounds.bottom - BoundsHeight / 2 + LTextHeight / 2; 
                break;
            case 3://centre
    			TextLeft = rcBounds.left + BoundsWidth / 2 - (LTextWidth + RTextWidth + TTextWidth) / 2; 
                TextBottom = rcBounds.bottom; 
                break;
            case 6://right
        		TextLeft = rcBounds.right - (LTextWidth + RTextWidth + TTextWidth); 
        		TextBottom = rcBounds.bottom; 
                break;
            case 7://right
        		TextLeft = rcBounds.right - (LTextWidth + RTextWidth + TTextWidth); 
        		TextBottom = rcBounds.bottom - BoundsHeight / 2 + LTextHeight / 2; 
                break;
            case 8://top
        		TextLeft = rcBounds.right - (LTextWidth + RTextWidth + TTextWidth); 
                TextBottom = rcBounds.top + LTextHeight; 
                break;
            default:
    			TextLeft = rcBounds.left; 
    			TextBottom = rcBounds.bottom; 
        	break;
        }
        
        // Padding is drawn before the string as unlit full-width digits, which right-justifies the
        // number in MinDigits slots. It is measured against the whole string, so "12:34" with
        // MinDigits 6 gets one blank.
        int PadCount = DigitCount - Number.length();
        for (int j = 0; j < PadCount; j++) {
            DrawDigit(canvas, -1, TextLeft, TextBottom, LTextHeight);
            TextLeft += LDigitWidth;
        }
        // TextLeft advances after each character, so the small-digit loop below continues from
        // wherever the large digits end.
        for (int i = 0; i < NumberL.length(); i++) {
        	char Digit = NumberL.charAt(i);
        	switch (Digit) {
	        	case '0':
	                DrawDigit(canvas, 0, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case '1':
	                DrawDigit(canvas, 1, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case '2':
	                DrawDigit(canvas, 2, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case '3':
	                DrawDigit(canvas, 3, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case '4':
	                DrawDigit(canvas, 4, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case '5':
	                DrawDigit(canvas, 5, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case '6':
	                DrawDigit(canvas, 6, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case '7':
	                DrawDigit(canvas, 7, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case '8':
	                DrawDigit(canvas, 8, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case '9':
	                DrawDigit(canvas, 9, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
	        	case ':':
	                // A colon takes a narrow slot of TDigitWidth. DrawColon places its dots half a
	                // segment in from the left edge of that slot.
	                DrawColon(canvas, 9, TextLeft, TextLeft + TDigitWidth, TextBottom, LTextHeight);
	                TextLeft += TDigitWidth;
	        		break;
	        	case '-':
	                DrawMinus(canvas, 9, TextLeft, TextLeft + TDigitWidth, TextBottom, LTextHeight);
	                TextLeft += TDigitWidth;
	        		break;
	    		// Any character other than a digit, colon or minus, including a space or a letter,
	    		// is drawn as an unlit digit and still takes a full digit width.
	    		default:
	                DrawDigit(canvas, -1, TextLeft, TextBottom, LTextHeight);
	                TextLeft += LDigitWidth;
	        		break;
        	}
        }
        // The large and small digits share a baseline unless this code moves it up. Codes 1, 4 and
        // 7 centre the small digits on the large ones, and codes 2, 5 and 8 align their tops. With
        // heights 80 and 40, the baseline moves up 20 or 40 pixels.
        switch (RAlignment) {
            case 1:
            case 4:
            case 7:
                TextBottom -= LTextHeight/2 - RTextHeight/2;
                break;
            case 2:
            case 5:
            case 8:
                TextBottom -= LTextHeight - RTextHeight;
                break;
        }
        // Skipping this loop leaves a blank space of RTextWidth, because alignment has already
        // reserved that width.
        if (!HideSmall) {
            for (int i = 0; i < NumberR.length(); i++) {
            	char Digit = NumberR.charAt(i);
            	switch (Digit) {
    	        	case '0':
    	                DrawDigit(canvas, 0, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	        	case '1':
    	                DrawDigit(canvas, 1, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	        	case '2':
    	                DrawDigit(canvas, 2, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	        	case '3':
    	                DrawDigit(canvas, 3, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	        	case '4':
    	                DrawDigit(canvas, 4, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	        	case '5':
    	                DrawDigit(canvas, 5, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	        	case '6':
    	                DrawDigit(canvas, 6, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	        	case '7':
    	                DrawDigit(canvas, 7, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	        	case '8':
    	                DrawDigit(canvas, 8, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	        	case '9':
    	                DrawDigit(canvas, 9, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
    	    		// Colons and minus signs in the small part land here and are drawn as blank
    	    		// digits.
    	    		default:
    	                DrawDigit(canvas, -1, TextLeft, TextBottom, RTextHeight);
    	                TextLeft += RDigitWidth;
    	        		break;
            	}
            }
        }
    }
    
    /**
     * Draws the whole string at a single size. It sizes, shrinks and aligns in the same way as the
     * split overload, with the same alignment codes and padding rules.
     */
    public void DrawNumber(Canvas canvas, String Number, Rect rcBounds, int Alignment, int MinDigits, int MinHeight) {
    	//Can we fit the characters in width? If not shrink digit to accomodate them.
    	//Draw in appropriate justification.
    	int DigitCount = Number.length();
        if (DigitCount < MinDigits) {
            DigitCount = MinDigits;
        }
        int TDigitCount = 0;
        for (int i = 0; i < Number.length(); i++) {
            char Digit = Number.charAt(i);
            if (Digit == ':') {
                TDigitCount += 1;
            }
            if (Digit == '-') {
                TDigitCount += 1;
            }
        }
        // Padding counts as full-width slots, so the width reserved covers MinDigits characters.
        int LDigitCount = DigitCount - TDigitCount;
        
        int BoundsHeight = rcBounds.bottom - rcBounds.top;
        int BoundsWidth = rcBounds.right - rcBounds.left;

        int TextHeight = BoundsHeight;
        // Unlike the split overload, this division is done in double, so a height of 85 gives 85 /
        // 8 * 6 = 63.75, truncated to 63, rather than 60.
        int DigitWidth = (int)((double)TextHeight / mSegRatio * (mSegMultiplier + 1));
        int TDigitWidth = TextHeight / mSegRatio * 3;
        int TextWidth = DigitWidth * LDigitCount;
        int TTextWidth = TDigitWidth * TDigitCount;
        int TextLeft;
        int TextBottom;

        double SizeRatio = (double)BoundsWidth / (TextWidth + TTextWidth);
        if (SizeRatio < 1) {
            DigitWidth = (int)(DigitWidth * SizeRatio);
            TDigitWidth = (int)(TDigitWidth * SizeRatio);
            int SegWidth = DigitWidth / (mSegMultiplier + 1);
            // Same back-calculation as the split overload: a shrunk DigitWidth of 33 gives
            // SegWidth 5 and TextHeight (33 - 5) / 5 * 8 = 44.
            TextHeight = (int)(((double)(DigitWidth - SegWidth) / mSegMultiplier) * mSegRatio);
        }
        // One segment thickness is removed so that right and centre alignment ignore the gap after
        // the last digit. Four digits at step 60 and height 80 measure 240 - 10 = 230.
        TextWidth = DigitWidth * LDigitCount - TextHeight / mSegRatio;
        TTextWidth = TDigitWidth * TDigitCount;
        TextWidth += TTextWidth;
        // The codes map as in the split overload: 1 and 2 left, 3, 4 and 5 centred, 6, 7 and 8
        // right; 1, 4 and 7 middle, 2, 5 and 8 top, 3 and 6 bottom; anything else left and bottom.
        switch(Alignment) {
            case 1:
        		TextLeft = rcBounds.left;
        		TextBottom = rcBounds.bottom - BoundsHeight / 2 + TextHeight / 2; 
                break;
            case 2:
        		TextLeft = rcBounds.left; 
        		TextBottom = rcBounds.top + TextHeight; 
                break;
            case 5:
        		TextLeft = rcBounds.left + BoundsWidth / 2 - TextWidth / 2; 
        		TextBottom = rcBounds.top + TextHeight; 
                break;
            case 4:
        		TextLeft = rcBounds.left + BoundsWidth / 2 - TextWidth / 2; 
        		TextBottom = rcBounds.bottom - BoundsHeight / 2 + TextHeight / 2; 
                break;
            case 3:
    			TextLeft = rcBounds.left + BoundsWidth / 2 - TextWidth / 2; 
                TextBottom = rcBounds.bottom; 
                break;
            case 6:
        		TextLeft = rcBounds.right - TextWidth; 
        		TextBottom = rcBounds.bottom; 
                break;
            case 7:
        		TextLeft = rcBounds.right - TextWidth; 
        		TextBottom = rcBounds.bottom - BoundsHeight / 2 + TextHeight / 2; 
                break;
            case 8:
        		TextLeft = rcBounds.right - TextWidth; 
                TextBottom = rcBounds.top + TextHeight; 
                break;
            default:
    			TextLeft = rcBounds.left; 
    			TextBottom = rcBounds.bottom; 
        	break;
        }
        
        // Leading blank padding, drawn with the same advance as a digit.
        int PadCount = DigitCount - Number.length();
        for (int j = 0; j < PadCount; j++) {
            DrawDigit(canvas, -1, TextLeft, TextBottom, TextHeight);
            TextLeft += DigitWidth;
        }
        for (int i = 0; i < Number.length(); i++) {
        	char Digit = Number.charAt(i);
        	switch (Digit) {
	        	case '0':
	                DrawDigit(canvas, 0, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case '1':
	                DrawDigit(canvas, 1, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case '2':
	                DrawDigit(canvas, 2, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case '3':
	                DrawDigit(canvas, 3, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case '4':
	                DrawDigit(canvas, 4, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case '5':
	                DrawDigit(canvas, 5, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case '6':
	                DrawDigit(canvas, 6, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case '7':
	                DrawDigit(canvas, 7, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case '8':
	                DrawDigit(canvas, 8, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case '9':
	                DrawDigit(canvas, 9, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
	        	case ':':
	                DrawColon(canvas, 9, TextLeft, TextLeft + TDigitWidth, TextBottom, TextHeight);
	                TextLeft += TDigitWidth;
	        		break;
	        	case '-':
	                DrawMinus(canvas, 9, TextLeft, TextLeft + TDigitWidth, TextBottom, TextHeight);
	                TextLeft += TDigitWidth;
	        		break;
	    		default:
	                DrawDigit(canvas, -1, TextLeft, TextBottom, TextHeight);
	                TextLeft += DigitWidth;
	        		break;
        	}
        }
    }
    /**
     * Draws two square dots, one segment thick, always in mOnColour and whatever mShowOff is set
     * to. No mask filter is set here, and DrawSegment clears the one it uses, so colons are drawn
     * without glow.
     */
    public void DrawColon(Canvas canvas, int digit, int left, int right, int bottom, int height) {
        mPaint.setColor(mOnColour);
        mPaint.setStyle(Paint.Style.FILL);

        // At a height of 80 this is 10. The dot spans left + 5 to left + 15, inside a slot three
        // segments wide.
        int segwidth = height / mSegRatio;
        Rect r = new Rect();

        r.left = left + segwidth / 2;
        // The lower dot is centred a quarter of the height above the baseline. At a height of 80
        // it spans bottom - 25 to bottom - 15.
        r.bottom = bottom - height / 4 + segwidth / 2;
        r.right = r.left + segwidth;
        r.top = r.bottom - segwidth;
        canvas.drawRect(r, mPaint);

        // The upper dot reuses the same left and right and is centred three quarters of the height
        // above the baseline, at bottom - 60 for a height of 80.
        r.bottom = bottom - ((height * 3) / 4) + segwidth / 2;
        r.top = r.bottom - segwidth;
        canvas.drawRect(r, mPaint);
    }
    /**
     * Draws a flat bar two segments wide and one thick, starting at the left edge of its slot,
     * always in mOnColour.
     */
    public void DrawMinus(Canvas canvas, int digit, int left, int right, int bottom, int height) {
        mPaint.setColor(mOnColour);
        mPaint.setStyle(Paint.Style.FILL);

        int segwidth = height / mSegRatio;
        Rect r = new Rect();

        r.left = left;
        // Centres the bar on half the height. At a height of 80 it spans left to left + 20 and
        // bottom - 45 to bottom - 35.
        r.bottom = bottom - height/2 + segwidth/2;
        r.right = r.left + segwidth*2;
        r.top = r.bottom - segwidth;
        canvas.drawRect(r, mPaint);
    }
    /**
     * Maps a digit from 0 to 9, or -1 for blank, to the seven segments. Segments are numbered 1
     * for top, 2 for upper right, 3 for lower right, 4 for bottom, 5 for lower left, 6 for upper
     * left and 7 for middle. Lit segments are always drawn; unlit ones only when mShowOff is set.
     */
    public void DrawDigit(Canvas canvas, int digit, int left, int bottom, int height)
    {
        switch (digit)
        {
            // DrawNumber passes -1 for padding and for characters it does not recognise. Any value
            // outside -1 to 9 matches no case and draws nothing.
            case -1:
                //Blank digit: all segments off
                if (mShowOff)
                {
                    DrawSegment(canvas, 1, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 2, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 3, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 4, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 5, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 6, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 7, left, bottom, height, mOffColour);
                }
                break;
            // Zero lights every segment except the middle one.
            case 0:
                DrawSegment(canvas, 1, left, bottom, height, mOnColour);
                DrawSegment(canvas, 2, left, bottom, height, mOnColour);
                DrawSegment(canvas, 3, left, bottom, height, mOnColour);
                DrawSegment(canvas, 4, left, bottom, height, mOnColour);
                DrawSegment(canvas, 5, left, bottom, height, mOnColour);
                DrawSegment(canvas, 6, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 7, left, bottom, height, mOffColour);
                }
                break;
            // One lights only the two right-hand segments, 2 and 3.
            case 1:
                if (mShowOff)
                {
                    DrawSegment(canvas, 1, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 2, left, bottom, height, mOnColour);
                DrawSegment(canvas, 3, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 4, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 5, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 6, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 7, left, bottom, height, mOffColour);
                }
                break;
            // Two lights top, upper right, middle, lower left and bottom.
            case 2:
                DrawSegment(canvas, 1, left, bottom, height, mOnColour);
                DrawSegment(canvas, 2, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 3, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 4, left, bottom, height, mOnColour);
                DrawSegment(canvas, 5, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 6, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 7, left, bottom, height, mOnColour);
                break;
            case 3:
                DrawSegment(canvas, 1, left, bottom, height, mOnColour);
                DrawSegment(canvas, 2, left, bottom, height, mOnColour);
                DrawSegment(canvas, 3, left, bottom, height, mOnColour);
                DrawSegment(canvas, 4, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 5, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 6, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 7, left, bottom, height, mOnColour);
                break;
            // Four lights both right segments, the upper left and the middle.
            case 4:
                if (mShowOff)
                {
                    DrawSegment(canvas, 1, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 2, left, bottom, height, mOnColour);
                DrawSegment(canvas, 3, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 4, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 5, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 6, left, bottom, height, mOnColour);
                DrawSegment(canvas, 7, left, bottom, height, mOnColour);
                break;
            case 5:
                DrawSegment(canvas, 1, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 2, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 3, left, bottom, height, mOnColour);
                DrawSegment(canvas, 4, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 5, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 6, left, bottom, height, mOnColour);
                DrawSegment(canvas, 7, left, bottom, height, mOnColour);
                break;
            // Six lights everything except the upper right. Five leaves out both the upper right
            // and the lower left.
            case 6:
                DrawSegment(canvas, 1, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 2, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 3, left, bottom, height, mOnColour);
                DrawSegment(canvas, 4, left, bottom, height, mOnColour);
                DrawSegment(canvas, 5, left, bottom, height, mOnColour);
                DrawSegment(canvas, 6, left, bottom, height, mOnColour);
                DrawSegment(canvas, 7, left, bottom, height, mOnColour);
                break;
            case 7:
                DrawSegment(canvas, 1, left, bottom, height, mOnColour);
                DrawSegment(canvas, 2, left, bottom, height, mOnColour);
                DrawSegment(canvas, 3, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 4, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 5, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 6, left, bottom, height, mOffColour);
                }
                if (mShowOff)
                {
                    DrawSegment(canvas, 7, left, bottom, height, mOffColour);
                }
                break;
            case 8:
                DrawSegment(canvas, 1, left, bottom, height, mOnColour);
                DrawSegment(canvas, 2, left, bottom, height, mOnColour);
                DrawSegment(canvas, 3, left, bottom, height, mOnColour);
                DrawSegment(canvas, 4, left, bottom, height, mOnColour);
                DrawSegment(canvas, 5, left, bottom, height, mOnColour);
                DrawSegment(canvas, 6, left, bottom, height, mOnColour);
                DrawSegment(canvas, 7, left, bottom, height, mOnColour);
                break;
            // Nine lights everything except the lower left.
            case 9:
                DrawSegment(canvas, 1, left, bottom, height, mOnColour);
                DrawSegment(canvas, 2, left, bottom, height, mOnColour);
                DrawSegment(canvas, 3, left, bottom, height, mOnColour);
                DrawSegment(canvas, 4, left, bottom, height, mOnColour);
                if (mShowOff)
                {
                    DrawSegment(canvas, 5, left, bottom, height, mOffColour);
                }
                DrawSegment(canvas, 6, left, bottom, height, mOnColour);
                DrawSegment(canvas, 7, left, bottom, height, mOnColour);
                break;
        }
    }
    /**
     * Builds one segment as a closed six-sided outline, with pointed or bevelled ends made from
     * quarter and half segment offsets, and fills it in the given colour. The digit box runs from
     * left to left + width and from bottom - height up to bottom. Canvas y grows downward, so
     * bottom - height is the top edge.
     */
    private void DrawSegment(Canvas canvas, int index, int left, int bottom, int height, int colour) {
        // The Path is shared across calls, so resetting it stops the previous segment's outline
        // from being filled again.
        mSegmentPath.reset();

        // At a height of 80 and the default fields, segwidth is 10 and width is 50.
        int segwidth = (int)((double)height / mSegRatio);
        int width = (int)(((double)height / mSegRatio) * mSegMultiplier);

        switch (index)
        {
            // The top segment, also used for any index outside 2 to 7. At a height of 80 with left
            // at 0, its outer edge runs from x 6 to 44 along the top, and its inner edge from x 11
            // to 39, ten pixels lower.
            default:
                mSegmentPath.moveTo(segwidth / 2 + left + mGap, bottom - height);
                mSegmentPath.lineTo(left + width - segwidth / 2 - mGap, bottom - height);
                mSegmentPath.lineTo(left + width - segwidth / 4 - mGap, bottom - height + segwidth / 4);
                mSegmentPath.lineTo(left + width - segwidth - mGap, bottom - height + segwidth);
                mSegmentPath.lineTo(left + segwidth + mGap, bottom - height + segwidth);
                mSegmentPath.lineTo(segwidth / 4 + left + mGap, bottom - height + segwidth / 4);
                mSegmentPath.lineTo(segwidth / 2 + left + mGap, bottom - height);
                break;
            case 2:
                // The upper right segment, between x left + width - segwidth and left + width. It
                // runs from just below the top corner down to half a segment above mid-height,
                // shortened by mGap at each end.
                mSegmentPath.moveTo(left + width, bottom - height + segwidth / 2 + mGap);
                mSegmentPath.lineTo(left + width, bottom - height / 2 - segwidth / 2 - mGap);
                mSegmentPath.lineTo(left + width - segwidth / 2, bottom - height / 2 - mGap);
                mSegmentPath.lineTo(left + width - segwidth, bottom - height / 2 - segwidth / 2 - mGap);
                mSegmentPath.lineTo(left + width - segwidth, bottom - height + segwidth + mGap);
                mSegmentPath.lineTo(left + width - segwidth / 4, bottom - height + segwidth / 4 + mGap);
                mSegmentPath.lineTo(left + width, bottom - height + segwidth / 2 + mGap);
                break;
            case 3:
                // The lower right segment mirrors the upper right one about mid-height and ends
                // just above the baseline.
                mSegmentPath.moveTo(left + width, bottom - height / 2 + segwidth / 2 + mGap);
                mSegmentPath.lineTo(left + width, bottom - segwidth / 2 - mGap);
                mSegmentPath.lineTo(left + width - segwidth / 4, bottom - segwidth / 4 - mGap);
                mSegmentPath.lineTo(left + width - segwidth, bottom - segwidth - mGap);
                mSegmentPath.lineTo(left + width - segwidth, bottom - height / 2 + segwidth / 2 + mGap);
                mSegmentPath.lineTo(left + width - segwidth / 2, bottom - height / 2 + mGap);
                mSegmentPath.lineTo(left + width, bottom - height / 2 + segwidth / 2 + mGap);
                break;
            case 4:
                // The bottom segment mirrors the top one: its wide edge lies on the baseline and
                // its narrower inner edge is one segment thickness above it.
                mSegmentPath.moveTo(left + segwidth + mGap, bottom - segwidth);
                mSegmentPath.lineTo(left + width - segwidth - mGap, bottom - segwidth);
                mSegmentPath.lineTo(left + width - segwidth / 4 - mGap, bottom - segwidth / 4);
                mSegmentPath.lineTo(left + width - segwidth / 2 - mGap, bottom);
                mSegmentPath.lineTo(segwidth / 2 + left + mGap, bottom);
                mSegmentPath.lineTo(segwidth / 4 + left + mGap, bottom - segwidth / 4);
                mSegmentPath.lineTo(left + segwidth + mGap, bottom - segwidth);
                break;
            case 5:
                // The lower left segment, between x left and left + segwidth, pointed at
                // mid-height and bevelled toward the bottom corner.
                mSegmentPath.moveTo(left + segwidth, bottom - height / 2 + segwidth / 2 + mGap);
                mSegmentPath.lineTo(left + segwidth, bottom - segwidth - mGap);
                mSegmentPath.lineTo(segwidth / 4 + left, bottom - segwidth / 4 - mGap);
                mSegmentPath.lineTo(left, bottom - segwidth / 2 - mGap);
                mSegmentPath.lineTo(left, bottom - height / 2 + segwidth / 2 + mGap);
                mSegmentPath.lineTo(segwidth / 2 + left, bottom - height / 2 + mGap);
                mSegmentPath.lineTo(left + segwidth, bottom - height / 2 + segwidth / 2 + mGap);
                break;
            case 6:
                // The upper left segment mirrors the lower left one about mid-height.
                mSegmentPath.moveTo(left + segwidth, bottom - height + segwidth + mGap);
                mSegmentPath.lineTo(left + segwidth, bottom - height / 2 - segwidth / 2 - mGap);
                mSegmentPath.lineTo(segwidth / 2 + left, bottom - height / 2 - mGap);
                mSegmentPath.lineTo(left, bottom - height / 2 - segwidth / 2 - mGap);
                mSegmentPath.lineTo(left, bottom - height + segwidth / 2 + mGap);
                mSegmentPath.lineTo(segwidth / 4 + left, bottom - height + segwidth / 4 + mGap);
                mSegmentPath.lineTo(left + segwidth, bottom - height + segwidth + mGap);
                break;
            case 7:
                // The middle segment is pointed at both ends. Its tips sit at mid-height, and it
                // extends half a segment above and half below.
                mSegmentPath.moveTo(left + segwidth + mGap, bottom - height / 2 - segwidth / 2);
                mSegmentPath.lineTo(left + width - segwidth - mGap, bottom - height / 2 - segwidth / 2);
                mSegmentPath.lineTo(left + width - segwidth / 2 - mGap, bottom - height / 2);
                mSegmentPath.lineTo(left + width - segwidth - mGap, bottom - height / 2 + segwidth / 2);
                mSegmentPath.lineTo(left + segwidth + mGap, bottom - height / 2 + segwidth / 2);
                mSegmentPath.lineTo(segwidth / 2 + left + mGap, bottom - height / 2);
                mSegmentPath.lineTo(left + segwidth + mGap, bottom - height / 2 - segwidth / 2);
                break;
        }
        // Closing the path joins the last point back to the first so the hexagon fills as one
        // shape.
        mSegmentPath.close();

        mPaint.setColor(colour);
        mPaint.setStyle(Paint.Style.FILL);
        // The glow applies only to segments whose colour equals mOnColour. If mOffColour is set to
        // the same value, unlit segments glow as well.
        if ((colour == mOnColour) && (mGlow)) {
            mPaint.setMaskFilter(mGlowBlur);
            canvas.drawPath(mSegmentPath, mPaint);
        }
        // The filter is cleared before the sharp draw, so the crisp segment sits on top of the
        // blurred one and the paint carries no blur into later draws.
        if ((colour == mOnColour) && (mGlow)) {
            mPaint.setMaskFilter(null);
        }
        // This draw always happens, so each segment is drawn once, or twice when it glows.
        canvas.drawPath(mSegmentPath, mPaint);
    }
}
