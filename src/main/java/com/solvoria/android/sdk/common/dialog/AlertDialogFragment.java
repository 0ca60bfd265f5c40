package com.solvoria.android.sdk.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * DialogFragment whose dialog a subclass builds from an AlertDialog.Builder on the host activity.
 */
public abstract class AlertDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getActivity() is non-null here because a DialogFragment is attached before its dialog is
		// created.
		return onCreateDialog(new AlertDialog.Builder(getActivity()));
	}

	/**
	 * Subclasses configure the builder and return the dialog it builds.
	 */
	public abstract Dialog onCreateDialog(AlertDialog.Builder builder);
}
