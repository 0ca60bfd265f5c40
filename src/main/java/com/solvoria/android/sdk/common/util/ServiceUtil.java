/*
 * Checks whether a service class is running by scanning the system's running-service list for the
 * class's fully qualified name.
 */
package com.solvoria.android.sdk.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

    /**
     * ログ出力用
     */
    private final static String TAG = ServiceUtil.class.getSimpleName();

    public static Activity holdActivity;

    /**
     * サービスの起動チェック
     * @param context
     * @return true - 起動，false - 未起動
     */

    public static boolean isServiceRunning(Context context, Class<?> cls) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    
        // Integer.MAX_VALUE asks for every entry; on newer Android versions the list holds only
        // the caller's own services.
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(Integer.MAX_VALUE);
        boolean isServiceRunning = false;
        for (ActivityManager.RunningServiceInfo i : runningService) {
            // Fully qualified names are compared, so a class with the same simple name in another
            // package does not match.
            if (cls.getName().equals(i.service.getClassName()) == true) {
                isServiceRunning = true;
                break;
            }
        }
        return isServiceRunning;
    }

}
