/*
 * Reads bgm.json from assets once, during construction, and answers lookups against its "data"
 * array: the default track, intro and main raw resource ids, the loop flag, and which track a page
 * URL maps to. bgmEnable is true only when "data" exists and is non-empty; "volume" and "takeover"
 * come from top-level keys. Single-track lookups search by each entry's "id" field. getDefaultId
 * and getIdFromUrl ask for ids 0 to length-1, so they rely on ids numbered consecutively from 0.
 * Lookups other than getIdFromUrl need bgmEnable to be true, because bgmDict stays null otherwise.
 */
package jp.melvoza.game.common.foundation.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BGMのID管理・ファイル名指定機能をはじめとした、bgm.jsonのJSONデータの操作を行うクラス。
 */
public class BgmJsonManager {
	// BGMのディクショナリ
	private JSONArray bgmDict = null;
	/**
	 * Used to open the asset and to resolve raw resource names.
	 */
	private Context context;
	
	// 初期ボリューム
	private float defaultVolume;
	/**
	 * Boxed flag. It is set to false on a read failure in getBgmJsonString, then always
	 * overwritten by setBgmEnable during initialize.
	 */
	private Boolean bgmEnable;
	// テイクオーバーするかどうか
	private boolean isTakeOver = false;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public BgmJsonManager(Context context) {
		this.context = context;
		// Loading happens here, so every getter sees parsed data right after construction.
		this.initialize();
	}
	
	/**
	 * JSONデータを読み込み、各データを格納する。
	 */
	private void initialize() {
		String jsonStr = this.getBgmJsonString();
		// An empty string means the asset could not be read or is empty; parsing is then skipped
		// and every field keeps its default.
		if (!jsonStr.equals("")) {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				if(obj.has("data")) {
					this.bgmDict = obj.getJSONArray("data");
				}
				if(obj.has("volume")) {
					// The value goes through getString and parseFloat, so "0.5" gives 0.5f.
					// Without the key, defaultVolume stays 0.0f.
					this.defaultVolume = Float.parseFloat(obj.getString("volume"));
				}
				
				if(obj.has("takeover")) {
					this.isTakeOver = obj.getBoolean("takeover");
				}
				
			} catch (JSONException e) {
				// 例外処理
				e.printStackTrace();
			}
		}
		
