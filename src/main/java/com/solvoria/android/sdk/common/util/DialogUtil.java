/*
 * Shows a warning dialog that names the current app as possibly unauthorized for simple login,
 * with a close button and a report button. The report button prepares a mail draft through an
 * ACTION_SENDTO intent. Its body carries the app label from ApplicationInfoUtil.getAppName and the
 * package name, and leaves a placeholder for the download source.
 */
package com.solvoria.android.sdk.common.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class DialogUtil{
    private DialogUtil() {}

    /**
     * Melvoza に許可されていないアプリの可能性がある場合のAlertDialogを表示します。
     *
     * @param context
     */
    public static void showInvalidAppAlertDialog(Context context, boolean isCancelable){
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        StringBuilder message = new StringBuilder();
        // The label lookup scans installed applications, and it runs again when the report button
        // builds the mail body.
        message.append("「")
                .append(ApplicationInfoUtil.getAppName(context))
                .append("」は Melvoza に認可されていない不正なアプリの可能性があるため、申し訳ありませんがかんたんログインできませんでした。大変お手数ですが、調査のため情報収集にご協力ください。");

        alertDialogBuilder.setTitle("不正なログイン");
        alertDialogBuilder.setMessage(message);
        // The listener is empty; pressing the button just dismisses the dialog.
        alertDialogBuilder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialogBuilder.setNeutralButton("報告する", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_SENDTO with a mailto URI limits the handlers to mail apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@service.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "【報告】Amebaカンタンログイン経由での不正ログイン");

                StringBuilder bodyMessage = new StringBuilder();
                bodyMessage.append("通報内容：")
                        .append(System.getProperty("line.separator"))
                        .append("かんたんログイン中に不正なアプリを発見しました。")
                        .append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"))
                        .append("ダウンロード元：｛ダウンロード元を記入してください｝")
                        .append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"))
                        .append("アプリ名：")
                        .append(ApplicationInfoUtil.getAppName(context))
                        .append(System.getProperty("line.separator"))
                        .append(System.getProperty("line.separator"))
                        .append("アプリID：")
                        .append(context.getPackageName())
                        .append(System.getProperty("line.separator"));

                intent.putExtra(Intent.EXTRA_TEXT, bodyMessage.toString()); //bodyMessageがメーラーに入力される

                try {
                    // Without a mail app, startActivity throws ActivityNotFoundException, which is
                    // swallowed, so the dialog simply closes.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // メールアプリがない場合は何もしない
                }
            }
        });

        // When false, the back key and taps outside cannot dismiss the dialog, so one of the two
        // buttons must be used.
        alertDialogBuilder.setCancelable(isCancelable);
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
}
