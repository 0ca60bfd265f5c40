/*
 * Drives in-app purchases: it asks the server for a payload, launches the billing helper's
 * purchase flow, reports the finished purchase to the server, and consumes it only after the
 * server accepts the report or answers 409. One lazily created IabHelper is shared by every flow.
 * startSetupInternal sets it up once and then runs an inventory query, and the listener passed in
 * decides what happens next: settle leftover unconsumed purchases, list them, or settle one chosen
 * product. Callers get results through callback ids registered in SolvoriaAdapter. destroy
 * disposes the helper, wipes stored payloads and drops the activity reference, so a later setup
 * starts from scratch.
 */
package com.solvoria.android.sdk.purchase;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.solvoria.android.sdk.common.AbstractDialogLogic;
import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.SolvoriaAdapter;
import com.solvoria.android.sdk.common.Config;
import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dto.GraphObject;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.purchase.db.PayloadDao;
import com.solvoria.android.sdk.purchase.db.PayloadEntity;
import com.solvoria.android.sdk.purchase.dto.Product;
import com.solvoria.android.sdk.purchase.exception.PurchaseException;
import com.solvoria.android.sdk.purchase.res.RString;
import com.solvoria.android.sdk.purchase.util.IabHelper;
import com.solvoria.android.sdk.purchase.util.IabResult;
import com.solvoria.android.sdk.purchase.util.Inventory;
import com.solvoria.android.sdk.purchase.util.Purchase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 課金ロジッククラス
 *
 */
class PurchaseLogic extends AbstractDialogLogic {

	/**
	 * ログ用タグ
	 */
	public static final String TAG = PurchaseLogic.class.getSimpleName();

	/**
	 * Amebameの課金インタフェースを示すオブジェクト
	 */
	private IabHelper mHelper;

	/**
	 * コンテキスト
	 */
	private WeakReference<Activity> mContext;


	/**
	 * フラグメントロジック
	 */
	private FragmentLogic mFragmentLogic;

	/**
	 * 分析用パラメータ
	 */
	private HashMap<String, String> mTrackParams;

	/**
	 * インスタンスを構築します。
	 *
	 * @param context コンテキスト
	 */
	PurchaseLogic(WeakReference<Activity> context) {
		// Held weakly so this logic does not keep the activity alive; destroy sets the field
		// itself to null, which the mContext == null checks below test for.
		this.mContext = context;
	}


	/**
	 * コンテキストを取得します。
	 *
	 * @return アクティビティ
	 */
	private Activity getContext() {
		// Can return null once the activity has been garbage collected, even while mContext is
		// still set; startPurchaseActivity checks for that case.
		return mContext.get();
	}

	/**
	 * 購入フローの開始します。
	 *
	 * @param callback 購入結果のコールバック
	 * @param params track params
	 */
	void purchaseFlow(Solvoria.Callback<Purchase> callback, HashMap<String, String> params) {

		// Kept for later steps: startActivity forwards these params to the purchase activity, and
		// showPurchase and ConsumeFinishedListener pass them on to FragmentLogic.
		this.mTrackParams = params;

		// コールバックの登録
		SolvoriaAdapter adapter = SolvoriaAdapter.getInstance();
		// From here on this id stands for the caller's callback, and later results of this flow
		// are reported against it.
		long callbackId = adapter.registCallback(callback);
		// The purchase screen opens only after a login check.
		startPurchase(callbackId);
	}

	/**
	 * 内部Activity用購入フローの開始します。
	 *
	 * @param callbackId コールバックID
	 * @param params track params
	 */
	void purchaseFlowFromInternalActivity(FragmentActivity act, long callbackId, HashMap<String, String> params) {
		// Must be set before showPurchase runs, because showPurchase calls mFragmentLogic without
		// a null check. complain and the loading calls do nothing while it is null.
		mFragmentLogic = new FragmentLogic(new WeakReference<FragmentActivity>(act));
		// The dialog is null here and is passed unchanged to FragmentLogic.
		showPurchase(Solvoria.oAuth(), null, callbackId);
	}

