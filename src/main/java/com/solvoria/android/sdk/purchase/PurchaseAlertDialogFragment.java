/*
 * Error alert fragment whose message is stored in its arguments Bundle, so it is still there when
 * the fragment is recreated. onCreateDialog reads the message back and builds a titled dialog with
 * one closing button. showLoadingProgress adds a new untagged instance with
 * commitAllowingStateLoss.
 */
package com.solvoria.android.sdk.purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.solvoria.android.sdk.common.dialog.AlertDialogFragment;
import com.solvoria.android.sdk.purchase.res.RString;

/**
 * Fragmentベースのアラートダイアログを表示する為のクラス.
 */
public class PurchaseAlertDialogFragment extends AlertDialogFragment {

	public static final String TAG = PurchaseAlertDialogFragment.class.getSimpleName();

	protected static final String BUNDLE_KEY_MESSAGE = "message";
	
	/**
	 * 引数付きのインスタンスを生成する.
	 *
	 * @return 引数付PurchaseAlertDialogFragmentインスタンス
	 */
	public static PurchaseAlertDialogFragment newInstance(String message) {
		PurchaseAlertDialogFragment padf = new PurchaseAlertDialogFragment();

		Bundle args = new Bundle();
		// The message is put in the arguments rather than a field, so it survives fragment
		// recreation.
		args.putString(BUNDLE_KEY_MESSAGE, message);
		padf.setArguments(args);

		return padf;
	}

	@Override
	public Dialog onCreateDialog(AlertDialog.Builder builder) {
		final String message = getArguments().getString(BUNDLE_KEY_MESSAGE);
		return builder
				.setTitle(RString.dialogPurchaseErrorTitle())
				.setMessage(message)
                .setPositiveButton(RString.dialogPurchaseNegativeButton(),
                        new DialogInterface.OnClickListener() {

                            // Does nothing itself. A click on an AlertDialog button closes the
                            // dialog.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
								// do nothing.
                            }
                        }).setCancelable(true)
				.create();
	}
	
	/**
	 * アラートを表示します。
	 * @param fragmentManager
	 * @param message
	 */
	public static void showLoadingProgress(FragmentManager fragmentManager,String message) {
		PurchaseAlertDialogFragment f = PurchaseAlertDialogFragment.newInstance(message);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Added with a null tag, so the alert cannot be found by tag, and each call adds another
		// alert.
		ft.add(f, null);
		// Allows the commit after the activity state is saved. The alert can then be lost if the
		// activity is restored.
		ft.commitAllowingStateLoss();
	}
}
