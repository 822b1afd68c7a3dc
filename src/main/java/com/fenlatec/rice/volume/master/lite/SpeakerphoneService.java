/*
 * While it runs, a worker thread polls the call volume, about every 350 ms with the speakerphone
 * on and every 250 ms with it off. It keeps two levels: currentVolume for non-speaker use and
 * speakerphone_volume for speakerphone use. When the speakerphone turns on, the saved speakerphone
 * level is set once and then tracks any change the user makes; when it turns off, the non-speaker
 * level is restored. Static fields share state with SpeakerphoneReceiver (isActive), and onDestroy
 * restores the non-speaker level if the speakerphone was used.
 */
package com.fenlatec.rice.volume.master.lite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;

public class SpeakerphoneService extends Service {
    
    static boolean wasSpeakerUsed = false;
    /**
     * currentVolume is read from the stream in onStartCommand before the thread starts, so it is
     * also the fallback for speakerphoneVolume in LoadPreferences.
     */
    static int speakerphone_volume, currentVolume;
    static boolean isActive = false;
    AudioManager am;
    
    /**
     * Volatile so the loop sees stopThread's null; the loop keeps going only while this field
     * still refers to the thread running it.
     */
    private volatile Thread thread;    
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    private Runnable speakerThread = new Runnable() {     
        @Override     
        public void run() {
            boolean spVolumeChanged = false;
            boolean SPWasUsed = false;
            LoadPreferences();

            while (Thread.currentThread() == thread) {
                try {
                    // An interrupt from stopThread cuts the sleep short, and the loop condition
                    // then fails because the field is already null.
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (am.isSpeakerphoneOn()) {
                    if (speakerphone_volume != am.getStreamVolume(AudioManager.STREAM_VOICE_CALL)) {
                        if (!spVolumeChanged) {
                            // The level is set only once per speakerphone session, so the user can
                            // still adjust it.
                            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, speakerphone_volume, AudioManager.FLAG_SHOW_UI);
                            spVolumeChanged = true;
                        }
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // After the 100 ms pause, a level that differs from speakerphone_volume is
                    // taken as a user change and kept in memory. Example: a saved level 5 is set,
                    // the user raises it to 7, and speakerphone_volume is then 7 for the rest of
                    // the run.
                    if (speakerphone_volume != am.getStreamVolume(AudioManager.STREAM_VOICE_CALL)) {
                        speakerphone_volume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                        spVolumeChanged = true;
                    }

                    wasSpeakerUsed = true;
                    SPWasUsed = true;
                } else {
                    // On the first pass after the speakerphone turns off, the non-speaker level is
                    // restored and the one-time flag is reset, so the next speakerphone session
                    // sets its level again.
                    if (SPWasUsed) {
                        if (currentVolume != am.getStreamVolume(AudioManager.STREAM_VOICE_CALL)) {
                            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, AudioManager.FLAG_SHOW_UI);
                        }

                        spVolumeChanged = false;
                        SPWasUsed = false;
                    }

                    // Outside speakerphone use, changes the user makes are adopted as the level to
                    // restore later.
                    if (currentVolume != am.getStreamVolume(AudioManager.STREAM_VOICE_CALL)) {
                        if (!SPWasUsed) {
                            currentVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                        }
                    }
                }
            }

        }     
    };
    
    public synchronized void stopThread() {  
        if (thread != null) {     
            Thread moribund = thread;     
            thread = null;     
            moribund.interrupt();     
        }     
    } 
    
    public synchronized void startThread() {     
        // Does nothing if a loop is already running, so repeated start commands do not create
        // extra threads.
        if (thread == null) {     
            thread = new Thread(speakerThread);     
            thread.start();
        }     
    } 
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopThread();
        if (wasSpeakerUsed) {
            // Flag 0 restores the level without showing the volume UI.
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
            wasSpeakerUsed = false;
        }
        this.stopSelf();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        currentVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        Util.log("SpeakerphoneService Started");
        startThread();
       
        // The system will not restart the service on its own if its process is killed.
        return START_NOT_STICKY;
    }
    
    /**
     * Called from the worker thread at the start of the loop, after onStartCommand has set
     * currentVolume.
     */
    public void LoadPreferences() { 
        SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
        speakerphone_volume  = sp.getInt("speakerphoneVolume", currentVolume);
    }
 
}
