/*
 * Wraps a remote authentication service for single sign-on. Every public method starts a new
 * thread that binds to the service, and the rest of the work happens in that bind's
 * onServiceConnected callback. There one remote operation runs with the stored client ID. Reads
 * check the returned map's status and decrypt its ticket through SolvoriaSsoCryptor, while writes
 * encrypt the ticket before sending it. Each outcome, including any exception, reaches the caller
 * only through the listener, and the connection is unbound in a finally block after that single
 * call, so each bind serves one request.
 */
package com.solvoria.android.sdk.common.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvoria.android.sdk.common.exception.ServerCallException;
import com.solvoria.android.sdk.common.util.LogUtil;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * SSO関係の処理に使用されるクラスです。
 * SSOサービスやアプリからこのクラスに対してチケットや秘密鍵を利用した処理を行います。
 */
class SolvoriaSSO {
	private static final String TAG = SolvoriaSSO.class.getSimpleName();
	/**
	 * Only its application context is used, for both binding and unbinding, so the two calls
	 * always go through the same context.
	 */
	private final Context mContext;

	/**
	 * Passed as the first argument of every remote call made by this class.
	 */
	private final String mClientId;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param clientId
	 */
	SolvoriaSSO (Context context, final String clientId) {
		this.mContext = context;
		this.mClientId = clientId;
	}
	
