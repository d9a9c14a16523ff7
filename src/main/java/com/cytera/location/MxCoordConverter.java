package com.cytera.location;

/**
 * Converts WGS84 latitude/longitude to the grids MapView shows: UTM, MGRS, USNG, the British
 * National Grid, Maidenhead locators and the Swiss CH1903 grid. The LLTo* methods that return an
 * int give 0 and fill the public fields, or nonzero and leave them alone where the grid is not
 * defined.
 */
public class MxCoordConverter
{
   public int    mZone;
   public String mZoneLetter;
   public double mEasting;
   public double mNorthing;

   private static final double WGS84_A = 6378137.0;
   private static final double WGS84_F = 1 / 298.257223563;

   // Per datum code: semi-major axis, inverse flattening, then the mean datum->WGS84 shift in
   // metres (dX, dY, dZ). Codes missing here (and 0) are WGS84.
   private static final double[][] DATUMS =
   {
      /* 0 WGS84 */                  { 6378137.0, 298.257223563,    0,    0,    0 },
      /* 1 */                        null,
      /* 2 NAD27, Clarke 1866 */     { 6378206.4, 294.9786982,     -8,  160,  176 },
      /* 3 NAD83, GRS80 */           { 6378137.0, 298.257222101,    0,    0,    0 },
      /* 4 */                        null,
      /* 5 ED50, Intl 1924 */        { 6378388.0, 297.0,          -87,  -98, -121 },
      /* 6 ED50 Spain/Portugal */    { 6378388.0, 297.0,          -84, -107, -120 },
      /* 7 AGD66, Australian Natl */ { 6378160.0, 298.25,        -133,  -48,  148 },
      /* 8 AGD84, Australian Natl */ { 6378160.0, 298.25,        -134,  -48,  149 },
      /* 9 SAD69, South Am. 1969 */  { 6378160.0, 298.25,         -57,    1,  -41 },
   };

   private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
   private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";
   private static final String[] COLUMNS = { "STUVWXYZ", "ABCDEFGH", "JKLMNPQR" };

   /**
    * UTM zone, band letter, easting and northing on the given datum. Refused outside 80 S .. 84 N,
    * where UPS takes over.
    */
   public int LLToUTM(int Datum, double Lat, double Lon)
   {
      double[] d = GetDatum(Datum);
      double[] ll = Molodensky(Lat, Lon, d);
      Lat = ll[0];
      Lon = ll[1];
      if (Lat < -80 || Lat > 84)
         return 1;

      int Zone = (int)Math.floor((Lon + 180) / 6) % 60 + 1;
      // Norway: 32V is widened west to 3 E
      if (Lat >= 56 && Lat < 64 && Lon >= 3 && Lon < 12)
         Zone = 32;
      // Svalbard: band X uses only odd zones, 31 to 37, of 9 or 12 degrees
      if (Lat >= 72 && Lon >= 0 && Lon < 42)
      {
         if (Lon < 9) Zone = 31;
         else if (Lon < 21) Zone = 33;
         else if (Lon < 33) Zone = 35;
         else Zone = 37;
      }
      // Band X is 12 degrees tall, so 80..84 N folds into it
      int Band = Math.min((int)Math.floor((Lat + 80) / 8), 19);

      double[] en = TransverseMercator(Lat, Lon, 0, Zone * 6 - 183, 0.9996, d[0], 1 / d[1]);
      mZone = Zone;
      mZoneLetter = BANDS.substring(Band, Band + 1);
      mEasting = 500000 + en[0];
      mNorthing = (Lat < 0 ? 10000000 : 0) + en[1];
      return 0;
   }

   /**
    * MGRS: UTM zone, then mZoneLetter holds the band and the two 100 km square letters, and
    * mEasting/mNorthing the metres inside that square, truncated to Digits digits.
    */
   public int LLToMGRS(int Datum, double Lat, double Lon, int Digits)
   {
      if (LLToUTM(Datum, Lat, Lon) != 0)
         return 1;
      double E = Math.floor(mEasting);
      double N = Math.floor(mNorthing);
      int Row = (int)(N / 100000) % 20;
      if (mZone % 2 == 0)
         Row += 5;
      // MGRS on Clarke 1866 (NAD27) keeps the older lettering, rows shifted by ten letters
      if (Datum == 2)
         Row += 10;
      String Column = COLUMNS[mZone % 3];
      int Col = (int)(E / 100000) - 1;
      mZoneLetter = mZoneLetter + Column.charAt(Col) + ROWS.charAt(Row % 20);

      double Unit = Math.pow(10, 5 - Digits);
      mEasting = Math.floor((E % 100000) / Unit) * Unit;
      mNorthing = Math.floor((N % 100000) / Unit) * Unit;
      return 0;
   }

