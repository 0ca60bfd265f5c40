/*
 * Builds the sidebar column from the asset sidebar.json. From top to bottom it adds a user row, an
 * "アプリメニュー" header and a row per entry in the "data" array, then an optional sound-switch row and
 * an optional volume seek bar. The JSON flags decide the optional rows and also reset stored sound
 * preferences. viewInit must run first, because it sets the row width, the window height and the
 * click listener that the later methods use. The context is cast to MainActivity for window sizes
 * and BGM control.
 */
package jp.melvoza.game.common.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.graph.Graph;

import java.io.IOException;
import java.io.InputStream;

import jp.melvoza.game.common.foundation.R;
import jp.melvoza.game.common.foundation.activity.MainActivity;
import jp.melvoza.game.common.foundation.data.MelvozaUserData;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.SoundEnableUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サイドバーの表示
 *
 */
public class SideBarView extends LinearLayout {

	// ソーシャルコインURL
	public static String COIN_URL = "SideBar-BuyCoin";
	// インセンティブウォールURL
	public static String INCENTIVE_WALL_URL = "SideBar-IncentiveWall";
	
	// サイドバーが動作中か
	public boolean enabled = true;
	// セルのクリックリスナー
	private View.OnClickListener cellListener;
	// コンテキスト
	private Context con;

	/**
	 * Set by viewInit to 80% of the window width, so it is 0 before viewInit runs.
	 */
	private int cellWidth = 0;
	private int windowHeight = 0;
	
