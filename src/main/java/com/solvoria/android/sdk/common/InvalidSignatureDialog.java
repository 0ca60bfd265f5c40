/*
 * Alert dialog telling the user that the app is not authorised to log in, with a close button and
 * a report button. onCreateDialog formats the message with the app's label. SendMailClickListener
 * calls back into sendSupportMail, which builds a support email whose subject and body mention the
 * app label and package name, then starts it.
 */
package com.solvoria.android.sdk.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.solvoria.android.sdk.common.dialog.AlertDialogFragment;
import com.solvoria.android.sdk.common.message.LoginMessages;
import com.solvoria.android.sdk.common.util.AppInfoUtil;
import com.solvoria.android.sdk.common.util.MailUtil;

public class InvalidSignatureDialog extends AlertDialogFragment {

	public static final String TAG = InvalidSignatureDialog.class.getSimpleName();

	public static InvalidSignatureDialog newInstance() {
		InvalidSignatureDialog dialog = new InvalidSignatureDialog();
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(AlertDialog.Builder builder) {
		String message = String.format(
					LoginMessages.getUnauthorizedAppMessage(),
					AppInfoUtil.getAppLabel(getActivity()));

		return builder.setTitle(LoginMessages.getInvalidLoginMessage())
			.setMessage(message)
			.setNegativeButton(LoginMessages.getCloseButtonText(), new CancelClickListener(this))
			.setPositiveButton(LoginMessages.getReportButtonText(), new SendMailClickListener(this))
			.setCancelable(true)
			.create();
	}

	void sendSupportMail() {
		// Needs an attached activity, since getActivity supplies the intent's context, the label
		// and the package name.
		Intent intent = MailUtil.createEmailIntent(getActivity(), "support@mail.example");
		intent.putExtra(Intent.EXTRA_SUBJECT, LoginMessages.getReportTitle());
		intent.putExtra(Intent.EXTRA_TEXT, String.format(
			LoginMessages.getReportBody(),
				AppInfoUtil.getAppLabel(getActivity()),
				getActivity().getPackageName()));
		startActivity(intent);
	}

}
