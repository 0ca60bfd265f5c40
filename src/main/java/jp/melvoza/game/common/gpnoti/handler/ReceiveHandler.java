package jp.melvoza.game.common.gpnoti.handler;

import android.content.Context;
import android.content.Intent;

/**
 * プッシュ受信ハンドラ
 * 
 */
public interface ReceiveHandler {

    /**
     * Push受信時の処理
     * 
     * @param context {@link Context}
     * @param intent {@link Intent}
     */
    public void onReceive(Context context, Intent intent);
}
