/*
 * Runs a horizontal slide between a placeholder ImageView and a WebView that is looked up by id
 * inside a RelativeLayout. The image slides out toward one side while the WebView slides in from
 * the other, both over 500 ms. The WebView is then raised above its siblings.
 */
package jp.melvoza.game.common.foundation.animation;

import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * ゲーム画面、WebViewトランジション処理.
 */
public class WebViewAnimation {

    /** アニメーションの種類. */
    public enum AnimationType {
        /** 横方向の移動（右から左）. */
        ANIM_TRANSRATE_FOWARD,
        /** 横方向の移動（左から右）. */
        ANIM_TRANSRATE_BACK,
        /** フェードインアウト. */
        ANIM_ALPHA,
    };

    /** アニメーションビュー. */
    private RelativeLayout mLayout;
    /** WebViewID. */
    private int webViewId;

    /**
     * コンストラクタ.
     * @param layout アニメーション対象となるレイアウト
     * @param id アニメーション対象となるWebView
     */
    public WebViewAnimation(RelativeLayout layout, int id) {
        this.mLayout = layout;
        this.webViewId = id;
    }

    /**
     * アニメーション起動.
     * @param type アニメーションの種類
     * @param dummyImg アニメーションビュー
     */
    public void startAnimation(AnimationType type, ImageView dummyImg) {

        switch (type) {
        case ANIM_TRANSRATE_FOWARD:
        case ANIM_TRANSRATE_BACK:
            // 横方向の移動.
            translateAnim(type == AnimationType.ANIM_TRANSRATE_FOWARD, dummyImg);
            break;
        }
    }

    /**
     * 横方向の移動.
     * @param foward 順方向のときtrue、逆方向の場合はfalse
     * @param dummyImg アニメーションビュー
     */
    private void translateAnim(boolean foward, ImageView dummyImg) {
        // The view and its width are read at call time, so a WebView that has not been laid out
        // yet reports width 0 and neither view moves.
        WebView webView = (WebView) this.mLayout.findViewById(this.webViewId);
        int offset;
        // Example with width 1080, forward: offset is -1080, the image moves from 0 to -1080 and
        // the WebView from +1080 to 0, so both slide left. Backward mirrors this.
        if (foward) {
            // 右から左.
            offset = webView.getWidth() * -1;
        } else {
            // 左から右.
            offset = webView.getWidth();
        }
        TranslateAnimation dummyAnim;
        dummyAnim = new TranslateAnimation(0, offset, 0, 0);
        dummyAnim.setDuration(500);
        dummyImg.startAnimation(dummyAnim);

        TranslateAnimation anim;
        anim = new TranslateAnimation(offset * -1, 0, 0, 0);
        anim.setDuration(500);
        webView.startAnimation(anim);
        // Raises the WebView above the image in the layout so it draws on top at the end of the
        // slide.
        webView.bringToFront();
    }
}
