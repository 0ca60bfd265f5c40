/*
 * Starts login, account-connect and logout flows in SolvoriaOAuthActivity on behalf of an Activity
 * that is held only weakly. Every entry point first registers the callback with Solvoria to get an
 * id. If the Activity has been collected, that id is failed with UnauthorizedException instead of
 * starting anything. The nested chain classes collect a provider number, a custom dialog, extra
 * parameters and the logout and SSO flags. They then call the package-private login or connect on
 * the shared OAuthActivityLogic.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.solvoria.android.sdk.common.Solvoria.Callback;
import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OAuthActivityLogic {
	public static final String TAG = OAuthActivityLogic.class.getSimpleName();
	
	private Solvoria mSolvoria;
	/**
	 * Activityをweakrefで持っておく
	 */
	private WeakReference<Context> mContext;
	
	OAuthActivityLogic(Solvoria solvoria, Activity activity) {
		mSolvoria = solvoria;
		mContext = new WeakReference<Context>(activity);
	}
	
	private Context getContext() {
		return mContext.get();
	}
	
	public void login(Callback<Void> callback) {
		// Plain login uses provider 0, with no dialog and no parameters, and both flags false.
		login(0, getContext(), mSolvoria.registCallback(callback), null, null, false, false);
	}
	
	void login(int provider , Callback<Void> callback, CustomWebDialog customLoginDialog, HashMap<String, String> optionParams ,boolean isLogout, boolean isDisableSso) {
		// The callback is registered before the context check, so a dead Activity is still
		// reported through the returned id.
		login(provider, getContext(), mSolvoria.registCallback(callback), customLoginDialog, optionParams, isLogout, isDisableSso);
	}
	
	void connect(int connectTo, Callback<Void> callback, CustomWebDialog customLoginDialog) {
		addConnect(connectTo, getContext(), mSolvoria.registCallback(callback), customLoginDialog);
	}

	public void logout(Callback<Void> callback) {
		logout(false, getContext(), mSolvoria.registCallback(callback));
	}
	
	/**
	 * 全ログアウト(非推奨)
	 */
	@Deprecated
	public void allLogout(Callback<Void> callback){
		// The only difference from logout is passing true as isAllLogout.
		logout(true, getContext(), mSolvoria.registCallback(callback));
	}

	private void login(int provider , Context context, long callbackId, CustomWebDialog customLoginDialog, HashMap<String, String> optionParams , boolean isLogout, boolean isDisableSso) {
		// The context is read once per call, so the check and the start see the same value.
		if (context == null) {
			mSolvoria.notifyCallbackFailure(callbackId, new UnauthorizedException("Activity is dead."));
			return;
		}
		SolvoriaOAuthActivity.startActivityForLogin(context, provider, callbackId, customLoginDialog, optionParams, isLogout, isDisableSso);
	}
	
	private void addConnect(int connectTo, Context context, long callbackId, CustomWebDialog customLoginDialog) {
		if (context == null) {
			mSolvoria.notifyCallbackFailure(callbackId, new UnauthorizedException("Activity is dead."));
			return;
		}
		SolvoriaOAuthActivity.startActivityForAddConnect(context, connectTo, callbackId, customLoginDialog);
	}
	
	private void logout(boolean isAllLogout,Context context, long callbackId) {
		if (context == null) {
			mSolvoria.notifyCallbackFailure(callbackId, new UnauthorizedException("Activity is dead."));
			return;
		}
		SolvoriaOAuthActivity.startActivityForLogout(context,isAllLogout , callbackId);
	}
	
	/**
	 * Each provider factory returns a Provider with a fixed number from 1 to 6. Calls made without
	 * a provider pass 0.
	 */
	public Provider melvoza() {
		return new Provider(this, 1);
	}
	
	public Provider facebook() {
		return new Provider(this, 2);
	}
	
	public Provider twitter() {
		return new Provider(this, 3);
	}
	
	public Provider mixi() {
		return new Provider(this, 4);
	}
	
	public Provider google() {
		return new Provider(this, 5);
	}
	
	public Provider yahoo() {
		return new Provider(this, 6);
	}
	
	public CustomDialog customDialog(int loadingLayoutId, int cancelButtonId) {
		// This starts a chain with a custom dialog built from the two ids, and no option
		// parameters.
		return new CustomDialog(this, new CustomWebDialog(loadingLayoutId, cancelButtonId), null);
	}
	
	/**
	 * A null key gives an empty map. A non-null key is stored even when its value is null.
	 */
	public OptionParams addParameter(String key, String value) {
		HashMap<String,String> map = new HashMap<String, String>();
		if( key != null){
			map.put(key, value);
		}
		return new OptionParams(this, map);
	}

	public OptionParams addParameter(Map<String,String> map) {
		// The entries are copied into a new map, so later addParameter calls never change the
		// caller's map.
		HashMap<String,String> params = new HashMap<String, String>();
		if(!(map == null || map.isEmpty())){
			params.putAll(map);
		}
		return new OptionParams(this, params);
	}

	public Logout withLogout() {
		return new Logout(this,true);
	}

	public DisableSso disableSso() {
		return new DisableSso(this,true);
	}
	
	/**
	 * This chain always logs in with provider 0 and no logout, passing only the SSO flag.
	 */
	public static class DisableSso {
		private final OAuthActivityLogic mOAuthActivityLogic;
		private boolean mIsDisableSso;
		
		DisableSso(OAuthActivityLogic logic,boolean isDisableSso) {
			mOAuthActivityLogic = logic;
			mIsDisableSso = isDisableSso ;
		}
		
		public void login(FragmentManager fragmentManager, Callback<Void> callback) {
			mOAuthActivityLogic.login(0 ,callback, null, null, false, mIsDisableSso);
		}
	}
	
	/**
	 * The logout flag is fixed at construction. The SSO flag is false unless disableSso is called
	 * before login.
	 */
	public static class Logout {
		private final OAuthActivityLogic mOAuthActivityLogic;
		private final boolean mIsLogout;
		private boolean mIsDisableSso;
		
		Logout(OAuthActivityLogic logic,boolean isLogout) {
			mOAuthActivityLogic = logic;
			mIsLogout = isLogout;
		}
		
		public Logout disableSso(){
			mIsDisableSso = true;
			return this;
		}
		
		public void login(Callback<Void> callback){
			mOAuthActivityLogic.login(0,callback, null , null, mIsLogout ,mIsDisableSso );
		}
	}
	
	/**
	 * OAuthログインリザーブのパラメータ登録用クラス
	 */
	public static class OptionParams {
		private OAuthActivityLogic mOAuthActivityLogic;
		private HashMap<String, String> mOptionParams ;
		private boolean mIsLogout;
		private boolean mIsDisableSso;
		
		OptionParams(OAuthActivityLogic logic, HashMap<String,String> optionParams) {
			mOAuthActivityLogic = logic;
			mOptionParams = optionParams;
		}
		
		public OptionParams addParameter(String key, String value){
			if( key != null ){
				mOptionParams.put(key, value);
			}
			return this;
		}
		public OptionParams addParameter(Map<String,String> map){
			if(!(map == null || map.isEmpty())){
				mOptionParams.putAll(map);
			}
			return this;
		}

		public OptionParams withLogout() {
			mIsLogout = true;
			return this;
		}

		public OptionParams disableSso() {
			mIsDisableSso = true;
			return this;
		}
		
		public void login(Callback<Void> callback) {
			mOAuthActivityLogic.login(0, callback, null, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		/**
		 * Provider copies the logout and SSO flags as they are now. Setting them on this object
		 * afterwards does not change the Provider.
		 */
		public Provider melvoza() {
			return new Provider(mOAuthActivityLogic, 1, null, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider facebook() {
			return new Provider(mOAuthActivityLogic, 2, null, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider twitter() {
			return new Provider(mOAuthActivityLogic, 3, null, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider mixi() {
			return new Provider(mOAuthActivityLogic, 4, null, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider google() {
			return new Provider(mOAuthActivityLogic, 5, null, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider yahoo() {
			return new Provider(mOAuthActivityLogic, 6, null, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		/**
		 * Only the parameter map is passed on. The logout and SSO flags must be set again on the
		 * returned CustomDialog.
		 */
		public CustomDialog customDialog(int loadingLayoutId, int cancelButtonId) {
			return new CustomDialog(mOAuthActivityLogic, new CustomWebDialog(loadingLayoutId, cancelButtonId), mOptionParams);
		}
	}

	/**
	 * ログインリザーブのCustomDialog登録用クラス
	 */
	public static class CustomDialog {
		private OAuthActivityLogic mOAuthActivityLogic;
		private CustomWebDialog mCustomLoginDialog;
		private HashMap<String, String> mOptionParams;
		private boolean mIsLogout;
		private boolean mIsDisableSso;
		
		CustomDialog(OAuthActivityLogic logic, CustomWebDialog customLoginDialog, HashMap<String,String> optionParams) {
			mOAuthActivityLogic = logic;
			mCustomLoginDialog = customLoginDialog;
			mOptionParams = optionParams;
		}
		
		/**
		 * These setters change the CustomWebDialog object itself, which Providers created from
		 * this chain also hold.
		 */
		public CustomDialog setProgressLayout(int progressLayoutId){
			mCustomLoginDialog.setProgressLayoutId(progressLayoutId);
			return this;
		}
		
		public CustomDialog setCancelButton(int cancelButtonId){
			mCustomLoginDialog.setCancelButtonId(cancelButtonId);
			return this;
		}
		
		public CustomDialog withLogout() {
			mIsLogout = true;
			return this;
		}
		
		public CustomDialog disableSso() {
			mIsDisableSso = true;
			return this;
		}
		
		public void login(Callback<Void> callback) {
			mOAuthActivityLogic.login(0, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider melvoza() {
			return new Provider(mOAuthActivityLogic, 1, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider facebook() {
			return new Provider(mOAuthActivityLogic, 2, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider twitter() {
			return new Provider(mOAuthActivityLogic, 3, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider mixi() {
			return new Provider(mOAuthActivityLogic, 4, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider google() {
			return new Provider(mOAuthActivityLogic, 5, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		public Provider yahoo() {
			return new Provider(mOAuthActivityLogic, 6, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
		}
	}
	
	/**
	 * Built by the two-argument constructor, a Provider has a null dialog, a null parameter map,
	 * and both flags false.
	 */
	public static class Provider {
		private OAuthActivityLogic mOAuthActivityLogic;
		private CustomWebDialog mCustomLoginDialog;
		private HashMap<String, String> mOptionParams;
		private boolean mIsLogout;
		private boolean mIsDisableSso;
		
		private int mProvider= 0;
		
		Provider(OAuthActivityLogic logic, int provider) {
			mOAuthActivityLogic = logic;
			mProvider = provider;
		}
		
		Provider(OAuthActivityLogic logic, int provider, CustomWebDialog customLoginDialog, HashMap<String, String> optionParams, boolean isLogout, boolean isDisableSso) {
			mOAuthActivityLogic = logic;
			mProvider = provider;
			mCustomLoginDialog = customLoginDialog;
			mOptionParams = optionParams;
			mIsLogout = isLogout;
			mIsDisableSso = isDisableSso;
		}
		
		public Provider withLogout() {
			mIsLogout = true;
			return this;
		}
		
		public Provider disableSso() {
			mIsDisableSso = true;
			return this;
		}
		
		public void login(Callback<Void> callback) {
			mOAuthActivityLogic.login(mProvider, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
		}
		
		/**
		 * Connect uses only the provider number and the dialog. Option parameters and the logout
		 * and SSO flags are not passed on.
		 */
		public void connect(Callback<Void> callback) {
			mOAuthActivityLogic.connect(mProvider, callback, mCustomLoginDialog);
		}
	}
}
