/*
 * Draws the sidebar title with a stroked outline and drop shadow on top of the normal TextView
 * drawing. The paints are built once in the constructor. setBarText stores the string and forces a
 * redraw. onDraw paints the stored string twice at the same point, outline first and fill over it.
 */
package jp.melvoza.game.common.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.melvoza.game.common.foundation.R;
import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * サイドバーセルのテキスト
 *
 */
public class SideBarCustomTextView extends TextView{
	// 表示テキスト
	private Paint textPaint, strokePaint;
	/**
	 * An empty string means no custom text is drawn. This is also the state before setBarText is
	 * called.
	 */
	private String txt = "";

	public SideBarCustomTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		LogUtil.d("nose@ debug SideBarCustomTextView");
		setPaint();
	}

	private void setPaint(){
		// テキスト色
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// Paint text size is in raw pixels, so the title does not scale with the display density.
		textPaint.setTextSize(30);  // サイズ
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(getResources().getColor(R.color.sidebar_cell_text_color));
		textPaint.setStrokeWidth(0);
		textPaint.setStyle(Paint.Style.FILL);  // 塗り潰し

		// テキストの縁取り，ドロップシャドウエフェクト
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(30);  // サイズ
		strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
		strokePaint.setColor(getResources().getColor(R.color.sidebar_cell_outline_color));
		strokePaint.setStyle(Paint.Style.STROKE);  // 線
		strokePaint.setStrokeWidth(4);  // 縁取り幅
		// The stroke is centred on each glyph edge, so a width of 4 adds about 2 pixels of outline
		// outside the fill. The shadow is offset 1 pixel right and down.
		strokePaint.setShadowLayer(1, 1, 1, getResources().getColor(R.color.sidebar_cell_shade_color));
	}
	
	public void setBarText(String text){
		txt = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas){
		// The normal TextView drawing still happens first. The custom text is painted over it.
		super.onDraw(canvas);
		if (!(txt.equals(""))) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Ascent is negative, so this is the offset from the vertical centre to the baseline.
			// For example, ascent -28 and descent 7 give 10.5.
			float center = -1 * (fm.ascent+ fm.descent) /2;
			
			float x = 10;
			// getHeight()/2 is integer division. With height 80 and the offset above, the baseline
			// is at 50.5, which puts the glyphs vertically centred.
			float y = getHeight() /2 + center;

			//縁取りの描画
			canvas.drawText(txt, x, y, strokePaint);
			//文字の描画
			canvas.drawText(txt, x, y, textPaint);
		}
	}
}
