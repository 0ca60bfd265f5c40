/*
 * Keeps a generated UUID as text in a file in the app's private files directory and caches it in a
 * static field after the first getId. Later calls return the cached value, so changes to the file
 * are not seen until the process restarts. create writes only when the file is absent, and exists
 * only checks for the file.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class UuidUtil {

    /**
     * ログ出力用
     * 
     */
    private final static String TAG = UuidUtil.class.getSimpleName();

    private static final String INSTALLATION = "UUID";

    /**
     * Holds the id for the life of the process once getId has loaded it.
     */
    private static String id = null;


    public static boolean exists(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        return installation.exists();
    }

    public static void create(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        if (!installation.exists()) {
            try {
                writeInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String getId(Context context) {
        // Only the first call touches the file; later calls return the cached id, even when given
        // a different context.
        if(id == null){
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                id = readInstallationFile(installation);
            } catch (Exception e) {
                // File errors surface as an unchecked RuntimeException, and id stays null, so the
                // next call tries the file again.
                throw new RuntimeException(e);
            }
        }

        return id;
    }

    private static String readInstallationFile(File installation) throws IOException {
        byte[] bytes = FileUtil.getBytes(installation);
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        String id = UUID.randomUUID().toString();
        FileUtil.write(installation, id.getBytes());
    }
}
