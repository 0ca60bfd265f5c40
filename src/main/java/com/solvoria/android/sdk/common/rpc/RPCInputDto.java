/*
 * Carries one request to an RPCSerializer. JsonRPCSerializer reads methodName and args, while
 * JsonSerializer reads data and drops the keys named in excepts.
 */
package com.solvoria.android.sdk.common.rpc;

import java.io.Serializable;

/**
 * リクエストデータ変換用のDTOです。
 */
public class RPCInputDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * メソッド名です。
     */
    public String methodName = null;

    /**
     * メソッドの引数です。
     */
    public Object[] args = null;

    /**
     * 汎用データです。
     */
    public Object data = null;

    /**
     * 除外するキーの一覧です。
     */
    public String[] excepts = null;
}