   /**
    * USNG: the MGRS reference with a space between the band letter and the square letters.
    */
   public int LLToUSNG(int Datum, double Lat, double Lon, int Digits)
   {
      if (LLToMGRS(Datum, Lat, Lon, Digits) != 0)
         return 1;
      mZoneLetter = mZoneLetter.charAt(0) + " " + mZoneLetter.substring(1);
      return 0;
   }

   /**
    * British National Grid easting/northing on OSGB36. Refused off the grid.
    */
   public int LLToOSGB(double Lat, double Lon)
   {
      double Phi = Math.toRadians(Lat), Lambda = Math.toRadians(Lon);
      double e2 = WGS84_F * (2 - WGS84_F);
      double Nu = WGS84_A / Math.sqrt(1 - e2 * Math.sin(Phi) * Math.sin(Phi));
      double X = Nu * Math.cos(Phi) * Math.cos(Lambda);
      double Y = Nu * Math.cos(Phi) * Math.sin(Lambda);
      double Z = Nu * (1 - e2) * Math.sin(Phi);

      // Ordnance Survey's WGS84 -> OSGB36 Helmert transform (position vector rotations)
      double Tx = -446.448, Ty = 125.157, Tz = -542.060, S = 20.4894e-6;
      double Rx = Math.toRadians(-0.1502 / 3600);
      double Ry = Math.toRadians(-0.2470 / 3600);
      double Rz = Math.toRadians(-0.8421 / 3600);
      double X2 = Tx + (1 + S) * X - Rz * Y + Ry * Z;
      double Y2 = Ty + Rz * X + (1 + S) * Y - Rx * Z;
      double Z2 = Tz - Ry * X + Rx * Y + (1 + S) * Z;

      // Back to latitude/longitude on Airy 1830
      double a = 6377563.396, b = 6356256.909;
      e2 = 1 - (b * b) / (a * a);
      double p = Math.sqrt(X2 * X2 + Y2 * Y2);
      Phi = Math.atan2(Z2, p * (1 - e2));
      for (int i = 0; i < 10; i++)
      {
         Nu = a / Math.sqrt(1 - e2 * Math.sin(Phi) * Math.sin(Phi));
         Phi = Math.atan2(Z2 + e2 * Nu * Math.sin(Phi), p);
      }
      Lambda = Math.atan2(Y2, X2);

      double[] en = TransverseMercator(Math.toDegrees(Phi), Math.toDegrees(Lambda), 49, -2,
                                       0.9996012717, a, (a - b) / a);
      double E = 400000 + en[0];
      double N = -100000 + en[1];
      if (E < 0 || E > 700000 || N < 0 || N > 1300000)
         return 1;
      mEasting = E;
      mNorthing = N;
      return 0;
   }

   /**
    * National Grid reference such as "TQ 30032 79616": 5 digits each for Precision 0 down to 1
    * for Precision 4, truncated. Returns the literal "" off the grid.
    */
   public String OSGBRefToLetter(double Easting, double Northing, int Precision)
   {
      if (Easting < 0 || Easting >= 700000 || Northing < 0 || Northing >= 1300000)
         return "";
      int E100k = (int)(Easting / 100000);
      int N100k = (int)(Northing / 100000);
      // First letter picks the 500 km square, second the 100 km square inside it; both skip I
      int L1 = (19 - N100k) - (19 - N100k) % 5 + (E100k + 10) / 5;
      int L2 = (19 - N100k) * 5 % 25 + E100k % 5;
      if (L1 > 7) L1++;
      if (L2 > 7) L2++;

      int Div = (int)Math.pow(10, Precision);
      int Digits = 5 - Precision;
      int E = (int)(Easting % 100000) / Div;
      int N = (int)(Northing % 100000) / Div;
      return String.format("%c%c %0" + Digits + "d %0" + Digits + "d", (char)('A' + L1), (char)('A' + L2), E, N);
   }

   /**
    * Six-character Maidenhead locator: field, square and subsquare.
    */
   public String LLToMaidenhead(double Lat, double Lon)
   {
      double x = Lon + 180, y = Lat + 90;
      char[] c = new char[6];
      c[0] = (char)('A' + (int)(x / 20));
      c[1] = (char)('A' + (int)(y / 10));
      c[2] = (char)('0' + (int)(x % 20 / 2));
      c[3] = (char)('0' + (int)(y % 10));
      c[4] = (char)('a' + (int)(x % 2 * 12));
      c[5] = (char)('a' + (int)(y % 1 * 24));
      return new String(c);
   }

