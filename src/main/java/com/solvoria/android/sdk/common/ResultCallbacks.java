package com.solvoria.android.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.core.SsoTicketManager;
import com.solvoria.android.sdk.common.exception.MelvozaOfficialNotInstalledException;

/**
 * Stores and reads the SSO ticket. Requests fail with MelvozaOfficialNotInstalledException when the
 * official app is missing. The official app itself uses local storage synchronously, and other
 * apps go through the async ticket manager.
 */
public class ResultCallbacks {

	public static interface ResultCallback {
		public void onSuccess(String v);
		public void onError(Exception e);
	}

    static final String TAG = ResultCallbacks.class.getSimpleName();

	final Context context;

	private Solvoria solvoria;

	private SsoTicketManager ticketStorage;

	public ResultCallbacks(Context context, Solvoria api) {
		// Only the application context is kept; worker-thread tasks hold this object and read its
		// context.
		this.context = context.getApplicationContext();
		this.solvoria = api;
		this.ticketStorage = new SsoTicketManager(context, api.getClientId());
	}

	/**
	 * 認証チケットを設定します。
	 * @param value
	 */
	public void saveTicket(final String value, final ResultCallback callback) {

		if (!SsoUtil.isOfficialAppInstalled(context)) {
        	// 公式アプリ未インストール のメッセージ
            callback.onError(new MelvozaOfficialNotInstalledException());
		} else	if (SsoUtil.isOfficialApp(context)) {
			// キャッシュの設定は本スレッドで実行
			ticketStorage.saveTicket(value);
			// The synchronous path reports null, not the saved ticket.
			callback.onSuccess(null);
        } else {
        	ticketStorage.setSsoTicketAsync(value, callback);
        }
	}
	/**
	 * チケットを取得する。
	 * @param callback
	 */
	void fetchTicket(final ResultCallback callback) {

		if (!SsoUtil.isOfficialAppInstalled(context)) {
        	// 公式アプリ未インストール のメッセージ
            callback.onError(new MelvozaOfficialNotInstalledException());
		} else	if (SsoUtil.isOfficialApp(context)) {
			// キャッシュの読み込みは本スレッドで実行
			callback.onSuccess(ticketStorage.loadTicket());
        } else {
        	ticketStorage.getSsoTicketAsync(callback);
        }
	}

	/**
	 * チケットを削除します
	 */
	void clearTicket() {
		ticketStorage.clearTicket();
	}

	/**
	 * ticket2を取得する
	 * @return TICKET2の文字列
	 */
	String loadTicket() {
		return ticketStorage.loadTicket();
	}

	boolean hasTicket() {
		// A null or empty stored ticket counts as no ticket.
		return !TextUtils.isEmpty(loadTicket());
	}

	/**
	 * サーバーより新しいTicketを取得する。
	 */
	void requestTicket() {
		Solvoria.internalApi().getTicket(solvoria, new TicketResponseListener(this));
	}

	/**
	 * 引数で与えられたTICKETをクッキーに設定するスレッドを起動します
	 * @param ticket
	 * @param callback
	 */
	void saveTicketAsync(String ticket, ResultCallback callback) {
		// Cookie writes block on sync and sleep, so they run off the calling thread; the task
		// posts the callback to the main thread.
		new Thread(new SetCookieTask(this, ticket, callback)).start();
    }

	/**
	 * TICKETを削除するためのスレッドを起動します
	 * @param callback
	 */
	void removeTicketAsync(ResultCallback callback) {
		new Thread(new RemoveTicketTask(this, callback)).start();
    }

}
