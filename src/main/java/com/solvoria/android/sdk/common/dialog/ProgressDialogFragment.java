/*
 * Shows and hides an indeterminate progress dialog under the fixed tag TAG. showLoadingProgress
 * adds a new fragment that carries the message in its arguments. dismissLoadingProgress finds the
 * fragment by that tag and removes it.
 */
package com.solvoria.android.sdk.common.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A loading spinner shown as a DialogFragment under one tag, so it can be dismissed by that tag.
 */
public class ProgressDialogFragment extends DialogFragment {

	public static final String TAG = ProgressDialogFragment.class.getSimpleName();

	private static final String BUNDLE_KEY_MESSAGE = "message";

	public static void showLoadingProgress(FragmentManager fragmentManager, String message, boolean cancelable) {
		ProgressDialogFragment f = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_MESSAGE, message);
		f.setArguments(args);
		f.setCancelable(cancelable);
		// commitAllowingStateLoss lets this run after the activity has saved its state, at the
		// cost of the change being lost on restore.
		fragmentManager.beginTransaction().add(f, TAG).commitAllowingStateLoss();
	}

	public static void dismissLoadingProgress(FragmentManager fragmentManager) {
		Fragment f = fragmentManager.findFragmentByTag(TAG);
		// Does nothing when no spinner is shown under the tag.
		if (f != null) {
			fragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// The message comes from the arguments, so a recreated fragment shows it again.
		dialog.setMessage(getArguments().getString(BUNDLE_KEY_MESSAGE));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
