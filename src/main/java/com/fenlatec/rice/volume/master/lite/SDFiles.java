/*
 * Sets up an app folder on external storage and writes a bundled raw text resource into it.
 * CreateDirectory checks that the storage is mounted, creates the folder, then calls copyFiles.
 * copyFiles deletes earlier text files of the same family and copies the resource in 1 KB chunks,
 * overwriting any existing copy.
 */
package com.fenlatec.rice.volume.master.lite;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDFiles {
      
    /**
     * Throws IOException if the target folder cannot be written; CreateDirectory creates that
     * folder first and catches the exception.
     */
    public static void copyFiles(Context thisContext) throws IOException{
        InputStream myInput;
        OutputStream myOutput;
        
        File sd = Environment.getExternalStorageDirectory();
        
        // Earlier files are removed so that only the current one remains; the results of delete
        // are not checked.
        File readmeFile = new File(sd.getAbsolutePath() + "/Audio Control/readme.txt");
        if (readmeFile.exists())
            readmeFile.delete();
        
        File readmeFile2 = new File(sd.getAbsolutePath() + "/Audio Control/widget_info.txt");
        if (readmeFile2.exists())
            readmeFile2.delete();
        
        File readmeFile3 = new File(sd.getAbsolutePath() + "/Audio Control/widget_info_1.0.txt");
        if (readmeFile3.exists())
            readmeFile3.delete();
        
        File readmeFile4 = new File(sd.getAbsolutePath() + "/Audio Control/widget_info_1.1.txt");
        if (readmeFile4.exists())
            readmeFile4.delete();
        
        myInput = thisContext.getResources().openRawResource(R.raw.widget_info_3);
        String outFileName = sd.getAbsolutePath() + "/Audio Control/widget_info_1.2.txt";
        myOutput = new FileOutputStream(outFileName, false);
    
        byte[] buffer = new byte[1024];
        int length;
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);            
            }
            myOutput.flush();
        } finally {
            myOutput.close();
            myInput.close();
        }
    }
    
    //Creates the app folder on external storage and copies the widget info file into it
    public static void CreateDirectory(Context thisContext) {
        try{
            String state = Environment.getExternalStorageState();
            
            // Without mounted storage nothing is created or copied, and nothing is logged.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File sd = Environment.getExternalStorageDirectory();
            
                File dir = new File(sd.getAbsolutePath() + "/Audio Control");
                dir.mkdirs();
            
                copyFiles(thisContext);
            }
        } catch (Exception ex) {
            Util.log("error with flipper " + ex);
        }
    }

}
