package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	/**
	 * 指定メッセージをToastで表示します。
	 * 
	 * @param context
	 * @param message 表示させるメッセージ
	 */
	public static final void showToast(final Context context, final String message) {
		// A null context is ignored silently; a null message is passed on to Toast as it is.
		if(context != null){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
