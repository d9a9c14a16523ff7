/*
 * Builds and shows the app's settings screen in code and offers two buttons that send assisted-GPS
 * commands to the GPS location provider. onCreate loads the summary arrays, builds the preference
 * hierarchy, wires the buttons and applies or clears full-screen mode. onResume caches the grid,
 * datum and precision list preferences and their stored indexes, draws their summaries, and
 * registers the activity as a change listener. Each change to one of those three keys re-reads
 * that index and redraws, and onPause removes the listener. SetSummaries lets the chosen grid
 * decide whether datum and precision can be edited.
 */
package com.cytera.gpstest;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

/**
 * Acts as its own shared-preference listener, but only while registered between onResume and
 * onPause.
 */
public class AppSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	/**
	 * Looked up in onResume, not onCreate, so SetSummaries must not run before the first onResume.
	 */
	private ListPreference gridListPreference;
	private ListPreference datumListPreference;
	private ListPreference precisionListPreference;
	/**
	 * Summary texts indexed by the integer each list preference stores; filled in onCreate before
	 * any summary is drawn.
	 */
	private String [] grids;
	private String [] datums;
	private String [] precisions;
	/**
	 * Assigned in onCreate; the click listeners read it only when a button is clicked, by which
	 * time it is set.
	 */
	private Context appContext;
	/**
	 * Cached stored indexes; a change callback refreshes only the index whose key changed and
	 * reuses the other two.
	 */
	private int gridIndex;
	private int datumIndex;
	private int precisionIndex;

	
	/**
	 * Asks the GPS provider to discard its stored aiding data, then shows a short toast; an
	 * exception from the call is caught and ignored, so no toast appears in that case.
	 */
	private final View.OnClickListener mClearAgpsClickListener = new View.OnClickListener() 
	{
        public void onClick(View v) 
        {
        	try
        	{
        		LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        		// sendExtraCommand passes a provider-specific command string; null means no extra
        		// arguments.
        		manager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", null);        	
        		Toast.makeText(appContext, "清除 AGPS 请求已发送", Toast.LENGTH_SHORT).show();
        	}
            catch (Exception e)
            {
            }
        }
    };
    
	/**
	 * Asks the GPS provider to inject fresh assistance data and then time, followed by a toast;
	 * exceptions are caught and ignored as in the clear listener.
	 */
	private final View.OnClickListener mUpdateAgpsClickListener = new View.OnClickListener() 
	{
        public void onClick(View v) 
        {
        	try
        	{
        		LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        		// A single empty Bundle serves as the extras for both commands below.
        		Bundle extras = new Bundle();
        		manager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", extras);
        		manager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", extras);
        		Toast.makeText(appContext, "更新 AGPS 请求已发送", Toast.LENGTH_SHORT).show();
        	}
            catch (Exception e)
            {
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The layout holds the two AGPS buttons found by id below, and PreferenceActivity needs it
		// to contain a ListView with id android.R.id.list to host the preference screen.
		setContentView(R.layout.prefs);

		// Loaded before the screen exists so summaries can be drawn as soon as onResume runs.
		grids = getResources().getStringArray(R.array.grid_summaries);
		datums = getResources().getStringArray(R.array.datum_summaries);
		precisions = getResources().getStringArray(R.array.precision_summaries);

		// Grid, datum and precision get no summary in the hierarchy; SetSummaries supplies it
		// later.
		setPreferenceScreen(createPreferenceHierarchy());

		appContext = this;
		Button btnClearAgps = findViewById(R.id.clear_agps);
		btnClearAgps.setOnClickListener(mClearAgpsClickListener);
		Button btnUpdateAgps = findViewById(R.id.update_agps);
		btnUpdateAgps.setOnClickListener(mUpdateAgpsClickListener);

		// Check if full screen
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, matching the default value given to the fullscreen checkbox, so an
        // unset key and an untouched checkbox agree.
        boolean FullScreen = prefs.getBoolean("fullscreen", true);
        Window window = getWindow();
        if (FullScreen)
        {
            window.setFlags(
            	WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            	WindowManager.LayoutParams.FLAG_FULLSCREEN);        	
        }
        else
        {
            // setFlags changes only the bits inside the mask; ~FLAG_FULLSCREEN masked by
            // FLAG_FULLSCREEN gives 0, so this clears full-screen mode.
            window.setFlags(
            	~WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            	WindowManager.LayoutParams.FLAG_FULLSCREEN);        	
        }
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		SharedPreferences settings = getPreferenceScreen().getSharedPreferences();

		// Fetched again on every resume from the screen installed in onCreate; findPreference
		// matches the keys set in createPreferenceHierarchy.
		gridListPreference = (ListPreference)getPreferenceScreen().findPreference("grid");
		datumListPreference = (ListPreference)getPreferenceScreen().findPreference("datum");
		precisionListPreference = (ListPreference)getPreferenceScreen().findPreference("precision");
        
		// Retrieve current settings
		gridIndex = Integer.parseInt(settings.getString("grid", "0"));
		// Like the grid line above, the stored entry value must parse as a decimal integer or
		// parseInt throws NumberFormatException; an unset key falls back to index 0.
		datumIndex = Integer.parseInt(settings.getString("datum", "0"));
		precisionIndex = Integer.parseInt(settings.getString("precision", "0"));
        
		// Drawn before the listener is registered, so the screen reflects stored values even when
		// nothing changes.
		SetSummaries(gridIndex, datumIndex, precisionIndex);
		
		// Register for preference changes
		settings.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Unregister for preference changes
		SharedPreferences settings = getPreferenceScreen().getSharedPreferences();
		// Paired with the registration in onResume so no callbacks reach the activity while it is
		// paused.
		settings.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Called for every key written to these preferences; only grid, datum and precision affect
	 * what is drawn, so other keys are ignored. Example: choosing datum entry value 3 sets
	 * datumIndex to 3 and redraws with the cached grid and precision indexes.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	
		// Set summaries for grid/datum/precision    	
		if(key.equals("grid")) 
		{
			gridIndex = Integer.parseInt(sharedPreferences.getString(key, "0"));				
        	SetSummaries(gridIndex, datumIndex, precisionIndex);	    	        	
		}
		else if(key.equals("datum")) 
		{
			datumIndex = Integer.parseInt(sharedPreferences.getString(key, "0"));				
        	SetSummaries(gridIndex, datumIndex, precisionIndex);	    	    	        	
		}
		else if(key.equals("precision")) 
		{
			precisionIndex = Integer.parseInt(sharedPreferences.getString(key, "0"));				
        	SetSummaries(gridIndex, datumIndex, precisionIndex);	    	        	
		}
	}

	/**
	 * Shows each stored choice, then lets the grid override: grids 4 and 5 allow both datum and
	 * precision, 3 allows only datum, 7 only precision, and 0, 1, 2, 6, 8 and 9 allow neither and
	 * show a fixed entry. Each index must fall within its summary array, since all three are read
	 * before the switch.
	 */
	void SetSummaries(int GridIndex, int DatumIndex, int PrecisionIndex)
	{
     	gridListPreference.setSummary(grids[GridIndex]);
     	datumListPreference.setSummary(datums[DatumIndex]);
     	precisionListPreference.setSummary(precisions[PrecisionIndex]);

		// Example: GridIndex 6, DatumIndex 2 and PrecisionIndex 1 first show datums[2] and
		// precisions[1], then overwrite them with datums[8] and precisions[5] and disable both
		// lists; the stored datum and precision values stay unchanged.
		switch (GridIndex)
		{
			case 0:
			case 1:
			case 2:
			case 8:
				// Datum is fixed to the first entry
     			datumListPreference.setSummary(datums[0]);
     			datumListPreference.setEnabled(false);
     			// Cannot set precision for the above
     			precisionListPreference.setSummary(precisions[5]);
     			precisionListPreference.setEnabled(false);
				break;
			case 3:
				// Datum can be chosen
     			datumListPreference.setSummary(datums[DatumIndex]);
     			datumListPreference.setEnabled(true);
     			// Cannot set precision for the above
     			precisionListPreference.setSummary(precisions[5]);
     			precisionListPreference.setEnabled(false);
				break;
			case 4:
			case 5:
     			datumListPreference.setSummary(datums[DatumIndex]);
     			datumListPreference.setEnabled(true);
     			// Can set precision for these grids
     			precisionListPreference.setSummary(precisions[PrecisionIndex]);
     			precisionListPreference.setEnabled(true);
				break;
			case 6:
				// Datum is fixed to entry 8
				datumListPreference.setSummary(datums[8]);
     			datumListPreference.setEnabled(false);
     			// Cannot set precision for the above
     			precisionListPreference.setSummary(precisions[5]);
     			precisionListPreference.setEnabled(false);
				break;
			case 7:
				// Datum is fixed to entry 8
				datumListPreference.setSummary(datums[8]);
     			datumListPreference.setEnabled(false);
     			// Can set precision for this grid
     			precisionListPreference.setSummary(precisions[PrecisionIndex]);
     			precisionListPreference.setEnabled(true);
				break;
			case 9:
				// Datum is fixed to entry 9
     			datumListPreference.setSummary(datums[9]);
     			datumListPreference.setEnabled(false);
     			// Cannot set precision for the above
     			precisionListPreference.setSummary(precisions[5]);
     			precisionListPreference.setEnabled(false);
				break;
			// Reached only for a grid index above 9 that still fits the grids array, because
			// grids[GridIndex] was read before the switch; the datum summary is blanked.
			default:
				// Unknown grid
     			datumListPreference.setSummary("");
     			datumListPreference.setEnabled(false);
     			precisionListPreference.setSummary(precisions[5]);
     			precisionListPreference.setEnabled(false);
				break;
				
		}	
	}
  
    /**
     * Builds the whole screen in code; each key passed to setKey names the shared-preference entry
     * that the widget reads and writes.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Inline preferences
        PreferenceCategory generalPrefCat = new PreferenceCategory(this);
        generalPrefCat.setTitle(R.string.settings_category_general);
        // Each category joins the root before it receives children, so the children are attached
        // to the preference manager and can load their persisted values when added.
        root.addPreference(generalPrefCat);

        PreferenceCategory gridPrefCat = new PreferenceCategory(this);
        gridPrefCat.setTitle(R.string.settings_category_grid);
        root.addPreference(gridPrefCat);

        PreferenceCategory formatPrefCat = new PreferenceCategory(this);
        formatPrefCat.setTitle(R.string.settings_category_format);
        root.addPreference(formatPrefCat);
        
        // General prefs
        CheckBoxPreference backlightPref = new CheckBoxPreference(this);
        backlightPref.setKey("backlight");
        backlightPref.setTitle("保持屏幕开启");
        backlightPref.setSummary("本软件运行时。阻止屏幕自动锁屏");
        generalPrefCat.addPreference(backlightPref);

        CheckBoxPreference fullScreenPref = new CheckBoxPreference(this);
        fullScreenPref.setKey("fullscreen");
        fullScreenPref.setDefaultValue(true);
        fullScreenPref.setTitle("保持安卓状态栏");
        fullScreenPref.setSummary("使本软件全屏显示，并且保持显示安卓状态栏");
        generalPrefCat.addPreference(fullScreenPref);

        CheckBoxPreference splashScreenPref = new CheckBoxPreference(this);
        splashScreenPref.setKey("hidesplash");
        splashScreenPref.setTitle("隐藏启动画面");
        splashScreenPref.setSummary("不显示软件启动界面");
        generalPrefCat.addPreference(splashScreenPref);

        ListPreference orientationPref = new ListPreference(this);
        orientationPref.setEntries(R.array.orientation_captions);
        orientationPref.setEntryValues(R.array.orientation_values);
        orientationPref.setDialogTitle("屏幕方向");
        orientationPref.setKey("orientation");
        orientationPref.setTitle("屏幕方向");
        orientationPref.setSummary("改变屏幕方向");
        generalPrefCat.addPreference(orientationPref);
        
        ListPreference colourPref = new ListPreference(this);
        colourPref.setEntries(R.array.colour_scheme_captions);
        colourPref.setEntryValues(R.array.colour_scheme_values);
        colourPref.setDialogTitle("颜色方案");
        colourPref.setKey("colour_scheme");
        colourPref.setPersistent(true);
        colourPref.setTitle("颜色方案");
        colourPref.setSummary("更改你首选的颜色方案");
        generalPrefCat.addPreference(colourPref);

        // Grid prefs
        ListPreference gridPref = new ListPreference(this);
        gridPref.setEntries(R.array.grid_captions);
        // The stored value is the chosen grid_values entry, which onResume and
        // onSharedPreferenceChanged parse as an integer index into grid_summaries.
        gridPref.setEntryValues(R.array.grid_values);
        gridPref.setDialogTitle("网格");
        gridPref.setKey("grid");
        gridPref.setPersistent(true);
        gridPref.setTitle("网格");
        gridPrefCat.addPreference(gridPref);

        ListPreference datumPref = new ListPreference(this);
        datumPref.setEntries(R.array.datum_captions);
        datumPref.setEntryValues(R.array.datum_values);
        datumPref.setDialogTitle("基准");
        datumPref.setKey("datum");
        datumPref.setPersistent(true);
        datumPref.setTitle("基准");
        // SetSummaries may disable this list and the precision list depending on the chosen grid;
        // a disabled list cannot be opened, but its stored value is kept.
        gridPrefCat.addPreference(datumPref);

        ListPreference precisionPref = new ListPreference(this);
        precisionPref.setEntries(R.array.precision_captions);
        precisionPref.setEntryValues(R.array.precision_values);
        precisionPref.setDialogTitle("精度");
        precisionPref.setKey("precision");
        precisionPref.setPersistent(true);
        precisionPref.setTitle("精度");
        gridPrefCat.addPreference(precisionPref);

        // Format prefs
        ListPreference timePref = new ListPreference(this);
        timePref.setEntries(R.array.time_format_captions);
        timePref.setEntryValues(R.array.time_format_values);
        timePref.setDialogTitle("时间格式");
        timePref.setKey("time_format");
        timePref.setPersistent(true);
        timePref.setTitle("时间格式");
        timePref.setSummary("选择一种时间显示格式");
        formatPrefCat.addPreference(timePref);

        ListPreference datePref = new ListPreference(this);
        datePref.setEntries(R.array.date_format_captions);
        datePref.setEntryValues(R.array.date_format_values);
        datePref.setDialogTitle("日期格式");
        datePref.setKey("date_format");
        datePref.setPersistent(true);
        datePref.setTitle("日期格式");
        datePref.setSummary("选择一个日期显示格式");
        formatPrefCat.addPreference(datePref);

        ListPreference speedUnitPref = new ListPreference(this);
        speedUnitPref.setEntries(R.array.speed_unit_captions);
        speedUnitPref.setEntryValues(R.array.speed_unit_values);
        speedUnitPref.setDialogTitle("速度单位");
        speedUnitPref.setKey("speed_units");
        speedUnitPref.setPersistent(true);
        speedUnitPref.setTitle("速度单位");
        speedUnitPref.setSummary("选择一个速度单位");
        formatPrefCat.addPreference(speedUnitPref);

        ListPreference altitudeUnitPref = new ListPreference(this);
        altitudeUnitPref.setEntries(R.array.altitude_unit_captions);
        altitudeUnitPref.setEntryValues(R.array.altitude_unit_values);
        altitudeUnitPref.setDialogTitle("高度单位");
        altitudeUnitPref.setKey("altitude_units");
        altitudeUnitPref.setPersistent(true);
        altitudeUnitPref.setTitle("高度单位");
        altitudeUnitPref.setSummary("选择一个高度单位");
        formatPrefCat.addPreference(altitudeUnitPref);

        ListPreference headingPref = new ListPreference(this);
        headingPref.setEntries(R.array.heading_units_captions);
        headingPref.setEntryValues(R.array.heading_units_values);
        headingPref.setDialogTitle("前进方向单位");
        headingPref.setKey("heading_units");
        headingPref.setPersistent(true);
        headingPref.setTitle("前进方向单位");
        headingPref.setSummary("选择一个前进方向单位");
        formatPrefCat.addPreference(headingPref);

        CheckBoxPreference geoidPref = new CheckBoxPreference(this);
        geoidPref.setKey("usegeoid");
        geoidPref.setTitle("海拔高度调整");
        geoidPref.setSummary("应用大地海平面基准的高度值");
        formatPrefCat.addPreference(geoidPref);
        
        CheckBoxPreference tenthsPref = new CheckBoxPreference(this);
        tenthsPref.setKey("tenths");
        tenthsPref.setTitle("显示原点");
        tenthsPref.setSummary("显示到小数点后一位的速度值");
        formatPrefCat.addPreference(tenthsPref);

        // Returned without being attached; onCreate installs it with setPreferenceScreen before
        // onResume looks up the grid, datum and precision entries.
        return root;
    }
}
