/*
 * Builds a vertical column with one image button per ICONS entry, in array order. Each button's
 * listener keeps its own icon name and the profile name read at creation, writes that pair through
 * DBAdapter and closes the screen.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Shows the app's own icons; a tap stores the chosen icon's drawable name as the profile's icon
 * (read back by VolumeManager.GetNotificationIcon) and finishes.
 */
public class ChooseIcon extends Activity {
	static final String[] ICONS = {"notification_icon", "a_profile", "a_clock", "a_ringer_normal", "a_ringer_silent", "a_ringer_vibrate"};
	String profileName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, profileName keeps its empty start value; with extras that lack the
			// key, getString gives null.
			profileName = extras.getString("profileName");
		}

		LinearLayout ll_icons = new LinearLayout(this);
		ll_icons.setOrientation(LinearLayout.VERTICAL);
		setContentView(ll_icons);
		for (final String icon : ICONS) {
			ImageButton ib = new ImageButton(this);
			// Each name is resolved to a drawable id at run time, so every ICONS entry needs a
			// drawable of exactly that name.
			ib.setImageResource(getResources().getIdentifier(icon, "drawable", getPackageName()));
			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DBAdapter db = new DBAdapter(getApplicationContext());
					db.open();
					db.updateProfileIcon(profileName, icon);
					db.close();
					finish();
				}
			});
			ll_icons.addView(ib);
		}
	}
}
