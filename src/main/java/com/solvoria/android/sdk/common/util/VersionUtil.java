package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {
    /**
     * 現在のアプリケーションのバージョン名を取得
     * @param context
     * @return アプリケーションのバージョン名
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

}
