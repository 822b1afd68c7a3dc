/*
 * Loads every installed application from the package manager, sorts them by label and shows them
 * in a list whose adapter fills one row per app. The tap handler reads the ApplicationInfo back
 * from the adapter and passes its label and package on to the next screen.
 */
package com.fenlatec.rice.volume.master.lite.vibrate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlatec.rice.volume.master.lite.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the installed apps by label. A tap opens VibrateSetup for that app with an empty pattern
 * and finishes.
 */
public class VibrateAppPicker extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PackageManager pm = getPackageManager();
		// Flag 0 asks for no extra metadata; system apps are listed along with user-installed
		// ones.
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		Collections.sort(apps, new Comparator<ApplicationInfo>() {
			public int compare(ApplicationInfo a, ApplicationInfo b) {
				// Labels are loaded again on every comparison. Names that differ only in case
				// compare equal, and the stable sort keeps their original order.
				return a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString());
			}
		});

		ListView lv_apps = new ListView(this);
		lv_apps.setAdapter(new AppAdapter(this, apps));
		lv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(), VibrateSetup.class);
				intent.putExtra("appName", app.loadLabel(pm).toString());
				intent.putExtra("packageName", app.packageName);
				intent.putExtra("pattern", "");
				startActivity(intent);
				// Finishing here means back from VibrateSetup skips this list.
				finish();
			}
		});
		setContentView(lv_apps);
	}

	private class AppAdapter extends ArrayAdapter<ApplicationInfo> {
		AppAdapter(Context context, List<ApplicationInfo> apps) {
			super(context, R.layout.adapter_app_picker, apps);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so both views are set on every call; the row
			// layout must hold txt_appName and iv_icon.
			View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.adapter_app_picker, parent, false);
			ApplicationInfo app = getItem(position);
			((TextView) v.findViewById(R.id.txt_appName)).setText(app.loadLabel(getPackageManager()));
			((ImageView) v.findViewById(R.id.iv_icon)).setImageDrawable(app.loadIcon(getPackageManager()));
			return v;
		}
	}
}
