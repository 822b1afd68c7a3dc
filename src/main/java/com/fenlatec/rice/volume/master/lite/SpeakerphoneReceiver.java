/*
 * Reads the speakerphone on/off preference into a static field on each broadcast. The listener
 * reads that static field when each callback arrives, so the latest broadcast's reading applies,
 * and when the value is not 1 it does nothing. SpeakerphoneService.isActive records whether this
 * code has started the service, so repeated ringing starts it only once.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * On each broadcast, registers a call-state listener, in place of the one before, that keeps
 * SpeakerphoneService running from ringing until the phone is idle again.
 */
public class SpeakerphoneReceiver extends BroadcastReceiver {
    /**
     * Defaults to 1 (enabled) when the preference was never saved.
     */
    static int speakerphone;
    /**
     * Static so the previous listener outlives the receiver instance and can be unregistered
     * before the new one is registered; otherwise each broadcast would add another listener.
     */
    static PhoneStateListener listener;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        LoadPreferences(context);
 
        TelephonyManager telephone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        
        PhoneStateListener psl = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                if (speakerphone == 1) {
                    Intent i = new Intent(context, SpeakerphoneService.class); 
                    
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            // The flag keeps repeated ringing callbacks from starting the service
                            // again.
                            if (!SpeakerphoneService.isActive) {
                                context.startService(i);
                                SpeakerphoneService.isActive = true;
                            }
                        break;
                        // Off-hook leaves the service running.
                        case TelephonyManager.CALL_STATE_OFFHOOK:

                        break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            // Idle stops the service even if it was never started here, and clears
                            // the flag.
                            context.stopService(i);
                            SpeakerphoneService.isActive = false;
                        break;
                    }
                }
            }
        };
                
        if (listener != null)
            telephone.listen( listener, PhoneStateListener.LISTEN_NONE );
        listener = psl;
        telephone.listen( psl, PhoneStateListener.LISTEN_CALL_STATE );
    }
    
    public void LoadPreferences(Context c) {
        SharedPreferences sp = c.getSharedPreferences("key", Context.MODE_PRIVATE);
        speakerphone = sp.getInt("speakerphoneOnOff", 1);
    }
    
}
