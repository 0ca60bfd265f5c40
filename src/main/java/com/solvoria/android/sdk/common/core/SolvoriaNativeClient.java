/*
 * Wraps the native API under BASE_URL in four calls. Each call builds an endpoint URL, a new
 * SolvoriaApiTask and its parameters, hands them to the SolvoriaManager given at construction, and
 * returns that task. Results reach the caller's listener after a converter turns the raw string
 * into the result: JSON is decoded with JSONIC and mapped onto GetMeResult or RefreshResult by
 * ClassUtil.adjustObjectType, while publish uses Boolean.valueOf.
 */
package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.util.ClassUtil;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpMessage;
import org.apache.http.message.BasicHeader;

/**
 * 
 * native api client
 */
public class SolvoriaNativeClient {
	
	private static final String BASE_URL;
	static {
		// Built once at class load. If FRONTEND_SERVER_URL ends with a slash, getMe targets that
		// URL followed by api/native/user/me; without the slash, host and path run together.
		BASE_URL = SolvoriaConst.FRONTEND_SERVER_URL + "api/native/";
	}
	
	/**
	 * Every request delegates to this manager, so a null manager fails with NullPointerException
	 * in any method that reaches it.
	 */
	private SolvoriaManager manager = null;
	
	/**
	 * コンストラクタ
	 * @param manager  SolvoriaManager
	 */
	public SolvoriaNativeClient(SolvoriaManager manager) {
		this.manager = manager;
	}
	
	/**
	 * ログインユーザー情報取得API
	 * @param setting 拡張設定
	 * @param listener 実行結果を返すコールバック
	 * @return タスク
	 */
	public SolvoriaApiTask getMe(SolvoriaApiSetting setting, final SolvoriaRequestListener<GetMeResult> listener) {
		final String url = BASE_URL + "user/me";
		final SolvoriaApiTask apiTask = new SolvoriaApiTask();
		Map<String,String> parameterMap = new HashMap<String, String>();

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<GetMeResult>() {
			@Override
			public GetMeResult convert(String responseStr) throws Exception {
	        	// A JSON body that is not an object fails this cast with ClassCastException inside
	        	// convert.
	        	Map<String,Object> jsonMap = (Map<String,Object>)JSON.decode(responseStr);
	        	return ClassUtil.adjustObjectType(jsonMap, GetMeResult.class);
			}
		});
		
		return apiTask;
	}
	
	/**
	 * ログインユーザー情報取得API
	 * @param setting 拡張設定
	 * @param listener 実行結果を返すコールバック
	 * @return タスク
	 */
	public SolvoriaApiTask getMeNoRefresh(SolvoriaApiSetting setting, final SolvoriaRequestListener<GetMeResult> listener) {
		final String url = BASE_URL + "user/me";
		final SolvoriaApiTask apiTask = new SolvoriaApiTask();
		Map<String,String> parameterMap = new HashMap<String, String>();
		SolvoriaCustomHeaderListener customHeaderListener = new SolvoriaCustomHeaderListener() {
			@Override
			public void setOAuthHeader(HttpMessage message) {
			}
			@Override
			public void setHeader(HttpMessage message) {
				// For access token abc and client ID xyz this sets the header to "OAuth abc_xyz".
				// setOAuthHeader stays empty, so this is the only authorization header the
				// listener adds.
				message.setHeader(new BasicHeader("Authorization", "OAuth " + manager.getOAuthToken().getAccessToken() + "_" + SolvoriaConst.CLIENT_ID));				
			}
		};
		// Pairing the WithoutAuthority sender with the listener above is what separates this
		// method from getMe, which hits the same URL with the same converter.
		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<GetMeResult>() {
			@Override
			public GetMeResult convert(String responseStr) throws Exception {
	        	Map<String,Object> jsonMap = (Map<String,Object>)JSON.decode(responseStr);
	        	return ClassUtil.adjustObjectType(jsonMap, GetMeResult.class);
			}
		}, customHeaderListener);
		
		return apiTask;
	}
	
	/**
	 * リフレッシュAPI
	 * 
	 * @param provider プロバイダ
	 * @param setting 拡張設定
	 * @param listener 実行結果を返すコールバック
	 * @return タスク
	 */
	public SolvoriaApiTask refresh(Provider provider, SolvoriaApiSetting setting, final SolvoriaRequestListener<RefreshResult> listener) {
		final String url = BASE_URL + "token/refresh";
		final SolvoriaApiTask apiTask = new SolvoriaApiTask();
		Map<String,String> parameterMap = new HashMap<String, String>();
		SolvoriaOAuthToken oAuthToken = manager.getOAuthToken();
		// Without a stored token, the request goes out with no token parameter at all instead of
		// failing here.
		if(oAuthToken != null) {
			parameterMap.put("token", oAuthToken.getRefreshToken());
		}
		if(provider != null) {
			parameterMap.put("provider", provider.getValue());
		}

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<RefreshResult>() {
			@Override
			public RefreshResult convert(String responseStr) throws Exception {
	        	Map<String,Object> jsonMap = (Map<String,Object>)JSON.decode(responseStr);
	        	return ClassUtil.adjustObjectType(jsonMap, RefreshResult.class);
			}
		});
		
		return apiTask;
	}
	
	/**
	 * プロバイダへ送信するFrik用API
	 * 
	 * @param provider 対象プロバイダ
	 * @param body 送信するメッセージ
	 * @param setting 拡張設定
	 * @param listener 処理結果を取得するリスナ
	 */
	public SolvoriaApiTask publish(Provider provider, String body, SolvoriaApiSetting setting, SolvoriaRequestListener<Boolean> listener){
		
	    SolvoriaApiTask apiTask = null;
		// A null provider is reported through the listener and the method returns null, so callers
		// must handle a null task. A null listener on this path throws NullPointerException.
		if(provider == null) {
			listener.onFailure(new NullPointerException());
			
		} else {
			// For example, a provider value of x gives BASE_URL + "external/x/publish".
			String url = BASE_URL + "external/" + provider.getValue() + "/publish";
			apiTask = new SolvoriaApiTask();
			MessageBody dto = new MessageBody(body);
			
			manager.sendPostRequest(apiTask, setting, url, dto, null, listener, new SolvoriaReponseConverter<Boolean>() {
				@Override
				public Boolean convert(String responseStr) throws Exception {
					// Boolean.valueOf is true only for the text "true", ignoring case. Any other
					// response, including an empty one or one with surrounding whitespace, becomes
					// false.
					return Boolean.valueOf(responseStr);
				}
			});
		}
		
		return apiTask;
	}
    
    static class MessageBody {
        public final String body;
        public MessageBody(String body) {
            this.body = body;
        }
    }
	
}
