package com.cytera.gpstest;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: a scrolling page describing each view, the settings and the AGPS buttons.
 */
public class Help extends Activity
{
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.help);
   }
}
