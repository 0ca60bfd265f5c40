/*
 * Positive-button listener for InvalidSignatureDialog; a click calls the dialog's sendSupportMail
 * to open the report email.
 */
package com.solvoria.android.sdk.common;

import android.content.DialogInterface;

class SendMailClickListener implements DialogInterface.OnClickListener {

	final InvalidSignatureDialog dialogFragment;

	SendMailClickListener(InvalidSignatureDialog dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialogFragment.sendSupportMail();
	}

}
