package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.solvoria.android.sdk.common.ResultCallbacks.ResultCallback;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * シングルサインオンチケットのマネージャー
 *
 * Single sign-on tickets manager
 *
 */
public class SsoTicketManager {

    /**
     * Context
     */
    private final Context context;

    /**
     * Client Id
     */
    final String clientId;

    static final String TAG = SsoTicketManager.class.getSimpleName();

    /**
     * コンストラクター
     *
     * Constructor
     *
     * @param context context
     * @param clientId client id
     */
    public SsoTicketManager(Context context, String clientId) {
        // The application context keeps no Activity alive. The same context binds and unbinds,
        // which unbindService requires.
        this.context = context.getApplicationContext();
        this.clientId = clientId;
    }

    /**
     * チケットの保存
     *
     * Save ticket
     *
     * @param ssoticket sso ticket
     */
    public void saveTicket(String ssoticket) {
        String ticket;
        try {
            // If encryption fails, the plain ticket is stored. loadTicket then fails to decrypt
            // it, logs the error and returns "".
            ticket = TicketCipher.encrypt(ssoticket);
        } catch (CryptException e) {
            ticket = ssoticket;
        }
        SsoTicketStore ssoTicketStore = new SsoTicketStore(this.context);
        ssoTicketStore.saveTicket(ticket);
    }

    /**
     * チケットの読み込み
     *
     * Reading Ticket
     *
     * @return チケット
     */
    public String loadTicket() {
        // Never null: "" is returned for a blank stored value or a failed decryption.
        String ticket = "";

        SsoTicketStore ssoTicketStore = new SsoTicketStore(this.context);

        try {
            String encryptedTicket = ssoTicketStore.getTicket();
            if (StringUtil.isNotBlank(encryptedTicket)) {
                ticket = TicketCipher.decrypt(encryptedTicket);
            } else {
                AmLog.d(TAG, "getSsoTciket skip. ticket is blank or null.");
            }
        } catch (Exception e) {
            AmLog.e(TAG, "getSsoTicket　decrypt failure(ignore).", e);
        }

        return ticket;
    }

    /**
     * チケットのクリア
     *
     * Clear the ticket
     */
    public void clearTicket() {
        AmLog.d(TAG, "removeSsoTicket");

        SsoTicketStore ssoTicketStore = new SsoTicketStore(this.context);
        ssoTicketStore.deleteAll();
    }

    /**
     * シングルサインオンチケットを非同期でセットする
     *
     * Sets single sign-on tickets up asynchronously
     *
     * @param ssoticket sso ticket
     * @param callback callback
     */
    public void setSsoTicketAsync(String ssoticket, ResultCallback callback) {
        // Each call starts its own thread, which ends once the bind is requested. The result
        // arrives through the callback.
        new Thread(new SetSsoTicketTask(this, ssoticket, callback)).start();
    }

    /**
     * シングルサインオンチケットを非同期で取得する
     *
     * Get single sign-on tickets asynchronously
     *
     * @param callback callback
     */
    public void getSsoTicketAsync(ResultCallback callback) {
        new Thread(new GetSsoTicketTask(this, callback)).start();
    }

    /**
     * サービスとの連携を削除
     *
     * Removes the link from the service
     *
     * @param connection connection
     */
    void unbindRemoteService(ServiceConnection connection) {
        // Must receive the same connection instance passed to bindRemoteService, or unbindService
        // throws IllegalArgumentException.
        this.context.unbindService(connection);
    }

    /**
     * サービス連携用bindService
     *
     * bindService for linkage service
     *
     * @param connection connection
     * @return bind result
     */
    final boolean bindRemoteService(ServiceConnection connection) {
        AmLog.d(TAG, "bindRemoteService");

        Intent intent = new Intent(IRemoteAuthService.class.getName());
        // A service intent must name its package (Android 5.0 and later): the official app's.
        intent.setPackage(MelvozaOfficialApp.getPackage());
        // BIND_AUTO_CREATE starts the service if it is not running. The method returns false when
        // the system cannot bind.
        return this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * チケット状態チェック
     *
     * Ticket status check
     *
     * @param response response status
     * @throws SecurityException
     * @throws SolvoriaException
     */
    void verifyStatus(Map response)
            throws SecurityException, SolvoriaException {
        // "status" must hold an Integer. A missing key throws NullPointerException, and another
        // type throws ClassCastException. GetSsoTicketConnection passes both to onError.
        int status = ((Integer) response.get("status")).intValue();
        AmLog.d(TAG, "verifyStatus : %s", Integer.valueOf(status));

        // 0 means success, 1 raises SecurityException, and any other value raises
        // SolvoriaException.
        switch (status) {
            case 0:
                return;
            case 1:
                throw new SecurityException();
        }
        throw new SolvoriaException("SSO login. server request error.");
    }

    /**
     * チケット復号化
     *
     * decrypt ticket
     *
     * @param ticket ticket
     * @return ticket
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws IllegalStateException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws UnsupportedEncodingException
     */
    String decryptTicket(Object ticket)
            throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalStateException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        String result = "";

        // The value must be a String or null. Null or blank yields "" without decryption.
        String encryptedTicket = (String) ticket;
        if (!StringUtil.isBlank(encryptedTicket)) {
            result = TicketCipher.decrypt(encryptedTicket);
        }
        return result;
    }
}
