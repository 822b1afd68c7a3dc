/*
 * Lets the user pick a ringer sound and a notification sound through the system ringtone picker,
 * and returns the picks to the caller as URI strings in the result intent. At creation it records
 * the device's current default ringer and notification URIs as the "old" values and shows their
 * titles. When launched with extras it reads isEditing and a profile name, and in editing mode it
 * loads the profile's stored URIs from the database as the "new" values. Picker results arrive in
 * onActivityResult and change only the new fields and their labels. Save either applies the sounds
 * to the device and returns them (not editing) or only returns the new values (editing), while
 * back writes the old defaults to the device again.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class RingtoneChooser extends SherlockActivity {
    Button btn_removeNotification;
    Button btn_removeRinger;
    LinearLayout ll_notificationRingtone;
    LinearLayout ll_ringerRingtone;
    TextView txt_notificationRingtone;
    TextView txt_ringerRingtone;
    /**
     * Result code passed to setResult by both save and cancel, so the caller gets the same code
     * either way and can only tell them apart by whether a data intent with extras came back.
     */
    int PICK_RINGTONE = 831649;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to know which
     * slot a picked sound belongs to.
     */
    int PICK_NOTIFICATION_RINGTONE = 11256;
    int PICK_RINGER_RINGTONE = 11257;
    /**
     * Choice made in this session, or loaded from the profile when editing. Empty means no choice:
     * outside editing, save then falls back to the old default, while in editing mode the empty
     * string is returned as it is.
     */
    String _newRingerRingtoneURI = "";
    String _newNotificationRingtoneURI = "";
    boolean _isEditing = false;
    String _currentProfile = "";
    boolean _applyRingtone = false;
    /**
     * Device defaults captured by backupOldRingtone before anything changes; each stays empty if
     * the system reports no default of that type.
     */
    String _oldRingerRingtoneURI = "";
    String _oldNotificationRingtoneURI = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_layout);
        
        _isEditing = false;
        
        btn_removeRinger = (Button)findViewById(R.id.btn_removeRinger);
        btn_removeNotification = (Button)findViewById(R.id.btn_removeNotification);
        ll_ringerRingtone = (LinearLayout) findViewById(R.id.ll_ringerRingtone);
        ll_notificationRingtone = (LinearLayout) findViewById(R.id.ll_notificationRingtone);
        txt_notificationRingtone = (TextView) findViewById(R.id.txt_notificationRingtone);
        txt_ringerRingtone = (TextView) findViewById(R.id.txt_ringerRingtone);
        
        // Silent and default entries are hidden, so the picker lists only concrete sounds; the
        // result comes back in onActivityResult under PICK_RINGER_RINGTONE.
        ll_ringerRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Intent ringtonePickerInital = new Intent(
                            RingtoneManager.ACTION_RINGTONE_PICKER);
                    ringtonePickerInital.putExtra(
                            RingtoneManager.EXTRA_RINGTONE_TITLE,
                            getString(R.string.exceptions_ringtone_ringer));
                    ringtonePickerInital.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    ringtonePickerInital.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                    ringtonePickerInital.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                    
                    startActivityForResult(ringtonePickerInital, PICK_RINGER_RINGTONE);
                } catch (Exception ex) {
                    // A failure to start the picker, such as no activity handling the action, is
                    // only logged, and the screen stays as it was.
                    Util.log("error opening ringtone picker: " + ex);
                }
            }
        });
        
        // Same picker setup for the notification slot, with the notification type and request
        // code.
        ll_notificationRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Intent ringtonePickerInital = new Intent(
                            RingtoneManager.ACTION_RINGTONE_PICKER);
                    ringtonePickerInital.putExtra(
                            RingtoneManager.EXTRA_RINGTONE_TITLE,
                            getString(R.string.exceptions_ringtone_notification));
                    ringtonePickerInital.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    ringtonePickerInital.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                    ringtonePickerInital.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    
                    startActivityForResult(ringtonePickerInital, PICK_NOTIFICATION_RINGTONE);
                } catch (Exception ex) {
                    Util.log("error opening ringtone picker: " + ex);
                }
            }
        });
        
        btn_removeRinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing stores an empty string rather than a URI, and the label shows the
                // generic heading text in place of a sound title.
                _newRingerRingtoneURI = "";
                txt_ringerRingtone.setText(getString(R.string.exceptions_ringtone_ringer));
            }
        });
        
        btn_removeNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _newNotificationRingtoneURI = "";
                txt_notificationRingtone.setText(getString(R.string.exceptions_ringtone_notification));
            }
        });
        
        // Must run after the TextViews are bound, since it writes titles into them, and before
        // loadIfEditing, which overwrites those labels with the profile's sounds.
        backupOldRingtone();

        Bundle extras = getIntent().getExtras();
        // Any extras at all show the remove buttons. A missing isEditing key reads as false, so a
        // caller that passes only a profile name still gets the non-editing save behaviour.
        if (extras != null) {
            try {
                _isEditing = extras.getBoolean("isEditing");
                _currentProfile = extras.getString("profile");
                btn_removeRinger.setVisibility(View.VISIBLE);
                btn_removeNotification.setVisibility(View.VISIBLE);
                Util.log("currentProfile: " + _currentProfile);
            } catch (Exception e) {
                Util.log("error with ringtone chooser getExtras: " + e);
            }
        } else {
            btn_removeRinger.setVisibility(View.GONE);
            btn_removeNotification.setVisibility(View.GONE);
        }
        
        _applyRingtone = (_isEditing) ? false : true;
        
        // Relies on _isEditing and _currentProfile having been set just above.
        loadIfEditing();
    }
    
    /**
     * Writes both backed-up defaults to the device and ends with the result code and no data
     * intent.
     */
    private void cancel() {
        applyOldRingtone(true, true);
        setResult(PICK_RINGTONE);
        finish();
    }
    
    /**
     * Outside editing, each slot is handled on its own: it either applies and returns the new URI
     * or, when that is empty, applies and returns the old default again. For example, a new ringer
     * pick with no notification pick returns ringerRingtone=new and notificationRingtone=old. In
     * editing mode nothing is applied to the device, and both new values, possibly empty, are
     * returned for the caller to store.
     */
    private void save() {
        Intent returnIntent = new Intent();
        
        if (!_isEditing) {
            if (_newNotificationRingtoneURI.length() > 0) {
                returnIntent.putExtra("notificationRingtone", _newNotificationRingtoneURI);
                applyNewRingtone(true, false);
            } else {
                returnIntent.putExtra("notificationRingtone", _oldNotificationRingtoneURI);
                applyOldRingtone(true, false);
            }
            
            if (_newRingerRingtoneURI.length() > 0) {
                returnIntent.putExtra("ringerRingtone", _newRingerRingtoneURI);
                applyNewRingtone(false, true);
            } else {
                returnIntent.putExtra("ringerRingtone", _oldRingerRingtoneURI);
                applyOldRingtone(false, true);
            }
        } else {
            returnIntent.putExtra("notificationRingtone", _newNotificationRingtoneURI);
            returnIntent.putExtra("ringerRingtone", _newRingerRingtoneURI);
        }
        setResult(PICK_RINGTONE, returnIntent);
        finish();
    }
    
    /**
     * The two flags choose which sound type is written, so save can decide per slot.
     */
    private void applyNewRingtone(boolean notificaiton, boolean ringer) {
        if (notificaiton)
            VolumeManager.ApplyNotificationRingtone(_newNotificationRingtoneURI, getApplicationContext());
        if (ringer)
            VolumeManager.ApplyRingerRingtone(_newRingerRingtoneURI, getApplicationContext());
    }
    
    private void applyOldRingtone(boolean notificaiton, boolean ringer) {
        if (notificaiton)
            VolumeManager.ApplyNotificationRingtone(_oldNotificationRingtoneURI, getApplicationContext());
        if (ringer)
            VolumeManager.ApplyRingerRingtone(_oldRingerRingtoneURI, getApplicationContext());
    }
    
    /**
     * Item id 1 is the save action that onOptionsItemSelected matches on.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 1, "").setIcon(R.drawable.ic_menu_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Any other item id returns false, leaving it to the framework.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;

        switch (item.getItemId()) {
            case 1:
                save();
                returnVal = true;
            break;
        }
        
        return returnVal;
    }
    
    /**
     * Reads the current system defaults, not the profile's stored values. They serve both as the
     * label text and as the values used by cancel, and by save when no new pick exists. A null
     * default leaves the field empty and the label unchanged. An exception skips everything after
     * it, so a failure on the ringer also skips the notification backup.
     */
    private void backupOldRingtone() {
        try {
            Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(
                    getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
            if (defaultRingtone != null) {
                _oldRingerRingtoneURI = defaultRingtone.toString();
                txt_ringerRingtone.setText(getRingtoneTitle(defaultRingtone.toString()));
            }
            
            Uri defaultNotification = RingtoneManager.getActualDefaultRingtoneUri(
                    getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
            if (defaultNotification != null) {
                _oldNotificationRingtoneURI = defaultNotification.toString();
                txt_notificationRingtone.setText(getRingtoneTitle(defaultNotification.toString()));
            }
        } catch (Exception ex) {
            Util.log("backupOldRingtone error: " + ex);
        }
    }
    
    @Override
    public void onBackPressed() {
        cancel();
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the new URI field and its label change here; nothing is applied to the device until
        // save. A null data intent is handled like a cancel, even when the result code is OK.
        if (requestCode == PICK_NOTIFICATION_RINGTONE) {
            // The label goes back to the title of the kept choice, or of the sound backed up at
            // start when there is none, and the stored choice is left as it was.
            if (resultCode == RESULT_CANCELED || data == null) {
                try {
                    txt_notificationRingtone.setText(getRingtoneTitle(_newNotificationRingtoneURI.length() > 0 ? _newNotificationRingtoneURI : _oldNotificationRingtoneURI));
                } catch (Exception ex) {
                    Util.log("error PICK_NOTIFICATION_RINGTONE " + ex);
                }
            }
            else if (resultCode == RESULT_OK && data != null) {
                try {
                    // A null picked URI leaves the earlier choice and label untouched. If the
                    // Ringtone lookup returns null, the URI is still stored, but the label keeps
                    // its old text.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                    
                    if (uri != null) {
                        _newNotificationRingtoneURI = uri.toString();
                        if (ringtone != null)
                            txt_notificationRingtone.setText(ringtone.getTitle(RingtoneChooser.this));
                    }
                } catch (Exception ex) {
                    Util.log("error PICK_NOTIFICATION_RINGTONE " + ex);
                }
            }
        } else if (requestCode == PICK_RINGER_RINGTONE) {
            // Same handling as the notification branch, applied to the ringer slot.
            if (resultCode == RESULT_CANCELED || data == null) {
                try {
                    txt_ringerRingtone.setText(getRingtoneTitle(_newRingerRingtoneURI.length() > 0 ? _newRingerRingtoneURI : _oldRingerRingtoneURI));
                } catch (Exception ex) {
                    Util.log("error PICK_RINGER_RINGTONE " + ex);
                }
            }
            else if (resultCode == RESULT_OK && data != null) {
                try {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                    
                    if (uri != null) {
                        _newRingerRingtoneURI = uri.toString();
                        if (ringtone != null)
                            txt_ringerRingtone.setText(ringtone.getTitle(RingtoneChooser.this));
                    }
                } catch (Exception ex) {
                    Util.log("error PICK_RINGER_RINGTONE " + ex);
                }
            }
        }
    }
    
    /**
     * Runs only in editing mode and only when Util.validString accepts the profile name. The
     * loaded values replace the new-URI fields, so in editing mode save returns them unchanged
     * unless the user picks or removes a sound.
     */
    private void loadIfEditing() {
        if (_isEditing && Util.validString(_currentProfile)) {
            DBAdapter db = new DBAdapter(this.getApplicationContext());
            try {
                db.open();

                if (db.doesProfileExist(_currentProfile)) {
                    Cursor c = null;

                    try {
                        c = db.getProfile(_currentProfile);

                        if (c.moveToFirst()) {
                            do {
                                // Columns 12 and 13 are read by position, so this depends on the
                                // column order of getProfile's query. If several rows match, the
                                // last one wins.
                                _newNotificationRingtoneURI = c.getString(12);
                                _newRingerRingtoneURI = c.getString(13);

                                // Labels change only for values validString accepts, while the
                                // fields take whatever the columns hold.
                                if (Util.validString(_newNotificationRingtoneURI))
                                    txt_notificationRingtone.setText(getRingtoneTitle(_newNotificationRingtoneURI));
                                if (Util.validString(_newRingerRingtoneURI))
                                    txt_ringerRingtone.setText(getRingtoneTitle(_newRingerRingtoneURI));
                            } while (c.moveToNext());
                        }
                        c.close();

                    } catch (Exception e) {
                        Util.log("VolumeManager: ERROR RETREIVING PROFILE " + e);
                        db.close(); 
                    }
                }
            } catch (Exception ex) {
                db.close();
            }
            
            db.close();
        }     
    }
   
    /**
     * Turns a URI string into the sound's display title, or returns an empty string when the
     * lookup throws; callers put the result straight into labels, so a failure shows blank text.
     */
    private String getRingtoneTitle(String ringtone) {
        String ringtoneTitle = "";
        
        try {
            Uri ringtoneUri = Uri.parse(ringtone);
            Ringtone ringtoneObj = RingtoneManager.getRingtone(this, ringtoneUri);
            
            if (ringtoneUri != null)
                ringtoneTitle = ringtoneObj.getTitle(RingtoneChooser.this);
        } catch (Exception ex) {
            Util.log("error getRingtoneTitle " + ex);
        }
        
        return ringtoneTitle;
    }
    
}
