/*
 * Shows a message as a centered toast built from the custom_toast_light layout. The constructor
 * displays it right away, so creating the object is the whole call. toastTime picks the long
 * duration.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

	public CustomToast(String message, Context context, LayoutInflater inflater, int toastColor, boolean toastTime) {
		if (toastColor == Color.WHITE) {
			View customToast = inflater.inflate(R.layout.custom_toast_light, null);
			TextView tv_toast = (TextView) customToast.findViewById(R.id.tv_toast);
			tv_toast.setText(message);
			Toast toast = new Toast(context);
			toast.setView(customToast);
			// Zero offsets place the toast in the exact center of the screen instead of its
			// default position.
			toast.setGravity(Gravity.CENTER, 0, 0);
			// When toastTime is false the duration is never set, so the Toast keeps its default,
			// LENGTH_SHORT.
			if (toastTime)
				toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
		else if (toastColor == Color.BLACK) {
			View customToast = inflater.inflate(R.layout.custom_toast_light, null);
			TextView tv_toast = (TextView) customToast.findViewById(R.id.tv_toast);
			tv_toast.setText(message);
			Toast toast = new Toast(context);
			toast.setView(customToast);
			toast.setGravity(Gravity.CENTER, 0, 0);
			if (toastTime)
				toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
		else {
			View customToast = inflater.inflate(R.layout.custom_toast_light, null);
			TextView tv_toast = (TextView) customToast.findViewById(R.id.tv_toast);
			tv_toast.setText(message);
			Toast toast = new Toast(context);
			toast.setView(customToast);
			toast.setGravity(Gravity.CENTER, 0, 0);
			if (toastTime)
				toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
}
