/*
 * Serves the remote auth service's binder calls, so other apps can read and write the SSO ticket
 * and the per-user tickets kept in this app's stores. Each public store operation first runs
 * enforcePermission, which finds the caller's package, hashes its first signing certificate with
 * SHA-1 and has the server check the client id, package and hash. A non-zero status is returned at
 * once and the store is left alone. Results are maps whose "status" is 0 on success, with a
 * "ticket" entry added for reads. The current-user variants look up the logged-in user id and
 * delegate to the per-user methods.
 */
package com.solvoria.android.sdk.common.core;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.RemoteException;
import android.util.Base64;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.HttpHeader;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.HttpRequester;
import com.solvoria.android.sdk.common.http.PlainHttpExecutor;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

class RemoteAuthBinder
        extends IRemoteAuthService.Stub {
    final RemoteAuthService service;
    /**
     * Status written by the worker thread in enforcePermission and read after its latch opens;
     * starts at 1.
     */
    int result = 1;
    /**
     * Held across each permission check, so concurrent binder calls are verified one at a time and
     * each reads the result its own worker wrote.
     */
    private Object lock = new Object();

    RemoteAuthBinder(RemoteAuthService service) {
        this.service = service;
    }

    /**
     * @see com.solvoria.android.sdk.common.core.IRemoteAuthService#setSsoTicket(String, String)
     */
    @Override
    public Map setSsoTicket(String clientId, String strSsoTicket) throws RemoteException {
        AmLog.d(RemoteAuthService.TAG, "call setSsoTicketrf");

        // Read here on the binder thread, where Binder reports the identity of the incoming
        // caller.
        int callingPid = getCallingPid();

        int status = enforcePermission(clientId, callingPid);

        if (status != 0) {
            return createRetMap(status);
        }

        // A blank ticket is reported as success and nothing is saved.
        if (StringUtil.isBlank(strSsoTicket)) {
            return createRetMap(0);
        }

        // The ticket is saved as received; SetSsoTicketConnection encrypts it before sending.
        SsoTicketStore ssoTicketStore = new SsoTicketStore(this.service.getApplicationContext());

        ssoTicketStore.saveTicket(strSsoTicket);

        return createRetMap(0);
    }

    /**
     * @see com.solvoria.android.sdk.common.core.IRemoteAuthService#getSsoTicket(String)
     */
    @Override
    public Map getSsoTicket(String clientId) throws RemoteException {
        AmLog.d(RemoteAuthService.TAG, "call getSsoTicket");

        int callingPid = getCallingPid();
        int status = enforcePermission(clientId, callingPid);
        if (status != 0) {
            return createRetMap(status);
        }

        SsoTicketStore ssoTicketStore = new SsoTicketStore(this.service.getApplicationContext());
        Map retMap = createRetMap(0);
        // The stored value is returned as is under "ticket"; GetSsoTicketConnection decrypts it on
        // the client side.
        retMap.put("ticket", ssoTicketStore.getTicket());
        return retMap;
    }

    /**
     * @see com.solvoria.android.sdk.common.core.IRemoteAuthService#setTicket(String, String, String)
     */
    @Override
    public Map setTicket(String clientId, String opensocialid, String strTicket)
            throws RemoteException {
        AmLog.d(RemoteAuthService.TAG, "call setTicketrf");

        int callingPid = getCallingPid();

        int status = enforcePermission(clientId, callingPid);

        if (status != 0) {
            return createRetMap(status);
        }

        // A blank user id or ticket counts as success with nothing saved.
        if (StringUtil.isBlank(opensocialid) || StringUtil.isBlank(strTicket)) {
            return createRetMap(0);
        }

        TicketStore ticketStore = new TicketStore(this.service.getApplicationContext());

        ticketStore.saveTicket(opensocialid, strTicket);

        return createRetMap(0);
    }

    /**
     * @see com.solvoria.android.sdk.common.core.IRemoteAuthService#getTicket(String, String)
     */
    @Override
    public Map getTicket(String clientId, String opensocialid) throws RemoteException {
        AmLog.d(RemoteAuthService.TAG, "call getTicket");

        int callingPid = getCallingPid();
        int status = enforcePermission(clientId, callingPid);

        if (status != 0) {
            return createRetMap(status);
        }

        TicketStore ticketStore = new TicketStore(this.service.getApplicationContext());

        Map retMap = createRetMap(0);

        // The ticket for the given user id is added to the success map under "ticket".
        retMap.put("ticket", ticketStore.getTicket(opensocialid));
        return retMap;
    }

    /**
     * @see com.solvoria.android.sdk.common.core.IRemoteAuthService#removeCurrentTicket(String)
     */
    @Override
    public Map removeCurrentTicket(String clientId) throws RemoteException {
        AmLog.d(RemoteAuthService.TAG, "call removeCurrentTicket");

        // The user id comes from the SDK's OAuth login state in this process; if it is blank,
        // removeTicket returns success without removing anything.
        String loginUserId = getLoginUserId();

        return removeTicket(clientId, loginUserId);
    }

    /**
     * @see com.solvoria.android.sdk.common.core.IRemoteAuthService#removeTicket(String, String)
     */
    @Override
    public Map removeTicket(String clientId, String opensocialid) throws RemoteException {
        AmLog.d(RemoteAuthService.TAG, "removeTicket");

        int callingPid = getCallingPid();
        int status = enforcePermission(clientId, callingPid);

        if (status != 0) {
            return createRetMap(status);
        }

        if (StringUtil.isBlank(opensocialid)) {
            return createRetMap(0);
        }

        TicketStore ticketStore = new TicketStore(this.service.getApplicationContext());

        ticketStore.removeTicket(opensocialid);

        return createRetMap(0);
    }

    /**
     * @see com.solvoria.android.sdk.common.core.IRemoteAuthService#getCurrentTicket(String)
     */
    @Override
    public Map getCurrentTicket(String clientId) throws RemoteException {
        AmLog.d(RemoteAuthService.TAG, "call getCurrentTicket");

        // Delegates to getTicket with the logged-in user id, so the same permission check applies.
        String loginUserId = getLoginUserId();

        return getTicket(clientId, loginUserId);
    }

    /**
     * Returns the status together with every entry of the ticket store, merged into the same map.
     */
    private Map getAllTicket(String clientId) throws RemoteException {

        int callingPid = getCallingPid();
        int status = enforcePermission(clientId, callingPid);

        if (status != 0) {
            return createRetMap(status);
        }

        TicketStore ticketStore = new TicketStore(this.service.getApplicationContext());

        Map retMap = createRetMap(0);

        retMap.putAll(ticketStore.getAll());

        return retMap;
    }

    private String getLoginUserId() {
        return Solvoria.oAuth().getLoginUserId();
    }

    /**
     * Returns 0 when the server accepts the caller and 1 when it rejects it. Returns -1 when the
     * client id, the caller's package, its package info, its signatures or SHA-1 is unavailable,
     * or when the server cannot be reached.
     */
    @SuppressLint("NewApi")
    private int enforcePermission(final String clientId, int callingPid) throws RemoteException {

        String packageName = null;

        final RemoteAuthService service = this.service;

        AmLog.d(RemoteAuthService.TAG, "enforcePermission clientId : %s", clientId);

        // A null or empty client id is refused before any lookup.
        if ((clientId == null) || (clientId.equals(""))) {
            return -1;
        }

        packageName = getPackageNameFromPid(callingPid);

        AmLog.d(RemoteAuthService.TAG, "enforcePermission packageName : %s", packageName);

        if ((packageName == null) || (packageName.equals(""))) {
            return -1;
        }

        PackageInfo info;
        try {
            info = service.getApplicationContext().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            AmLog.d(RemoteAuthService.TAG, "enforcePermission packageInfo: null", e);

            return -1;
        }

        Signature[] signatures = info.signatures;
        // With no signing certificate there is nothing to hash, so the caller is refused.
        if ((signatures == null) || (signatures.length < 1)) {
            AmLog.d(RemoteAuthService.TAG, "enforcePermission signatures: null");
            return -1;
        }

        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA1");
        } catch (Exception e) {
            return -1;
        }
        // Only the first certificate is hashed; the digest is Base64-encoded without line breaks
        // to give the signature value sent to the server.
        sha1.update(signatures[0].toByteArray());
        String keyHash = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);

        AmLog.d(RemoteAuthService.TAG, "enforcePermission call app packageName : %s", packageName);
        AmLog.d(RemoteAuthService.TAG, "enforcePermission call app clientId: %s", clientId);
        AmLog.d(RemoteAuthService.TAG, "KeyHash : %s", keyHash);

        String finalPackageName = packageName;
        synchronized (this.lock) {
            // the caller is verified with the server on a worker thread; wait for its result
            final CountDownLatch latch = new CountDownLatch(1);
            // The server check runs on a separate thread while this binder thread blocks until the
            // latch opens.
            Thread authThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    result = validateApplication(clientId, finalPackageName, keyHash);

                    latch.countDown();
                }
            });
            authThread.start();
            try {
                latch.await();
            } catch (InterruptedException e) {
            }
            // Returns the value the worker stored in result.
            return this.result;
        }
    }

    /**
     * Wraps a status code in a new map under "status"; callers may add more entries to that map.
     */
    private Map createRetMap(int response) {
        return createRetMap("status", response);
    }

    private Map createRetMap(String key, Object value) {
        Map retMap = new HashMap();
        retMap.put(key, value);
        return retMap;
    }

    /**
     * Sends a synchronous GET to the verify endpoint with the URL-encoded client id in the path
     * and the package name and key hash as the identifier and signature parameters. Returns 0 if
     * the body reads as true, 1 for any other body and -1 on HttpRequestException.
     */
    final int validateApplication(String clientId, String identifier, String signature) {
        String requestUrl = Constants.FRONTEND_SERVER_URL + "api/native/application/verify/";
        try {
            // UTF-8 is always supported by Java, so this catch is not expected to run.
            requestUrl = requestUrl + URLEncoder.encode(clientId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        HttpRequester requester = new HttpRequester.Builder(requestUrl)
                .header("User-Agent", HttpHeader.getValueUserAgent()).parameter("identifier", identifier)
                .parameter("signature", signature)
                .create();

        try {
            Response httpResponse = new PlainHttpExecutor(requester).get().executeSync();

            AmLog.d(RemoteAuthService.TAG, "validateApplication result : %s", httpResponse.getStringEntity());

            // Boolean.valueOf is true only for "true" in any letter case; a body such as "false",
            // "1" or an empty string gives false and so status 1.
            boolean isValid = Boolean.valueOf(httpResponse.getStringEntity()).booleanValue();

            if (isValid) {
                return 0;
            }
            return 1;
        } catch (HttpRequestException e) {
            AmLog.d(RemoteAuthService.TAG, "validateApplication error ", e);
        }

        return -1;
    }

    /**
     * Uses the calling uid's package when it is the only one listed. Otherwise, with a shared uid
     * or none, it scans running processes for the calling pid and picks the listed package that
     * ends the process name. For example, process "com.example.app" with pkgList
     * ["com.example.app"] gives that package.
     */
    private String getPackageNameFromPid(int callingPid) {
        String[] uidPackages = this.service.getPackageManager().getPackagesForUid(getCallingUid());
        if ((uidPackages != null) && (uidPackages.length == 1)) {
            return uidPackages[0];
        }

        // "activity" is the ACTIVITY_SERVICE name of the system ActivityManager.
        ActivityManager am = (ActivityManager) this.service.getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess :
                processes) {
            AmLog.d(RemoteAuthService.TAG, "getPackageNameFromPid processName: %s",
                    appProcess.processName);
            if (appProcess.pid == callingPid) {
                for (String packageName : appProcess.pkgList) {
                    AmLog.d(RemoteAuthService.TAG, "getPackageNameFromPid packageName : %s",
                            packageName);

                    if (appProcess.processName.endsWith(packageName)) {
                        return packageName;
                    }
                }
            }
        }

        // A null result makes enforcePermission refuse the caller with -1.
        return null;
    }
}
