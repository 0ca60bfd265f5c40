/*
 * Switches a view's visibility around an animation. For a show animation the view becomes VISIBLE
 * only when the animation ends; for a hide animation it becomes GONE as soon as the animation
 * starts.
 */
package jp.melvoza.game.common.foundation.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * WebViewアニメーション.
 */
public class FullScreenAnimationListener implements Animation.AnimationListener {

    /** アニメーションビュー. */
    private View targetView;
    
    /** true:表示アニメーション、false:非表示アニメーション. **/
    private boolean isShow;
    
    /** コンストラクタ. **/
    public FullScreenAnimationListener(View targetView, boolean isShow)
    {
        this.targetView = targetView;
        this.isShow = isShow;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        // 表示アニメーションの場合は、アニメーション終了後に表示する.
        if (this.isShow) {
            targetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Hiding happens at the start, so the view is gone while the hide animation runs.
        if (!this.isShow) {
            targetView.setVisibility(View.GONE);
        } 
    }

}