		// Runs even after a read or parse failure; the flag depends only on whether bgmDict holds
		// entries.
		this.setBgmEnable();
	}
	
	/**
	 * JSONデータから、BGM IDを取得する。
	 * @return デフォルトBGM ID
	 */
	public int getDefaultId() {
		// Checks ids 0, 1, 2 and so on, and returns the "id" of the first entry whose "default" is
		// true. With ids 0 to 2 and default true only on id 1, it returns 1.
		try {
			for (int count = 0; count < this.bgmDict.length(); count++) {
				JSONObject obj = this.getObjectFromId(count);
				
				boolean isDefault = obj.getBoolean("default");
				if (isDefault) {
					return obj.getInt("id");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// Reached when no entry is marked default, or when an entry lacks "default", because
		// getBoolean then throws and the loop ends early.
		return -1;
	}
	/**
	 * JSONデータを文字列として取得する。
	 * @return JSONデータ
	 */
	public String getBgmJsonString() {
		String json = "";
		try {
			// available() is taken as the whole asset size and read in a single call. new String
			// uses the platform default charset.
			InputStream inputStream = this.context.getAssets().open("bgm.json");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			json = new String(buffer);
		} catch (IOException e) {
			// Json読めない時に呼ばれる
			bgmEnable = false;
			e.printStackTrace();
		}
		
		return json;
	}
	/**
	 * BGMの利用設定を取得する。
	 * @return BGM利用フラグ
	 */
	public Boolean getBgmEnable() {
		return this.bgmEnable;
	}
	/**
	 * BGMの利用設定を行う。
	 */
	private void setBgmEnable() {
		// A missing or empty "data" array disables BGM.
		if (this.bgmDict != null && this.bgmDict.length() != 0) {
			this.bgmEnable = true;
		}else {
			this.bgmEnable = false;
		}
	}
	/**
	 * 指定したBGM IDに対応する、JSONオブジェクトを取得する。
	 * @param id BGM ID
	 * @return ディクショナリ内の、指定IDと同じID値を含むオブジェクト
	 */
	private JSONObject getObjectFromId(int id) {
		JSONObject jsonObject;
		// Linear search on the "id" field. An entry that is not an object, or has no int "id", is
		// skipped.
		for (int count = 0; count < this.bgmDict.length(); count++) {
			try {
				jsonObject = this.bgmDict.getJSONObject(count);
				if (jsonObject.getInt("id") == id) {
					return jsonObject;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Returns null when no entry has the id. The public getters use the result directly, so an
		// unknown id surfaces as a NullPointerException.
		return null;
	}
	
	/**
	 * 指定したBGM IDに対応する、BGMイントロのリソースID(raw)を取得する。
	 * @param id BGM ID
	 * @return rawリソースID
	 * @throws JSONException
	 */
	public int getIntroFileId(int id) throws JSONException {
		String fName = this.getObjectFromId(id).getJSONObject("item").getString("intro");
		// Returns -1 for an empty name. getIdentifier returns 0 for a name with no raw resource,
		// so callers can see two different sentinels.
		if (fName.equals("")) {
			return -1;
		}else {		
			return this.context.getResources().getIdentifier(fName, "raw", this.context.getPackageName());
		}
	}
	
	/**
	 * 指定したBGM IDに対応する、BGMリピート部のリソースID(raw)を取得する。
	 * @param id BGM ID
	 * @return rawリソースID
	 * @throws JSONException
	 */
	public int getMainFileId(int id) throws JSONException {
		String fName = this.getObjectFromId(id).getJSONObject("item").getString("main");
		if (fName.equals("")) {
			return -1;
		}else {		
			return this.context.getResources().getIdentifier(fName, "raw", this.context.getPackageName());
		}
	}
	/**
	 * 指定したBGM IDに対応する、BGMのリピート指定を取得する。
	 * @param id BGM ID
	 * @return リピート指定フラグ
	 * @throws JSONException
	 */
	public boolean getLoop(int id) throws JSONException {
		// getBoolean throws JSONException if "loop" is missing or is not a boolean.
		return this.getObjectFromId(id).getJSONObject("item").getBoolean("loop");
	}
	/**
	 * 指定したURL文字列から、BGM IDを取得する。
	 * @param url URL文字列
	 * @return BGM ID
	 * @throws JSONException
	 */
	public int getIdFromUrl(String url) throws JSONException {
		// 無効な処理
		if (!this.bgmEnable || TextUtils.isEmpty(url)){
			// Returns -1 when BGM is disabled or the url is null or empty, before bgmDict is
			// touched.
			return -1;
		}
		
		String queryString = null;

		if(url.contains("?")) {
			// Splits at the first '?', so "a/b?x=1" becomes url "a/b" and queryString "x=1".
			// Without a '?', queryString stays null.
			queryString = url.substring(
					url.indexOf("?") + 1,
					url.length());
			url = url.substring(0, url.indexOf("?"));
			LogUtil.d("Foundation@ debug BgmJsonManager getIdFromUrl() URL = " + url);
			LogUtil.d("Foundation@ debug BgmJsonManager getIdFromUrl() QUERY = " + queryString);
		}else {
			LogUtil.d("Foundation@ debug BgmJsonManager getIdFromUrl() URL = " + url);
		}
		
		// 結果
		int result = -1;

		// BGMごとのURL群から、一致するURLを検索する
		for (int count = 0; count < this.bgmDict.length(); count++) {
			// BGMデータ取得
			JSONObject obj = this.getObjectFromId(count);
			// BGM単位でループ
			// パターンマッチングの種類
			String urlType = obj.getJSONObject("item").getString("url_type");
			// URL配列
			JSONArray urls = obj.getJSONObject("item").getJSONArray("urls");
			// URL文字列をループ

			for (int j = 0; j < urls.length(); j ++) {

				// url_typeがsuffixの場合の処理。末尾指定されたURLと一致を判定。
				if (urlType.equals("suffix")) {
					// 判定用文字列
					String str = urls.getString(j);					
					// 末尾一致
					if(url.endsWith(str)) {
						LogUtil.d("Foundation@ debug BgmJsonManager getIdFromUrl() PATTERN MATCH URL. urlType=suffix");
						// The loop index is the id passed to getObjectFromId, so it is returned as
						// the BGM id.
						result = count;
						// Leaves only the urls loop; the outer loop stops at the check further
						// down.
						break;
					}
					
				// url_typeがsuffix以外の場合の処理。GAME_DOMAINを付けたURL（末尾の/は除く）との部分一致を判定。
				}else {
					// Non-suffix patterns are prefixed with GAME_DOMAIN and matched anywhere in
					// the url.
					String str = GameSetting.GAME_DOMAIN + urls.getString(j);
					
					// A trailing slash is dropped, so a "/shop/" pattern matches both a url ending
					// in "/shop" and one continuing with "/shop/list".
					if (str.substring(str.length() - 1, str.length()).equals("/")) {
						str = str.substring(0, str.length() - 1);
					}
					
					// str文字列が含まれていなければスキップ。
					int index = url.indexOf(str);
					// Only the first occurrence of the pattern is examined.
					if (index == -1) {
						continue;
					}

					// The character after the match must be '/', so "/shop" matches "/shop/list"
					// but not "/shopping". When the match ends the url, substring throws and the
					// catch below treats that as a match.
					try {
						// str直後の文字が/の場合
						String nextChar = url.substring(
								index + str.length(),
								index + str.length() + 1); 					
						// A path match also needs the query filter to pass.
						if (nextChar.equals("/") && matchQueryString(obj, queryString)) {
							LogUtil.d("Foundation@ debug BgmJsonManager getIdFromUrl() PATTERN MATCH URL. urlType=default, lastString=SLASH");
							result = count;
							break;
						}
					} catch (IndexOutOfBoundsException e) {
						// URLがstrで終わっている場合
						if (matchQueryString(obj, queryString)) {
							LogUtil.d("Foundation@ debug BgmJsonManager getIdFromUrl() PATTERN MATCH URL. urlType=default, lastString=CHARACTER");
							result = count;
							break;
						}
					}
				}
			}
			
			// Stops at the first matching track, so earlier entries take priority over later ones.
			if (result != -1) {
				break;
			}
		}
		
		LogUtil.d("Foundation@ debug BgmJsonManager getIdFromUrl() Result id=" + result);
		// -1 when no pattern of any track matched.
		return result;
	}
	
	/**
	 * BGMのID検索時に使われる("parm=xxx"かなど) QueryString のパターンマッチング
	 * @param obj BGMデータJSONOjbect
	 * @param queryString 対象URLのクエリ文字列
	 * @return 一致パターンが存在、もしくは未設定の場合true
	 * @throws JSONException
	 */
	private boolean matchQueryString(JSONObject obj, String queryString) throws JSONException {
		// queryString の設定がされていない場合、OKはtrue
		if(!obj.getJSONObject("item").has("queryParams") || TextUtils.isEmpty(queryString)) {
			// Passes when the track sets no queryParams, or when the url had no query at all. A
			// filtered track therefore still matches a query-less url.
			return true;
		}
				
		// queryString パターン指定のある場合
		JSONArray queryParams = obj.getJSONObject("item").getJSONArray("queryParams");
		// getJSONArray throws rather than returning null, so in practice only the length check
		// matters here.
		if(queryParams != null && queryParams.length() != 0) {
			for(int prmIdx = 0; prmIdx < queryParams.length(); prmIdx ++) {
				// queryStringに指定文字列が含まれていれば true
				if(queryString.contains(queryParams.getString(prmIdx))) {
					LogUtil.d("Foundation@ debug BgmJsonManager getIdFromUrl() PATTERN MATCH QUERY. queryString=" + queryString + ", queryParam=" + queryParams.getString(prmIdx));
					return true;
				}
			}
			// どのパターンにも一致しなければ false
			return false;
		}
		// パターン配列が空の場合は true
		return true;
	}
	/**
	 * BGM JSONデータの、デフォルトボリューム値を取得する。
	 * @return デフォルトボリューム値
	 */
	public float getVolume() {
		// 0.0f when bgm.json had no "volume" key or failed to load.
		return this.defaultVolume;
	}
	
	/**
	 * BGM JSONデータの、テイクオーバー指定の値を取得する。
	 * @return テイクオーバー指定フラグ
	 */
	public boolean isBGMTakeOver() {

		// false unless bgm.json sets "takeover".
		return this.isTakeOver;
	}
	

}
