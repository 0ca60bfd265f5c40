/*
 * Base for client classes that call server APIs through generated proxies. Each proxy factory
 * derives the endpoint URL from the target interface's simple name and hands it to the manager
 * along with the task, setting and listener. The manager then builds the proxy. The
 * WithoutAuthority variants use the manager's matching WithoutAuthority factories, and the
 * overloads with headerListener also pass a hook for extra request headers. runNeedLoginTask logs
 * in through the manager first and runs the given task only after login succeeds.
 */
package com.solvoria.android.sdk.common.rpc;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;

public abstract class AbstractSolvoriaRPCClient {

    /**
     * Shared by every helper here; all proxy creation and login go through it.
     */
    protected final SolvoriaManager manager;

    public AbstractSolvoriaRPCClient(SolvoriaManager manager) {
        this.manager = manager;
    }

    /**
     * MelvozaIdを取得します。
     * @return
     */
    protected String getLoginUserMelvozaId() {
        // Reads the id from the manager on each call; nothing is cached here.
        return manager.getLoginUserId();
    }

    /**
     * リモートサービス実行ヘルパーのプロクシオブジェクトを生成します。
     * @param apiTask リモートサービス実行中の処理です。処理実行後に実行されます。
     * @param setting URL技巧の設定です。
     * @param listener リモートサービス実行のリスナーです。
     * @return リモートサービス実行ヘルパーのプロクシオブジェクト
     */
    protected <T> T createRPCProxy(Class<T> targetInterface,
            final SolvoriaApiTask apiTask,
            final SolvoriaApiSetting setting,
            final SolvoriaRequestListener listener) throws IllegalArgumentException {
        // The URL depends only on the simple name, so interfaces with the same simple name in
        // different packages map to the same endpoint.
        final String url = createURLFromTargetInterface(targetInterface);
        return this.manager.createRPCProxy(targetInterface, apiTask, setting, url, listener);
    }
    /**
     * リモートサービス実行ヘルパーのプロクシオブジェクトを生成します。
     * @param apiTask リモートサービス実行中の処理です。処理実行後に実行されます。
     * @param setting URL技巧の設定です。
     * @param listener リモートサービス実行のリスナーです。
     * @param headerListener HTTPリクエストヘッダーを追加設定する場合のリスナーです。
     * @return リモートサービス実行ヘルパーのプロクシオブジェクト
     */
    protected <T> T createRPCProxy(Class<T> targetInterface,
            final SolvoriaApiTask apiTask,
            final SolvoriaApiSetting setting,
            final SolvoriaRequestListener listener,
            final SolvoriaCustomHeaderListener headerListener) throws IllegalArgumentException {
        final String url = createURLFromTargetInterface(targetInterface);
        // Same as the overload above, plus the header hook for extra request headers.
        return this.manager.createRPCProxy(targetInterface, apiTask, setting, url, listener, headerListener);
    }

    /**
     * Melvoza OAuth認証なしにリモートサービス実行ヘルパーのプロクシオブジェクトを生成します。
     * @param apiTask リモートサービス実行中の処理です。処理実行後に実行されます。
     * @param setting URL技巧の設定です。
     * @param listener リモートサービス実行のリスナーです。
     * @return リモートサービス実行ヘルパーのプロクシオブジェクト
     */
    protected <T> T createRPCProxyWithoutAuthority(Class<T> targetInterface,
            final SolvoriaApiTask apiTask,
            final SolvoriaApiSetting setting,
            final SolvoriaRequestListener listener) throws IllegalArgumentException {
        final String url = createURLFromTargetInterface(targetInterface);
        // Same URL derivation, but the proxy comes from the manager's WithoutAuthority factory.
        return this.manager.createRPCProxyWithoutAuthority(targetInterface, apiTask, setting, url, listener);
    }

    /**
     * Melvoza OAuth認証なしにリモートサービス実行ヘルパーのプロクシオブジェクトを生成します。
     * @param apiTask リモートサービス実行中の処理です。処理実行後に実行されます。
     * @param setting URL技巧の設定です。
     * @param listener リモートサービス実行のリスナーです。
     * @param headerListener HTTPリクエストヘッダーを追加設定する場合のリスナーです。
     * @return リモートサービス実行ヘルパーのプロクシオブジェクト
     */
    protected <T> T createRPCProxyWithoutAuthority(Class<T> targetInterface,
            final SolvoriaApiTask apiTask,
            final SolvoriaApiSetting setting,
            final SolvoriaRequestListener listener,
            final SolvoriaCustomHeaderListener headerListener) throws IllegalArgumentException {
        final String url = createURLFromTargetInterface(targetInterface);
        return this.manager.createRPCProxyWithoutAuthority(targetInterface, apiTask, setting, url, listener, headerListener);
    }

    /**
     * ログインしてからタスクを実行します。
     * @param apiTask リモートサービス実行中の処理です。処理実行後に実行されます。
     * @param listener リモートサービス実行のリスナーです。
     * @param task ログイン後に実行するタスクです。
     */
    protected void runNeedLoginTask(final SolvoriaApiTask apiTask, final SolvoriaRequestListener listener, final NeedLoginTask task) {
        // The caller's apiTask is used for the login itself; the login result value is ignored.
        this.manager.login(apiTask, new SolvoriaRequestListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Runs only after a successful login, on whatever thread the manager calls back
                // on.
                task.run();
            }
            @Override
            public void onFailure(Throwable e) {
                // Login failures go to the caller's listener when one was given. With a null
                // listener the failure is dropped, and in either case the task never runs.
                if (listener != null) listener.onFailure(e);
            }
        });
    }

    /**
     * For example, an interface named UserService maps to MELVOZA_SP_SERVER_URL +
     * "rpc/userService.json".
     */
    private String createURLFromTargetInterface(Class targetInterface) {
        String name = targetInterface.getSimpleName();
        // Example: UserService gives "u" + "serService" = "userService", so the URL ends in
        // rpc/userService.json; a one-letter name such as "A" gives just "a". An anonymous class
        // has an empty simple name, so charAt(0) would throw.
        String url = Character.toString(Character.toLowerCase(name.charAt(0)));
        if (name.length() > 1) {
            url += name.substring(1);
        }
        return SolvoriaRPCConst.MELVOZA_SP_SERVER_URL + "rpc/" + url + ".json";
    }

}
