/*
 * Abstract base for SolvoriaCommand implementations that keeps the API task and a fixed setting
 * for subclasses to use in execute.
 */
package com.solvoria.android.sdk.common.core;

/**
 * SolvoriaBaseCommandは更なる下位のAPIに命令を通知する一番上位の処理に当たる窓口クラスです。
 */
public abstract class SolvoriaBaseCommand implements SolvoriaCommand {
    protected SolvoriaApiTask apiTask;
    protected final SolvoriaApiSetting setting;

    public SolvoriaBaseCommand(SolvoriaApiTask apiTask, SolvoriaApiSetting setting) {
        this.apiTask = apiTask;
        this.setting = setting;
    }
}