	/**
	 * Each flag defaults to false, so a key missing from the JSON hides that feature.
	 */
	private boolean appIsBgmEnable = false;
	private boolean appIsSeEnable = false;
	private boolean appIsNotifiSeEnable = false;
	// ボリューム制御表示有無（true:表示、false:非表示）
	private boolean appIsVolumeEnable = false;

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
	}

	/**
	 * An empty JSON string, such as a missing asset, disables and hides the whole bar. If "data"
	 * is missing or malformed, the exception fires before any flag is read, so only the user row
	 * and menu header are built.
	 */
	public void viewInit (View.OnClickListener listener) {
		
		// Jsonファイルの解読
		String jsonStr = getJsonString(con);
		if (jsonStr.equals("")) {
			// Jsonが呼び出せなかった場合(ファイルが存在しない、Jsonが設定されていない)
			enabled = false;
			setVisibility(View.GONE);
		} else {
			JSONArray data = null;
			try {
				// Jsonの解析をする
				JSONObject json = new JSONObject(jsonStr);
				data = json.getJSONArray("data");
				
				if (json.has("bgm")) {appIsBgmEnable = json.getBoolean("bgm");};
				if (json.has("se")) {appIsSeEnable = json.getBoolean("se");};
				if (json.has("notiSe")) {appIsNotifiSeEnable = json.getBoolean("notiSe");};
				if (json.has("volume")) {appIsVolumeEnable = json.getBoolean("volume");};
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The width is a fraction of the window, for example 1080 * 0.8 = 864 pixels per row.
			cellWidth = (int)(((MainActivity) con).getWindowWidth() * 0.8);
			windowHeight = ((MainActivity) con).getWindowHeight();
			// リスナーを登録
			cellListener = listener;
			// Json解析した情報からViewを作成
			setUserCell();			// ユーザー用セル
			// Rows appear in the order of these calls, because each one appends to this layout.
			setMenuCell(data);		// メニューセル
			setSoundSwitchCell();	// 音設定セル
			setSeekbarCell();		// ボリューム制御セル
		}
	}

	// ユーザー用セルの作成
	private void setUserCell() {
		// Id 100 lets setUserCellInfo find this row later.
		SideBarCellView cell = getViewInXML(R.layout.sidebar_cell, 100);
		cell.setType(SideBarCellView.SideBarCellType.CELL_TYPE_USER);
		// ユーザー情報をセット
		if (!MelvozaUserData.name.equals("")) {
			// ユーザー名
			cell.setTitle(MelvozaUserData.name);
		}
		//サウンド設定（SE設定がある場合は省略）
		if (!appIsSeEnable) {
			//ユーザー背景音
			cell.setSwitchAndListener(SideBarCellView.SwitchType.USER_BGM, new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Toggling the selected state, storing it, then starting or stopping BGM keeps
					// the stored flag and playback in step.
					v.setSelected(!(v.isSelected()));
					SoundEnableUtil.setSoundEnable(con, v.isSelected(), SoundEnableUtil.KEY_BGM);
					if (v.isSelected()) {
						//ON
						((MainActivity) con).startBgm();
					} else {
						//OFF
						((MainActivity) con).endBgm();
					}
				}
				}, SoundEnableUtil.getSoundEnable(con, SoundEnableUtil.KEY_BGM),
				appIsBgmEnable ? View.VISIBLE : View.GONE);
		}
		// レイアウトに追加
		addView(cell, new LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	// ユーザー画像セット
	public void setUserCellInfo (String name,String id) {
		// Does nothing when the bar is disabled, because in that case no user row with id 100 was
		// added.
		if (enabled) {
			// The title comes from MelvozaUserData.name, not from the name parameter.
			final SideBarCellView cell = (SideBarCellView) findViewById(100);
			// ユーザー情報をセット
			cell.setTitle(MelvozaUserData.name);
			// IDからアバター取得
			Graph.api().picture().get(id, 50).executeAsync(new AsyncResponseListener<Bitmap>() {
				// The avatar is requested at size 50 in the background. On failure, the row keeps
				// whatever icon its layout already had.
				@Override
				public void onSuccess(Bitmap bitmap) {
					cell.setUserIcon(bitmap);
				}
				@Override
				public void onFailure(HttpRequestException exception) {
					// ダミーアイコンのまま
				}
			});
		}
	}
	

	// Json解析した情報からメニュー用セル作成
	private void setMenuCell(JSONArray data) {
		// メニューの境界文字列作成
		TextView v = getSection("アプリメニュー");
		// Header ids 101 and 102 and row ids 103, 104 and 999 are fixed. Menu rows use their array
		// index as id.
		v.setId(101);
		// レイアウトに追加
		addView(v, new LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		// メニューセルの作成準備
		if (data != null) {
			for (int index = 0; data.length() > index; index++) {
				try {
					// Each entry needs "icon", "title" and "url" strings. If any is missing, a
					// JSONException skips that entry before addView is reached.
					JSONObject obj = data.getJSONObject(index);

					// エントリーを取得してViewに登録
					SideBarCellView cell = getViewInXML(R.layout.sidebar_cell, index);
					// All menu rows share the caller's listener, which can read the clicked row's
					// getUrl() to tell them apart.
					cell.setOnClickListener(cellListener);
					cell.setSoundEffectsEnabled(false);
					// The icon name is resolved as a drawable in the app package. If the name is
					// unknown, the lookup returns 0.
					cell.setIcon(con.getResources().getIdentifier(
							obj.getString("icon"), "drawable", con.getPackageName()));
					cell.setType(SideBarCellView.SideBarCellType.CELL_TYPE_NOMAL);
					cell.setTitle(obj.getString("title"));
					cell.setUrl(obj.getString("url"));
					
					// レイアウトに追加
					addView(cell, new LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//設定セル（サウンド設定）
	private void setSoundSwitchCell() {
		LogUtil.d("Foundation@ SideBarView setSoundSwitchCell() START.");

		// The sound section is built only when at least one of the three sound features is
		// enabled.
		if (appIsBgmEnable || appIsSeEnable || appIsNotifiSeEnable) {

			// サイドバーで使用しないプリファレンスは無効化する
			if (!appIsBgmEnable) {
				// Stored preferences for features the sidebar does not offer are forced off, so a
				// hidden switch cannot leave that sound on.
				SoundEnableUtil.setSoundEnable(con, false, SoundEnableUtil.KEY_BGM);
			}
			if (!appIsSeEnable) {
				SoundEnableUtil.setSoundEnable(con, false, SoundEnableUtil.KEY_SE);
			}
			if (!appIsNotifiSeEnable) {
				SoundEnableUtil.setSoundEnable(con, false, SoundEnableUtil.KEY_NOTI_SE);
			}

			// 設定の境界文字列作成
			TextView view = getSection("サウンド設定");
			view.setId(102);
			// レイアウトに追加
			addView(view, new LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			// サウンド設定セル
			SideBarCellView cell = getViewInXML(R.layout.sidebar_cell, 103);
			// This type makes the switch row visible and loads the BGM and SE selected states,
			// before each switch below gets its listener and visibility.
			cell.setType(SideBarCellView.SideBarCellType.CELL_TYPE_SOUND);

			// レイアウトに追加
			addView(cell, new LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

			//サウンドリスナー
			//BGMボタン
			cell.setSwitchAndListener(SideBarCellView.SwitchType.BGM, new OnClickListener(){
				@Override
				public void onClick(View v) {
					v.setSelected(!(v.isSelected()));
					SoundEnableUtil.setSoundEnable(con, v.isSelected(), SoundEnableUtil.KEY_BGM);
					if (v.isSelected()) {
						//ON
						((MainActivity) con).startBgm();
					} else {
						//OFF
						((MainActivity) con).endBgm();
					}
				}
				}, SoundEnableUtil.getSoundEnable(con, SoundEnableUtil.KEY_BGM),
				appIsBgmEnable ? View.VISIBLE : View.GONE);
			//SEボタン
			cell.setSwitchAndListener(SideBarCellView.SwitchType.SE, new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The SE and notification switches only store their flag. They do not start or
					// stop anything.
					v.setSelected(!(v.isSelected()));
					SoundEnableUtil.setSoundEnable(con, v.isSelected(), SoundEnableUtil.KEY_SE);
				}
				}, SoundEnableUtil.getSoundEnable(con, SoundEnableUtil.KEY_SE),
				appIsSeEnable ? View.VISIBLE : View.GONE);
			//通知音ボタン
			cell.setSwitchAndListener(SideBarCellView.SwitchType.NOTI_SE, new OnClickListener(){
				@Override
				public void onClick(View v) {
					v.setSelected(!(v.isSelected()));
					SoundEnableUtil.setSoundEnable(con, v.isSelected(), SoundEnableUtil.KEY_NOTI_SE);
				}
				}, SoundEnableUtil.getSoundEnable(con, SoundEnableUtil.KEY_NOTI_SE),
				appIsNotifiSeEnable ? View.VISIBLE : View.GONE);
		}
	}

	//設定セル（BGMボリューム制御有効）
	private void setSeekbarCell() {
		LogUtil.d("Foundation@ SideBarView setSeekbarCell() START. appIsVolumeEnable=" + appIsVolumeEnable);
		// The volume row is built only when the "volume" flag is true, so the visibility passed
		// below is always VISIBLE.
		if (appIsVolumeEnable) {
		
			// シークバー背景の作成準備
			SideBarCellView cell = getViewInXML(R.layout.sidebar_cell, 104);

			// レイアウトに追加
			addView(cell, new LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

			// サウンドリスナーを登録
			//シークバー
			cell.setSeekbarAndListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// This also fires for changes made in code, when fromUser is false. In every
					// case the volume is pushed from the current progress.
					LogUtil.d("Foundation@ debug SideBarCellView setSeekbarAndListener() SeekBar.OnSeekBarChangeListener() onProgressChanged() progress = "+progress+", fromUser = "+fromUser);
					((MainActivity) con).setBgmVolume(getSeekbarVolume(seekBar));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					LogUtil.d("Foundation@ debug SideBarCellView setSeekbarAndListener() SeekBar.OnSeekBarChangeListener() onStartTrackingTouch()");
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					LogUtil.d("Foundation@ debug SideBarCellView setSeekbarAndListener() SeekBar.OnSeekBarChangeListener() onStopTrackingTouch()");
					((MainActivity) con).setBgmVolume(getSeekbarVolume(seekBar));
				}
			}, appIsVolumeEnable ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * シークバーからボリュームを取得する
	 * @return ボリューム（取得失敗：-1）
	 */
	private float getSeekbarVolume(SeekBar seekBar) {
		// -1 is returned when there is no bar or its progress is outside 0 to 100.
		float ret = -1;
		if (seekBar != null) {
			int seekbarValue = seekBar.getProgress();
			if (seekbarValue >= 0 && seekbarValue <= 100) {
				// Maps progress from 0–100 to a volume from 0.0 to 1.0, for example 45 becomes
				// 0.45.
				ret = seekbarValue * 0.01F;
			}
		}
		return ret;
	}
	
	// 境界文字列作成メソッド
	private TextView getSection(String text) {
		// Section headers are plain TextViews built in code. They have no ids here, and the caller
		// assigns them.
		TextView textView = new TextView(con);
		// レイアウトと背景色の設定
		textView.setBackgroundDrawable(
					con.getResources().getDrawable(R.drawable.sidebar_section_bg));
		textView.setTextColor(con.getResources().getColor(R.color.sidebar_section_text_color));
		// 文字列位置、配置を設定
		textView.setTextSize(11);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setPadding(10, 0, 0, 0);
		// 表示文字列を登録
		textView.setText(text);
		return textView;
	}

	// 空白セル作成
	public void setSpaceBlankcolor(int sideBarHeight, int color) {
		// Adds a filler below the rows whose height is the window height minus sideBarHeight and
		// the status bar, for example 1920 - 1200 - 75 = 645. It uses cellWidth, so viewInit must
		// have run.
		ImageView space = new ImageView(con);
		space.setBackgroundColor(color);
		space.setPadding(10, 0, 0, 0);
		space.setId(999);
		// レイアウトに追加
		addView(space,
			new LayoutParams(cellWidth, windowHeight - sideBarHeight - 
			((MainActivity) con).getStatusBarHeight()));
	}
	/**
	 * Same filler as the colour version, but it uses a drawable background and the same id, 999.
	 */
	public void setSpaceBlankDrawable(int sideBarHeight, Drawable drawable) {
		ImageView space = new ImageView(con);
		space.setBackgroundDrawable(drawable);
		space.setPadding(10, 0, 0, 0);
		space.setId(999);
		// レイアウトに追加
		addView(space,
			new LayoutParams(cellWidth, windowHeight - sideBarHeight - 
			((MainActivity) con).getStatusBarHeight()));
	}

	// XMLから各セルViewを作成する
	private SideBarCellView getViewInXML(int resId, int id) {
		// Inflating with a null root returns the layout's root view, so that root must be a
		// SideBarCellView for the cast to succeed.
		SideBarCellView view = (SideBarCellView) inflate(con, resId, null);
		view.setId(id);
		return view;
	}

	// Jsonファイル文字列を返却する
	public static String getJsonString(Context con) {
		// Stays "" if the asset cannot be opened or read, which viewInit treats as "sidebar
		// disabled".
		String str = "";
		try {
			InputStream is = con.getAssets().open("sidebar.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// The bytes are decoded with the platform default charset.
			str = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
}
