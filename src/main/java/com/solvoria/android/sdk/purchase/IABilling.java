/*
 * Holds one process-wide IABilling whose PurchaseLogic is bound weakly to the Activity given to
 * create. create destroys any earlier instance, stores the new one, and then starts setup with a
 * callback that only logs. The static entry points reach the logic through getCurrentSession,
 * which throws UninitializedException before create or after destroy. Most of them register the
 * caller's callback with SolvoriaAdapter and pass the returned id to PurchaseLogic. startPurchase
 * instead passes the callback object itself.
 */
package com.solvoria.android.sdk.purchase;

import android.app.Activity;
import android.content.Intent;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.SolvoriaAdapter;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.UninitializedException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.purchase.util.Purchase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IABillingはgoogle play In App Billingを利用するために、APIのラップをしているクラスです。
 * オブジェクトはstaticメソッドにより、インスタンス化を行います。
 * 
 */
public class IABilling {

	/** タグ */
	public static final String TAG = IABilling.class.getSimpleName();
	/** Purchase(購入)のリクエストコード */
	public static final int PURCHASE_REQUEST = 90001;
	
	/**
	 * Set to null by internalDestory.
	 */
	private PurchaseLogic mPurchaseLogic;
	/**
	 * The session shared by all the static methods, replaced by create and cleared by destroy.
	 */
	private static IABilling sInstance;
	
	/**
	 * サービスのインスタンス化と初期化を行う
	 * @param context Activity
	 */
	private IABilling(Activity context) {
		// The activity is wrapped weakly, so the session does not keep it alive.
		mPurchaseLogic = new PurchaseLogic(new WeakReference<Activity>(context));
	}
	
	/**
	 * サービスのインスタンス化
	 * @param context Activity
	 */
	public static void create(Activity context) {
		// Dismisses the old dialog and destroys the old logic before the replacement is made.
		if(sInstance != null) sInstance.internalDestory();
		sInstance = new IABilling(context);
		// Must come after the assignment above, because startSetup reads the session through
		// getCurrentSession.
		startSetup();
	}
	
	/**
	 * インスタンス化されているかをチェックする
	 * @return
	 */
	public static boolean isCreate() {
		return sInstance != null;
	}
	
	/**
	 * 使用後のサービス終了処理
	 */
	public static void destroy() {
		if(sInstance != null) sInstance.internalDestory();
		sInstance = null;
	}
	
	/**
	 * 処理で利用するインスタンスを取得する
	 * @return
	 */
	public static IABilling getCurrentSession() {
		if(sInstance == null) { throw new UninitializedException(); }
		return sInstance;
	}
	
	/**
	 * GoogleのIn-App Billingのsetupを開始します。
	 */
	public static void startSetup() {
		startSetup(new Solvoria.Callback<Purchase>() {

			@Override
			public void onSuccess(Purchase obj) {
				AmLog.d(TAG, "startSetup success.");
			}

			@Override
			public void onFailure(SolvoriaException t) {
				AmLog.e(TAG, "startSetup failure.", t);
			}
		});
	}
	
	static void startSetup(Solvoria.Callback<Purchase> callback) {
		// The callback is turned into an id by SolvoriaAdapter, and PurchaseLogic receives only
		// that id.
		getCurrentSession().mPurchaseLogic.startSetup(SolvoriaAdapter.getInstance().registCallback(callback));
	}
	
	/**
	 * アイテム購入を実行します。
	 * 
	 * @param callback
	 * @param trackParams
	 */
	public static void startPurchase(Solvoria.Callback<Purchase> callback, final Map<String,String> trackParams) {
		// trackParams is copied, so PurchaseLogic's changes do not reach the caller's map. A null
		// map throws NullPointerException from the HashMap copy constructor.
		getCurrentSession().mPurchaseLogic.purchaseFlow(callback,new HashMap<String,String>(trackParams));
	}
	
	/**
	 * 消費されずにGoogleのアカウントに残っているものを取得します。
	 * 
	 * @param callback プロダクトIDのリストを返すCallback
	 */
	public static void getUnConsumePurchaseList(Solvoria.Callback<List<String>> callback) {
		getCurrentSession().mPurchaseLogic.getUnConsumePurchaseList(SolvoriaAdapter.getInstance().registCallback(callback));
	}
	
	/**
	 * 指定したproductIdの購入処理を再度実行します。
	 * 
	 * @param productId
	 * @param callback
	 */
	public static void retryPurchase(String productId, Solvoria.Callback<Purchase> callback) {
		getCurrentSession().mPurchaseLogic.purchaseFlowFromProductId(productId,SolvoriaAdapter.getInstance().registCallback(callback));
	}
	
	/**
	 * Activityの結果を購入ロジックに渡して処理します。
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
    static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Throws UninitializedException with no session, which is why SolvoriaPurchaseActivity
        // checks isCreate first.
        return getCurrentSession().internalHandleActivityResult(requestCode,resultCode,data);
    }
    
    PurchaseLogic getLogic() {
    	return mPurchaseLogic;
    }
    
    /**
	 * Activityの結果を購入ロジックに渡して処理します。
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 */
    private boolean internalHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return mPurchaseLogic.handleActivityResult(requestCode, resultCode, data);
    }

    private void internalDestory() {
    	if(mPurchaseLogic != null) {
	    	// The dialog is dismissed before the logic is destroyed.
	    	mPurchaseLogic.notifyDialogDismiss();
	    	mPurchaseLogic.destroy();
    	}
    	mPurchaseLogic = null;
    }
}
