/*
 * Single-method command interface; implementations do their work in execute.
 */
package com.solvoria.android.sdk.common.core;

/**
 * コマンドクラスです(Commandパターン)<br>
 */
public interface SolvoriaCommand {

    void execute();

}
