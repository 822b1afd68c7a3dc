/*
 * Shared helpers that widget code uses to fill a RemoteViews: click targets, volume bars drawn as
 * solid-color bitmaps, container visibility, the background image or color, and cancelling the
 * widget services' alarms. A volume level goes through doMath to a pixel length. The
 * Set*WidgetSize methods then turn that length into a bitmap via setMap, or hide the bar when the
 * length is 1. Instance methods read preferences and system services through the constructor's
 * context, while SetClicks is static and takes its own.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;

import com.fenlatec.rice.volume.master.lite.FeatureLock;
import com.fenlatec.rice.volume.master.lite.LoadProfileFromOther;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;
import com.fenlatec.rice.volume.master.lite.VolumeManager;
import com.fenlatec.rice.volume.master.lite.VolumeMasterActivity;
import com.fenlatec.rice.volume.master.lite.custom.ringer.CustomHelper;

import java.io.File;

public class GeneralWidgetClass {

	Context context;
	

	public GeneralWidgetClass(Context c) {
		context = c;

	}
	
	public static void SetClicks(Context c, RemoteViews v){
		// Both branches send the main area to VolumeMasterActivity. Only when group 2 is unlocked
		// does the profile area open LoadProfileFromOther instead, with a widget extra and the
		// update action.
		if(!(FeatureLock.isGroupUnlocked(c, FeatureLock.GROUP_2))){
			Intent intent = new Intent(c, VolumeMasterActivity.class);
			PendingIntent pendingIntent1 = PendingIntent.getActivity(c, 0,
			        intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    v.setOnClickPendingIntent(R.id.widget_touch_main, pendingIntent1);
		    
		    Intent profileIntent = new Intent(c, VolumeMasterActivity.class);
			PendingIntent pendingIntent2 = PendingIntent.getActivity(c, 0,
					profileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    v.setOnClickPendingIntent(R.id.widget_touch_profile, pendingIntent2);
		} else {
		    Intent intent = new Intent(c, VolumeMasterActivity.class);
			PendingIntent pendingIntent1 = PendingIntent.getActivity(c, 0,
			        intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    v.setOnClickPendingIntent(R.id.widget_touch_main, pendingIntent1);
		    
		    Intent profileIntent = new Intent(c, LoadProfileFromOther.class);
			profileIntent.putExtra("callingFromWidget", "widget");
			profileIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

			PendingIntent pendingIntent2 = PendingIntent.getActivity(c, 0,
			        profileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    v.setOnClickPendingIntent(R.id.widget_touch_profile, pendingIntent2);
		}
	}

	// Scales a volume level to a bar length in pixels; 1 means the bar is hidden.
	public int doMath(float vol, float max, float HEIGHT_OR_WIDTH) {

		// With max 0 the step stays 1, but then vol 0 reaches the vol == max branch and gets the
		// full length.
		float proportionalValue = 1;
		if (max != 0) {
			proportionalValue = HEIGHT_OR_WIDTH / max;

		}

		int returnValue = 1;
		// The loop adds the step to a base of 1 once per whole unit of vol, truncating each sum.
		// For example, vol 3, max 7 and length 100 give a step of 14.29 and sums of 15, 29 and 43.
		// A value below 0 or above max falls through and stays 1.
		if (vol > 0 && vol < max) {
			for (int i = 0; i < vol; i++) {
				returnValue = (int) (returnValue + proportionalValue);
			}
		} else if (vol == max)
			returnValue = (int) HEIGHT_OR_WIDTH;
		else if (vol == 0)
			returnValue = 1;

		return returnValue;
	}
	
	public void SetRingerForHorizontal(int math, RemoteViews v, float H, float W, int foreColor, int id){
		// Before ICS the ringer bar is always drawn from Util.ringer_volume. From ICS on,
		// preference flags set the system container's visibility and decide which ringer level, if
		// any, is drawn.
		if (Util.getSDKVersion() >= Util.ICS){

			SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);

			if (sp.getBoolean("useCustomKernelSystem", false) == true)
				v.setViewVisibility(R.id.system_container, View.VISIBLE);
			else
				v.setViewVisibility(R.id.system_container, View.GONE);

			if (sp.getBoolean("useCustomKernelRinger", false) == true){
				SetHorizontalWidgetSizes(doMath(Util.ringer_volume, Util.MAX_RINGER,
						W), v, H, W, foreColor, id);
				v.setViewVisibility(R.id.ringer_container, View.VISIBLE);
			} else{
				// Without the kernel ringer flag, the bar uses custom_ringer_volume only when
				// CustomHelper's stored checkbox is set; otherwise the ringer row is hidden.
				if (CustomHelper.LoadCustomCBPreferences(context)){
					SetHorizontalWidgetSizes(doMath(Util.custom_ringer_volume, Util.MAX_RINGER,
							W), v, H, W, foreColor, id);
					v.setViewVisibility(R.id.ringer_container, View.VISIBLE);
				} else{
					v.setViewVisibility(R.id.ringer_container, View.GONE);
				}
			}
				
		} else {
			SetHorizontalWidgetSizes(doMath(Util.ringer_volume, Util.MAX_RINGER,
					W), v, H, W, foreColor, id);
			v.setViewVisibility(R.id.ringer_container, View.VISIBLE);
		}
	}
	
	public void SetRingerForVertical(int math, RemoteViews v, float H, float W, int foreColor, int id){
		// Makes the same choices as SetRingerForHorizontal, but scales the level against the
		// height for a vertical bar.
		if (Util.getSDKVersion() >= Util.ICS){ 
			SharedPreferences sp = context.getSharedPreferences("key", Context.MODE_PRIVATE);

			if (sp.getBoolean("useCustomKernelSystem", false) == true)
				v.setViewVisibility(R.id.system_container, View.VISIBLE);
			else
				v.setViewVisibility(R.id.system_container, View.GONE);

			if (sp.getBoolean("useCustomKernelRinger", false) == true){
				SetVerticalWidgetSize(doMath(Util.ringer_volume, Util.MAX_RINGER,
						H), v, H, W, foreColor, id);
				v.setViewVisibility(R.id.ringer_container, View.VISIBLE);
			} else{
				if (CustomHelper.LoadCustomCBPreferences(context)){
					SetVerticalWidgetSize(doMath(Util.custom_ringer_volume, Util.MAX_RINGER,
							H), v, H, W, foreColor, id);
					v.setViewVisibility(R.id.ringer_container, View.VISIBLE);
				} else{
					v.setViewVisibility(R.id.ringer_container, View.GONE);
				}
			}
			
		} else {
			SetVerticalWidgetSize(doMath(Util.ringer_volume, Util.MAX_RINGER,
					H), v, H, W, foreColor, id);
			v.setViewVisibility(R.id.ringer_container, View.VISIBLE);
		}
	}
	
	public void SetVerticalWidgetSize(int math, RemoteViews v, float H, float W, int foreColor, int id){
    	
		// 1 is doMath's empty result. Any other value becomes the bitmap's height, while W sets
		// its width.
		if (math == 1) {
			v.setViewVisibility(id, View.GONE);
		} else {
			v.setViewVisibility(id, View.VISIBLE);
			v.setImageViewBitmap(id, setMap(math,
					(int) W, foreColor));
		}
    }

	public void SetHorizontalWidgetSizes(int math, RemoteViews v, float H,
			float W, int foreColor, int id) {
        
		// Here the computed length becomes the bitmap width, and H fixes its height.
		if (math == 1) {
			v.setViewVisibility(id, View.GONE);
		} else {
			v.setViewVisibility(id, View.VISIBLE);
			v.setImageViewBitmap(id, setMap((int) H,
					math, foreColor));
		}

	}

	public Bitmap setMap(int HEIGHT, int WIDTH, int color) {
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		// A tiny bitmap filled with the color and then stretched gives a solid block of any size.
		// Painting it needs the mutable copy.
		Bitmap bitmap = Bitmap.createBitmap(2, 2, conf);
		bitmap = bitmap.copy(conf, true);

		if (bitmap.isMutable()) {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(color);
		}

		// Scaling throws if either size is 0 or less, so callers must pass a positive height and
		// width.
		Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, WIDTH, HEIGHT,
				false);

		return resizedbitmap;
	}
	public void HideVolumes(int useSpeakerphone, RemoteViews v){
		
		// In-call controls appear only on devices with phone abilities. The speakerphone row also
		// needs a nonzero useSpeakerphone.
		if (VolumeManager.DoPhoneAbilitiesExist(context) == true){
			v.setViewVisibility(R.id.incall_container, View.VISIBLE);
			
			if (useSpeakerphone == 0)
				v.setViewVisibility(R.id.speakerphone_container, View.GONE);
			else
				v.setViewVisibility(R.id.speakerphone_container, View.VISIBLE);
		} else {
			v.setViewVisibility(R.id.incall_container, View.GONE);
        	v.setViewVisibility(R.id.speakerphone_container, View.GONE);
        }
	} 

    public void CancelAllPendingIntents(){
    	// Each alarm is matched by its target service and request code, so these must equal the
    	// ones used when the alarms were set. FLAG_CANCEL_CURRENT also cancels the old
    	// PendingIntent itself.
    	Intent i1 = new Intent(context, WidgetServiceLong.class); 
        PendingIntent pi1 = PendingIntent.getService(context, 121213, i1, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am1 = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am1.cancel(pi1);
            
            
    	Intent i2 = new Intent(context, WidgetServiceMedium.class); 
        PendingIntent pi2 = PendingIntent.getService(context, 112358, i2, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am2 = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am2.cancel(pi2);
            
    	Intent i3 = new Intent(context, WidgetServiceSmall.class); 
        PendingIntent pi3 = PendingIntent.getService(context, 5432345, i3, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am3 = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am3.cancel(pi3);
            
            
        Intent i4 = new Intent(context, WidgetServiceMedLand.class); 
        PendingIntent pi4 = PendingIntent.getService(context, 15551, i4, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am4 = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am4.cancel(pi4);
            
    }
    public void SetBackgroundColor(RemoteViews v, Context c, int viewID){
		SharedPreferences sp = c.getSharedPreferences("key", Context.MODE_PRIVATE);
		// Falls back to the action bar gray resource when no color has been saved.
		int color = sp.getInt("widgetBackgroundColor", c.getResources().getColor(R.color.actionbar_gray));
		v.setInt(viewID, "setBackgroundColor", color);
    }
    
    public void checkBackground(RemoteViews v, Context c, String backgroundImageLocation, int viewID, int widgetDrawable){
    	
    	// If external storage is not mounted, nothing changes and the view keeps its previous
    	// background.
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)  ) {
            
        	File sdCard = Environment.getExternalStorageDirectory();
    		// backgroundImageLocation is appended directly to the storage path, so it must begin
    		// with a path separator.
    		File backgroundImageFile = new File(sdCard.getAbsolutePath() + backgroundImageLocation);
            if(backgroundImageFile.exists()){
            	// The background resource is cleared to 0 before the file's bitmap is set as the
            	// view's image.
            	v.setInt(viewID, "setBackgroundResource", 0);
        		Bitmap bitmapBackground = BitmapFactory.decodeFile(sdCard.getAbsolutePath() + backgroundImageLocation);
	            v.setImageViewBitmap(viewID, bitmapBackground);
    		} else {
    			try{
    	        	SetBackgroundColor(v,c,viewID);
    	        } catch(Exception e){
    	        	Util.log("exception parsing xml to drawable: " + e);
    	        }
    		}
        }
    }
    
    
}
