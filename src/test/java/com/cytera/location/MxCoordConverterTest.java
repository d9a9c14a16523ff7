package com.cytera.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Expected coordinates come from PROJ's cs2cs and WGS84 MGRS strings from the npm mgrs package.
 */
public class MxCoordConverterTest
{
   private final MxCoordConverter mConv = new MxCoordConverter();

   private void AssertUtm(String ZoneBand, double E, double N)
   {
      assertEquals(ZoneBand, mConv.mZone + mConv.mZoneLetter);
      assertEquals(E, mConv.mEasting, 0.1);
      assertEquals(N, mConv.mNorthing, 0.1);
   }

   @Test
   public void utmBandAndHemisphere()
   {
      assertEquals(0, mConv.LLToUTM(0, 51.5007, -0.1246));
      AssertUtm("30U", 699567.54, 5709427.56);
      // South of the equator the northing carries the 10 000 000 m false northing
      assertEquals(0, mConv.LLToUTM(0, -33.8688, 151.2093));
      AssertUtm("56H", 334368.63, 6250948.35);
      // Band X runs on up to 84 N
      mConv.LLToUTM(0, 83.5, -70);
      AssertUtm("19X", 487362.11, 9272385.45);
   }

   @Test
   public void norwayAndSvalbardZones()
   {
      // 5.32 E would be zone 31 without the 32V widening
      mConv.LLToUTM(0, 60.39, 5.32);
      AssertUtm("32V", 297230.22, 6700510.18);
      // 20 E would be zone 34; band X has no even zones
      mConv.LLToUTM(0, 78.22, 20.0);
      AssertUtm("33X", 613819.89, 8687786.97);
      mConv.LLToUTM(0, 78.22, 8.0);
      assertEquals(31, mConv.mZone);
   }

   @Test
   public void datumShiftMovesResult()
   {
      mConv.LLToUTM(0, 40.7, -74.0);
      AssertUtm("18T", 584482.35, 4505935.87);
      mConv.LLToUTM(2, 40.7, -74.0);
      AssertUtm("18T", 584448.21, 4505724.06);
      // ED50 on the International ellipsoid
      mConv.LLToUTM(5, 48.8584, 2.2945);
      AssertUtm("31U", 448344.89, 5412162.90);
   }

   @Test
   public void mgrsAndUsng()
   {
      assertEquals(0, mConv.LLToMGRS(0, 51.5007, -0.1246, 5));
      assertEquals("30UXC9956709427", Mgrs());
      mConv.LLToMGRS(0, -33.8688, 151.2093, 5);
      assertEquals("56HLH3436850948", Mgrs());
      mConv.LLToMGRS(0, 78.22, 20.0, 5);
      assertEquals("33XXG1381987786", Mgrs());
      // Digits truncates inside the square
      mConv.LLToMGRS(0, 51.5007, -0.1246, 3);
      assertEquals(99500, mConv.mEasting, 0);
      assertEquals(9400, mConv.mNorthing, 0);
      // NAD27 (Clarke 1866) uses the older row lettering: L becomes A
      mConv.LLToMGRS(2, 40.7, -74.0, 5);
      assertEquals("TWA", mConv.mZoneLetter);
      assertEquals(0, mConv.LLToUSNG(0, 40.7, -74.0, 5));
      assertEquals("T WL", mConv.mZoneLetter);
      assertEquals(84482, mConv.mEasting, 0);
      assertEquals(5935, mConv.mNorthing, 0);
   }

   private String Mgrs()
   {
      return String.format("%d%s%05.0f%05.0f", mConv.mZone, mConv.mZoneLetter, mConv.mEasting, mConv.mNorthing);
   }

   @Test
   public void osgbGridAndReference()
   {
      assertEquals(0, mConv.LLToOSGB(51.5007, -0.1246));
      assertEquals(530269.90, mConv.mEasting, 1);
      assertEquals(179640.72, mConv.mNorthing, 1);
      assertEquals("TQ 30269 79640", mConv.OSGBRefToLetter(mConv.mEasting, mConv.mNorthing, 0));
      assertEquals("TQ 3 7", mConv.OSGBRefToLetter(mConv.mEasting, mConv.mNorthing, 4));
      // Shetland and Cornwall, in the other 500 km squares
      mConv.LLToOSGB(60.2, -1.5);
      assertEquals(427821.24, mConv.mEasting, 1);
      assertEquals(1146285.26, mConv.mNorthing, 1);
      assertEquals("HU 27821 46285", mConv.OSGBRefToLetter(mConv.mEasting, mConv.mNorthing, 0));
      assertEquals("SW 35282 24324", mConv.OSGBRefToLetter(135282.59, 24324.59, 0));
   }

   @Test
   public void refusalsOutsideGrids()
   {
      mConv.LLToUTM(0, 51.5007, -0.1246);
      assertNotEquals(0, mConv.LLToUTM(0, 85, 10));
      assertNotEquals(0, mConv.LLToMGRS(0, -80.5, 10, 5));
      assertNotEquals(0, mConv.LLToUSNG(0, 85, 10, 5));
      assertNotEquals(0, mConv.LLToOSGB(48.8584, 2.2945));
      // Amsterdam: northing on the grid, easting past 700 km
      assertNotEquals(0, mConv.LLToOSGB(52.37, 4.9));
      assertNotEquals(0, mConv.LLToCH1903(48.8584, 2.2945));
      // A refusal leaves the fields alone
      AssertUtm("30U", 699567.54, 5709427.56);
      // MapView compares with ==
      assertSame("", mConv.OSGBRefToLetter(715065, 50000, 0));
      assertSame("", mConv.OSGBRefToLetter(100000, -1, 0));
   }

   @Test
   public void maidenheadLocator()
   {
      assertEquals("IO91wm", mConv.LLToMaidenhead(51.5007, -0.1246));
      assertEquals("QF56od", mConv.LLToMaidenhead(-33.8688, 151.2093));
   }

   @Test
   public void ch1903()
   {
      assertEquals(0, mConv.LLToCH1903(46.9511, 7.4386));
      assertEquals(599997.53, mConv.mEasting, 1);
      assertEquals(200001.92, mConv.mNorthing, 1);
      // Zurich, away from Bern's meridian and parallel
      mConv.LLToCH1903(47.3769, 8.5417);
      assertEquals(683303.89, mConv.mEasting, 1);
      assertEquals(247925.63, mConv.mNorthing, 1);
   }
}
