/*
 * Runs Google Play in-app coin purchases against the SDK's server, using IabHelper for the store
 * side and SolvoriaPurchaseClient for server calls. A purchase starts from showPurchaseCoinDialog,
 * which signs in if needed and shows SolvoriaPurchaseDialog; launchPurchaseFlow then asks the
 * server for a payload, rejects payloads already stored locally and opens the Play flow. A
 * finished purchase is registered with the server, then consumed, and only then is the completion
 * page loaded and the caller's listener told. startSetup must run first; it also re-registers and
 * consumes purchases the inventory still holds, silently, with retry set. A null mHelper means
 * destory has run, and every Play callback returns early in that case.
 */
package com.solvoria.android.sdk.purchase.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManagerImpl;
import com.solvoria.android.sdk.common.core.SolvoriaOAuthToken;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.exception.AuthorizedConflictException;
import com.solvoria.android.sdk.common.exception.BadResponseCodeException;
import com.solvoria.android.sdk.common.exception.PurchaseException;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.purchase.db.PayloadDao;
import com.solvoria.android.sdk.purchase.db.PayloadEntity;
import com.solvoria.android.sdk.purchase.util.IabHelper;
import com.solvoria.android.sdk.purchase.util.IabResult;
import com.solvoria.android.sdk.purchase.util.Inventory;
import com.solvoria.android.sdk.purchase.util.Purchase;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.arnx.jsonic.JSON;

/**
 * 課金処理を操作するクラスです。
 * 
 */
public class SolvoriaPurchaseManager extends SolvoriaManagerImpl {

	/**
	 * Server-side client; it is recreated together with mHelper whenever startSetup rebuilds the
	 * state after destory.
	 */
	SolvoriaPurchaseClient client;

	private static final String TAG = SolvoriaPurchaseManager.class
			.getSimpleName();

	/**
	 * 課金画面に渡すトラッキングパラメータ。
	 **/
	Map<String, String> mTrackParams;

	/**
	 * Caller's listener for the dialog now open; it is stored under lock and is told only by
	 * non-retry settlements and consumptions.
	 */
	protected SolvoriaRequestListener listener = null;
	/**
	 * The last dialog opened by showLoading; hideLoading dismisses it but keeps the reference.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Google Play 課金ヘルパー。
	 **/
	IabHelper mHelper;

	/**
	 * 課金処理完了リクエストコード。
	 **/
	static final int RC_REQUEST = 90001;

	/**
	 * 初回セットアップ済フラグ。
	 **/
	boolean mSetupDone = false;

	/**
	 * 初回セットアップエラー。
	 **/
	String mSetupError = "";

