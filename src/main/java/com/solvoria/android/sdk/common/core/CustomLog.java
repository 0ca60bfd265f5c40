package com.solvoria.android.sdk.common.core;

/**
 * メンテナンスなどに使用されるログを格納する構造体
 * 
 */
public class CustomLog {
    /** メッセージ */
    public String message;
    /** 時間 */
    public String time;
}