	/**
	 * コインがクリックされた際の処理を行います。
	 *
	 * @param act コンテキスト
	 * @param sku 選択されたコインID
	 * @param callbackId　コールバックID
	 */
	void onCoinClicked(Activity act, String sku, long callbackId) {
		// 課金セットアップ初期化完了をチェック
		if (mHelper.isSetup()) {
			// The helper is set up, so the server payload request and then the billing flow can
			// start.
			launchPurchaseFlow(act, sku, callbackId);
		} else {
			// 内部例外として通知
			complain(mHelper.getSetupErrorMsg());
			// The user sees the setup error only if FragmentLogic exists, but the caller's
			// callback always receives the failure.
			SolvoriaAdapter.getInstance().notifyCallbackFailure(
					callbackId, new SolvoriaException("Init error occured, call set up."));
		}
	}

	/**
	 * 未消費リスト取得処理を開始します。
	 *
	 * @param callbackId　コールバックID
	 */
	void getUnConsumePurchaseList(long callbackId) {
		// Same setup path as startSetup; only the inventory listener differs, and this one reports
		// unconsumed SKUs instead of settling them.
		startSetupInternal(callbackId, new UnConsumeListInventoryFinishedListener(callbackId));
	}

	/**
	 * プロダクトID指定購入処理を開始します。
	 *
	 * @param productId　プロダクトID
	 * @param callbackId　コールバックID
	 */
	void purchaseFlowFromProductId(String productId, long callbackId) {
		// Settles and consumes productId only if the inventory still holds it unconsumed;
		// otherwise the callback fails with a PurchaseException.
		startSetupInternal(callbackId, new SpecifyProductInventoryFinishedListener(productId, callbackId));
	}

	/**
	 * 課金セットアップを行います。
	 *
	 * @param callbackId　コールバックID
	 */
	void startSetup(long callbackId) {
		// This listener settles every unconsumed purchase whose id the server lists, which
		// recovers purchases that an earlier session left unconsumed.
		startSetupInternal(callbackId, new SetupInventoryFinishedListener(callbackId));
	}

	/**
	 * 課金ライブラリ終了フラグを立てます。
	 */
	void flagEndAsync() {
		if (mHelper != null) {
			// Guarded because destroy may already have set the helper to null.
			mHelper.flagEndAsync();
		}
	}

	/**************************************************************************/
	/* private                                                                */
	/**************************************************************************/

