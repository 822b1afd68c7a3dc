/*
 * Copies the app's "profileDB" database file to and from a fixed "Audio Control" folder on
 * external storage. Both directions need the storage mounted read-write and its root writable, and
 * report the outcome as a boolean. Every failure gives false, including a missing source file or
 * an I/O exception.
 */
package com.fenlatec.rice.volume.master.lite.backup;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class Backup {
	Context c;
	
	public Backup(Context context) {
		c = context;
	}
	
	public boolean backupDatabase() {
		boolean success = false;
		if(isSDCardWriteable()) {
			success = true;
			try {
				File sd = Environment.getExternalStorageDirectory();

				        if (sd.canWrite()) {
				            File currentDB = c.getDatabasePath("profileDB");
				            
				            File backupDB  = new File(sd.getAbsolutePath() + "/Audio Control", "profileDB");
				            if (currentDB.exists()) {
				                // Only the backup direction creates the target folder; restore
				                // writes into the database path as it is.
				                backupDB.getParentFile().mkdirs();
				                try (FileChannel src = new FileInputStream(currentDB).getChannel();
				                        FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
				                    // Copies the whole source in one transfer starting at position
				                    // 0. Try-with-resources closes both channels even when the
				                    // copy throws.
				                    dst.transferFrom(src, 0, src.size());
				                }
				            } else {
				                success = false;
				            }
				        } else {
				            success = false;
				        }
			    	} catch (Exception e) {
			    		success = false;
			    	}
				}
		return success;
	}
	
	public boolean restoreDatabase() {
		boolean success = false;
		if(isSDCardWriteable()) {
			success = true;
			try {
				
				File sd = Environment.getExternalStorageDirectory();

				        if (sd.canWrite()) {
				            File currentDB = c.getDatabasePath( "profileDB" );
				            File backupDB  = new File(sd.getAbsolutePath() + "/Audio Control", "profileDB");

				            if (backupDB.exists()) {
				                try (FileChannel src = new FileInputStream(backupDB).getChannel();
				                        FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
				                    dst.transferFrom(src, 0, src.size());
				                }
				            } else {
				                success = false;
				            }
				        } else {
				            success = false;
				        }
			    	} catch (Exception e) {
			    		success = false;
			    	}
				}
		return success;
	}
	
    private boolean isSDCardWriteable(){
    	boolean noerror = false;
    	String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable. A read-only mount or any other state returns
		// false, so both copy methods end with false.
		if(Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    noerror = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
			noerror = false;
		} else {
		    // Something else is wrong
			noerror = false;
		}
		
		return noerror;
    }	
}
