/*
 * Counts app boots in a private SharedPreferences file and, once the count reaches
 * BOOT_TRIGGER_COUNT, shows a review prompt on each call to checkBoot until the user picks a
 * button. The stored count also serves as state: 0 to 10 while counting, and 99 to mean the prompt
 * is suppressed for good. "Rate" opens the store page for this package and stores 99, "later"
 * resets the count to 0, and "don't rate" stores 99.
 */
package jp.melvoza.game.common.foundation.manager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import jp.melvoza.game.common.foundation.R;

/**
 * All entry goes through checkBoot; the dialog and its buttons update the same preference key.
 */
public class ReviewDialogManager {

	private static final String BOOT_PREF_KEY = "jp.melvoza.game.common.foundation.manager.ReviewDialogManager.BOOT_COUNT";
	private static final String BOOT_PREF_NAME = "jp.melvoza.game.common.foundation.manager.ReviewDialogManager.BOOT_PREF";
	/**
	 * Starting from 0, calls 1 to 10 raise the stored count to 10, and the 11th call is the first
	 * one to show the dialog.
	 */
	private static final int BOOT_TRIGGER_COUNT = 10;
	// 「評価しない」のときは補正値をいれる
	private static final int IGNORE_COUNT = 99;

	public static void checkBoot(Context context) {
		SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
		int bootCount = pref.getInt(BOOT_PREF_KEY, 0);

		// Checked first, because counting stops at 10 and 99 can only come from a button.
		if(bootCount == IGNORE_COUNT) {
			return;
		}

		if(bootCount >= BOOT_TRIGGER_COUNT) {
			// The count is left at 10 while the dialog is up, so every boot shows it again until a
			// button writes a new value.
			showReviewDialog(context);
		}else {
			bootCount ++;
		}
		// Runs in both branches. show() does not block, so a button's later write overwrites this
		// one.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(BOOT_PREF_KEY, bootCount);
		editor.commit();
	}

	private static void showReviewDialog(final Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.reviewDialogTitle);
		builder.setMessage(R.string.reviewDialogMessage);

		//「はい」選択について
		builder.setPositiveButton(R.string.reviewGoRateButtonTitle, new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuilder builder = new StringBuilder();
				// Builds a store URI from this app's package name.
				builder.append("market://details?id="+context.getPackageName());

				// GooglePlayストアへ遷移
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));
				// With no app to handle the URI, nothing opens, but 99 is still stored, so the
				// prompt does not return.
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// ストアアプリが無い場合は遷移しない
				}

				SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
				// 記録固定カウントを書き込み
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(BOOT_PREF_KEY, IGNORE_COUNT);
				editor.commit();
			}
		});
		//「後で」の選択について
		builder.setNeutralButton(R.string.reviewAfterButtonTitle, new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Resetting to 0 means the dialog next shows on the 11th boot from now.
				SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// 0にリセット
				editor.putInt(BOOT_PREF_KEY, 0);
				editor.commit();
			}
		});

		//「評価しない」の選択について
		builder.setNegativeButton(R.string.reviewIgnoreButtonTitle,  new  DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences pref = context.getSharedPreferences(BOOT_PREF_NAME, Context.MODE_PRIVATE);
				// 記録固定カウントを書き込み
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(BOOT_PREF_KEY, IGNORE_COUNT);
				editor.commit();
			}
		});

		// キャンセル無効
		builder.setCancelable(false);

		// Cancelable is off, so the back key cannot dismiss the dialog; only the three buttons
		// close it.
		AlertDialog dialog = builder.create();
		// ダイアログを表示
		dialog.show();
	}
}
