package com.solvoria.android.sdk.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class AccountUtil {

    private static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when the calling process or this app holds the GET_ACCOUNTS permission.
     */
    public static boolean hasGetAccountsPermission(Context context) {
        return hasPermission(context, "android.permission.GET_ACCOUNTS");
    }

    /**
     * Returns the first account of the type, or null when the device has none of that type.
     */
    public static Account getAccountByType(Context context, String accountType) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(accountType);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static Account getGoogleAccount(Context context) {
        return getAccountByType(context, "com.google");
    }

    /**
     * Returns null when no account of the "com.google" type exists on the device.
     */
    public static String getGoogleAccountName(Context context) {
        String googleAccountName = null;
        Account googleAccount = getGoogleAccount(context);
        if (googleAccount != null) {
            googleAccountName = googleAccount.name;
        }
        return googleAccountName;
    }
}
