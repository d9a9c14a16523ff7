package com.cytera.gpstest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * About screen: version, copyright, disclaimer and safety notes, with a button that opens the
 * app's store page.
 */
public class About extends Activity
{
   private final View.OnClickListener mMarketClickListener = new View.OnClickListener()
   {
      public void onClick(View v)
      {
         // A device without a store app cannot handle the market Uri; that is ignored, so the
         // tap cannot crash the activity.
         try
         {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cytera.gpstest"));
            startActivity(intent);
         }
         catch(Exception ex)
         {
            // Ignore potential error
         }
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.about);

      Button btnMarket = findViewById(R.id.market_button);
      btnMarket.setOnClickListener(mMarketClickListener);
   }
}
