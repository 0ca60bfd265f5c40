package jp.co.cyberagent.camp.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.camp.constant.MediaAttributeType;
import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.entity.ActionForFirstLaunch;
import jp.co.cyberagent.camp.entity.ActionForInfo;
import jp.co.cyberagent.camp.entity.ConversionForFirstLaunch;
import jp.co.cyberagent.camp.entity.ConversionForLtv;
import jp.co.cyberagent.camp.util.AplIdGenerater;
import jp.co.cyberagent.camp.util.AplKeyDecoder;
import jp.co.cyberagent.camp.util.Check;
import jp.co.cyberagent.camp.util.MobileCookie;
import jp.co.cyberagent.camp.util.StringUtils;
import jp.co.cyberagent.camp.util.exception.AplKeyDecodeException;
import jp.co.cyberagent.camp.util.exception.CvUrlGenerateException;
import jp.co.cyberagent.camp.util.exception.FileSaveException;
import jp.co.cyberagent.camp.util.format.json.JSONConverter;
import jp.co.cyberagent.camp.util.format.json.exception.JSONDecodeException;
import jp.co.cyberagent.camp.util.format.json.exception.JSONEncodeException;
import jp.co.cyberagent.camp.util.format.url.UrlProcessor;
import jp.co.cyberagent.camp.util.format.url.exception.InvalidUrlException;
import jp.co.cyberagent.camp.util.http.HttpSocketAccessManager;
import jp.co.cyberagent.camp.util.http.exception.InvalidResponseCodeException;
import jp.co.cyberagent.camp.util.http.exception.UnKnownHttpComunicateException;
import jp.co.cyberagent.camp.util.io.ApplicationFileManager;
import jp.co.cyberagent.camp.util.io.exception.ApplicationFileWriteException;

/**
 * Has a private constructor and only static members; nothing is kept in fields between calls, so
 * every method re-reads the stored records it needs.
 */
public final class CampCvTrackingProc {
	/**
	 * ブラウザ起動フラグー起動
	 */
	public static final String	APL_FLAG_ON				= "1";

	/**
	 * クラスIDを取得
	 */
	private static final String	CLASS_ID				= "CampCvTracking";

	/**
	 * コンストラクタ
	 */
	private CampCvTrackingProc() {
	}

	/**
	 *
	 * アプリを初回起動時に実行する。トラッキング用のブラウザを起動させる
	 *
	 * URLがトラッキング用URLで始まる場合、そのURLをCAMP側のサーバに接続し、パラメタが付与されたURLを
	 * 生成する。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return なし
	 * @see
	 */
	public static final void launchBrowserForCvTracking(final Context pContext) {
		// Returns early once isLaunched is true. A configured URL starting with
		// TrackingConst.ACT_URL is rewritten through the action-info request into an
		// ActionForFirstLaunch URL; any other URL is opened as is. The flag is saved only after
		// HttpSocketAccessManager.isAccessibleUrl accepts the URL, so an unreachable URL leaves
		// the method able to run again on the next call.
		String urlString = null;
		String accessUrl = null;
		final String METHOD_ID = "launchBrowserForCvTracking";

		// 必須引数のチェック
		if (pContext == null) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; Null Argument ERROR");
			return;
		}

		//２回目以降の実行チェック
		if(isLaunched(pContext)) {
			return;
		}

		// URL取得
		urlString = getConfigUrl(pContext);

