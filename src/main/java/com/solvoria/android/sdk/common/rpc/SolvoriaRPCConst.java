/*
 * Loads the service server URL once, in the static initializer, from a resource bundle chosen by
 * SolvoriaConst.MODE.
 */
package com.solvoria.android.sdk.common.rpc;

import com.solvoria.android.sdk.common.core.SolvoriaConst;

import java.util.ResourceBundle;

public class SolvoriaRPCConst {
    private static ResourceBundle configResourceBundle = null;

    /** サービスサーバーURL **/
    public static final String MELVOZA_SP_SERVER_URL;

    // RPCフォーマット
    public static final String RPC_FORMAT = "json";

    private SolvoriaRPCConst() {
    }

    static {
        // "product" and "staging" each select their own bundle; any other mode, including null,
        // falls back to the sandbox bundle.
        if ("product".equals(SolvoriaConst.MODE)) {
            configResourceBundle = ResourceBundle.getBundle("solvoriaConfig_product");
        } else if ("staging".equals(SolvoriaConst.MODE)) {
            configResourceBundle = ResourceBundle.getBundle("solvoriaConfig_staging");
        } else {
            configResourceBundle = ResourceBundle.getBundle("solvoriaConfig_sandbox");
        }

        MELVOZA_SP_SERVER_URL = getPropertyString("MELVOZA_SP_SERVER_URL");
    }

    private static String getPropertyString(String str) {
        // Values are trimmed; a missing key throws MissingResourceException during class
        // initialization.
        return configResourceBundle.getString(str).trim();
    }
}
