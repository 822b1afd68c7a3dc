/*
 * Asks for a profile name and hands it back to the caller under the "profile" extra, with result
 * code SAVE_PROFILE. The save button trims the text and strips apostrophes and colons before
 * accepting it; an empty result keeps the screen open and marks the field red. A text watcher
 * keeps the red highlight in step with whether the field is empty. Back also returns SAVE_PROFILE,
 * carrying whatever _profile last held, which after typing is the raw text rather than the cleaned
 * one.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SaveProfile extends Activity {
    /**
     * Used as the result code, not a request code, on both save and back.
     */
    public static int SAVE_PROFILE = 7678;
    private String _profile = "";
    
    Button btn_save;
    EditText etxt_profileName;
    LinearLayout save_highlight;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_profile_layout);
        
        etxt_profileName = (EditText)findViewById(R.id.etxt_profileName);
        btn_save = (Button)findViewById(R.id.btn_save);
        save_highlight = (LinearLayout)findViewById(R.id.save_highlight);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The watcher is attached only later, so this prefill does not change the highlight.
            _profile = extras.getString("profile");
            etxt_profileName.setText(_profile);
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _profile = etxt_profileName.getText().toString().trim();
                // Example: " Bob's:1 " is trimmed, then loses the apostrophe and the colon, and
                // becomes "Bobs1".
                _profile = _profile.replace("'", "");
                _profile = _profile.replace(":", "");

                if (_profile.length() > 0) {
                    Intent i = new Intent(getApplicationContext(), VolumeMasterActivity.class); 
                    i.putExtra("profile",  _profile);
                    setResult(SAVE_PROFILE, i);
                    finish();
                } else if (_profile.length() > 0) {
                    save_highlight.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    save_highlight.setBackgroundColor(Color.RED);
                }
            }
        });
        
        etxt_profileName.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Stores the raw text, untrimmed and with any apostrophes or colons, which is what
                // back returns. Whitespace-only text clears the red here, yet save rejects it
                // after trimming.
                _profile = s.toString();
                if (_profile.length() > 0) {
                    save_highlight.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    save_highlight.setBackgroundColor(Color.RED);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }
        
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), VolumeMasterActivity.class); 
        i.putExtra("profile",  _profile);
        setResult(SAVE_PROFILE, i);
        finish();
    }
    
}