   /**
    * Swiss LV03 coordinates by swisstopo's approximate formulas (about 1 m): mEasting is y
    * (600 000 at Bern), mNorthing is x (200 000).
    */
   public int LLToCH1903(double Lat, double Lon)
   {
      // The polynomial only holds near Switzerland; lat 45..48.5, lon 5..11 covers the country
      // with a margin and refuses anything far off
      if (Lat < 45 || Lat > 48.5 || Lon < 5 || Lon > 11)
         return 1;
      double p = (Lat * 3600 - 169028.66) / 10000;
      double l = (Lon * 3600 - 26782.5) / 10000;
      mEasting = 600072.37 + 211455.93 * l - 10938.51 * l * p - 0.36 * l * p * p - 44.54 * l * l * l;
      mNorthing = 200147.07 + 308807.95 * p + 3745.25 * l * l + 76.63 * p * p
                  - 194.56 * l * l * p + 119.79 * p * p * p;
      return 0;
   }

   private static double[] GetDatum(int Datum)
   {
      if (Datum < 0 || Datum >= DATUMS.length || DATUMS[Datum] == null)
         return DATUMS[0];
      return DATUMS[Datum];
   }

   /**
    * Standard Molodensky shift from WGS84 to datum d, height taken as 0. Returns {lat, lon}.
    */
   private static double[] Molodensky(double Lat, double Lon, double[] d)
   {
      double a = WGS84_A, f = WGS84_F;
      double e2 = f * (2 - f), b = a * (1 - f);
      double da = d[0] - a, df = 1 / d[1] - f;
      // The table holds datum->WGS84 shifts; this goes the other way
      double dX = -d[2], dY = -d[3], dZ = -d[4];
      double Phi = Math.toRadians(Lat), Lambda = Math.toRadians(Lon);
      double SinP = Math.sin(Phi), CosP = Math.cos(Phi);
      double SinL = Math.sin(Lambda), CosL = Math.cos(Lambda);
      double w = 1 - e2 * SinP * SinP;
      double Rn = a / Math.sqrt(w);
      double Rm = a * (1 - e2) / (w * Math.sqrt(w));

      double dPhi = (-dX * SinP * CosL - dY * SinP * SinL + dZ * CosP
                     + da * Rn * e2 * SinP * CosP / a
                     + df * (Rm * a / b + Rn * b / a) * SinP * CosP) / Rm;
      double dLambda = (-dX * SinL + dY * CosL) / (Rn * CosP);
      return new double[] { Lat + Math.toDegrees(dPhi), Lon + Math.toDegrees(dLambda) };
   }

   /**
    * Transverse Mercator by Krüger's series in n (4th order, sub-millimetre within a zone).
    * Returns {easting, northing} in metres from the central meridian Lon0 and latitude Lat0,
    * scaled by K0 but without false origin offsets.
    */
   private static double[] TransverseMercator(double Lat, double Lon, double Lat0, double Lon0,
                                              double K0, double a, double f)
   {
      double n = f / (2 - f), n2 = n * n, n3 = n2 * n, n4 = n3 * n;
      double A = a / (1 + n) * (1 + n2 / 4 + n4 / 64);
      double[] Alpha =
      {
         n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180,
         13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440,
         61 * n3 / 240 - 103 * n4 / 140,
         49561 * n4 / 161280
      };
      double e = Math.sqrt(f * (2 - f));

      double[] Xi = new double[2];
      double Eta = 0;
      // Index 0 is the point, index 1 the origin latitude on the central meridian
      double[] Phis = { Math.toRadians(Lat), Math.toRadians(Lat0) };
      double Lambda = Math.toRadians(Lon - Lon0);
      for (int k = 0; k < 2; k++)
      {
         double SinP = Math.sin(Phis[k]);
         double t = Math.sinh(Atanh(SinP) - e * Atanh(e * SinP));
         double L = (k == 0) ? Lambda : 0;
         double XiP = Math.atan2(t, Math.cos(L));
         double EtaP = Atanh(Math.sin(L) / Math.sqrt(1 + t * t));
         double x = XiP, y = EtaP;
         for (int j = 1; j <= 4; j++)
         {
            x += Alpha[j - 1] * Math.sin(2 * j * XiP) * Math.cosh(2 * j * EtaP);
            y += Alpha[j - 1] * Math.cos(2 * j * XiP) * Math.sinh(2 * j * EtaP);
         }
         Xi[k] = x;
         if (k == 0)
            Eta = y;
      }
      return new double[] { K0 * A * Eta, K0 * A * (Xi[0] - Xi[1]) };
   }

   private static double Atanh(double x)
   {
      return 0.5 * Math.log((1 + x) / (1 - x));
   }
}
