/*
 * Shows a settings screen for the live wallpaper with five rows (vehicle, speed, weather, time and
 * cloud amount), each of which stores one chosen index in the "LiveWallpaperPrefs" shared
 * preferences. onCreate fills every row's title, description and icon from the stored indexes
 * through getPrefsName and the two resource tables, then registers the activity as the rows' click
 * listener. onClick maps the tapped row to a position from 0 to 4 and opens createSettingDialog,
 * which saves the new index and redraws that row. A vibrate toggle stays enabled only while the
 * vehicle index is nonzero, and a checkbox can turn off the advice dialog that otherwise opens on
 * start.
 */
package jp.co.welsaza.flight.livewallpaper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.welsaza.flight.livewallpaper.R;
import jp.co.welsaza.flight.livewallpaper.object.Constants;

public class LWPSetPActivity extends  Activity implements View.OnClickListener {
	
	  public static String app_name;
	  public static final String COMPANY_NAME = "EXAMPLE";
	  public static final String CLIENT_ID = "ca-mb-app-pub-XXXXXXXXXXXXXXXX";
	  public static final String CHANNEL_ID = "XXXXXXXXXX";
	  public static final String KEYWORDS = "game+software";
	  /**
	   * Description string IDs indexed first by row position (the same order as getPrefsName: 0
	   * vehicle, 1 speed, 2 weather, 3 time, 4 clouds) and then by the stored choice index. Row
	   * lengths are 8, 7, 4, 4 and 3, so a stored index must stay below its row's length. The
	   * dialog stores the tapped list position and uses it directly as the column, so the
	   * list_entries arrays must follow this same order.
	   */
	  private static final int[][] SETTING_DESC_ID = {
		  	   {R.string.vehicle_off,R.string.vehicle_car,
			    R.string.vehicle_bike_american,R.string.vehicle_bike_naked,
	            R.string.vehicle_passenger_plane,R.string.vehicle_glider,			
	            R.string.vehicle_space_shuttle,R.string.vehicle_magic_staff},
	            
	           {R.string.speed_100,R.string.speed_300,R.string.speed_500,
		        R.string.speed_700,R.string.speed_M1,
	            R.string.speed_M2,R.string.speed_M3},
	           
	           {R.string.weather_clear,R.string.weather_cloudy,
			    R.string.weather_rain,R.string.weather_random},
	           
	           {R.string.time_morning,R.string.time_evening,
			    R.string.time_night,R.string.time_real_time},
	           
	           {R.string.quantity_of_cloud_min,R.string.quantity_of_cloud_normal,
			    R.string.quantity_of_cloud_max}
	  };
	   
	  /**
	   * Icon drawables laid out exactly like SETTING_DESC_ID, with the same row order and lengths,
	   * so one [position][index] pair selects both a row's text and its image.
	   */
	  private static final int[][] SETTING_IMAGE_ID = {
		  	   {R.drawable.helpicon_vehicle_1,R.drawable.helpicon_vehicle_2,
			    R.drawable.helpicon_vehicle_3,R.drawable.helpicon_vehicle_4,
	            R.drawable.helpicon_vehicle_5,R.drawable.helpicon_vehicle_6,			
	            R.drawable.helpicon_vehicle_7,R.drawable.helpicon_vehicle_8},
	            
	           {R.drawable.helpicon_speed_01,
	        	R.drawable.helpicon_speed_02,R.drawable.helpicon_speed_03,
		        R.drawable.helpicon_speed_04,R.drawable.helpicon_speed_05,
	            R.drawable.helpicon_speed_06,R.drawable.helpicon_speed_07},
	           
	           {R.drawable.helpicon_weather_1,R.drawable.helpicon_weather_2,
			    R.drawable.helpicon_weather_3,R.drawable.helpicon_weather_4},
	           
	           {R.drawable.helpicon_time_1,R.drawable.helpicon_time_2,
			    R.drawable.helpicon_time_3,R.drawable.helpicon_time_4},
	           
	           {R.drawable.helpicon_cloud_1,R.drawable.helpicon_cloud_2,
			    R.drawable.helpicon_cloud_3}
	  };
	  
	   /**
	    * Static view and preference references are assigned in onCreate and read later by the
	    * dialog and toggle listeners, so they refer to the most recently created instance of this
	    * activity.
	    */
	   private static ToggleButton sVibTbn ;
	   private static SharedPreferences sPrefs;
	   /**
	    * One editor is shared by every write, and each listener calls commit right after its put,
	    * so each change is saved synchronously.
	    */
	   private static SharedPreferences.Editor sEditor;
	  private static RelativeLayout rl_vehicle ;
	  private static RelativeLayout rl_speed;
	  private static RelativeLayout rl_weather;
	  private static RelativeLayout rl_time;
	  private static RelativeLayout rl_clouds;
	  
