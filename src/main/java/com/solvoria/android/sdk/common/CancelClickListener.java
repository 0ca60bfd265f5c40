/*
 * Negative-button listener for InvalidSignatureDialog; its click does nothing itself, and the
 * AlertDialog's button handling closes the dialog.
 */
package com.solvoria.android.sdk.common;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final InvalidSignatureDialog dialogFragment;

	CancelClickListener(InvalidSignatureDialog dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// don't care.
	}

}
