/*
 * Shared base for the game's activities. It recursively strips drawables from a view tree and runs
 * an asynchronous login check. On success the check stores the fetched user in MelvozaUserData and
 * persists it, then reports the result to a LoginCheckCallBack. It also offers a timed wait on the
 * activity's own monitor.
 */
package jp.melvoza.game.common.foundation.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.graph.Graph;
import com.solvoria.android.sdk.graph.dto.User;

import java.util.EventListener;

import jp.melvoza.game.common.foundation.data.MelvozaUserData;
import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * すべての基底クラスとなります
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Walks the view tree depth-first, clearing the image of each ImageView and the background of
	 * every view, the root included.
	 */
	protected static final void cleanView(final View view) {
		if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		} else if (view instanceof ImageButton) {
			//ImageButtonもImageViewを継承しているので本来はいらないのだが
			ImageButton ib = (ImageButton) view;
			ib.setImageDrawable(null);
		}
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			for (int ii = 0; ii < size; ii++) {
				cleanView(vg.getChildAt(ii));
			}
		}
	}

	/**
	 * ログインチェックをします
	 * @param callback
	 *            コールバック
	 */

	public void checkLogin(final LoginCheckCallBack callback) {
		// The request completes asynchronously: the callback receives true only after the user has
		// been stored, and false on any HTTP failure.
		Graph.api().user().getMe().executeAsync(new AsyncResponseListener<User>() {

			@Override
			public void onSuccess(User response) {
				LogUtil.d("dev@ debug checkLogin(callback) onSuccess");
				LogUtil.d("dev@ debug id:" + response.id);
				LogUtil.d("dev@ debug name:" + response.name);
				// The user is stored before the callback runs, so the callback can already read
				// MelvozaUserData.
				endCheckLoginSuccessProccess(response);
				callback.endCheckLogin(true);
			}

			@Override
			public void onFailure(HttpRequestException exception) {
				LogUtil.w("dev@ debug onFailure", exception);
				callback.endCheckLogin(false);
			}
		});
	}

	/**
	 * ログイン成功時にユーザー情報を保存します
	 *
	 * @param user
	 *            ユーザー情報
	 */
	protected void endCheckLoginSuccessProccess(final User user) {
		MelvozaUserData.id = user.id;
		MelvozaUserData.name = user.name;
		MelvozaUserData.isLogin = true;
		MelvozaUserData.setMelvozaUserDataPreference(getApplicationContext());
	}


	/**
	 * ログインチェック用コールバック
	 */
	public interface LoginCheckCallBack extends EventListener {
		/**
		 * ログインをチェックをします
		 * @param result
		 *              成功ならばTrue 失敗でfalse
		 */
		public void endCheckLogin(boolean result);
	}

	/**
	 * 指定した時間だけ待ち処理を行います<br>
	 * 画面遷移の待ち時に使うことを想定しています<br>
	 *
	 * @param msec
	 *        ミリ秒
	 */
	public synchronized void watingLoad(final long msec) {
		try {
			// The method is synchronized because wait needs the monitor; it returns after msec or
			// on an earlier notify, and an interrupt is only printed.
			this.wait(msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
