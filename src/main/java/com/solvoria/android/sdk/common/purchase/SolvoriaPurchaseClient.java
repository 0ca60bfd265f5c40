/*
 * Drives in-app payments against SolvoriaConst.PURCHASE_API_URL. registerPayment posts a Payment
 * and getPayment fetches one by id; both decode the JSON reply into a Payment. purchaseItem chains
 * three steps through nested listeners. It registers the payment, has the manager show the payment
 * dialog for the registered Payment, and then fetches that payment again by id so the caller's
 * listener receives the server's copy. A failure at any step goes straight to the caller's
 * listener and ends the chain.
 */
package com.solvoria.android.sdk.common.purchase;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.client.HttpClient;

/**
 * 課金処理を行うためのクラスです
 *
 */
public class SolvoriaPurchaseClient {
	
	private static final String TAG = SolvoriaPurchaseClient.class.getSimpleName();

	private SolvoriaManager manager = null;
	
	private HttpClient client = null;
	
	public SolvoriaPurchaseClient(SolvoriaManager manager) {
		this.manager = manager;
	}
	
	public SolvoriaApiTask registerPayment(Payment payment, SolvoriaApiSetting setting, final SolvoriaRequestListener<Payment> listener) {
		String url = SolvoriaConst.PURCHASE_API_URL + "purchase/payment";

		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// These field names are passed as excepts, the Payment fields the manager is told to leave
		// out of the posted body.
		String[] excepts = {"id", "userId", "appId", "status", "transactionUrl", "orderedTime", "executedTime"};
		
		this.manager.sendPostRequest(apiTask, setting, url, payment, excepts, listener, new SolvoriaReponseConverter<Payment>() {

			@Override
			public Payment convert(String responseStr)
					throws Exception {
				@SuppressWarnings("unchecked")
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap, Payment.class);
			}
		});
		
		return apiTask;
	}
	
	public SolvoriaApiTask getPayment(String paymentId, SolvoriaApiSetting setting, final SolvoriaRequestListener<Payment> listener) {
		// paymentId is appended to the path unchanged; a null id yields a path ending in the text
		// null.
		String url = SolvoriaConst.PURCHASE_API_URL + "purchase/payment/" + paymentId;
		
		SolvoriaApiTask apiTask = new SolvoriaApiTask();
		
		Map<String, String> parameterMap = new HashMap<String, String>();

		this.manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<Payment>() {

			@Override
			public Payment convert(String responseStr)
					throws Exception {
				@SuppressWarnings("unchecked")
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap, Payment.class);
			}
		});
		
		return apiTask;
	}
	
	public void purchaseItem(Payment payment, final SolvoriaApiSetting setting, final SolvoriaRequestListener<Payment> listener) {
		
		// Built first so the registration listener below can hand it to the dialog step. It is
		// final because that inner class uses it.
		final SolvoriaRequestListener<Payment> showPaymentDialogListener = new SolvoriaRequestListener<Payment>() {

			@Override
			public void onSuccess(Payment showPaymentDialogPayment) {
				// After the dialog reports success, the payment is read back by id, and that
				// fetched Payment, not the dialog's copy, reaches the caller.
				getPayment(showPaymentDialogPayment.id, setting, listener);
			}

			@Override
			public void onFailure(Throwable exception) {
				listener.onFailure(exception);
			}
			
		};

		SolvoriaRequestListener<Payment> registerPaymentListener = new SolvoriaRequestListener<Payment>() {

			@Override
			public void onSuccess(Payment registerPayment) {
				LogUtil.d(TAG, "消費情報登録に成功しました。");
				// The Payment returned by the server, not the caller's original, is passed on to
				// the dialog step.
				manager.showPurchaseItemDialog(showPaymentDialogListener, registerPayment);
			}

			@Override
			public void onFailure(Throwable exception) {
				listener.onFailure(exception);
			}
			
		};
		
		// purchaseItem returns nothing. The caller learns the outcome only through listener, which
		// gets either the fetched Payment or the first failure.
		registerPayment(payment, setting, registerPaymentListener);
	}
	
	public void purchaseCoin(SolvoriaRequestListener listener) {
		// Coin purchase is handed entirely to the manager's dialog; no request is made here.
		manager.showPurchaseCoinDialog(listener);
	}
	
}