 	  /**
 	   * Description views that createSettingDialog rewrites for the matching position after a
 	   * choice.
 	   */
 	  private static TextView tv_vehicle_desc;
	  private static TextView tv_speed_desc;
	  private static TextView tv_weather_desc;
	  private static TextView tv_time_desc;
	  private static TextView tv_clouds_desc;
	  
	  /**
	   * Icon views whose backgrounds are swapped alongside the descriptions.
	   */
	  private static ImageView iv_vehicle;
	  private static ImageView iv_speed;
	  private static ImageView iv_weather;
	  private static ImageView iv_time;
	  private static ImageView iv_clouds;
	  /**
	   * Checkbox of the latest advice dialog; the positive button reads its state at click time,
	   * not when the dialog opens.
	   */
	  private static CheckBox cbx; 
	  
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.setting);
				// The preferences must be opened before the description and icon lookups below,
				// because getPrefsData and the getInt calls read sPrefs.
				sPrefs = getSharedPreferences("LiveWallpaperPrefs", MODE_PRIVATE);
				sEditor = sPrefs.edit();
				
				rl_vehicle = (RelativeLayout)findViewById(R.id.relativelayout_vehicle);
				rl_speed = (RelativeLayout)findViewById(R.id.relativelayout_speed);
				rl_weather = (RelativeLayout)findViewById(R.id.relativelayout_weather);
				rl_time = (RelativeLayout)findViewById(R.id.relativelayout_time);
				rl_clouds = (RelativeLayout)findViewById(R.id.relativelayout_clouds);
				
				TextView tv_vehicle_title = (TextView)findViewById(R.id.vehicle_title);
				TextView tv_speed_title = (TextView)findViewById(R.id.speed_title);
				TextView tv_weather_title = (TextView)findViewById(R.id.weather_title);
				TextView tv_time_title = (TextView)findViewById(R.id.time_title);
				TextView tv_clouds_title = (TextView)findViewById(R.id.clouds_title);
				
				tv_vehicle_desc = (TextView)findViewById(R.id.vehicle_desc);
				tv_speed_desc = (TextView)findViewById(R.id.speed_desc);
				tv_weather_desc = (TextView)findViewById(R.id.weather_desc);
				tv_time_desc = (TextView)findViewById(R.id.time_desc);
				tv_clouds_desc = (TextView)findViewById(R.id.clouds_desc);
				
				tv_vehicle_title.setText(R.string.vehicle_list_title);
				tv_speed_title.setText(R.string.speed_list_title);
				tv_weather_title.setText(R.string.weather_list_title);
				tv_time_title.setText(R.string.time_list_title);
				tv_clouds_title.setText(R.string.quantity_of_cloud_title);
				
				// Each description comes from getPrefsData. For example, a stored SPEED of 4
				// selects SETTING_DESC_ID[1][4], which is speed_M1; a key never written falls back
				// to index 0.
				tv_vehicle_desc.setText(getPrefsData(0));
				tv_speed_desc.setText(getPrefsData(1));
				tv_weather_desc.setText(getPrefsData(2));
				tv_time_desc.setText(getPrefsData(3));
				tv_clouds_desc.setText(getPrefsData(4));
				
				rl_vehicle.setOnClickListener(this);
				rl_speed.setOnClickListener(this);
				rl_weather.setOnClickListener(this);
				rl_time.setOnClickListener(this);
				rl_clouds.setOnClickListener(this);
				
				iv_vehicle = (ImageView)findViewById(R.id.vehicle_image);
				iv_speed = (ImageView)findViewById(R.id.speed_image);
				iv_weather = (ImageView)findViewById(R.id.weather_image);
				iv_time = (ImageView)findViewById(R.id.time_image);
				iv_clouds = (ImageView)findViewById(R.id.clouds_image);
				
				// The same stored index picks the icon, so text and image always show the same
				// choice.
				iv_vehicle.setBackgroundResource(SETTING_IMAGE_ID[0][sPrefs.getInt(getPrefsName(0), 0)]);
				iv_speed.setBackgroundResource(SETTING_IMAGE_ID[1][sPrefs.getInt(getPrefsName(1), 0)]);
				iv_weather.setBackgroundResource(SETTING_IMAGE_ID[2][sPrefs.getInt(getPrefsName(2), 0)]);
				iv_time.setBackgroundResource(SETTING_IMAGE_ID[3][sPrefs.getInt(getPrefsName(3), 0)]);
				iv_clouds.setBackgroundResource(SETTING_IMAGE_ID[4][sPrefs.getInt(getPrefsName(4), 0)]);
				
				sVibTbn = (ToggleButton)findViewById(R.id.VibrateButton);
				// Vibration counts as on when the key has never been written.
				sVibTbn.setChecked(sPrefs.getBoolean("VIBRATE", true));
				
				// A vehicle index of 0 disables the toggle. createSettingDialog applies the same
				// rule when the vehicle choice changes, so the two places must agree.
				if(sPrefs.getInt("VEHICLE",0) == Constants.VEHICLE_OFF)
				sVibTbn.setEnabled(false);
				else
					sVibTbn.setEnabled(true);
				
	            // The listener is attached after setChecked, so restoring the saved state does not
	            // trigger a write; every later user change is committed at once.
	            sVibTbn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	                public void onCheckedChanged(CompoundButton buttonView,
	                        boolean check) {
	                	sEditor.putBoolean("VIBRATE", check);
						sEditor.commit();
                    }
	            });
	            
	            // ADVICE_DIALOG defaults to true, so the advice dialog appears on every creation
	            // until the user ticks its checkbox and confirms.
	            if(sPrefs.getBoolean("ADVICE_DIALOG", true))
	            	createAdviceDialog();

		}
		
	    /**
	     * Maps a row position to its preference key. Positions outside 0 to 4 fall through the
	     * switch and return the initial value unchanged.
	     */
	    private String getPrefsName(int position){
			String keyTemp = "";
			switch(position){
			case 0:
				keyTemp = "VEHICLE";
				break;
			case 1:
				keyTemp = "SPEED";
				break;
			case 2:
				keyTemp = "WEATHER";
				break;
			case 3:
				keyTemp = "TIME_ZONE";
				break;
			case 4:
				keyTemp = "QUANTITY_OF_CLOUD";
				break;
			}
			return keyTemp;
		}
		
		/**
		 * Turns the stored choice for a row into its description text, using the stored index as
		 * the column without a range check.
		 */
		private String getPrefsData(int pos){
			return getString(SETTING_DESC_ID[pos][sPrefs.getInt(getPrefsName(pos), 0)]);
		}
		
		  /**
		   * Also reached from the options menu, so the dialog can be reopened even after it has
		   * been suppressed at startup.
		   */
		  private void createAdviceDialog(){
			    
			    LayoutInflater inflater = (LayoutInflater)getApplicationContext()
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			   LinearLayout ll_layout1 = (LinearLayout) inflater.inflate(R.layout.advice_dialog, 
		        (ViewGroup)findViewById(R.id.ll_advice_root));
			   // This relies on the advice_dialog layout's structure: the root's first child, then
			   // that child's second child, then its first child must be the CheckBox. Otherwise a
			   // cast throws ClassCastException.
			   LinearLayout ll_layout2 = (LinearLayout) ll_layout1.getChildAt(0);
			   LinearLayout ll_layout3 = (LinearLayout) ll_layout2.getChildAt(1);
			   cbx = (CheckBox) ll_layout3.getChildAt(0);
			   // The checkbox shows the inverse of ADVICE_DIALOG: ticked means the dialog is
			   // suppressed on start.
			   cbx.setChecked(!sPrefs.getBoolean("ADVICE_DIALOG", true));
			   
			  new AlertDialog.Builder(this)
			   .setTitle(getString(R.string.advice_dlg_title))
			   .setView(ll_layout1)
			   .setPositiveButton(getString(R.string.advice_dlg_ok),
			   new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which){
				   // Only the positive button writes the preference; closing the dialog any other
				   // way leaves the stored value as it was.
				   if(cbx.isChecked()){
				        sEditor.putBoolean("ADVICE_DIALOG", false);   			     	
				   }else{
					     sEditor.putBoolean("ADVICE_DIALOG", true);
				   }
				   sEditor.commit();
  		           dialog.dismiss();
			      }
			   }).show();
		  }
		  
		  /**
		   * Opens a single-choice list preselected with the row's stored index. Picking an entry
		   * saves it at once, since there is no confirm button, then updates the vibrate toggle
		   * for the vehicle row, redraws that row's text and icon, and closes the dialog. For
		   * example, position 2 with which 3 stores WEATHER=3 and shows SETTING_DESC_ID[2][3] and
		   * SETTING_IMAGE_ID[2][3].
		   */
		  private void createSettingDialog(String title, String[] list_entries, int position){
			    // Copied into final locals so that the anonymous listener can capture them.
			    final int pos = position;
			    final String key = getPrefsName(position);
			    
			  new AlertDialog.Builder(this)
			   .setTitle(title)
			   .setSingleChoiceItems(list_entries, sPrefs.getInt(key,0), 
			  new DialogInterface.OnClickListener() {
		    	  public void onClick(DialogInterface dialog, int which) { 
		    		  sEditor.putInt(key, which);
		    		  sEditor.commit();
		    		  
		    		  // Keeps the toggle rule from onCreate in step: the toggle is enabled only
		    		  // for a nonzero vehicle index, and other rows never change it.
		    		  if(key == "VEHICLE" && which == Constants.VEHICLE_OFF)
		    			  sVibTbn.setEnabled(false);
		    		  else if(key == "VEHICLE" && which != Constants.VEHICLE_OFF)
		    			  sVibTbn.setEnabled(true);
		    		  // The branch chain must cover every position that onClick passes, or the
		    		  // stored value changes while the screen keeps showing the old choice.
		    		  if(pos == 0){
		    		  tv_vehicle_desc.setText(getString(SETTING_DESC_ID[pos][which]));
		    		  iv_vehicle.setBackgroundResource(SETTING_IMAGE_ID[pos][which]);
		    		  }else if(pos == 1){
		    		  tv_speed_desc.setText(getString(SETTING_DESC_ID[pos][which]));	    		
		    		  iv_speed.setBackgroundResource(SETTING_IMAGE_ID[pos][which]);
		    		  }else if(pos == 2){
		    		  tv_weather_desc.setText(getString(SETTING_DESC_ID[pos][which]));
		    		  iv_weather.setBackgroundResource(SETTING_IMAGE_ID[pos][which]);
		    		  }else if(pos == 3){
		    		  tv_time_desc.setText(getString(SETTING_DESC_ID[pos][which]));
		    		  iv_time.setBackgroundResource(SETTING_IMAGE_ID[pos][which]);
		    		  }else if(pos == 4){
		    		  tv_clouds_desc.setText(getString(SETTING_DESC_ID[pos][which]));
		    		  iv_clouds.setBackgroundResource(SETTING_IMAGE_ID[pos][which]);
		    		  }
				      dialog.dismiss();
			         }
		    	}).show();
		  }
		  
		    public boolean onCreateOptionsMenu(Menu menu) {
		        // Adds a single item, ID 2, titled like the advice dialog.
		        menu.add(0, 2, 0, getString(R.string.advice_dlg_title)); 
		        return super.onCreateOptionsMenu(menu);
		    }

		    @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		    	// Every selected item reopens the advice dialog whatever its ID, which works
		    	// because this menu holds only that one entry.
		    	createAdviceDialog();
		        return super.onOptionsItemSelected(item);
		    }
		  
		  /**
		   * Identifies the tapped row by reference against the stored layouts and passes its
		   * position with the matching title and entry array. Any other view falls back to the
		   * vehicle row.
		   */
		  public void onClick(View v){
			  if(v == rl_vehicle)
			      createSettingDialog(getString(R.string.vehicle_list_dialogtitle), 
			    		  getResources().getStringArray(R.array.vehicle_list_entries), 0);
			  else if(v == rl_speed)
			      createSettingDialog(getString(R.string.speed_list_dialogtitle), 
			    		  getResources().getStringArray(R.array.speed_list_entries), 1);
			  else if(v == rl_weather)
			      createSettingDialog(getString(R.string.weather_list_dialogtitle), 
			    		  getResources().getStringArray(R.array.weather_list_entries), 2);
			  else if(v == rl_time)
			      createSettingDialog(getString(R.string.time_list_dialogtitle), 
			    		  getResources().getStringArray(R.array.time_list_entries), 3);
			  else if(v == rl_clouds)
			      createSettingDialog(getString(R.string.quantity_of_cloud_dialogtitle), 
			    		  getResources().getStringArray(R.array.cloud_list_entries), 4);
			  else
			      createSettingDialog(getString(R.string.vehicle_list_dialogtitle), 
			    		  getResources().getStringArray(R.array.vehicle_list_entries), 0);
		  }
}
