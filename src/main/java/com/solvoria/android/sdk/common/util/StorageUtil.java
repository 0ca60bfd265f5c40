package com.solvoria.android.sdk.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StorageUtil {
    
    @SuppressLint("NewApi")
    public static File getExternalDataDir(Context context) {
        
        File dataDir;
        // Before API 8 there is no getExternalFilesDir, so the shared data path is built by hand.
        if (Build.VERSION.SDK_INT < 8) {
            dataDir = new File(Environment.getExternalStorageDirectory() + "/Android/data");
        } else {
            File externalFilesDir = context.getExternalFilesDir(null);
            // getExternalFilesDir returns ".../Android/data/<package>/files"; going up two levels
            // gives ".../Android/data".
            if (externalFilesDir == null) {
                dataDir = new File(Environment.getExternalStorageDirectory() + "/Android/data");
            } else {
                dataDir = externalFilesDir.getParentFile().getParentFile();
            }
        }
        
        return dataDir;
    }
    
    /**
     * Only builds the path "<data dir>/<appKey>/files"; nothing is created on disk.
     */
    public static File getDataFilesDir(Context context, String appKey) {
        
        File externalDataDir = getExternalDataDir(context);
        File appDir = new File(externalDataDir, appKey);
        File appFilesDir = new File(appDir, "files");
        
        return appFilesDir;
    }
    
    /**
     * Creates the app directory first and then "files" inside it; mkdirs failures are not reported
     * to the caller.
     */
    public static File createDataFilesDir(Context context, String appKey) {
        
        File externalDataDir = getExternalDataDir(context);
        File appDir = new File(externalDataDir, appKey);
        ensureDirectory(appDir);
        File appFilesDir = new File(appDir, "files");
        ensureDirectory(appFilesDir);
        
        return appFilesDir;
    }
    
    private static boolean ensureDirectory(File dir) {
        
        if (dir == null) {
            return false;
        } else if (dir.exists()) {
            return true;
        } else {
            return dir.mkdirs();
        }
    }
}