	/**
	 * SSOサービス（AuthService）から、クライアントができのチケットを取得します。
	 * @param actorId 取得対象のクライアントID
	 * @param listener 処理後のコールバックを受け取るリスナ
	 */
	public void getRemoteTicket(final String actorId, final SolvoriaRequestListener<String> listener) {

		// The thread only issues the bind and then ends. The remote call, the status check and the
		// listener callbacks run later in onServiceConnected, on the thread Android delivers that
		// callback to, which is the main thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				ServiceConnection sc = new ServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						LogUtil.d(TAG, "remoteAuthServiceから切断されました。");
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						IRemoteAuthService remoteAuthService = IRemoteAuthService.Stub.asInterface(service);
						LogUtil.d(TAG, "remoteAuthServiceに接続されました。");
						try {
							
							// The map must hold an Integer under "status" and the encrypted ticket
							// under "ticket". A missing or non-Integer status makes
							// checkVerifyStatus throw, and the catch below turns that into
							// onFailure.
							final Map retMap = remoteAuthService.getTicket(mClientId, actorId);
							checkVerifyStatus(retMap);
							// Reached only when the status is 0. A blank ticket arrives at
							// onSuccess as an empty string rather than as an error.
							listener.onSuccess(getTicket(retMap.get("ticket")));
						}catch(Exception e) {
							// Catches binder, status and decryption errors alike. An exception
							// thrown by listener.onSuccess itself also lands here and leads to an
							// onFailure call.
							listener.onFailure(e);
						}finally {
							// `this` is the anonymous ServiceConnection, the same object passed to
							// bindRemoteAuthService, and unbindService needs that same object to
							// undo the bind.
							unbindRemoteAuthService(this);
						}
					}
				};
				
				// If binding fails, the listener gets onFailure on this new thread,
				// onServiceConnected never runs, and nothing is unbound.
				bindRemoteAuthService(sc, listener);
				
			}
		});
		t.start();
	}
	
	/**
	 * SSOサービス（AuthService）から、SSOチケットを取得します。
	 * @param listener 処理後のコールバックを受け取るリスナ
	 */
	public void getRemoteSsoTicket(final SolvoriaRequestListener<String> listener) {
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				ServiceConnection sc = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName name) {
						LogUtil.d(TAG, "remoteAuthServiceから切断されました。");
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						IRemoteAuthService remoteAuthService = IRemoteAuthService.Stub.asInterface(service);
						LogUtil.d(TAG, "remoteAuthServiceに接続されました。");
						try {
							
							// Same flow as getRemoteTicket, but the service is asked by client ID
							// alone, without an actor ID.
							final Map retMap = remoteAuthService.getSsoTicket(mClientId);
							checkVerifyStatus(retMap);
							listener.onSuccess(getTicket(retMap.get("ticket")));
							
						}catch(Exception e) {
							listener.onFailure(e);
						}finally {
							unbindRemoteAuthService(this);
						}
					}
				};	
				bindRemoteAuthService(sc, listener);
				
			}
		});
		t.start();
	}

	
	
	/**
	 * SSOサービス（AuthService）から、現在のクライアントIDのチケットを取得します。
	 * @param listener 処理後のコールバックを受け取るリスナ
	 */
	public void getRemoteCurrentTicket(final SolvoriaRequestListener<String> listener) {
		
		Thread t = new Thread(new Runnable() {
				
			public void run() {
					ServiceConnection sc = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName name) {
						LogUtil.d(TAG, "remoteAuthServiceから切断されました。");
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						IRemoteAuthService remoteAuthService = IRemoteAuthService.Stub.asInterface(service);
						LogUtil.d(TAG, "remoteAuthServiceに接続されました。");
						try {
							
							final Map retMap = remoteAuthService.getCurrentTicket(mClientId);
							checkVerifyStatus(retMap);
							listener.onSuccess(getTicket(retMap.get("ticket")));
						}catch(Exception e) {
							listener.onFailure(e);
						}finally {
							unbindRemoteAuthService(this);
						}
					}
				};	
				bindRemoteAuthService(sc, listener);
				
			}
		});
		t.start();
	}

	/**
	 * SSOサービス（AuthService）に、パラメータで指定されたクライアントIDと対応したチケットを登録します。
	 * @param actorId チケット登録対象のクライアントID
	 * @param ticket 登録対象のチケット
	 * @param listener 処理後のコールバックを受け取るリスナ
	 */
	public void setRemoteTicket(final String actorId, final String ticket, final SolvoriaRequestListener<Void> listener) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				ServiceConnection sc = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName name) {
						LogUtil.d(TAG, "remoteAuthServiceから切断されました。");
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						IRemoteAuthService remoteAuthService = IRemoteAuthService.Stub.asInterface(service);
						LogUtil.d(TAG, "remoteAuthServiceに接続されました。");
						try {
							// The plaintext ticket is encrypted locally, so setTicket receives
							// only the encrypted form. An encryption failure skips the remote call
							// and reports onFailure.
							final String encryptTicket = SolvoriaSsoCryptor.encrypt(ticket);
							// Its result, if any, is not read, and no status check runs. Success
							// means only that neither the encryption nor this call threw.
							remoteAuthService.setTicket(mClientId, actorId, encryptTicket);
							listener.onSuccess(null);
							
						}catch(Exception e) {
							listener.onFailure(e);
						}finally {
							unbindRemoteAuthService(this);
						}
					}
				};	
				bindRemoteAuthService(sc, listener);
			}
		});
		t.start();
	}
	
	/**
	 * SSOサービス（AuthService）に、パラメータで指定されたSSO Ticketを暗号化して登録します。
	 * @param ticket 登録対象のチケット
	 * @param listener 処理後のコールバックを受け取るリスナ
	 */
	public void setRemoteSsoTicket(final String ticket, final SolvoriaRequestListener<Void> listener) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				ServiceConnection sc = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName name) {
						LogUtil.d(TAG, "remoteAuthServiceから切断されました。");
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						IRemoteAuthService remoteAuthService = IRemoteAuthService.Stub.asInterface(service);
						LogUtil.d(TAG, "remoteAuthServiceに接続されました。");
						try {
							
							// Encrypted the same way as in setRemoteTicket, then stored by client
							// ID alone.
							final String encryptTicket = SolvoriaSsoCryptor.encrypt(ticket);
							remoteAuthService.setSsoTicket(mClientId, encryptTicket);
							listener.onSuccess(null);
							
						}catch(Exception e) {
							listener.onFailure(e);
						}finally {
							unbindRemoteAuthService(this);
						}
					}
				};	
				bindRemoteAuthService(sc, listener);
			}
		});
		t.start();
	}
	
	/**
	 * SSOサービス（AuthService）から、現在のクライアントIDのチケットを削除します。
	 * @param listener 処理後のコールバックを受け取るリスナ
	 */
	public void removeRemoteCurrentTicket(final SolvoriaRequestListener<Void> listener) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				ServiceConnection sc = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName name) {
						LogUtil.d(TAG, "remoteAuthServiceから切断されました。");
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						IRemoteAuthService remoteAuthService = IRemoteAuthService.Stub.asInterface(service);
						LogUtil.d(TAG, "remoteAuthServiceに接続されました。");
						try {
							
							// Sends no ticket and reads no result, so neither the cryptor nor
							// checkVerifyStatus is involved.
							remoteAuthService.removeCurrentTicket(mClientId);
							listener.onSuccess(null);
						}catch(Exception e) {
							listener.onFailure(e);
						}finally {
							unbindRemoteAuthService(this);
						}
						
					}
				};	
				bindRemoteAuthService(sc, listener);
			}
		}); 
		t.start();		
	}

	
	/**
	 * バインドしているremoteServiceを切断する
	 */
	private void unbindRemoteAuthService(ServiceConnection conection) {
		// Uses the same application context as bindRemoteAuthService, since a connection has to be
		// unbound through the context it was bound with.
		mContext.getApplicationContext().unbindService(conection);
	}
	
	/**
	 * SSOサービスをバインドする。バインドできなければlistenerに失敗を通知する
	 * @param conection
	 * @param listener
	 */
	private void bindRemoteAuthService(ServiceConnection conection, SolvoriaRequestListener<?> listener) {
		LogUtil.d(TAG, "bindRemoteService");
		// SSOサービスをバインド
		final String action = IRemoteAuthService.class.getName();
		// The action string is the fully qualified interface name, which is matched against the
		// service's intent filter.
		Intent intent = new Intent(action);
		// A service intent must name its package (Android 5.0 and later): the official app's.
		intent.setPackage(MelvozaOfficialApp.getPackage());
		// bindService returns false when no matching service can be bound, and only then is a
		// failure reported here. A true result leaves everything to onServiceConnected.
		// BIND_AUTO_CREATE starts the service if it is not running.
		if (!mContext.getApplicationContext().bindService(intent, conection, Context.BIND_AUTO_CREATE)) {
			listener.onFailure(new IllegalStateException("remoteAuthServiceにバインドできませんでした。"));
		}
	}
	
	/**
	 * 検証の結果がOKか、エラーか、検証中か確認する
	 * @param retMap
	 * @throws SecurityException
	 * @throws ServerCallException
	 */
	private void checkVerifyStatus(Map retMap) throws SecurityException, ServerCallException {
		
		// When the value is unboxed, a missing "status" key throws NullPointerException and a
		// non-Integer value throws ClassCastException. Callers report both through onFailure.
		final int verifyStatus = (Integer)retMap.get("status");
		LogUtil.d(TAG, "verifyStatus: " + verifyStatus);
		// Example: status 0 returns normally, 1 throws SecurityException, and any other value,
		// such as 2 or -1, throws ServerCallException.
		switch(verifyStatus) {
			case 0: 
				return;
			case 1: 
				throw new SecurityException();
			default: 
				throw new ServerCallException();
		}
	}
	
	/**
	 * 暗号化されているTicketを復号化する
	 * @param ticketInfo
	 * @return
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws IllegalStateException 
	 * @throws UnsupportedEncodingException 
	 */
	private String getTicket(Object ticketInfo) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		
		// A ticket value that is not a String throws ClassCastException here.
		String retTicket = (String)ticketInfo;
		String ticket = "";
		// Null or blank input skips decryption and yields an empty string.
		if (!StringUtil.isBlank(retTicket)) {
			ticket = SolvoriaSsoCryptor.decrypt(retTicket);
		}
	
		return ticket;
	}
}
