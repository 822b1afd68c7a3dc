/*
 * Answers a profile-list request by reading every profile row through DBAdapter. It broadcasts the
 * result as a string ArrayList extra "profileList" on the reply action.
 */
package com.fenlatec.rice.volume.master.lite.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.fenlatec.rice.volume.master.lite.DBAdapter;

import java.util.ArrayList;

public class ReceiverRequestProfileList extends BroadcastReceiver{
	String action = "com.example.dev.volume.master.REQUEST_AUDIO_CONTROL_PROFILE_LIST";
	String returnAction = "com.example.dev.volume.master.RETURN_AUDIO_CONTROL_PROFILE_LIST";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    //Get Intent Action
    	final String receivedAction = intent.getAction();
    	if(receivedAction.equals(action)){

    		//list entries are "id:name"
    		ArrayList<String> profileList = new ArrayList<String>();
    		
    		//Get list of profile names and ID
    		DBAdapter db = new DBAdapter(context);
			try{
				db.open();
				Cursor cursor = db.getAllProfileNames();
				if(cursor.moveToFirst()){
					do {
						// Column 0 is taken as the row id and column 1 as the name, so a profile
						// with id 3 named Work becomes "3:Work".
						String rowID = cursor.getString(0);
						String name = cursor.getString(1); 
						//add to arraylist profileList
						profileList.add(rowID+":"+name);
					} while (cursor.moveToNext()); 
				}
				cursor.close();
			}catch(Exception e){
				db.close();
			}
			db.close();
			
    		//send broadcast with arraylist
			Intent returnIntent = new Intent();
			returnIntent.setAction(returnAction);
			returnIntent.putExtra("profileList", profileList);
			context.sendBroadcast(returnIntent);
    	}
	}
}