		// getConfigUrl may rebuild the config record from assets first; null or empty here means
		// neither the stored record nor the assets supplied a url.
		if (urlString == null || urlString.length() == 0) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; File dose not have URL value:camp_url.config");
			return;
		}

		if (urlString.startsWith(TrackingConst.ACT_URL)) {
			//アクション情報の取得
			final String i4au = getI4auFromActonInfo(pContext, METHOD_ID);

			// A null result (id or network error) and an empty one (server flag not "1", or no
			// usable reply) both stop here, so no browser opens and the launch flag stays unset.
			if (StringUtils.isEmpty(i4au)) {
				return;
			}

			// トラッキングURL文字列作成
			final ActionForFirstLaunch actUrl = new ActionForFirstLaunch(urlString, null, i4au, "0", null);

			// URLの生成
			try {
				// ActionForFirstLaunch gets no i4sa and flag "0" on this path; a malformed base
				// URL ends the call without setting the flag.
				accessUrl = actUrl.generateActionUrl();
			} catch (InvalidUrlException cue) {
				Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; URL Syntax Error:camp_url.config");
				return;
			}
		} else {
			// A plain URL is opened unchanged, with no identifiers added.
			accessUrl = urlString;
		}

		// チェック
		if (!HttpSocketAccessManager.isAccessibleUrl(accessUrl)) {
			return;
		} else {
			//新たにトラッキング実行後ならフラグ保存
			try {
				// A write failure is ignored: the browser still opens, but isLaunched stays false,
				// so the next call repeats the launch.
				ApplicationFileManager.saveApplicationContext(pContext, "KEY_BROWSER_LAUNCH_FLAG", APL_FLAG_ON);
			} catch (ApplicationFileWriteException e) {
			}
		}

		// ブラウザの起動
		pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(accessUrl)));
	}

	/**
	 * アプリを初回起動時に実行する。（アップデートトラッキング可能）トラッキング用のブラウザを起動させる
	 * 「camp_url.config」の読み込み、又は「i4au」から設定値URLを生成。生成したURLにパラメタを付与する。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return なし
	 * @see
	 */
	// アップデートトラッキングを作成(パラメタ保存ファイル検索およびアクション計測通信有り（初回起動ブラウザの判定は個別で行う）)
	// アップデートの場合、アップデート用URLを取得（アプリ初回起動か判定しつつ）
	public static final void launchBrowserForLtvTracking(final Context pContext) {
		// Does nothing once a KEY_LTV_PARAMETER file exists, so a run that saves its parameters
		// ends all later calls. A launch flag already set while no LTV file exists is treated as
		// an update (updateSdkFlg true) and selects the update URL instead of the normal one.
		// Unlike launchBrowserForCvTracking, a non-tracking URL gets the i4sa value appended as a
		// query parameter.
		String urlString = null;
		String accessUrl = null;
		Map<String, String> ltvParamMap = null;
		final String METHOD_ID = "launchBrowserForLtvTracking";

		// 必須引数のチェック
		if (pContext == null) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; Null Argument ERROR");
			return;
		}

		//２回目以降の実行チェック
		if(!ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_LTV_PARAMETER")) {
			final boolean updateSdkFlg;

			//アップデートされたかチェック
			if(!isLaunched(pContext)) {
				updateSdkFlg = false;// 初回起動時
			}else {
				updateSdkFlg = true;// アップデート時
			}

			// パラメタ保存ファイル読み込み
			boolean createParamFlg = false;
			if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_LTV_PARAMETER")) {
				ltvParamMap = getFileParameterMap(pContext, "KEY_LTV_PARAMETER");
				// A map that failed to decode, or lacks a non-empty i4sa or download date, is
				// treated as absent and replaced wholesale, so both values are generated together.
				if(ltvParamMap == null ||
						ltvParamMap.get("i4sa") == null ||
						ltvParamMap.get("i4sa").length() == 0 ||
						ltvParamMap.get("CAMP_APP_DL_DATE") == null ||
						ltvParamMap.get("CAMP_APP_DL_DATE").length() == 0) {
					createParamFlg = true;
				}
			}
			else {
				createParamFlg = true;
			}

			// AplIdGenerater supplies a fresh identifier and generateDlDate today's yyyyMMdd date;
			// the pair is saved best-effort, and a save failure still lets this call proceed with
			// the in-memory values, but the outer guard then lets the next call run again and
			// generate a different i4sa.
			if(createParamFlg) {
				ltvParamMap = new HashMap<String, String>();
				ltvParamMap.put("i4sa", AplIdGenerater.generate());
				ltvParamMap.put("CAMP_APP_DL_DATE", generateDlDate());
				// パラメタ保存ファイルへ保存
				try {
					saveMapToFile(pContext, ltvParamMap, "KEY_LTV_PARAMETER");
				}
				catch(final FileSaveException se) {
				}
			}

			// URL取得
			if (!updateSdkFlg) {
				urlString = getConfigUrl(pContext);

				if (urlString == null || urlString.length() == 0) {
					Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; File dose not have URL value:camp_url.config");
					return;
				}
			} else if (updateSdkFlg) {
				urlString = getConfigUpdateUrl(pContext);

				if (urlString == null || urlString.length() == 0) {
					Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; File dose not have URL value:camp_update_url.config");
					return;
				}
			}

			// Tracking URLs carry i4sa, the action-info i4au and flag "0" through
			// ActionForFirstLaunch; a null or empty i4au stops the launch before any flag or
			// browser step.
			if (urlString.startsWith(TrackingConst.ACT_URL)) { // URLがトラッキング用URLの場合
				//アクション情報の取得
				final String i4au = getI4auFromActonInfo(pContext, METHOD_ID);
				if (StringUtils.isEmpty(i4au)) {
					return;
				}

				// トラッキングURL文字列作成
				final ActionForFirstLaunch actUrl = new ActionForFirstLaunch(urlString, ltvParamMap
						.get("i4sa"), i4au, "0", null);
				// URLの生成
				try {
					accessUrl = actUrl.generateActionUrl();
				} catch (InvalidUrlException cue) {
					Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; URL Syntax Error:camp_url.config");
					return;
				}
			} else {
				try {
					// Non-tracking URLs get only i4sa added; for a stored i4sa of X,
					// UrlProcessor.addQuery adds i4sa=X to the configured URL.
					accessUrl = UrlProcessor.addQuery(urlString, "i4sa", ltvParamMap.get("i4sa"));
				} catch (InvalidUrlException iue) {
					Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; URL Syntax Error:camp_url.config");
					return;
				}
			}

			// チェック
			if (!HttpSocketAccessManager.isAccessibleUrl(accessUrl)) {
				return;
			} else {
				//新たにトラッキング実行後ならフラグ保存
				try {
					ApplicationFileManager.saveApplicationContext(pContext, "KEY_BROWSER_LAUNCH_FLAG", APL_FLAG_ON);
				} catch (ApplicationFileWriteException e) {
				}
			}

			// ブラウザの起動
			pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(accessUrl)));
		}
	}

	/**
	 * アプリアクションを計測する。
	 * 「camp_url.config」の読み込み、又は「i4au」から設定値URLを生成。生成したURLにパラメタを付与する。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pParamMap
	 *            ユーザ任意パラメータ
	 * @return なし
	 * @see
	 */
	//アクション計測通信を作成(パラメタ保存ファイル検索およびアクション計測通信有り)
	//アップデートの場合、アップデート用URLを取得（アプリ初回起動か判定しつつ）
	public static final void launchBrowserForSendAction(final Context pContext, final Map<String, String> pParamMap) {
		// Shares the LTV launcher's guard, update detection and i4sa handling, but every URL,
		// tracking or not, is built by ActionForFirstLaunch with flag "1" and the caller's
		// pParamMap, so it needs a usable i4au even when the configured URL does not start with
		// TrackingConst.ACT_URL.
		String urlString = null;
		Map<String, String> ltvParamMap = null;
		final String METHOD_ID = "launchBrowserForSendAction";

		// 必須引数のチェック
		if (pContext == null) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; Null Argument ERROR");
			return;
		}

		//２回目以降の実行チェック
		if(!ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_LTV_PARAMETER")) {
			final boolean updateSdkFlg;

			//アップデートされたかチェック
			if(!isLaunched(pContext)) {
				updateSdkFlg = false;// 初回起動時
			}else {
				updateSdkFlg = true;// アップデート時
			}

			// パラメタ保存ファイル読み込み
			boolean createParamFlg = false;
			if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_LTV_PARAMETER")) {
				ltvParamMap = getFileParameterMap(pContext, "KEY_LTV_PARAMETER");
				if(ltvParamMap == null ||
						ltvParamMap.get("i4sa") == null ||
						ltvParamMap.get("i4sa").length() == 0 ||
						ltvParamMap.get("CAMP_APP_DL_DATE") == null ||
						ltvParamMap.get("CAMP_APP_DL_DATE").length() == 0) {
					createParamFlg = true;
				}
			}
			else {
				createParamFlg = true;
			}

			if(createParamFlg) {
				ltvParamMap = new HashMap<String, String>();
				ltvParamMap.put("i4sa", AplIdGenerater.generate());
				ltvParamMap.put("CAMP_APP_DL_DATE", generateDlDate());
				// パラメタ保存ファイルへ保存
				try {
					saveMapToFile(pContext, ltvParamMap, "KEY_LTV_PARAMETER");
				}
				catch(final FileSaveException se) {
				}
			}

			// URL取得
			if (!updateSdkFlg) {
				urlString = getConfigUrl(pContext);

				if (urlString == null || urlString.length() == 0) {
					Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; File dose not have URL value:camp_url.config");
					return;
				}
			} else if (updateSdkFlg) {
				urlString = getConfigUpdateUrl(pContext);

				if (urlString == null || urlString.length() == 0) {
					Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; File dose not have URL value:camp_update_url.config");
					return;
				}
			}

			//アクション情報の取得
			final String i4au = getI4auFromActonInfo(pContext, METHOD_ID);
			if (StringUtils.isEmpty(i4au)) {
				return;
			}

			// トラッキングURL文字列作成
			final ActionForFirstLaunch actUrl = new ActionForFirstLaunch(urlString, ltvParamMap
					.get("i4sa"), i4au, APL_FLAG_ON, pParamMap);

			// URLの生成
			String accessUrl = null;
			try {
				accessUrl = actUrl.generateActionUrl();
			} catch (InvalidUrlException cue) {
				Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; URL Syntax Error:camp_url.config");
				return;
			}

			// チェック
			if (!HttpSocketAccessManager.isAccessibleUrl(accessUrl)) {
				return;
			} else {
				//新たにトラッキング実行後ならフラグ保存
				try {
					ApplicationFileManager.saveApplicationContext(pContext, "KEY_BROWSER_LAUNCH_FLAG", APL_FLAG_ON);
				} catch (ApplicationFileWriteException e) {
				}
			}

			// ブラウザの起動
			pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(accessUrl)));
		}
	}

	/**
	 * i4saのクエリパラメータを返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return パラメータ文字列
	 * @see
	 */
	public static String getAplIdQuery(final Context pContext) {
		// Returns "i4sa=" followed by the stored or newly generated identifier, creating and
		// saving the LTV parameters as the other paths do; for a stored i4sa of X the result is
		// "i4sa=X". Unlike them, a save failure makes it return the empty string, so an identifier
		// that was not persisted is never handed out.
		String ret = "";
		String i4saVal = null;
		String campAppDlDateVal = null;

		Map<String, String> ltvParamMap = null;

		// パラメタ保存ファイル読み込み(i4sa, CAMP_APP_DL_DATE)
		boolean createParamFlg = false;
		if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_LTV_PARAMETER")) {
			ltvParamMap = getFileParameterMap(pContext, "KEY_LTV_PARAMETER");
			if(ltvParamMap == null ||
					ltvParamMap.get("i4sa") == null ||
					ltvParamMap.get("i4sa").length() == 0 ||
					ltvParamMap.get("CAMP_APP_DL_DATE") == null ||
					ltvParamMap.get("CAMP_APP_DL_DATE").length() == 0) {
				createParamFlg = true;
			}
		}
		else {
			createParamFlg = true;
		}

		if(createParamFlg) {
			ltvParamMap = new HashMap<String, String>();
			i4saVal = AplIdGenerater.generate();
			// A null identifier is stored as the empty string, giving "i4sa=" with nothing after
			// it; later reads see the empty i4sa as incomplete and generate a new one.
			if(i4saVal == null) {
				i4saVal = "";
			}
			campAppDlDateVal = generateDlDate();
			ltvParamMap.put("i4sa", i4saVal);
			ltvParamMap.put("CAMP_APP_DL_DATE", campAppDlDateVal);
			// パラメタ保存ファイルへ保存
			try {
				saveMapToFile(pContext, ltvParamMap, "KEY_LTV_PARAMETER");
			}
			catch(final FileSaveException se) {
				return ret;
			}
		}

		ret = "i4sa=" + ltvParamMap.get("i4sa");
		return ret;
	}

	/**
	 * 広告トラッキングを許可するか否かを設定する。
	 *
	 * @param パラメータ
	 * @return なし
	 * @see
	 */
	public static void setAdvertisingEnabled(final Context pContext, final Boolean pAdvertisingEnable) {
		//アプリごとの広告トラッキング許可・不許可の保存
		setApplicationAdvertisingEnabled(pContext, pAdvertisingEnable);
	}

	/**
	 * i4auの値をファイルから読み込む
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return i4auの値
	 * @see
	 */
	private static String getI4auFile(final Context pContext) {
		// Returns the cached i4au only when the KEY_APL_PARAMETER map decodes and has both a
		// non-empty i4au and a non-empty download date; every other case yields the empty string,
		// never null.
		String i4auFileVal = "";
		Map<String, String> aplParamMap = null;

		// パラメタ保存ファイル読み込み(i4au, CAMP_APP_DL_DATE)
		boolean paramNgFlg = false;
		if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_APL_PARAMETER")) {
			aplParamMap = getFileParameterMap(pContext, "KEY_APL_PARAMETER");
			if(aplParamMap == null ||
					aplParamMap.get("i4au") == null ||
					aplParamMap.get("i4au").length() == 0 ||
					aplParamMap.get("CAMP_APP_DL_DATE") == null ||
					aplParamMap.get("CAMP_APP_DL_DATE").length() == 0) {
				paramNgFlg = true;
			}
		}
		else {
			paramNgFlg = true;
		}

		if(paramNgFlg) {
			i4auFileVal = "";
		}
		else {
			i4auFileVal = aplParamMap.get("i4au");
		}

		return i4auFileVal;
	}

	/**
	 * アプリの属性タイプをファイルから読み込む
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return アプリの属性タイプ
	 * @see
	 */
	private static String getMediaAttributeTypeFile(final Context pContext) {
		// Returns the stored attype, or the empty string when the file is missing, does not
		// decode, or has no attype; unlike getI4auFile it does not require the other keys.
		String attrType = "";
		Map<String, String> aplParamMap = null;
		// パラメタ保存ファイル読み込み(attype)
		if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_APL_PARAMETER")) {
			aplParamMap = getFileParameterMap(pContext, "KEY_APL_PARAMETER");
			if(aplParamMap != null &&
					aplParamMap.get("attype") != null) {
				attrType = aplParamMap.get("attype");
			}
		}

		return attrType;
	}

	/**
	 * i4auの値をファイルに保存する
	 *
	 * @param i4au
	 * @param pContext
	 * @param attype
	 * @return
	 * @see
	 */
	private static void setI4auFile(final String i4au, final Context pContext, final String attype) {
		// Writes a new KEY_APL_PARAMETER map stamping today's date beside i4au; attype is included
		// only when MediaAttributeType.isMediaAttributeType accepts it, otherwise the key is left
		// out. An empty i4au writes nothing, and a save failure is ignored, so the next
		// action-info call fetches and tries to store i4au again.
		Map<String, String> aplParamMap = null;

		if (!StringUtils.isEmpty(i4au)) {
			aplParamMap = new HashMap<String, String>();
			aplParamMap.put("i4au", i4au);
			aplParamMap.put("CAMP_APP_DL_DATE", generateDlDate());
			if(MediaAttributeType.isMediaAttributeType(attype)) {
				aplParamMap.put("attype", attype);
			}

			// パラメタ保存ファイルへ保存
			try {
				saveMapToFile(pContext, aplParamMap, "KEY_APL_PARAMETER");
			}
			catch(final FileSaveException se) {
			}
		}
	}

	/**
	 * コンバージョン計測を初回起動のみ行う。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pCvId
	 *            コンバージョンID
	 * @return なし
	 * @see
	 */
	public static final void sendConversionForFirstLaunch(final Context pContext, final int pCvId ) {
		// Does nothing once isLaunched is true, and accepts cv ids from 1 through
		// TrackingConst.MAX_CV_ID inclusive; 0 and negatives are rejected with a log. Passes null
		// options to the shared first-launch sender.
		final String METHOD_ID = "sendConversionForFirstLaunch";

		// 必須引数のチェック
		if (pContext == null) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; Context is Null");
			return;
		}

		//２回目以降の実行チェック
		if(isLaunched(pContext)) {
			return;
		}

		if (pCvId > 0 && pCvId <= TrackingConst.MAX_CV_ID) {
			// OK
		} else {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; CvId InValid System Range");
			return;
		}

		// CV通信作成
		communicateCVForFirstLaunch(pContext, METHOD_ID, pCvId, null);
	}

	/**
	 * コンバージョン計測を初回起動のみ行う（パラメータ付き）。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pCvId
	 *            コンバージョンID
	 * @param pParamMap
	 *            ユーザ任意パラメータ
	 * @return なし
	 * @see
	 */
	public static final void sendConversionForFirstLaunchWithOptions(final Context pContext, final int pCvId,
			final Map<String, String> pParamMap) {
		// Same checks as sendConversionForFirstLaunch plus a required non-null pParamMap; a null
		// map only logs a warning and sends nothing.
		final String METHOD_ID = "sendConversionForFirstLaunchWithOptions";

		// 必須引数のチェック
		if (pContext == null) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; Context is Null");
			return;
		}

		//２回目以降の実行チェック
		if(isLaunched(pContext)) {
			return;
		}

		if (pCvId > 0 && pCvId <= TrackingConst.MAX_CV_ID) {
			// OK
		} else {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; CvId InValid System Range");
			return;
		}

		// 任意パラメータがnullなら処理しない
		if (pParamMap == null) {
			Log.w("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; options is null");
			return;
		}

		// CV通信作成
		communicateCVForFirstLaunch(pContext, METHOD_ID, pCvId, pParamMap);
	}

	/**
	 * 二回目以降のコンバージョン計測を行う。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pCvId
	 *            コンバージョンID
	 * @return なし
	 * @see
	 */
	public static final void sendConversion(final Context pContext, final int pCvId) {
		// Has no launch-flag check: it may be called on any launch and goes through
		// communicateLTV, which applies the download-date period instead. The cv id range rule
		// matches the first-launch methods.
		final String METHOD_ID = "sendConversion";

		// 必須引数のチェック
		if (pContext == null) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; Context is Null");
			return;
		}

		if (pCvId > 0 && pCvId <= TrackingConst.MAX_CV_ID) {
			// OK
		} else {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; CvId InValid System Range");
			return;
		}

		// CV通信作成
		communicateLTV(pContext, METHOD_ID, pCvId, null);
	}

	/**
	 * 二回目以降のコンバージョン計測を行う（パラメータ付き）。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pCvId
	 *            コンバージョンID
	 *@param pParamMap
	 *            ユーザ任意パラメータ
	 * @return なし
	 * @see
	 */
	public static final void sendConversionWithOptions(final Context pContext, final int pCvId,
			final Map<String, String> pParamMap) {
		// Same as sendConversion, but a null pParamMap aborts with a warning rather than sending
		// without options.
		final String METHOD_ID = "sendConversionWithOptions";

		// 必須引数のチェック
		if (pContext == null) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; context is Null");
			return;
		}

		if (pCvId > 0 && pCvId <= TrackingConst.MAX_CV_ID) {
			// OK
		} else {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; cvid is InValid System Range");
			return;
		}

		// 任意パラメータがnullなら処理しない
		if (pParamMap == null) {
			Log.w("CAMP_SDK", "[CAMP:WARN]" + CLASS_ID + ":" + METHOD_ID + "; options is null");
			return;
		}

		// CV通信作成
		communicateLTV(pContext, METHOD_ID, pCvId, pParamMap);
	}

	/**
	 * 初回起動時のコンバージョン計測
	 * i4c、保存済みパラメータからURLを生成し、コンバージョン計測の通信を行う。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pMethodName
	 *            呼び出しメソッド名
	 * @param pCvid
	 *            コンバージョンID
	 * @param pParamMap
	 *            ユーザ任意パラメータ
	 * @return なし
	 * @see
	 */
	private static final void communicateCVForFirstLaunch(final Context pContext, final String pMethodName, final int pCvid,
			final Map<String, String> pParamMap) {
		// Ensures LTV parameters exist, reads the decoded client id and the CV parameters, builds
		// a ConversionForFirstLaunch URL and sends it once a reachability check on
		// TrackingConst.PG_SERVER_CHECK_URL passes. Nothing is thrown to callers; each failure
		// ends the method quietly or with a log line.
		Map<String, String>	cvParamMap	= null;
		Map<String, String>	ltvParamMap	= null;

		// パラメタ保存ファイル読み込み(i4sa, CAMP_APP_DL_DATE)
		if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_LTV_PARAMETER")) {
			ltvParamMap = getFileParameterMap(pContext, "KEY_LTV_PARAMETER");
			// Missing, undecodable or incomplete LTV data is regenerated as a fresh i4sa and date
			// pair; the write is best-effort and the in-memory pair is used for this request
			// either way.
			if(ltvParamMap == null ||
					ltvParamMap.get("i4sa") == null ||
					ltvParamMap.get("i4sa").length() == 0 ||
					ltvParamMap.get("CAMP_APP_DL_DATE") == null ||
					ltvParamMap.get("CAMP_APP_DL_DATE").length() == 0) {
				//パラメータが存在しなければ新規で生成
				ltvParamMap = new HashMap<String, String>();
				ltvParamMap.put("i4sa", AplIdGenerater.generate());
				ltvParamMap.put("CAMP_APP_DL_DATE", generateDlDate());

				// パラメタ保存ファイルへ保存
				try {
					saveMapToFile(pContext, ltvParamMap, "KEY_LTV_PARAMETER");
				}
				catch(final FileSaveException se) {
				}
			}
		}
		else {
			//パラメータが存在しなければ新規で生成
			ltvParamMap = new HashMap<String, String>();
			ltvParamMap.put("i4sa", AplIdGenerater.generate());
			ltvParamMap.put("CAMP_APP_DL_DATE", generateDlDate());

			try {
				saveMapToFile(pContext, ltvParamMap, "KEY_LTV_PARAMETER");
			}
			catch(final FileSaveException se) {
			}
		}

		// 設定値ファイルチェック
		final String i4cId = getClientId(pContext);
		// getClientId returns null when decoding fails, which stops the send before any network
		// use.
		if (i4cId == null) {
			Log.w("CAMP_SDK", "[CAMP:WARN]" + CLASS_ID + ":" + pMethodName + "; Application Key File Error");
			return;
		}

		//CVパラメータファイル読み込み
		if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_CV_PARAMETER")) {
			cvParamMap = getFileParameterMap(pContext, "KEY_CV_PARAMETER");
			if(cvParamMap == null) {
				cvParamMap = new HashMap<String, String>();
			}

			if(cvParamMap.get("sbr") == null) {
				cvParamMap.put("sbr", "");
			}
			if(cvParamMap.get("i4u") == null) {
				cvParamMap.put("i4u", "");
			}
			if(cvParamMap.get("rf") == null) {
				cvParamMap.put("rf", "");
			}
		}
		else {
			cvParamMap = new HashMap<String, String>();
			cvParamMap.put("sbr", "");
			cvParamMap.put("i4u", "");
			cvParamMap.put("rf", "");
		}

		final ConversionForFirstLaunch cuFirst = new ConversionForFirstLaunch(pCvid, i4cId, cvParamMap.get("sbr"),
				ltvParamMap.get("i4sa"), cvParamMap.get("i4u"),
				cvParamMap.get("rf"), "a3.3.1", pMethodName, pParamMap);

		// 通信するURLを生成
		String cvUrl = null;
		try {
			cvUrl = cuFirst.generateCvUrl();
			if (cvUrl == null) {
				return;
			}
			// Only URLs whose first four characters are http go further; a null URL or a
			// CvUrlGenerateException also ends the method without logging.
			if (!cvUrl.substring(0, 4).equals("http")) {
				return;
			}
		} catch (CvUrlGenerateException cue) {
			return;
		}

		// The launch flag is written before the conversion request, so a failed request still
		// marks first launch as done and later first-launch calls return early; if the check URL
		// is unreachable nothing is written and the next call tries again.
		if (HttpSocketAccessManager.isAccessibleUrl(TrackingConst.PG_SERVER_CHECK_URL)) {
			//新たにトラッキング実行後ならフラグ保存
			try {
				ApplicationFileManager.saveApplicationContext(pContext, "KEY_BROWSER_LAUNCH_FLAG", APL_FLAG_ON);
			} catch (ApplicationFileWriteException e) {
			}

			// CV計測サーバへ通信
			try {
				// The returned map and both communication exceptions are discarded.
				HttpSocketAccessManager.accessURL(cvUrl);
			} catch (InvalidResponseCodeException e) {
			} catch (UnKnownHttpComunicateException e) {
			}
		}
	}



	/**
	 * アクション情報を取得し、i4auの値を返す
	 * 取得できない場合やアクション計測用のフラグが1以外の場合は空文字、エラー時はnullを返す。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pMethodName
	 *            呼び出しメソッド名
	 * @return i4auの値
	 * @see
	 */
	private static final String getI4auFromActonInfo(final Context pContext, final String pMethodName) {
		// Returns null when the client or application id cannot be decoded or when the package
		// lookup, URL building or HTTP request fails; the empty string when the reply is empty,
		// has no second colon-separated part, or its first part is not "1"; otherwise the cached
		// i4au if one exists, else the one from the reply.
		String i4au = "";
		String i4auFile = null;
		String mediaAttrType = "";
		String asidStr = "";
		boolean launchFlg = false;

		// 設定値ファイルチェック
		final String i4cId = getClientId(pContext);
		final String aplId = getApplicationId(pContext);
		if (i4cId == null || aplId == null) {
			Log.w("CAMP_SDK", "[CAMP:WARN]" + CLASS_ID + ":" + pMethodName + "; Application Key File Error");
			return null;
		}

		// Root status is sent as "1" or "0" according to Check.isGetRoot.
		String isRootFlg = "0";
		// ROOT端末情報取得
		if (Check.isGetRoot(pContext)) {
			isRootFlg = "1";
		}

		try {
			// パッケージマネージャを取得
			final PackageManager	manager	= pContext.getPackageManager();
			// パッケージ情報を取得
			final PackageInfo		info	= manager.getPackageInfo(pContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			// バージョンコードを取得
			final int				versionVal	= info.versionCode;
			// OS VERSION を取得
			final String osVer = Build.VERSION.RELEASE;

			// 属性識別子
			i4auFile = getI4auFile(pContext);
			// The attribution id is looked up only when no i4au is cached; a non-empty one sets
			// the media attribute type to "1", which setI4auFile later stores with a newly
			// received i4au.
			if (StringUtils.isEmpty(i4auFile)) {
				// facebookアトリビューションID取得
				asidStr = MobileCookie.getAttributionId(pContext.getContentResolver());
				if (!StringUtils.isEmpty(asidStr)) {
					// アプリの属性タイプ取得
					mediaAttrType = "1";
				}
			}

			// Stays empty when no preference file exists, otherwise "1" for allowed and "0" for
			// refused, as read by getApplicationAdvertisingEnabled.
			String advertisingEnabled = ""; //広告トラッキングの許可・不許可
			// アプリごとのadvertising_idの許可・不許可の保存チェック
			if (ApplicationFileManager.isExistsApplicationContextFile(pContext,
					"KEY_ADVERTISING_ENABLED_PARAMETER")) {
				advertisingEnabled = getApplicationAdvertisingEnabled(pContext) ? "1" : "0";
			}

			// アクション情報URL文字列作成
			final ActionForInfo actUrl = new ActionForInfo(i4cId, aplId, "2", osVer, String
					.valueOf(versionVal), isRootFlg, asidStr, advertisingEnabled);

			//アクション計測URL取得
			final String url = actUrl.generateInfoUrl();
			// The reply is split on colons as flag:i4au; for example "1:abc" with nothing cached
			// returns and caches abc, "0:abc" caches abc but returns the empty string, and "1:"
			// splits into a single part and returns the empty string.
			final String strRet = HttpSocketAccessManager.accessURLGetContents(url);

			// レスポンス「アクション計測用のフラグ:i4au」を解析
			if (strRet != null && strRet.length() > 0) {
				final String[] res = strRet.split(":");
				if (res.length > 1) {
					if ("1".equals(res[0])) {
						launchFlg = true;
					}

					// i4auがファイルになければ、i4auを保存する
					if (StringUtils.isEmpty(i4auFile) && !StringUtils.isEmpty(res[1])) {
						// A newly received i4au is trimmed and cached before the flag is checked,
						// so it is stored even when this call returns the empty string; a cached
						// value takes precedence over the reply.
						i4au = res[1].trim();
						setI4auFile(i4au, pContext, mediaAttrType);

					} else if (!StringUtils.isEmpty(i4auFile)) { // i4auがファイルにあれば取得
						i4au = i4auFile;
					} else {
						i4au = "";
					}

					// アクション計測用のフラグが1以外の場合、空文字をセット
					if (!launchFlg) {
						i4au = "";
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + pMethodName + "; Get i4au Error:NameNotFoundException");
			i4au = null;
		} catch (CvUrlGenerateException e) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + pMethodName + "; Get i4au Error:CvUrlGenerateException");
			i4au = null;
		} catch (InvalidResponseCodeException e) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + pMethodName + "; Get i4au Error:InvalidResponseCodeException");
			i4au = null;
		} catch (UnKnownHttpComunicateException e) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + pMethodName + "; Get i4au Error:UnKnownHttpComunicateException");
			i4au = null;
		}

		return i4au;
	}

	/**
	 * ２回目以降のコンバージョン計測を実行
	 * LTVパラメータファイルの読み込み、又は新規生成。生成したURLにパラメタを付与し、コンバージョン計測の通信を行う。
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pMethodName
	 *            呼び出しメソッド名
	 * @param pCvid
	 *            コンバージョンID
	 * @param pParamMap
	 *            ユーザ任意パラメータ
	 * @return なし
	 * @see
	 */
	private static final void communicateLTV(final Context pContext, final String pMethodName, final int pCvid,
			final Map<String, String> pParamMap) {
		// Sends a repeat conversion using the stored i4sa, the cached i4au and attype, the
		// application id, the attribution id and the advertising preference, but only inside the
		// period allowed by permitCVComunicate. Exceptions from the request are caught and logged,
		// so callers see no failure.
		Map<String, String> trackParameterMap = null;

		if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_LTV_PARAMETER")) {
			//LTV通信のパラメータを取得
			trackParameterMap = getFileParameterMap(pContext, "KEY_LTV_PARAMETER");
		}
		else {
			// With no LTV data but CV parameters present, the first-launch sender is used instead
			// and this method stops; that path also creates and saves the LTV parameters, so once
			// they are stored later calls take the normal route.
			if(ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_CV_PARAMETER")) {
				// CVパラメータファイルがあれば初回用のCV通信を行う
				communicateCVForFirstLaunch(pContext, pMethodName, pCvid, pParamMap);
				return;
			}
			//LTV用パラメータを新規生成
			trackParameterMap = new HashMap<String, String>();
			trackParameterMap.put("i4sa", AplIdGenerater.generate());
			trackParameterMap.put("CAMP_APP_DL_DATE", generateDlDate());

			// パラメタ保存ファイルへ保存
			try {
				saveMapToFile(pContext, trackParameterMap, "KEY_LTV_PARAMETER");
			}
			catch(final FileSaveException se) {
			}
		}

		// 設定値ファイルチェック
		final String i4cId = getClientId(pContext);

		if (i4cId == null) {
			Log.e("CAMP_SDK", "[CAMP:WARN]" + CLASS_ID + ":" + pMethodName + "; Application Key File Error");
			return;
		}

		// CV計測有効期間のチェック
		if (permitCVComunicate(pContext, trackParameterMap.get("CAMP_APP_DL_DATE"))) {
			// パラメータファイルを取得
			final String i4au = getI4auFile(pContext);
			final String applicationId = getApplicationId(pContext);
			final String atType = getMediaAttributeTypeFile(pContext);

			// fb_attribution_idを一緒に投げる
			final String asidStr = MobileCookie.getAttributionId(pContext.getContentResolver());

			String advertisingEnabled = ""; //広告トラッキングの許可・不許可
			//アプリごとのadvertising_idの許可・不許可の保存チェック
			if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_ADVERTISING_ENABLED_PARAMETER")) {
				advertisingEnabled = getApplicationAdvertisingEnabled(pContext) ? "1" : "0";
			}

			final ConversionForLtv ltv = new ConversionForLtv(pCvid, i4cId,
					trackParameterMap.get("i4sa"), "a3.3.1", pMethodName,
					pParamMap, applicationId, i4au, atType, asidStr, advertisingEnabled);

			// 通信するURLを生成
			String cvUrl = null;
			try {
				cvUrl = ltv.generateCvUrl();
				if (cvUrl == null) {
					return;
				}
				// As in the first-launch path, only URLs starting with http are sent.
				if (!cvUrl.substring(0, 4).equals("http")) {
					return;
				}
			} catch (CvUrlGenerateException cue) {
				return;
			}

			// 各種LT計測サーバ接続
			try {
				// Each key of the returned map is logged with a fullwidth colon and its value
				// list, one per line; a key X with the single value v gives the line X：[v].
				Map<String, List<String>> RspDataMap = HttpSocketAccessManager.accessURL(cvUrl);
				Iterator<String> iterator = RspDataMap.keySet().iterator();
				String strHRsp = "";
				while (iterator.hasNext()) {
					String key = iterator.next();
					List<String> value = RspDataMap.get(key);
					strHRsp += key + "\uff1a" + value + "\r\n";
		        }
				Log.i("communicateLTV",strHRsp);
			}
			catch (InvalidResponseCodeException ie) {
				Log.e("InvalidResponseCodeException", "error", ie);
			}
			catch (UnKnownHttpComunicateException ue) {
				Log.e("UnKnownHttpComunicateException", "error", ue);
			}
			catch (Exception e) {
				Log.e("Exception", "error", e);
			}
		}
	}

	/**
	 * 現在日付取得
	 *
	 * @param
	 * @return 現在日付文字列
	 */
	private static final String generateDlDate() {
		// Formats the current instant as eight-digit yyyyMMdd in TrackingConst.CAMP_DATE_TIMEZONE
		// and CAMP_DATE_LOCALE, the same pattern, zone and locale permitCVComunicate parses with,
		// so stored dates round-trip. A new SimpleDateFormat is built per call because that class
		// is not thread-safe to share.
		final Date currentDate = new Date();
    	final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", TrackingConst.CAMP_DATE_LOCALE);
    	sdf.setTimeZone(TrackingConst.CAMP_DATE_TIMEZONE);

	    return sdf.format(currentDate);
	}

	/**
	 * パラメータマップをファイルに保存する
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pParamMap
	 *            保存するパラメータマップ
	 * @param pFileKey
	 *            ファイルキー
	 * @return なし
	 * @throws FileSaveException
	 * @see
	 */
	private static final void saveMapToFile(final Context pContext, final Map<String, String> pParamMap,
			final String pFileKey) throws FileSaveException {
		// Encodes the map as JSON and stores it under pFileKey; an encoding or write failure
		// becomes FileSaveException, which callers mostly catch and ignore.
		try {
			String wkString = JSONConverter.encode(pParamMap);
			ApplicationFileManager.saveApplicationContext(pContext, pFileKey, wkString);
		}
		catch(final JSONEncodeException je) {
			//JSON変換ミス
			throw new FileSaveException();
		}
		catch (ApplicationFileWriteException e) {
			throw new FileSaveException();
		}
	}
	/**
	 * 起動時のブラウザ実行チェック
	 *
	 *
	 * @param Contextの情報
	 * @return true:ブラウザ起動済み
	 * @see
	 */
	public static boolean isLaunched(final Context pContext) {
		// True only when the flag file exists and its value equals APL_FLAG_ON; any other stored
		// value counts as not launched. The flag is written by the launch methods after the URL
		// check and by the first-launch conversion sender after the server check.
		boolean result = false;

		if(ApplicationFileManager.isExistsApplicationContextFile(pContext,"KEY_BROWSER_LAUNCH_FLAG")
				&& APL_FLAG_ON.equals(ApplicationFileManager.getApplicationContextValue(pContext, "KEY_BROWSER_LAUNCH_FLAG"))) {
				result = true;
			}

		return result;
	}

	/**
	 * 不正文字列排除と取得値のトリミング
	 *
	 * @param pStr
	 *            対象となる文字列
	 * @return 変換後の文字列、ミス発生時はnull
	 * @see
	 */
	private static String excludeInvalidCharacter(final String pStr) {
		// Re-reads the string's ISO-8859-1 bytes as UTF-8, then removes every ASCII space,
		// ideographic space and tab, including ones inside the value. A null input throws
		// NullPointerException inside the try and is caught, so null comes back out, and
		// Integer.parseInt in permitCVComunicate turns that null into a NumberFormatException,
		// giving the default period.
		String retStr = null;

		try {
			// ISO-8859-1のバイト列をUTF-8として読み直す
			byte[] bytes = pStr.getBytes("ISO-8859-1");
			retStr = new String(bytes, "UTF-8");

			// 不正な文字列を削除
			retStr = retStr.replaceAll(" ", "");
			retStr = retStr.replaceAll("\u3000", "");
			retStr = retStr.replaceAll("\t", "");
		} catch (Exception e) {
			retStr = null;
		}

		return retStr;
	}

	/**
	 * 読み込んだパラメータファイルを連想配列に変換する
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pFileName
	 *            パラメータファイル名
	 * @return 変換後の連想配列、ミス発生時はnull
	 * @see
	 */
	private static Map<String, String> getFileParameterMap(final Context pContext, final String pFileName) {
		// Returns null when the file is absent, its value is null, or JSON decoding fails; callers
		// treat null as missing data. The value is read through the application context while the
		// existence check uses pContext.
		Map<String, String> resultMap = null;
		try {
			// パラメータファイルが存在するかチェック
			if (ApplicationFileManager.isExistsApplicationContextFile(pContext, pFileName)) {
				// パラメータファイルを取得
				String fileContent = ApplicationFileManager.getApplicationContextValue(pContext.getApplicationContext(),
						pFileName);
				// 取得できていれば変換
				if (fileContent != null) {
					resultMap = JSONConverter.decode(fileContent);
				}
			}
		}
		catch(final JSONDecodeException je) {
			//JSON変換エラー時はnullを返す
		}
		return resultMap;
	}

	/**
	 * 設定情報ファイルから取得するClientIDの文字列を返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return ClientID文字列、ミス発生時はnull
	 * @see
	 */
	private static String getAssetsClientId(final Context pContext) {
		// Null when the KEY_APL_KEY_FILE asset is absent or yields null; the raw value is returned
		// undecoded, and getClientId decodes it later from the stored record.
		String retStr = null;
		String wkStr = null;

		// assetsフォルダから設定値ファイル内容を取得(クライアントID)
		if (!ApplicationFileManager.isExistsAssetsFile(pContext, "KEY_APL_KEY_FILE")) {
		} else {
			wkStr = ApplicationFileManager.getAssetsValue(pContext, "KEY_APL_KEY_FILE");
			if (wkStr == null) {
				// ファイルが取得できなかった場合のエラー
			} else {
				retStr = wkStr;
			}
		}

		return retStr;
	}

	/**
	 * 設定情報ファイルから取得するアプリケーションIDの文字列を返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return アプリケーションID文字列、ミス発生時はnull
	 * @see
	 */
	private static String getAssetsApplicationId(final Context pContext) {
		// Reads the same asset key as getAssetsClientId but through the getAssetsValue overload
		// that takes 2; null in the same cases.
		String retStr = null;
		String wkStr = null;

		// assetsフォルダから設定値ファイル内容を取得(アプリケーションID)
		if (!ApplicationFileManager.isExistsAssetsFile(pContext, "KEY_APL_KEY_FILE")) {
		} else {
			wkStr = ApplicationFileManager.getAssetsValue(pContext, "KEY_APL_KEY_FILE", 2);
			if (wkStr == null) {
				// ファイルが取得できなかった場合のエラー
			} else {
				retStr = wkStr;
			}
		}

		return retStr;
	}

	/**
	 * 設定情報ファイルから取得するURL文字列を返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return URL文字列、ミス発生時はnull
	 * @see
	 */
	private static String getAssetsUrl(final Context pContext) {
		// A missing asset is only logged; the read still runs, and its result passes through
		// excludeInvalidCharacter, which keeps a null as null and strips spaces and tabs.
		final String METHOD_ID = "getAssetsUrl";

		// assetsフォルダから設定値ファイル内容を取得(URL)
		if (!ApplicationFileManager.isExistsAssetsFile(pContext, "KEY_CV_PAGE_URL")) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; File not Found:camp_url.config");
		}

		// フォルダから取得したURLから不正文字列を除く
		final String rawUrlString = ApplicationFileManager.getAssetsValue(pContext, "KEY_CV_PAGE_URL");
		return excludeInvalidCharacter(rawUrlString);
	}

	/**
	 * 設定情報のアップデート用のURL文字列を返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return URL文字列、ミス発生時はnull
	 * @see
	 */
	private static String getAssetsUpdateUrl(final Context pContext) {
		// Same flow as getAssetsUrl for the update URL asset key.
		final String METHOD_ID = "getAssetsUpdateUrl";

		// Assetsフォルダから設定値ファイル内容を取得(アップデート用URL)
		if (!ApplicationFileManager.isExistsAssetsFile(pContext, "KEY_UPDATE_CV_PAGE_URL")) {
			Log.e("CAMP_SDK", "[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; File not Found:camp_update_url.config");
		}

		// フォルダから取得したURLから不正文字列を除く
		final String rawUrlString = ApplicationFileManager.getAssetsValue(pContext,
				"KEY_UPDATE_CV_PAGE_URL");
		return excludeInvalidCharacter(rawUrlString);
	}

	/**
	 * Assetsフォルダの設定情報ファイルからパラメータファイルを作成する
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return 成功失敗結果
	 * @see
	 */
	public static boolean setConfigFile(final Context pContext) {
		// Rebuilds the KEY_APL_KEY_FILE record from assets under i4c, aplid, url and update_url;
		// values that could not be read go into the map as null. It returns true whether or not
		// the save worked, and while any stored value is missing or empty, every getConfigData
		// call runs this again.
		String wkStr = null;
		Map<String, String> aplParamMap = null;

		aplParamMap = new HashMap<String, String>();

		wkStr = getAssetsClientId(pContext);
		aplParamMap.put("i4c", wkStr);

		wkStr = getAssetsApplicationId(pContext);
		aplParamMap.put("aplid", wkStr);

		wkStr = getAssetsUrl(pContext);
		aplParamMap.put("url", wkStr);

		wkStr = getAssetsUpdateUrl(pContext);
		aplParamMap.put("update_url", wkStr);

		// パラメタ保存ファイルへ保存
		try {
			saveMapToFile(pContext, aplParamMap, "KEY_APL_KEY_FILE");
		}
		catch(final FileSaveException se) {
		}

		return true;
	}

	/**
	 * パラメータを直接指定してパラメータファイルを作成、更新する
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pI4c
	 *            i4c変数の値
	 * @param pAplId
	 *            aplid変数の値
	 * @param pUrl
	 *            url変数の値
	 * @param pUpdateUrl
	 *            update_url変数の値
	 * @return なし
	 * @see
	 */
	public static boolean setConfigData(final Context pContext, final String pI4c, final String pAplId,
			final String pUrl, final String pUpdateUrl) {
		// Stores caller-supplied values under the same four keys, replacing the asset copy. A null
		// or empty argument makes getConfigData treat the record as incomplete and rebuild it from
		// assets, replacing all four values. Returns true even when the save fails.
		Map<String, String> aplParamMap = null;

		aplParamMap = new HashMap<String, String>();

		aplParamMap.put("i4c", pI4c);
		aplParamMap.put("aplid", pAplId);
		aplParamMap.put("url", pUrl);
		aplParamMap.put("update_url", pUpdateUrl);

		// パラメタ保存ファイルへ保存
		try {
			saveMapToFile(pContext, aplParamMap, "KEY_APL_KEY_FILE");
		}
		catch(final FileSaveException se) {
		}

		return true;
	}

	/**
	 * パラメータファイルのClientIDを返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return
	 * @see
	 */
	private static String getClientId(final Context pContext) {
		// Decodes the stored i4c with AplKeyDecoder.decode; a decode failure yields null, which
		// callers take as a configuration error.
		String retStr = null;

		try {
			String wkStr = getConfigData(pContext, "i4c");
			retStr = AplKeyDecoder.decode(wkStr);
		}
		catch(final AplKeyDecodeException ke) {
		}
		return retStr;
	}

	/**
	 * パラメータファイルのアプリケーションIDを返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return
	 * @see
	 */
	private static String getApplicationId(final Context pContext) {
		// Same as getClientId for aplid, through AplKeyDecoder.decode_appId.
		String retStr = null;

		try {
			String wkStr = getConfigData(pContext, "aplid");
			retStr = AplKeyDecoder.decode_appId(wkStr);
		}
		catch(final AplKeyDecodeException ke) {
		}
		return retStr;
	}

	/**
	 * パラメータファイルのURLを返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return
	 * @see
	 */
	private static String getConfigUrl(final Context pContext) {
		// The URL is returned as stored, without decoding; getConfigData may rebuild the record
		// first.
		return getConfigData(pContext, "url");
	}

	/**
	 * パラメータファイルのアップデート用のURLを返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @return URL文字列、ミス発生時はnull
	 * @see
	 */
	private static String getConfigUpdateUrl(final Context pContext) {
		return getConfigData(pContext, "update_url");
	}

	/**
	 * パラメータファイルの値を返す
	 *
	 * @param pContext
	 *            コンテキスト
	 * @param pParamKey
	 *            パラメータファイルから取得する値のキー
	 * @return パラメータファイルから取得した値、ファイルが無い場合は空文字
	 * @see
	 */
	private static String getConfigData(final Context pContext, final String pParamKey) {
		// Validates the KEY_APL_KEY_FILE record before reading: all four keys must be present and
		// non-empty, else setConfigFile rewrites it from assets. The result is null for a key
		// absent from the map and the empty string when no record file exists after the rebuild
		// attempt.
		String retStr = null;
		Map<String, String> aplParamMap = null;

		// パラメタ保存ファイル読み込み(i4c, aplid, update_url, url)
		boolean paramNgFlg = false;
		if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_APL_KEY_FILE")) {
			aplParamMap = getFileParameterMap(pContext, "KEY_APL_KEY_FILE");
			if(aplParamMap == null ||
					aplParamMap.get("i4c") == null ||
					aplParamMap.get("i4c").length() == 0 ||
					aplParamMap.get("aplid") == null ||
					aplParamMap.get("aplid").length() == 0 ||
					aplParamMap.get("url") == null ||
					aplParamMap.get("url").length() == 0 ||
					aplParamMap.get("update_url") == null ||
					aplParamMap.get("update_url").length() == 0) {
				paramNgFlg = true;
			}
		}
		else {
			paramNgFlg = true;
		}

		if(paramNgFlg) {
			// パラメータファイルの再設定
			CampCvTrackingProc.setConfigFile(pContext);
		}

		//保存値の取得
		if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_APL_KEY_FILE")) {
			// The map is read again only when the first read produced none, for example when the
			// record file did not exist before setConfigFile ran.
			if(aplParamMap == null) {
				aplParamMap = getFileParameterMap(pContext, "KEY_APL_KEY_FILE");
			}
			retStr = aplParamMap.get(pParamKey);
		}
		else {
			//ファイルが存在しない場合は空文字
			retStr = "";
		}
		return retStr;
	}

	/**
	 *
	 * 初回起動から一定時間後にはCV計測を行わないようにチェックする。
	 *
	 * 通常は730日間はCV計測を行うが、assetsフォルダの計測期間設定ファイルでIntegerの日数が設定されている場合、
	 * その期間はCV計測を行う。
	 * @param pContext
	 *            コンテキスト
	 * @param pAppDlDateString
	 *            アプリダウンロード日時の文字列
	 * @return 通信※：true、未通信：false
	 * @see
	 */
	private static boolean permitCVComunicate(final Context pContext, final String pAppDlDateString) {
		// Allows sending from the download date through a period of 730 days, or a positive
		// KEY_CV_PERIOD asset value up to 730; values outside 1 to 730 or not parseable fall back
		// to 730 with a warning. For a download day D and a period of 30, sending is allowed after
		// 00:00 of D and before 00:00 of D plus 30 days in the configured zone, that is through
		// the end of day D plus 29.
		final String METHOD_ID = "permitCVComunicate";

		// 期間初期値セット（730日）
		int cvPeriodDay = 730;

		// 期間変更の有無チェック
		try {

			// assetsフォルダから計測期間設定ファイルを取得できた場合
			if (ApplicationFileManager.isExistsAssetsFile(pContext,"KEY_CV_PERIOD")) {
				final String customCvPeriodString = ApplicationFileManager.getAssetsValue(pContext,"KEY_CV_PERIOD");
				// Spaces and tabs are stripped before parsing, so a file holding " 30 " gives 30;
				// an unparseable or null result raises NumberFormatException, caught below.
				if (customCvPeriodString != null) {
					// 不正文字列削除
					final int customCvPeriodDay = Integer.parseInt(excludeInvalidCharacter(customCvPeriodString));
					//　有効な値なら新たにセット
					if (customCvPeriodDay > 0 && customCvPeriodDay <= 730) {
						cvPeriodDay = customCvPeriodDay;
					} else {
						Log.w("CAMP_SDK", "[CAMP:WARN]" + CLASS_ID + ":" + METHOD_ID + "; CV Period Value InValid ERROR");
					}
				}
			}
		} catch (NumberFormatException e) {
			Log.w("CAMP_SDK", "[CAMP:WARN]" + CLASS_ID + ":" + METHOD_ID + "; CV Period Value NumberFormat ERROR:Use Default Value");
		}

		// CV計測可能期間のチェック
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",TrackingConst.CAMP_DATE_LOCALE);
		sdf.setTimeZone(TrackingConst.CAMP_DATE_TIMEZONE);

		boolean result = false;

		Date dlDate = null;
		Date tmpDate = null; // 計測期間ギリギリになった場合の期間計算用日付

		try {
			// An unparseable stored date ends the check with false, so no conversion is sent.
			dlDate = sdf.parse(pAppDlDateString);
			// The same date is parsed a second time as the base for the Calendar arithmetic,
			// leaving dlDate as the lower bound.
			tmpDate = sdf.parse(pAppDlDateString);
		} catch (ParseException e) {
			return result;
		}

		//計測計測を許可する最終日（セットされた後に変更しではいけない）
		final Calendar cl = Calendar.getInstance(TrackingConst.CAMP_DATE_TIMEZONE, TrackingConst.CAMP_DATE_LOCALE);
		//アプリダウンロード日を格納
		cl.setTime(tmpDate);
		//計測有効期間加算
		cl.add(Calendar.DATE, cvPeriodDay);
		//最終計測日取得
		final Date finalCvPeriodDate = cl.getTime();

		//現在日の取得
		final Date nowDate = new Date();
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",TrackingConst.CAMP_DATE_LOCALE);
		dateFormat.setTimeZone(TrackingConst.CAMP_DATE_TIMEZONE);

		//現在日とアプリダウンロード日、最終計測日を比較し、計測期間内か判定
		if (nowDate.after(dlDate) && nowDate.before(finalCvPeriodDate)) {
			result = true;
		} else {
			result = false;
		}

		return result;

	}

	public static String getUIDQuery(final Context pContext) {
		final SharedPreferences spf = pContext.getSharedPreferences("jp.co.cyberagent.camp.tracking", Context.MODE_PRIVATE);
		String i4saVal = spf.getString("i4sa", null);
		String campAppDlDateVal = spf.getString("CAMP_APP_DL_DATE", null);

		// 仮
		final SharedPreferences.Editor spfEditor = spf.edit();
		spfEditor.putString("i4sa", "aa1");
		spfEditor.putString("CAMP_APP_DL_DATE", "aa1");
		spfEditor.commit();
		Map<String,String> ltvParamMap = null;

		if(ltvParamMap != null &&
				ltvParamMap.get("i4sa") != null &&
				ltvParamMap.get("i4sa").length() != 0  &&
				ltvParamMap.get("CAMP_APP_DL_DATE") != null &&
				ltvParamMap.get("CAMP_APP_DL_DATE").length() == 0) {
			i4saVal = ltvParamMap.get("i4sa");
			campAppDlDateVal = ltvParamMap.get("CAMP_APP_DL_DATE");
		}

		return "123";
	}

	/**
	 * アプリごとの広告トラッキング許可・不許可の保存
	 *
	 * @param pAdvertisingEnable 広告トラッキングの許可・不許可
	 * @return
	 */
	private static void setApplicationAdvertisingEnabled(final Context pContext, final boolean pAdvertisingEnable){
		// setAdvertisingEnabled passes a Boolean that is unboxed on this call, so a null argument
		// throws NullPointerException before this runs. The KEY_ADVERTISING_ENABLED_PARAMETER
		// record is written with "1" or "0" and today's date; a write failure is swallowed,
		// leaving any previous choice in effect.
		Map<String,String> appEnabledParamMap = new HashMap<String,String>();
		appEnabledParamMap.put("advertising_enabled",pAdvertisingEnable ? "1" : "0");
		appEnabledParamMap.put("ADVERTISING_ENABLED_UPD_DATE", generateDlDate());

		// パラメタ保存ファイルへ保存
		try {
			saveMapToFile(pContext, appEnabledParamMap, "KEY_ADVERTISING_ENABLED_PARAMETER");
		}
		catch(final FileSaveException se) {
		}
	}

	/**
	 * 広告トラッキング許可・不許可を取得
	 *
	 * @param
	 * @return アプリケーションの広告トラッキング許可・不許可（デフォルトはtrue）
	 */
	private static boolean getApplicationAdvertisingEnabled(final Context pContext) {
		// Defaults to true with no preference file; with one, only a stored "0" means refused and
		// any other string means allowed.
		boolean isAdvertisingEnable = true;

		String advertisingEnabled = "";
		Map<String, String> appEnabledParamMap = null;

		// パラメタ保存ファイル読み込み
		if (ApplicationFileManager.isExistsApplicationContextFile(pContext, "KEY_ADVERTISING_ENABLED_PARAMETER")) {
			appEnabledParamMap = getFileParameterMap(pContext, "KEY_ADVERTISING_ENABLED_PARAMETER");
			advertisingEnabled = appEnabledParamMap.get("advertising_enabled");

			if(advertisingEnabled.equals("0")) {
				isAdvertisingEnable = false;
			} else {
				isAdvertisingEnable = true;
			}
		}

		return isAdvertisingEnable;
	}

	/**
	 * 広告トラッキング不許可のActivity画面の呼び出し
	 *
	 * @param なし
	 * @return なし
	 * @see
	 */
	public static void openOptOutView(final Context pContext) {
		// Starts the opt-out screen by explicit class name, so that activity must be declared in
		// the host app's manifest; no FLAG_ACTIVITY_NEW_TASK is added, so Android expects pContext
		// to be an Activity, as it does for the browser launches above.
		final Intent intent = new Intent();
		intent.setClassName( pContext, "jp.co.cyberagent.camp.activity.CampOptOutActivity");
		pContext.startActivity( intent );
	}

	/**
	 * i4auの値をファイルから読み込むメソッドをラッピング
	 */
	public static String getUuid(final Context pContext) {
		// Exposes the cached i4au, or the empty string when none is stored; it does not contact
		// the server.
		return getI4auFile(pContext);
	}

}
