/*
 * Base for dialog-showing logic: keeps a shown/dismissed flag that the notify methods set, and
 * runs work on the main thread, posting it when called from elsewhere.
 */
package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

/**
 * ダイアログを表示するビジネスロジック
 */
public abstract class AbstractDialogLogic {
    
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    private Thread mUiThread = Looper.getMainLooper().getThread();
    
    protected final Object sDialogLock = new Object();
    
    boolean sIsDialogShow = false;
    
    /**
     * ダイアログが閉じられたことを通知する。
     */
    public void notifyDialogDismiss(){
        sIsDialogShow = false;
    }
    
    public void notifyDialogShow(){
        sIsDialogShow = true;
    }
    
    protected boolean isDialogShow(){
        return sIsDialogShow;
    }
    
    protected void runOnUiThread(Runnable r) {
        // On the main thread the runnable runs inline before this returns; from any other thread
        // it is posted and runs later.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }
    
}
