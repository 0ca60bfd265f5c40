/*
 * Backs the dynamic proxies for service interfaces. Each call on a proxy becomes one manager
 * request, built from the method name and arguments plus the task, setting, URL, listener and
 * header hook fixed at construction. The invoke method always returns null, so results are not
 * delivered as return values; the listener is what gets handed to the manager.
 */
package com.solvoria.android.sdk.common.rpc;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * サーバーサイドAPIの実行用プロキシ実装です。
 */
public class RPCProxyInvocationHandler implements InvocationHandler {
    private static final String TAG = RPCProxyInvocationHandler.class.getSimpleName();

    protected final SolvoriaApiTask apiTask;
    protected final SolvoriaApiSetting setting;
    protected final String url;
    protected final SolvoriaManager manager;
    /**
     * Fixed per handler: true routes calls through sendRPCRequest, false through
     * sendRPCRequestWithoutAuthority.
     */
    protected final boolean isNeedAuthority;
    protected final SolvoriaRequestListener listener;
    protected final SolvoriaCustomHeaderListener headerListener;

    public RPCProxyInvocationHandler(SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url,
            SolvoriaManager manager,
            boolean isNeedAuthority,
            SolvoriaRequestListener listener,
            SolvoriaCustomHeaderListener headerListener) {
        this.apiTask = apiTask;
        this.setting = setting;
        this.url = url;
        this.manager = manager;
        this.isNeedAuthority = isNeedAuthority;
        this.listener = listener;
        this.headerListener = headerListener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtil.d(TAG, "プロキシを使ってメソッドを呼び出します。");
        // Only the name is sent, so overloads sharing a name in one interface reach the server as
        // the same method.
        String methodName = method.getName();
        if (this.isNeedAuthority) {
            this.manager.sendRPCRequest(this.apiTask, this.setting, this.url, methodName, this.listener, this.headerListener, args);
        } else {
            this.manager.sendRPCRequestWithoutAuthority(this.apiTask, this.setting, this.url, methodName, this.listener, this.headerListener, args);
        }
        return null;
    }
}
