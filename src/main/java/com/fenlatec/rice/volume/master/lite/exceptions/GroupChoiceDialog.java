/*
 * Shows one button per group from the static CreateExceptions.groupMap, keyed by group ID with
 * group names as labels, with a one-pixel line after each. It returns the choice to the caller
 * that started it. A tap finishes with extras "id" and "groupName", while Back finishes with the
 * same result code and no extras.
 */
package com.fenlatec.rice.volume.master.lite.exceptions;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.fenlatec.rice.volume.master.lite.R;
import com.fenlatec.rice.volume.master.lite.Util;

import java.util.Map;

public class GroupChoiceDialog extends SherlockActivity {
	Map<String,String> groupMap;
	LinearLayout ll_group;
	/**
	 * Passed to setResult as the result code, not used as a request code.
	 */
	int GROUP_PICKER_RESULT = 1121;
	
	
    static GroupChoiceDialog newInstance() {
    	GroupChoiceDialog frag = new GroupChoiceDialog();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_choose_dialog);
        
        getSupportActionBar().setTitle(getString(R.string.exceptions_groups));
        
        // This is the shared static map, not a copy, so it must be filled before this screen
        // opens. If it is null, entrySet throws inside the try and the list stays empty. Buttons
        // follow the map's iteration order.
        groupMap = CreateExceptions.groupMap;
    	
    	ll_group = (LinearLayout) findViewById(R.id.ll_group);
        
    	try{
    		for (Map.Entry<String, String> entry : groupMap.entrySet()) {
                
    			//create a Button
	    		Button btn = new Button(getApplicationContext());
	    		//entry.getKey() groupID, entry.getValue() groupName
	    		btn.setTag(entry.getKey());
	    		btn.setText(entry.getValue());
	    		btn.setTextColor(Color.WHITE);
	    		btn.setBackgroundColor(Color.TRANSPARENT);
	    		// One listener serves every button and reads the group back from the tag and text.
	    		btn.setOnClickListener(btnListener);
	    		btn.setPadding(20, 20, 20, 20);
	    		btn.setLayoutParams(new ViewGroup.LayoutParams
	    				(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    		ll_group.addView(btn);
	    		
	    		//add a line
	            LinearLayout llLayout = new LinearLayout(getApplicationContext());
	            
	            llLayout.setBackgroundColor(getResources().getColor(R.color.light_gray_two));
	            // Height 1 pixel, drawn as a divider under the button.
	            llLayout.setLayoutParams(new LinearLayout.LayoutParams
	                    (LinearLayout.LayoutParams.FILL_PARENT,1));
	            ll_group.addView(llLayout);
	            
    		}
            
    	} catch (Exception e){
    		Util.log("error GroupChoiceDialog " + e);
    	}
	}
    
    private View.OnClickListener btnListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) { 
    		//tag, text
    		String tag = v.getTag().toString();
    		// The listener is only set on Buttons here, so the cast holds.
    		Button btn = (Button)v;
    		String groupName = btn.getText().toString();
    		
    		Intent intent = new Intent();
    		intent.putExtra("id", tag); //groupID
    		intent.putExtra("groupName", groupName); //groupName
    		setResult(GROUP_PICKER_RESULT, intent);
    		finish();
    	}
    };
    
    

    @Override
    public void onBackPressed() {
    	// Same result code with no extras, so the caller can tell a cancel only by the missing
    	// "id".
    	Intent intent = new Intent();
		setResult(GROUP_PICKER_RESULT, intent);
		finish();
    }

}
