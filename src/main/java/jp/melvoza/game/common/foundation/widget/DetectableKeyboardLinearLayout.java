/*
 * Reports keyboard show/hide by comparing the height this layout last had with the height its
 * parent now proposes on each measure pass. The listener is set through setListener and, when the
 * height changes, called on the view's handler. A shrink of more than MIN_KEYBOARD_HEIGHT pixels
 * counts as shown. Any other change, including growth or a small shrink, counts as hidden.
 */
package jp.melvoza.game.common.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.solvoria.android.sdk.common.Config;

/**
 * 仮想キーボード表示を検知するLinearLayout<br>
 * ※ボトム部分に使用することを想定<br>
 */
public class DetectableKeyboardLinearLayout extends LinearLayout {

    /** キーボードの最小の高さ */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    /** 仮想キーボード表示切り替え通知リスナー */
    private OnKeyboardShownListener listener;

    public DetectableKeyboardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnKeyboardShownListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on every measure pass. With no listener set, it measures normally and reports nothing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (listener != null) {
            // The size in the incoming spec is the height the parent is about to allow, taken
            // before layout applies it.
            final int proppsedheight = View.MeasureSpec.getSize(heightMeasureSpec);
            // getHeight() still holds the height from the previous layout, so comparing the two
            // shows which way the height is changing.
            final int actualHeight = getHeight();
            // A positive value means the layout is shrinking. For example, going from 1800 to 1150
            // gives diff 650; going from 1150 back to 1800 gives -650.
            final int diff = actualHeight - proppsedheight;

            // When the height is unchanged, nothing is reported, so repeated measure passes at the
            // same size stay silent.
            if (diff != 0) {
                if (Config.IS_DEBUG) Log.e(getClass().getName(), "onMeasure diff: " + diff + " act:" + actualHeight + " prop:" + proppsedheight);

                // The callback is posted, not run directly, so the listener runs after the current
                // measure pass instead of inside it.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // With the numbers above, 650 > 200 reports shown, while -650 reports
                        // hidden. A shrink of 150 also reports hidden.
                        if(diff > MIN_KEYBOARD_HEIGHT) {
                            listener.onKeyboardShown();
                        }else {
                            listener.onKeyboardHidden();
                        }
                    }
                });
            }
        }
    }

    /** キーボードの表示状態が切り替わったことを通知するリスナー */
    public interface OnKeyboardShownListener {

        /** キーボードが表示されたことを通知 */
        public void onKeyboardShown();

        /** キーボードが非表示されたことを通知 */
        public void onKeyboardHidden();
    }
}