	/**
	 * 課金セットアップを開始します。
	 *
	 * @param callbackId　コールバックID
	 * @param inventoryFinishListener セットアップ完了オブジェクト
	 */
	private void startSetupInternal(long callbackId, IabHelper.QueryInventoryFinishedListener inventoryFinishListener) {
		// mContext is null only after destroy; in that case the failure is reported on the given
		// id and no setup starts.
		if (this.mContext == null) {
			notifyContextError(callbackId); return;
		}
		if (mHelper == null) {
			// A new helper means a new session, so payloads stored earlier are deleted first;
			// otherwise isOverlapPayload would treat a reused payload as a duplicate.
			initPayload();

			// IabHelperを作成する
			mHelper = new IabHelper(getContext());
			mHelper.enableDebugLogging(Config.IS_DEBUG);
		}
		// Setup runs once per helper; later calls go straight to the inventory query with their
		// own listener.
		if (mHelper.isSetup()) {
			// 課金セットアップ処理済み
			AmLog.d(TAG, "Setup already finished.");
			try {
				// An IllegalStateException from the helper becomes a failure on callbackId instead
				// of propagating to the caller.
				mHelper.queryInventoryAsync(inventoryFinishListener);
			} catch (IllegalStateException e) {
				notifyStateError(callbackId, e);
			}
		} else {
			// 課金セットアップ処理開始
			AmLog.d(TAG, "Starting setup.");
			// The listener runs asynchronously, so the inventory query runs only after setup
			// reports success.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					AmLog.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						AmLog.d(TAG, "problem setting up in-app billing: " + result);
						// A setup failure ends the flow here, and the inventory listener is never
						// invoked.
						SolvoriaAdapter.getInstance().notifyCallbackFailure(
								callbackId, new SolvoriaException("problem setting up in-app billing: " + result.getMessage()));
						return;
					}

					AmLog.d(TAG, "Setup successful. Querying inventory.");
					try {
						mHelper.queryInventoryAsync(inventoryFinishListener);
					} catch (IllegalStateException e) {
						notifyStateError(callbackId, e);
					}
				}
			});
		}
	}

	/**
	 * アクティビティリザルト結果を取得します。
	 *
	 * @param requestCode　リクエストコード
	 * @param resultCode　リザルトコード
	 * @param data インテント
	 * @return 要求された課金処理をヘルパーが処理したかどうか
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The hosting activity passes its onActivityResult here; this needs mHelper to have been
		// created by a setup.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 課金ロジックを破棄します。
	 */
	void destroy() {
		AmLog.d(TAG, "Destroy.");
		// mHelperの破棄
		if (mHelper != null) {
			try {
				// Dispose errors are logged and swallowed so the rest of the teardown still runs.
				mHelper.dispose();
			} catch (Exception ignore) {
				AmLog.e(TAG, "Dispose failured.", ignore);
			}
			// With the helper null, pending listeners report "Helper is null." and the next setup
			// builds a new helper.
			mHelper = null;
		}

		// ペイロードを初期化する
		initPayload();

		if (mFragmentLogic != null) {
			mFragmentLogic.destroy();
		}
		mFragmentLogic = null;
		// Cleared only after initPayload, which needs the activity to open the payload store;
		// clearing it earlier would skip the deletion.
		mContext = null;

		if (this.mTrackParams != null) {
			// The map is cleared in place, so anyone else holding this same map sees it emptied
			// too.
			this.mTrackParams.clear();
		}
		this.mTrackParams = null;
	}

	/**
	 * 課金処理を開始します。
	 *
	 * @param callbackId コールバックID
	 */
	private void startPurchase(final long callbackId) {
		// ログイン確認
		AsyncResponseListener<GraphObject> loginListener = new AsyncResponseListener<GraphObject>() {

			// A successful profile request counts as proof of login, so the purchase screen opens
			// right away.
			@Override
			public void onSuccess(GraphObject response) {
				// 課金アクティビティを開始する
				startActivity(callbackId);
			}

			// Any request failure, not only an authorization error, leads to the login flow.
			@Override
			public void onFailure(HttpRequestException e) {
				// ログインをトリガし、課金アクティビティを開始する
				Solvoria.Callback<Void> loginCallback = new Solvoria.Callback<Void>() {
					@Override
					public void onSuccess(Void obj) {
						//課金アクティビティを開始する
						startActivity(callbackId);
					}

					@Override
					public void onFailure(SolvoriaException exception) {
						// If login fails, the flow ends with the login's own exception.
						SolvoriaAdapter.getInstance().notifyCallbackFailure(callbackId, exception);
					}
				};
				// destroy may have run while the profile request was in flight.
				if (mContext == null) {
					notifyContextError(callbackId);
				} else {
					Solvoria.oAuth().withActivity(getContext()).login(loginCallback);
				}
			}
		};

		// ログイン
		SolvoriaAdapter.getInstance().graphMe(loginListener);
	}

	/**
	 * 課金画面を開始します。
	 *
	 *　@param callbackId コールバックID
	 */
	private void startActivity(long callbackId) {
		// Checked again because this can run from an async callback after destroy.
		if (this.mContext == null) {
			notifyContextError(callbackId); return;
		}
		startPurchaseActivity(getContext(), callbackId, mTrackParams);
	}

	/**
	 * 課金画面を開始します。
	 *
	 * @param context コンテキスト
	 * @param callbackId コールバックID
	 * @param params track params
	 *
	 */
	private static void startPurchaseActivity(Activity context, long callbackId, HashMap<String, String> params) {

		// Null when the weakly held activity has been collected.
		if (context == null) {
			notifyContextError(callbackId); return;
		}

		Intent intent = new Intent(context, SolvoriaPurchaseActivity.class);
		// The purchase activity reads the callback id and track params back from these extras; the
		// map is stored as a Serializable extra and may be null.
		intent.putExtra(SolvoriaPurchaseActivity.BUNDLE_KEY_CALLBACK_ID, callbackId);
		intent.putExtra(SolvoriaPurchaseActivity.BUNDLE_KEY_TRACK_PARAMS, params);
		// SINGLE_TOP reuses the purchase activity if it is already at the top of the task, instead
		// of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * 購入ダイアログを表示します。
	 *
	 * @param solvoria Amebameインスタンス
	 * @param dialog ダイアログ
	 * @param callbackId コールバックID
	 */
	private void showPurchase(Solvoria solvoria, CustomWebDialog dialog, long callbackId) {
		// sDialogLock comes from AbstractDialogLogic. Holding it makes the shown-check and
		// notifyDialogShow one step, so two flows cannot both open the dialog.
		synchronized (sDialogLock) {

			// セットアップ処理
			Solvoria.Callback<Purchase> callback = new Solvoria.Callback<Purchase>() {
				@Override
				public void onSuccess(Purchase result) {
					AmLog.d(TAG, "startSetup success.");
				}

				@Override
				public void onFailure(SolvoriaException e) {
					AmLog.e(TAG, "startSetup failure.", e);
				}
			};
			// Setup gets its own callback id whose outcome is only logged, so a setup failure or a
			// leftover purchase settled by SetupInventoryFinishedListener never touches the
			// caller's callbackId.
			long callbackIdSetup = SolvoriaAdapter.getInstance().registCallback(callback);
			// Setup starts before the conflict check, so it runs even when the dialog is refused
			// below.
			startSetup(callbackIdSetup);

			if (isDialogShow()) {
				// If a dialog is already showing, this callback fails with code 8101 and no second
				// dialog opens.
				SolvoriaAdapter.getInstance().notifyCallbackFailure(callbackId, new PurchaseException(8101, "Dailog conflicts."));
				return;
			}

			// The dialog is marked as shown before FragmentLogic is asked to display it.
			notifyDialogShow();
			mFragmentLogic.showPurchase(solvoria, callbackId, dialog, mTrackParams);
			return;
		}
	}

	/**
	 * 課金フロー処理を実行します。
	 *
	 * @param act コンテキスト
	 * @param sku 選択されたコインID
	 * @param callbackId　コールバックID
	 */
	private void launchPurchaseFlow(final Activity act, final String sku, final long callbackId) {
		// ペイロード情報を生成する
		AsyncResponseListener<Product> listener = new AsyncResponseListener<Product>() {

			@Override
			public void onSuccess(Product response) {
				// The server's purchaseId becomes the billing payload. isOverlapPayload records
				// it, and if it was already recorded the flow ends silently with no callback
				// fired.
				AmLog.d(TAG, "purchaseIabCredit success payload:" + response.purchaseId);

				// Payload重複チェック
				if (isOverlapPayload(response.purchaseId, callbackId)) {
					// 重複エラーは例外を出さず、処理を抜ける。
					return;
				}

				try {
					// response.purchaseId goes in as the payload; settlement later sends
					// purchase.getDeveloperPayload() to the server.
					mHelper.launchPurchaseFlow(act, sku, 90001,
							new PurchaseFinishedListener(callbackId), response.purchaseId);
				} catch (IllegalStateException e) {
					notifyStateError(callbackId, e);
				}
			}

			@Override
			public void onFailure(HttpRequestException e) {
				AmLog.e(TAG, "purchaseIabCredit failure:", e);

				// A credit failure only shows a message chosen by HTTP status; the caller's
				// callback is not notified on this path.
				if (e.getHttpStatusCode() == 403) {
					// 年齢制限で失敗
					complain(RString.registFailureAgeLimit());
				} else if (e.getHttpStatusCode() == 423) {
					// 不正なアカウント
					complain(RString.registFailureAccountInvalid());
				} else if (e.getHttpStatusCode() == 503) {
					// メンテナンス中
					complain(RString.maintenanceFailure());
				} else {
					// その他通信エラー
					complain(RString.registFailure());
				}
			}
		};

		// The server is asked to create a credit for the selected sku before any billing UI
		// appears.
		purchaseApi().credit(sku).executeAsync(listener);
	}

	/**
	 * Amebameに購入報告を行い、成功または登録済みの場合は消費処理を行います。
	 */
	private void purchaseIabCreditSettlement(final Purchase purchase, final boolean isPurchaseRecovered, final long callbackId) {

		// A new PurchaseApi is created for each call, so nothing is shared between requests.
		PurchaseApi api = purchaseApi();
		//　購入報告処理
		api.settlement(purchase.getDeveloperPayload(), purchase.getOriginalJson(), purchase.getSignature())
				.executeAsync(new AsyncResponseListener<Void>() {

					@Override
					public void onSuccess(Void response) {
						// 登録OK
						AmLog.d(TAG, "Purchase is coin. Starting coin consumption.");
						try {
							// Consumption starts only after the server has recorded the purchase,
							// so a consumed item is never left unreported.
							mHelper.consumeAsync(purchase, new ConsumeFinishedListener(callbackId), isPurchaseRecovered);
						} catch (IllegalStateException e) {
							notifyStateError(callbackId, e);
						}
					}

					@Override
					public void onFailure(HttpRequestException e) {

						AmLog.e(TAG, "PurchaseIabCreditSettlement error occured.", e);
						// httpレスポンス409は登録済
						if (e.getHttpStatusCode() == 409) {

							// 登録済み
							AmLog.d(TAG, "Purchase is coin. Starting coin consumption.");
							try {
								// 409 means the report already exists, so consumption proceeds
								// exactly as on success; this lets a purchase whose earlier
								// consume failed be consumed now.
								mHelper.consumeAsync(purchase, new ConsumeFinishedListener(callbackId), isPurchaseRecovered);
							} catch (IllegalStateException ex) {
								notifyStateError(callbackId, ex);
							}
						} else {

							// 課金連携失敗
							if (!isPurchaseRecovered) {
								// In a user-started flow the loading indicator shown by
								// PurchaseFinishedListener is hidden and an error is shown. The
								// purchase stays unconsumed, so a later recovery pass can settle
								// it again.
								mFragmentLogic.hideLoading();

								// 内部例外として通知
								complain(RString.settlementFailure());
								SolvoriaAdapter.getInstance().notifyCallbackFailure(
										callbackId, new SolvoriaException(e));

							} else {
								// 未消費リカバーの場合は例外通知のみ行う（非表示）
								SolvoriaAdapter.getInstance().notifyCallbackFailure(
										callbackId, new SolvoriaException(e));
							}
						}
					}

				});
	}

	/**
	 * Payloadの重複を確認します。
	 *
	 * @param payload ペイロードID
	 * @param callbackId　コールバックID
	 * @return 重複チェック結果（true: あり, false: なし)
	 */
	private synchronized boolean isOverlapPayload(String payload, long callbackId) {

		// Returning true makes the caller stop; the context failure has already been reported.
		if (this.mContext == null) {
			notifyContextError(callbackId); return true;
		}

		// A blank payload also counts as a duplicate, so no purchase starts without one, and no
		// callback fires.
		if (StringUtil.isBlank(payload)) {
			// ロジックエラー
			return true;
		}

		PayloadDao dao = new PayloadDao(getContext().getApplicationContext());



		// Every stored payload is dumped, but only when logging is enabled.
		if (AmLog.isLoggable()) {
			List<PayloadEntity> entiryList = dao.selectAll();
			for (PayloadEntity entity : entiryList) {
				AmLog.d(TAG, "Save payload: " + entity.getPayload());
			}
		}

		boolean isOverlap = false;
		PayloadEntity entity = new PayloadEntity();

		entity.setPayload(payload);
		try {
			// The lookup and the insert run together under this instance's lock, so two calls with
			// the same payload cannot both pass. Example: the first call with "p1" inserts it and
			// returns false; the second finds it and returns true.
			PayloadEntity entityCheck = dao.selectByPayload(payload);

			if (entityCheck != null) {
				isOverlap = true;
				return isOverlap;
			}

			dao.insert(entity);

		} catch (Exception e) {
			// If the store fails, the registration error is shown and true is returned, which
			// blocks the purchase.
			AmLog.e(TAG, "Save payload error occured, payload: " + entity.getPayload(), e);
			// 内部例外として通知
			complain(RString.registFailure());
			// 保存できない場合は重複ありとして扱う
			isOverlap = true;
		}
		return isOverlap;
	}

	/**
	 * payloadテーブルを初期化します。
	 */
	private synchronized void initPayload() {
		// ペイロードの初期化
		if (this.mContext != null) {
			try {
				PayloadDao dao = new PayloadDao(getContext().getApplicationContext());
				// Every stored payload is deleted, so afterwards any payload counts as new.
				dao.deleteAll();
			} catch (Exception e) {
				// ペイロードが削除できない場合例外を握りつぶす
				AmLog.e(TAG, "Payload record can't delete.", e);
			}
		}
	}

	/**
	 * Amebame課金APIを作成します。
	 *
	 * @return　ベースAPIクラス
	 */
	private PurchaseApi purchaseApi() {
		return new PurchaseApi();
	}

	/**
	 * Contextの消失時のエラーを通知します。
	 *
	 * @param callbackId コールバックID
	 */
	private static void notifyContextError(long callbackId) {
		// Used whenever the activity reference is gone.
		SolvoriaAdapter.getInstance().notifyCallbackFailure(
				callbackId, new SolvoriaException("Activity is dead."));
	}

	/**
	 * ステートエラーを通知します。
	 *
	 * @param callbackId コールバックID
	 */
	private static void notifyStateError(long callbackId,  Throwable e) {
		AmLog.d(TAG, "State error occued.", e);
		SolvoriaAdapter.getInstance().notifyCallbackFailure(
				callbackId, new SolvoriaException("State error occued.", e));
	}

	/**
	 * ユーザーへ表示する警告エラーダイアログを表示します。
	 */
	private void complain(String message) {
		// FragmentLogic is assigned only in purchaseFlowFromInternalActivity; in other flows these
		// messages are dropped.
		if (mFragmentLogic != null) {
			mFragmentLogic.complain(message);
		}
	}

	/**
	 * ユーザーへ表示する警告エラーダイアログを表示します。
	 */
	private void complain(String message, Object[] objects) {
		if (mFragmentLogic != null) {
			mFragmentLogic.complain(message, objects);
		}
	}

	/**************************************************************************/
	/* inner                                                                  */
	/**************************************************************************/


	/**
	 * 課金用インベントリ(所有物)クエリ処理リスナクラス
	 *
	 */
 	class SetupInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

 		/**
 		 * Failures of this recovery pass are reported on this id. Success reaches it only through
 		 * the settlements and consumes it starts, so a pass that finds nothing to recover sends no
 		 * callback.
 		 */
 		private long callbackId;

		public SetupInventoryFinishedListener(long callbackId) {
			this.callbackId = callbackId;
		}

		/*
		 * (非 Javadoc)
		 * @see com.solvoria.android.sdk.purchase.util.IabHelper.QueryInventoryFinishedListener#onQueryInventoryFinished(com.solvoria.android.sdk.purchase.util.IabResult, com.solvoria.android.sdk.purchase.util.Inventory)
		 */
		@Override
		public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
			AmLog.d(TAG, "Query inventory finished. result:" + result);

			// mHelper が null の場合は失敗を通知する
			if (mHelper == null) {
				// destroy ran before the inventory query finished.
				SolvoriaAdapter.getInstance().notifyCallbackFailure(
						callbackId, new SolvoriaException("Helper is null."));
				return;
			}

			// 課金処理中にエラーが発生した場合は例外を通知する
			if (result.isFailure()) {
				AmLog.d(TAG, "Failed to query inventory. result:[" + result + "]");
				SolvoriaAdapter.getInstance()
						.notifyCallbackFailure(
								callbackId, new SolvoriaException("Failed to query inventory. result:[" + result + "]"));
				return;
			}

			AmLog.d(TAG, "Query inventory was successful.");

			// Amebameに存在するアイテムを取得
			AsyncResponseListener<String[]> listenerProds = new AsyncResponseListener<String[]>() {

				@Override
				public void onSuccess(String[] result) {

					if (result != null) {
						// 未消費のコインがあれば購入報告を行う
						for (String resultId : result) {
							// Only SKUs that the server lists are checked; an unconsumed purchase
							// for any other SKU is left alone.
							Purchase unConsumePurchase = inventory.getPurchase(resultId);
							AmLog.d(TAG, "unConsumePurchase:" + resultId + ":" + unConsumePurchase);
							if (unConsumePurchase != null) {
								AmLog.d(TAG, "We have coin. Consuming it.:" + unConsumePurchase.getSku());
								// Each recovered purchase is settled with isPurchaseRecovered true
								// on the same callbackId, so one id may receive several results,
								// one per purchase.
								purchaseIabCreditSettlement(unConsumePurchase, true, callbackId);
							}
						}
					}
				}

				@Override
				public void onFailure(HttpRequestException e) {
					AmLog.e(TAG, "GetIabProducts error occured.", e);
					SolvoriaAdapter.getInstance()
							.notifyCallbackFailure(callbackId, new SolvoriaException("GetIabProducts error occured.", e));
				}
			};

			// Amebameのコイン一覧取得
			purchaseApi().products().executeAsync(listenerProds);
		}
	};

	/**
	 * 課金用インベントリ(所有物)クエリ処理リスナクラス
	 *
	 */
 	class UnConsumeListInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

 		private long callbackId;

		public UnConsumeListInventoryFinishedListener(long callbackId) {
			this.callbackId = callbackId;
		}

		/*
		 * (非 Javadoc)
		 * @see com.solvoria.android.sdk.purchase.util.IabHelper.QueryInventoryFinishedListener#onQueryInventoryFinished(com.solvoria.android.sdk.purchase.util.IabResult, com.solvoria.android.sdk.purchase.util.Inventory)
		 */
		@Override
		public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
			AmLog.d(TAG, "Query inventory finished. result:" + result);

			// mHelper が null の場合は失敗を通知する
			if (mHelper == null) {
				SolvoriaAdapter.getInstance().notifyCallbackFailure(
						callbackId, new SolvoriaException("Helper is null."));
				return;
			}

			// 課金処理中にエラーが発生した場合は例外を通知する
			if (result.isFailure()) {
				AmLog.d(TAG, "Failed to query inventory. result:[" + result + "]");
				SolvoriaAdapter.getInstance()
						.notifyCallbackFailure(
								callbackId, new SolvoriaException("Failed to query inventory. result:[" + result + "]"));
				return;
			}

			AmLog.d(TAG, "Query inventory was successful.");

			// Amebameに存在するアイテムを取得
			AsyncResponseListener<String[]> listenerProds = new AsyncResponseListener<String[]>() {

				@Override
				public void onSuccess(String[] result) {

					// Collects SKUs that the server lists and the inventory still holds
					// unconsumed; an empty list is still delivered as a success.
					List<String> ret = new ArrayList<String>();
					if (result != null) {
						for (String resultId : result) {
							Purchase unConsumePurchase = inventory.getPurchase(resultId);
							AmLog.d(TAG, "unConsumePurchase:" + resultId + ":" + unConsumePurchase);
							if (unConsumePurchase != null) {
								ret.add(unConsumePurchase.getSku());
							}
						}
					}
					SolvoriaAdapter.getInstance().notifyCallbackSuccess(callbackId, ret);
				}

				@Override
				public void onFailure(HttpRequestException e) {
					AmLog.e(TAG, "GetIabProducts error occured.", e);
					SolvoriaAdapter.getInstance()
							.notifyCallbackFailure(callbackId, new SolvoriaException("GetIabProducts error occured.", e));
				}
			};

			// Amebameのコイン一覧取得
			purchaseApi().products().executeAsync(listenerProds);
		}
	};


	/**
	 * 指定商品用インベントリ(所有物)クエリ処理リスナクラス
	 *
	 */
 	class SpecifyProductInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {

 		private long callbackId;
 		private String productId;

		public SpecifyProductInventoryFinishedListener(String productId, long callbackId) {
			this.productId = productId;
			this.callbackId = callbackId;
		}

		/*
		 * (非 Javadoc)
		 * @see com.solvoria.android.sdk.purchase.util.IabHelper.QueryInventoryFinishedListener#onQueryInventoryFinished(com.solvoria.android.sdk.purchase.util.IabResult, com.solvoria.android.sdk.purchase.util.Inventory)
		 */
		@Override
		public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
			AmLog.d(TAG, "Query inventory finished. result:" + result);

			// mHelper が null の場合は失敗を通知する
			if (mHelper == null) {
				SolvoriaAdapter.getInstance().notifyCallbackFailure(
						callbackId, new SolvoriaException("Helper is null."));
				return;
			}

			// Checked after the helper but before the query result, so a null id fails even when
			// the query itself failed.
			if (productId == null) {
				// productIdがnullの場合の通知
				SolvoriaAdapter.getInstance().notifyCallbackFailure(
						callbackId, new SolvoriaException("productId is null."));
				return;
			}

			// 課金処理中にエラーが発生した場合は例外を通知する
			if (result.isFailure()) {
				AmLog.d(TAG, "Failed to query inventory. result:[" + result + "]");
				SolvoriaAdapter.getInstance()
						.notifyCallbackFailure(
								callbackId, new SolvoriaException("Failed to query inventory. result:[" + result + "]"));
				return;
			}

			AmLog.d(TAG, "Query inventory was successful.");

			// Only this product is looked up; other unconsumed purchases are left as they are.
			Purchase unConsumePurchase = inventory.getPurchase(productId);
			AmLog.d(TAG, "unConsumePurchase:" + productId + ":" + unConsumePurchase);
			if (unConsumePurchase != null) {
				AmLog.d(TAG, "We have coin. Consuming it.:" + unConsumePurchase.getSku());
				purchaseIabCreditSettlement(unConsumePurchase, true, callbackId);
			} else {
				// If productId has nothing unconsumed, the callback fails with code 8201.
				SolvoriaAdapter.getInstance().notifyCallbackFailure(
						callbackId, new PurchaseException(8201, "Non unconsume product. id:" + productId));
			}

			AmLog.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * 課金処理が完了した時にコールされる内部クラス
	 *
	 */
	class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

		private long callbackId;

		public PurchaseFinishedListener(long callbackId) {
			this.callbackId = callbackId;
		}

		/*
		 * (非 Javadoc)
		 * @see com.solvoria.android.sdk.purchase.util.IabHelper.OnIabPurchaseFinishedListener#onIabPurchaseFinished(com.solvoria.android.sdk.purchase.util.IabResult, com.solvoria.android.sdk.purchase.util.Purchase)
		 */
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result != null) {
				AmLog.d(TAG, "mPurchaseFinishedListener result:" + result.getResponse());
			}

			if (purchase != null) {
				AmLog.d(TAG, "mPurchaseFinishedListener purchase: " + purchase.getSku());
			}

			// mHelper が null = セットアップされていないときは失敗を表示する
			if (mHelper == null) {
				// 失敗エラーを通知
				complain(RString.registGoogleFailure(), new Object[] {"Helper is null."});
				return;
			}

			// A failed purchase only shows a message; the callback is not notified here.
			if (result.isFailure()) {
				// 購入失敗
				complain(RString.registGoogleFailure(), new Object[] {result});
				return;
			}

			AmLog.d(TAG, "Purchase successful.");

			// 購入報告処理
			if (mFragmentLogic != null) {
				// The loading indicator stays visible until ConsumeFinishedListener or a
				// settlement failure hides it.
				mFragmentLogic.showLoading();
			}
			// false marks a user-started purchase, so a settlement failure and a consume success
			// both update the UI.
			purchaseIabCreditSettlement(purchase, false, callbackId);
		}
	};

	/**
	 * 消費処理が完了した場合に呼びだれるクラス
	 *
	 */
	class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

		private long callbackId;

		public ConsumeFinishedListener(long callbackId) {
			this.callbackId = callbackId;
		}

		/*
		 * (非 Javadoc)
		 * @see com.solvoria.android.sdk.purchase.util.IabHelper.OnConsumeFinishedListener#onConsumeFinished(com.solvoria.android.sdk.purchase.util.Purchase, com.solvoria.android.sdk.purchase.util.IabResult, boolean)
		 */
		public void onConsumeFinished(Purchase purchase, IabResult result, boolean isPurchaseRecovered) {
			AmLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (mFragmentLogic != null) {
				// Hidden first, whatever the outcome below.
				mFragmentLogic.hideLoading();
			}

			// mHelper が null の場合は失敗を通知する
			if (mHelper == null) {
				SolvoriaAdapter.getInstance().notifyCallbackFailure(
						callbackId, new SolvoriaException("Helper is null."));
				return;
			}

			// 成功時には、コールバックを通知する
			if (result.isSuccess()) {
				AmLog.d(TAG, "success result:" + result);
				// Only a user-started purchase loads the success page with the stored track
				// params; both branches then report the purchase as a success.
				if (!isPurchaseRecovered) {
					if (mFragmentLogic != null) {
						mFragmentLogic.consumeSuccessloadUrl(mTrackParams);
					}

					SolvoriaAdapter.getInstance().notifyCallbackSuccess(callbackId, purchase);

				} else {
					SolvoriaAdapter.getInstance().notifyCallbackSuccess(callbackId, purchase);
				}
			}
			else {
				AmLog.d(TAG, "fail result:" + result);
				// A failed consume leaves the purchase unconsumed and settled, so a later recovery
				// pass gets 409 and retries the consume.
				SolvoriaAdapter.getInstance().notifyCallbackFailure(
						callbackId, new SolvoriaException("fail result:" + result));
			}
			AmLog.d(TAG, "End consumption flow.");
		}
	};

}
