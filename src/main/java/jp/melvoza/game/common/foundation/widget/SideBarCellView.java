/*
 * Fills one sidebar row inflated from a layout, using child views looked up by id, so each call
 * needs those ids in the inflated layout. setType chooses which children are visible. Other
 * setters fill the icon, title and URL, or wire the sound switches and volume seek bar to
 * listeners the caller supplies. The initial switch and seek-bar states come from SoundEnableUtil
 * preferences and the BgmVolumeManager volume, so the row shows the stored settings when it is
 * built.
 */
package jp.melvoza.game.common.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.melvoza.game.common.foundation.R;
import jp.melvoza.game.common.foundation.manager.BgmVolumeManager;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.SoundEnableUtil;

/**
 * サイドバーの各Cellの処理
 *
 */
public class SideBarCellView extends RelativeLayout {

	/**
	 * Holds the full link built by setUrl, or null until setUrl is called.
	 */
	public String url;

    public SideBarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 各タイプごとの処理
    public void setType(SideBarCellType type) {
        // Only shows children. Nothing here hides a child, so changing the type later does not
        // undo an earlier one.
        switch (type) {
        case CELL_TYPE_NOMAL: {
        	findViewById(R.id.sidebarIcon).setVisibility(View.VISIBLE);
        	findViewById(R.id.sidebarText).setVisibility(View.VISIBLE);
            break;
        }
        case CELL_TYPE_USER: {
        	findViewById(R.id.sidebarIcon).setVisibility(View.VISIBLE);
        	findViewById(R.id.sidebarText).setVisibility(View.VISIBLE);
            break;
        }
        // Only the sound type makes the switch row visible and loads its selected states from
        // storage.
        case CELL_TYPE_SOUND: {
        	//スイッチレイアウト表示
        	findViewById(R.id.sidebarSwitchLayout).setVisibility(View.VISIBLE);
        	//スイッチ状態をセット
        	setDefaultSwitchMode();
            break;
        }
        }
    }
    private void setDefaultSwitchMode() {
		// A selected switch stands for ON, matching the stored BGM and SE enable flags.
		findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarBgmSwitch).setSelected(SoundEnableUtil.getSoundEnable(getContext(), SoundEnableUtil.KEY_BGM));
		findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarSeSwitch).setSelected(SoundEnableUtil.getSoundEnable(getContext(), SoundEnableUtil.KEY_SE));
    }

    // アイコンの設定
    public void setIcon(int resId) {
        ImageView img = (ImageView) findViewById(R.id.sidebarIcon);
        img.setImageResource(resId);
    }
    public void setUserIcon(byte[] imgData) {
        ImageView img = (ImageView) findViewById(R.id.sidebarIcon);
    	// Decodes the whole byte array into a bitmap, so imgData must not be null.
    	img.setImageBitmap(BitmapFactory.decodeByteArray(imgData, 0, imgData.length));
    }
    public void setUserIcon(Bitmap imgBitmap) {
        ImageView img = (ImageView) findViewById(R.id.sidebarIcon);
    	img.setImageBitmap(imgBitmap);
    }

    // タイトルの設定
    public void setTitle(String text) {
        // The title goes through setBarText, because SideBarCustomTextView draws that text itself
        // with an outline.
        SideBarCustomTextView textView = (SideBarCustomTextView) findViewById(R.id.sidebarText);
    	textView.setBarText(text);
    }

    // URLの設定
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
    	if (url.equals(SideBarView.COIN_URL) || url.equals(SideBarView.INCENTIVE_WALL_URL)) {
    		// アプリ共通URLの場合はそのまま登録
    		this.url = url;

    	} else {
			// 独自アプリURLの場合は先頭にゲームドメインを付与
			this.url = "http://" + GameSetting.GAME_DOMAIN + url;
    	}
    }

    // セルの種類
    public enum SideBarCellType {
    	// メニュー
    	CELL_TYPE_NOMAL,
    	// ユーザー
    	CELL_TYPE_USER,
    	// 音設定
    	CELL_TYPE_SOUND,
    }

    // スイッチの設定
    enum SwitchType {
    	// ユーザーセル背景音
    	USER_BGM,
    	// 音BGM
    	BGM,
    	// 音SE
    	SE,
    	// 通知音
    	NOTI_SE,
    }
    /**
     * Finds the switch for the type, then attaches listener, selected state and visibility
     * together. USER_BGM is looked up on the row itself, while the other three are inside the
     * switch layout. If the lookup finds nothing, no settings are applied.
     */
    public void setSwitchAndListener (SwitchType type, OnClickListener listener, boolean selected, int visible) {
    	View v = null;
    	switch (type) {
    	case USER_BGM:
    		v = findViewById(R.id.sidebarBgmSwitch2);
    		break;
    	case BGM:
    		v = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarBgmSwitch);
    		break;
    	case SE:
    		v = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarSeSwitch);
    		break;
    	// The notification switch also sets the spacer next to it to the same visibility, so the
    	// spacer appears and disappears with the switch.
    	case NOTI_SE:
    		v = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarNotificationSeSwitch);
    		// スペーサーを設置
    		View blankView = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarBlank);
    		if (blankView !=null) {
        		blankView.setVisibility(visible);
    		}
    		break;
    	default:
    		break;
    	}
    	if (v != null) {
    		// 設定をセットする
    		v.setOnClickListener(listener);
    		v.setSelected(selected);
    		v.setVisibility(visible);
    	}
    }

    /**
     * サウンドボリューム変更用シークバーの設定
     * @param seekBarChangeListener シークバーリスナー
     */
    public void setSeekbarAndListener (SeekBar.OnSeekBarChangeListener seekBarChangeListener, int visible) {
    	LogUtil.d("Foundation@ debug SideBarCellView setSeekbarAndListener() visible = " + visible);

    	// 現在のサウンド設定値を表示
    	View seekBarCell = findViewById(R.id.sidebarSeekLayout);
    	SeekBar seekBar = (SeekBar)seekBarCell.findViewById(R.id.sidebarSoundVolumeSeekBar);
    	// Turns the stored volume, which runs from 0 to 1, into seek-bar progress from 0 to 100.
    	// The cast truncates, so 0.357 becomes 35.
    	int seekValue = (int) (BgmVolumeManager.getInstance().getVolume() * 100);
    	LogUtil.d("Foundation@ debug SideBarCellView setSeekbarAndListener() seekValue = " + seekValue);

    	// Progress is set before the listener below is attached, so this starting value does not
    	// reach the new listener.
    	seekBar.setProgress(seekValue);

    	// 表示？非表示？を設定
    	seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    	seekBar.setEnabled(true);
    	seekBar.setVisibility(visible);
    	// The surrounding seek layout takes the same visibility as the bar, so hiding it removes
    	// the whole row.
    	seekBarCell.setVisibility(visible);
    }
}
