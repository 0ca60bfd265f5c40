/*
 * An immutable bundle of everything one API request needs: the manager and task, the target URL
 * and numeric HTTP method code, form parameters, byte-array file parts or an RPC input, and the
 * listener, converter and header listener. The fields are final, but the maps and the DTO are
 * stored by reference, so later changes the caller makes to those objects are visible through this
 * instance.
 */
package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.rpc.RPCInputDto;

import java.util.Map;

/**
 * AmebaサーバーAPIリクエストに必要な情報を通知します
 */
public class SolvoriaRequestInfo {

    /** API呼び出しに使用したManager */
    public final SolvoriaManager manager;

    /** APIの呼び出しを行っているタスク */
    public final SolvoriaApiTask apiTask;

    /** API呼び出し時に使用したAPI設定 */
    public final SolvoriaApiSetting setting;

    /** 呼び出しに使用するURL */
    public final String url;

    /**
     * 呼び出し時のHTTPメソッド種類定義
     * @see SolvoriaManager
     */
    public final int httpMethod;

    /**
     * アプリで保持するパラメータ情報
     */
    public final Map<String, String> parameterMap;

    /**
     * アプリで保持するファイル情報
     */
    public final Map<String, byte[]> fileParameterMap;

    /**
     * RPC処理のパラメータ情報
     */
    public final RPCInputDto inputDto;

    /**
     * APIの処理結果を通知するリスナ
     */
    public final SolvoriaRequestListener listener;

    /**
     * APIの処理結果を通知するコンバーター
     */
    public final SolvoriaReponseConverter responseConverter;

    /**
     * カスタムヘッダーを設定するリスナ
     */
    public final SolvoriaCustomHeaderListener headerListener;

    /**
     * Stores all eleven arguments as given, with no null or range check, so an httpMethod outside
     * the SolvoriaManager codes is accepted unchanged.
     */
    public SolvoriaRequestInfo(SolvoriaManager manager,
            SolvoriaApiTask apiTask,
            SolvoriaApiSetting setting,
            String url,
            int httpMethod,
            Map<String, String> parameterMap,
            Map<String, byte[]> fileParameterMap,
            RPCInputDto inputDto,
            SolvoriaRequestListener listener,
            SolvoriaReponseConverter responseConverter,
            SolvoriaCustomHeaderListener headerListener) {
        this.manager = manager;
        this.apiTask = apiTask;
        this.setting = setting;
        this.url = url;
        this.httpMethod = httpMethod;
        this.parameterMap = parameterMap;
        this.fileParameterMap = fileParameterMap;
        this.inputDto = inputDto;
        this.listener = listener;
        this.responseConverter = responseConverter;
        this.headerListener = headerListener;
    }

}
