/*
 * Shows one question and closes on either button, leaving a bare result code with no data intent
 * for the caller's onActivityResult.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks the question given in the "title" extra. Yes returns RESULT_OK; No or back returns
 * RESULT_CANCELED.
 */
public class YesNoDialog extends Activity {
	TextView txt_title;
	Button btn_yes, btn_no;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yes_no_layout);

		txt_title = (TextView)findViewById(R.id.txt_title);
		btn_yes = (Button)findViewById(R.id.btn_yes);
		btn_no = (Button)findViewById(R.id.btn_no);

		// With no title extra, getStringExtra gives null and the text view shows nothing.
		txt_title.setText(getIntent().getStringExtra("title"));

		btn_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result is set before finish so the caller receives it.
				setResult(RESULT_OK);
				finish();
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
