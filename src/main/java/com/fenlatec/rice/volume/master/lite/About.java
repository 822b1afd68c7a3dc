/*
 * Builds the about screen with three parts. A contact button opens a mail app addressed to the
 * about_email string, a site button opens a browser, and a label shows the version string from
 * Util. Back simply finishes the activity.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class About extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);

		// Built once per onCreate and reused by every tap; the mailto address comes from resources
		// rather than code.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", this.getString(R.string.about_email), null));
		
		Button btn_contactMe = (Button) findViewById(R.id.btn_contactMe);
		btn_contactMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the same extra key on a later tap replaces the subject rather than
				// adding a second one.
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(R.string.app_name));
				startActivity(emailIntent);
			}
		});
		
		Button btn_site = (Button) findViewById(R.id.btn_site);
		btn_site.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example"));
				startActivity(browserIntent);
			}
		});
		
		TextView txt_versionNumber = (TextView) findViewById(R.id.txt_versionNumber);
		txt_versionNumber.setText(Util.getAppVersion(getApplicationContext()));
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
}
