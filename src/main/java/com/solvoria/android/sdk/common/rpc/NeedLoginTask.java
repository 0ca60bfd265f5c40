/*
 * Runnable holding an API task, meant to run after login; its run body is empty, so subclasses
 * override it.
 */
package com.solvoria.android.sdk.common.rpc;

import com.solvoria.android.sdk.common.core.SolvoriaApiTask;

/**
 * ログイン後に実行するタスクです。
 */
public class NeedLoginTask implements Runnable {
    protected SolvoriaApiTask apiTask;

    public NeedLoginTask(SolvoriaApiTask apiTask) {
        this.apiTask = apiTask;
    }

    @Override
    public void run() {
    }

}
