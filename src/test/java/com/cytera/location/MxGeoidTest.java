package com.cytera.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MxGeoidTest
{
   private final MxGeoid mGeoid = new MxGeoid();

   @Test
   public void gridPointsGiveEgm96Values()
   {
      assertEquals(17.0f, mGeoid.GetGeoidSeparation(0, 0), 0.001f);
      // The last row and column are reached without running off the grid.
      assertEquals(-30.0f, mGeoid.GetGeoidSeparation(-90, 180), 0.001f);
   }

   @Test
   public void pointsBetweenGridPointsAreInterpolated()
   {
      // 50 N 0 E is 45 m and 60 N 0 E is 48 m, so 51.5 N is 45.45 m: 120 m shows as 75 m.
      assertEquals(45.45f, mGeoid.GetGeoidSeparation(51.5, 0), 0.001f);
      // Centre of the cell 0-10 N, 0-10 E: the mean of 17, 9, 23 and 22.
      assertEquals(17.75f, mGeoid.GetGeoidSeparation(5, 5), 0.001f);
   }
}
