/*
 * Keeps one shared instance, built with the context from the first getInstance call and returned
 * on later calls; forceUpdate starts BufferedService with that stored context.
 */
package com.fenlatec.rice.volume.master.lite.widget;

import android.content.Context;
import android.content.Intent;

public class UpdateWidgets {

	private static UpdateWidgets instance = null;
	
	Context context;
	
	public UpdateWidgets (Context context){
		this.context = context;
	}
	
	public static UpdateWidgets getInstance(Context context) {
		
		if (instance == null){
			instance = new UpdateWidgets(context);
		}
		return instance;
	}
	
	public void forceUpdate(){
		context.startService(new Intent(context, BufferedService.class));
	}
	
	
}