	/**
	 * 購入済リスト取得完了リスナー。
	 **/
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// On a successful query, the server's product list is checked against the inventory, and
		// each owned, still-unconsumed product is settled with retry=true so no dialog or listener
		// is involved.
		public void onQueryInventoryFinished(IabResult result,
				final Inventory inventory) {

			Log.d(TAG, "Query inventory finished. result:" + result);

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				// A failed query is only logged, so unconsumed purchases wait for the next
				// startSetup.
				Log.d(TAG, "Failed to query inventory. result:[" + result + "]");
			} else {
				Log.d(TAG, "Query inventory was successful.");
				client.getIabProducts(SolvoriaApiSetting.getDefault(),
						new SolvoriaRequestListener<List<String>>() {
							@Override
							public void onSuccess(List<String> result) {
								if (result != null) {
									for (String aProduct : result) {
										Purchase unConsumePurchase = inventory
												.getPurchase(aProduct);
										Log.d(TAG, "unConsumePurchase:"
												+ aProduct + ":"
												+ unConsumePurchase);
										if (unConsumePurchase != null) {
											if (LogUtil.getLogLevel() == Log.DEBUG) {
												Log.d(TAG,
														"We have coin. Consuming it.:"
																+ JSON
																		.encode(unConsumePurchase));
											}
											// For example, if the server lists two products and
											// the inventory holds one of them, only that one is
											// settled and consumed.
											purchaseIabCreditSettlement(
													unConsumePurchase, true);
										}
									}
								}
							}

							@Override
							public void onFailure(Throwable exception) {
								LogUtil.e(TAG, "GetIabProducts error occured.",
										exception);
							}
						});
				Log.d(TAG,
						"Initial inventory query finished; enabling main UI.");
			}
		}
	};

	/**
	 * 課金完了リスナー。
	 **/
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (LogUtil.getLogLevel() == Log.DEBUG) {
				Log.d(TAG, "mPurchaseFinishedListener result:"
						+ JSON.encode(result));
				Log.d(TAG, "mPurchaseFinishedListener purchase: "
						+ JSON.encode(purchase));
			}
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;
			// Failures, including a cancelled Play flow, are reported through complain with the
			// result filled in as {0}; no spinner has been shown yet.
			if (result.isFailure()) {
				complain("Google決済に失敗しました。再度お試しください。[{0}]",
						new Object[] { result });
				return;
			}
			Log.d(TAG, "Purchase successful.");
			// The spinner stays up through server settlement and consumption, and
			// mConsumeFinishedListener hides it.
			showLoading();
			purchaseIabCreditSettlement(purchase, false);
		}
	};

	// Called when consumption is complete
	/**
	 * コイン消費完了リスナー。
	 **/
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result,
				boolean retry) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// The spinner is hidden before the disposal check, so it goes away even if the manager
			// was destroyed in the meantime.
			hideLoading();

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "success result:" + result);
				// Retried purchases come from the inventory query with no purchase dialog of this
				// flow, so only a fresh purchase loads the completion URL and notifies the
				// listener.
				if (!retry) {
					// 購入完了URLをロード
					((SolvoriaPurchaseDialog) dialog)
							.loadUrl(getPurchaseCompleteUrl());
					callListenerOnSuccess(listener, purchase.getSku());
				}

			} else {
				// handle error
				Log.d(TAG, "fail result:" + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 *            コンテキスト。
	 **/
	public SolvoriaPurchaseManager(Context context) {
		super(context);
		// 保存payload消去
		initPayload();
		mHelper = new IabHelper(context);
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(SolvoriaConst.IS_DEBUG);
		client = new SolvoriaPurchaseClient(this);

	}

	/**
	 * Safe to call again: after destory it rebuilds the helper, client and stored payloads, and if
	 * setup already succeeded it only re-queries the inventory.
	 */
	public void startSetup() {
		if (mHelper == null) {
			mSetupDone = false;
			mSetupError = "";

			// 保存payload消去
			initPayload();

			mHelper = new IabHelper(context);
			// enable debug logging (for a production application, you should
			// set this to false).
			mHelper.enableDebugLogging(SolvoriaConst.IS_DEBUG);
			client = new SolvoriaPurchaseClient(this);
		}

		// Setup that failed leaves mSetupDone false, so the next call tries setup again instead of
		// querying.
		if (mSetupDone) {
			Log.d(TAG, "Setup already finished.");
			try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (IllegalStateException e) {
				Log.e(TAG, "State error occued.", e);
			}
		} else {
			Log.d(TAG, "Starting setup.");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.d(TAG, "problem setting up in-app billing: "
								+ result);
						// The failure text is kept in mSetupError; the flag is not set, so no
						// inventory query follows.
						mSetupError = "お使いの端末のGoogleアカウント設定が認識できません:["
								+ result + "]";
						return;
					}
					mSetupDone = true;

					// IAB is fully set up. Now, let's get an inventory of stuff
					// we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IllegalStateException e) {
						Log.e(TAG, "State error occued.", e);
					}
				}
			});
		}
	}

	/**
	 * Google Play で入手したコイン情報を、アメーバコインサーバーに登録します。
	 * 
	 * @param purchase
	 *            購入情報。
	 * @param retry
	 *            未消費購入の再処理かどうか。
	 */
	private void purchaseIabCreditSettlement(final Purchase purchase,
			final boolean retry) {
		// Consumption only runs after the server has accepted the purchase, so a failed
		// registration leaves the item unconsumed and the inventory query can retry it later.
		SolvoriaRequestListener<Void> requestListener = new SolvoriaRequestListener<Void>() {

			@Override
			public void onSuccess(Void result) {
				Log.d(TAG, "Purchase is coin. Starting coin consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener, retry);
			}

			@Override
			public void onFailure(Throwable exception) {
				LogUtil.e(TAG, "PurchaseIabCreditSettlement error occured.",
						exception);
				// A 409 response is taken as the purchase being registered already, so it is
				// consumed as if registration had succeeded.
				if (exception instanceof BadResponseCodeException) {
					BadResponseCodeException e = (BadResponseCodeException) exception;
					// 重複エラーの場合はスルー
					if (e.getResponseCode() == 409) {
						Log.d(TAG, "Purchase is coin. Starting coin consumption.");
						mHelper.consumeAsync(purchase, mConsumeFinishedListener,
								retry);
						return;
					}
				}
				// 処理失敗時
				if (!retry) {
					hideLoading();
					complain("コイン付与に失敗しました。ダイアログを閉じて再度お試しください。");
					callListenerOnFailure(listener, exception);
				}
			}

		};
		client.purchaseIabCreditSettlement(purchase.getDeveloperPayload(),
				purchase.getOriginalJson(), purchase.getSignature(),
				SolvoriaApiSetting.getDefault(), requestListener);
	}

	void complain(String message) {
		complain(message, new Object[] {});
	}

	/**
	 * The message is a MessageFormat pattern; for example "[{0}]" with one result puts that
	 * result's text in the brackets. If formatting throws, the raw pattern is shown.
	 */
	void complain(String message, Object[] values) {

		try {
			message = MessageFormat.format(message, values);
		} catch (Exception e) {
			Log.e(TAG, "**** MessageFormat Error: " + message);
		}
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * Builds the dialog on the manager's context, so it must be called on the UI thread with a
	 * live context.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Expects context to be an Activity, since the Play flow is started from it and its result
	 * arrives through handleActivityResult.
	 */
	void launchPurchaseFlow(final String sku) {
		SolvoriaRequestListener<String> requestListener = new SolvoriaRequestListener<String>() {

			@Override
			public void onSuccess(String payload) {
				Log.d(TAG, "purchaseIabCredit success payload:" + payload);
				// A blank or already stored payload counts as a duplicate and nothing is launched;
				// a new payload is stored before the flow starts.
				if (!isOverlapPayload(payload)) {
					try {
						mHelper.launchPurchaseFlow((Activity) context, sku,
								RC_REQUEST, mPurchaseFinishedListener, payload);
					} catch (IllegalStateException e) {
						Log.e(TAG, "State error occued.", e);
					}
				}
			}

			@Override
			public void onFailure(Throwable exception) {
				LogUtil.e(TAG, "purchaseIabCredit failure:", exception);
				// Only server status errors reach the user: 403, 423 and 503 get their own
				// messages and any other code a general one. Other failures are only logged, and
				// the listener is never called here.
				if (exception instanceof BadResponseCodeException) {
					BadResponseCodeException e = (BadResponseCodeException) exception;
					if (e.getResponseCode() == 403) {
						complain("購入上限額を超えています。これ以上購入出来ません。");
					} else if (e.getResponseCode() == 423) {
						complain("現在この口座は無効になっています。");
					} else if (e.getResponseCode() == 503) {
						complain("現在メンテナンスによりサービスがご利用できない状態です。しばらく時間を置いてから、再度お試しください。");
					} else {
						complain("エラーが発生しました。ダイアログを閉じて再度お試しください。");
					}
				}
			}

		};
		client.purchaseIabCredit(sku, SolvoriaApiSetting.getDefault(),
				requestListener);
	}

	@Override
	public void showPurchaseCoinDialog(SolvoriaRequestListener listener) {
		showPurchaseCoinDialog(listener, null);
	}

	/**
	 * The tracking params are kept for the purchase URL and the completion URL. All work is posted
	 * to the main thread, where the dialog is built.
	 */
	public void showPurchaseCoinDialog(final SolvoriaRequestListener listener,
			Map<String, String> trackParams) {
		mTrackParams = trackParams;
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					SolvoriaRequestListener<Void> loginListener = new SolvoriaRequestListener<Void>() {

						@Override
						public void onSuccess(Void result) {
							// 認証ダイアログを表示
							LogUtil.d(TAG, "ログインに成功しました。");
							try {
								// The check and the dialog creation share one lock, so when two
								// calls race, the second gets AuthorizedConflictException through
								// its listener.
								synchronized (lock) {
									if (isShowDialog()) {
										throw new AuthorizedConflictException(
												"The Dailog has been conflict.");
									}
									// リスナーのクラス変数への格納
									SolvoriaPurchaseManager.this.listener = listener;
									// After a fresh login, the dialog is created half a second
									// later on the main thread; the lock is released before that,
									// so the conflict check does not cover the delay.
									new Handler(Looper.getMainLooper())
											.postDelayed(new Runnable() {

												@Override
												public void run() {
													dialog = new SolvoriaPurchaseDialog(
															getContext(),
															SolvoriaPurchaseManager.this,
															listener, false,
															getPurchaseUrl());
													setOAuthClientInfo(
															getClientId(),
															getClientSecret(),
															getScope());
													dialog.show();
												}
											}, 500);
								}
							} catch (AuthorizedConflictException e) {
								callListenerOnFailure(listener, e);
							} catch (Exception e2) {
								callListenerOnFailure(listener,
										new PurchaseException(
												"Failed to show purchase dialog.",
												e2));
							}

						}

						@Override
						public void onFailure(Throwable exception) {
							callListenerOnFailure(listener, exception);
						}

					};

					// /me取得リスナーを定義します。
					SolvoriaRequestListener<String> getMeListener = new SolvoriaRequestListener<String>() {

						@Override
						public void onSuccess(String result) {
							// 認証ダイアログを表示
							LogUtil.d(TAG, "getMeに成功しました。");
							try {
								synchronized (lock) {
									if (isShowDialog()) {
										throw new AuthorizedConflictException(
												"The Dailog has been conflict.");
									}
									// リスナーのクラス変数への格納
									SolvoriaPurchaseManager.this.listener = listener;
									// Here, unlike the login path, the dialog is built at once,
									// inside the lock.
									dialog = new SolvoriaPurchaseDialog(
											getContext(),
											SolvoriaPurchaseManager.this,
											listener, false, getPurchaseUrl());
									setOAuthClientInfo(getClientId(),
											getClientSecret(), getScope());
									dialog.show();
								}
							} catch (AuthorizedConflictException e) {
								callListenerOnFailure(listener, e);
							} catch (Exception e2) {
								callListenerOnFailure(listener,
										new PurchaseException(
												"Failed to show purchase dialog.",
												e2));
							}
						}

						// Any getMe failure, such as an expired token, falls back to a full login,
						// which then opens the dialog through loginListener.
						@Override
						public void onFailure(Throwable exception) {
							// Accessトークンが有効期限切れをチェックします。
							// もし失敗があれば再度、ログインを試みます。
							login(loginListener);
						}

					};
					// Having a token picks the cheaper getMe check; without one the user is sent
					// straight to login.
					SolvoriaOAuthToken token = getOAuthToken();
					if (token != null) {
						getMe(getMeListener);
					} else {
						login(loginListener);
					}
				} catch (Exception e) {
					callListenerOnFailure(listener, new PurchaseException(
							"Failed to purchase."));
				}
			}
		});

	}

	/**
	 * 課金プロセスを破棄します。
	 **/
	public void destory() {
		// Clears stored payloads and tracking params; startSetup can later rebuild everything
		// because mHelper becomes null.
		Log.d(TAG, "Destroying helper.");
		// 保存payload消去
		initPayload();

		if (mHelper != null) {
			try {
				// Exceptions from dispose are logged, so the references below are still cleared.
				mHelper.dispose();
			} catch (Exception ignore) {
				LogUtil.e(TAG, "Dispose failured.", ignore);
			}
		}

		if (mTrackParams != null) {
			mTrackParams.clear();
		}

		// 対象のオブジェクトを未参照としてマークします。
		mHelper = null;
		mTrackParams = null;

	}

	/**
	 * GooglePlayからのレスポンス処理を行います。
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Must be forwarded from the Activity's onActivityResult so the helper can finish the flow
		// started with RC_REQUEST.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	void showLoading() {
		progressDialog = ProgressDialog.show(context, "",
				"処理中...", false);
	}

	void hideLoading() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ignore) {
				LogUtil.e(TAG, "Dismiss failured.", ignore);
			}
		}
	}

	/**
	 * すでに同じPayloadを所持しているかをチェックします。
	 * 
	 * @param payload
	 * @return true:同じPayloadあり false:同じPayloadなし
	 */
	private synchronized boolean isOverlapPayload(String payload) {
		// Starts as true, so blank input and storage errors both block a purchase.
		boolean rtn = true;
		if (!StringUtil.isBlank(payload)) {
			PayloadDao dao = new PayloadDao(getContext());
			if (LogUtil.getLogLevel() == Log.DEBUG) {
				List<PayloadEntity> entiryList = dao.selectAll();
				for (PayloadEntity entity : entiryList) {
					Log.d(TAG, "保存payload:" + entity.getPayload());
				}
			}
			PayloadEntity entity = new PayloadEntity();
			entity.setPayload(payload);
			try {
				// Looking up and then inserting, inside this synchronized method, stops the same
				// payload from starting two flows in one manager.
				if (dao.selectByPayload(payload) == null) {
					dao.insert(entity);
					rtn = false;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "payload保存に失敗しました。", e);
				complain("エラーが発生しました。ダイアログを閉じて再度お試しください。");
			}
		}
		return rtn;
	}

	private synchronized void initPayload() {
		try {
			PayloadDao dao = new PayloadDao(getContext());
			dao.deleteAll();
		} catch (Exception e) {
			Log.e(TAG, "Payload record can't delete.", e);
		}
	}

	/**
	 * @return the purchaseUrl
	 */
	private String getPurchaseUrl() {
		// A new behaviorId is put in the shared map on each call, replacing the last one; for
		// example, null params give a URL whose query holds only that behaviorId.
		String purchaseUrl = SolvoriaConst.PURCHASE_URL + "coin/giab/selectAmount";

		// 行動IDを格納します
		if (mTrackParams == null) {
			mTrackParams = new HashMap<String, String>();
		}
		mTrackParams.put("behaviorId", UUID.randomUUID().toString());

		purchaseUrl = purchaseUrl + "?" + convertParameterMapToString(mTrackParams);
		return purchaseUrl;
	}

	private String getPurchaseCompleteUrl() {
		String purchaseCompleteUrl = SolvoriaConst.PURCHASE_URL + "coin/giab/completePurchase";
		// The same map is used here, so the completion URL carries the behaviorId of the dialog
		// that was last opened.
		if (mTrackParams != null && mTrackParams.size() > 0) {
			purchaseCompleteUrl = purchaseCompleteUrl + "?" + convertParameterMapToString(mTrackParams);
		}
		return purchaseCompleteUrl;
	}

}
