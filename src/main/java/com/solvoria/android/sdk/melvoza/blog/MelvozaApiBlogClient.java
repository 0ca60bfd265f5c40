/*
 * Wraps the blog endpoints under the platform server's api/blog/ path. Each public method builds a
 * map of string parameters and adds the device IP and user agent through setCommonParam. It then
 * hands the URL, that map, a response converter and the header listener to the shared
 * SolvoriaManager. Entry and theme writes go as POST, and reads go as GET. Each converter decodes
 * the body with JSONIC and maps it to a result type through ClassUtil; deleteEntry passes no
 * converter. Every method returns the SolvoriaApiTask it created and passed to the manager.
 */
package com.solvoria.android.sdk.melvoza.blog;

import com.solvoria.android.sdk.melvoza.AbstractMelvozaApiClient;
import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.common.util.ClassUtil;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class MelvozaApiBlogClient extends AbstractMelvozaApiClient{

	/**
	 * Endpoint paths are appended to this prefix with no leading slash, so it must keep its
	 * trailing slash; for example "postEntry/json" becomes the prefix followed by postEntry/json.
	 */
	private static final String BASE_URL = MelvozaConst.PLATFORM_SERVER_URL + "api/blog/";


	public MelvozaApiBlogClient(SolvoriaManager manager) {
	    super(manager);
	}
	
	public MelvozaApiBlogClient(SolvoriaManager manager, SolvoriaCustomHeaderListener headerListener) {
	    super(manager, headerListener);
	}

	/**
	 * ブログエントリーを投稿する。JSONレスポンスはオブジェクトへ変換済み。
	 * @param entryText エントリー本文（HTMLタグ、HTML実体参照も利用可能。<br>
	 * h1,h2,h3,h4,h5,h6,sub,sup,ruby,rb,rt,rp,blink,blockquote,br,dl,dt,dd,<br>
	 * div,p,table,caption,thead,tbody,tfoot,tr,th,td,<br>
	 * colgroup,col,ul,ol,li,img,em,strong,big,small,<br>
	 * strike,b,i,u,a,font,marquee,pre,q <br>
	 * hrは使用不可。タグの属性に「<>」を含めるとエラーとなる。<br>）
	 * @param publishFlg 公開フラグ(0：すべてに公開、1：非公開、2：限定公開)
	 * @param themeId テーマID
	 * @param title タイトル
	 * @param denyComment コメント許可フラグ
	 * @param publishDate 公開日時を設定する場合指定。もしnullの場合、now()を指定したとみなす。
	 * @param setting ユーザーの認証情報（認可要）
	 * @param listener リクエスト結果コールバック
	 * @return {@link SolvoriaApiTask}
	 */
	public SolvoriaApiTask postEntry(String entryText, String publishFlg,
			String themeId, String title, String denyComment,
			Date publishDate,
			SolvoriaApiSetting setting, SolvoriaRequestListener<PostEntryResult> listener){
		// Passes null as prId; the full overload adds prId only when it is not blank, so this form
		// never sends that key.
		return postEntry(entryText, publishFlg, themeId, title, denyComment, null, publishDate, setting, listener);
	}
	
	/**
     * ブログエントリーを投稿する。JSONレスポンスはオブジェクトへ変換済み。
     * @param entryText エントリー本文（HTMLタグ、HTML実体参照も利用可能。<br>
     * h1,h2,h3,h4,h5,h6,sub,sup,ruby,rb,rt,rp,blink,blockquote,br,dl,dt,dd,<br>
     * div,p,table,caption,thead,tbody,tfoot,tr,th,td,<br>
     * colgroup,col,ul,ol,li,img,em,strong,big,small,<br>
     * strike,b,i,u,a,font,marquee,pre,q <br>
     * hrは使用不可。タグの属性に「<>」を含めるとエラーとなる。<br>）
     * @param publishFlg 公開フラグ(0：すべてに公開、1：非公開、2：限定公開)
     * @param themeId テーマID
     * @param title タイトル
     * @param denyComment コメント許可フラグ
     * @param prId     PRID
     * @param publishDate 公開日時を設定する場合指定。もしnullの場合、now()を指定したとみなす。
     * @param setting ユーザーの認証情報（認可要）
     * @param listener リクエスト結果コールバック
     * @return {@link SolvoriaApiTask}
     */	
	public SolvoriaApiTask postEntry(String entryText, String publishFlg,
	        String themeId, String title, String denyComment, String prId,
	        Date publishDate,
	        SolvoriaApiSetting setting, SolvoriaRequestListener<PostEntryResult> listener){

	    String url = BASE_URL + "postEntry/json";
	    SolvoriaApiTask apiTask = new SolvoriaApiTask();

	    // Arguments go in as given; a null argument is stored as a null value, and what is sent
	    // for it is up to the manager.
	    Map<String, String> parameterMap = new HashMap<String, String>();
	    parameterMap.put("entryText", entryText);
	    parameterMap.put("publishFlg", publishFlg);
	    parameterMap.put("themeId", themeId);
	    parameterMap.put("title", title);
	    parameterMap.put("denyComment", denyComment);
	    // prId is optional: a blank value leaves the key out rather than sending it empty.
	    if (!StringUtil.isBlank(prId)) {
	        parameterMap.put("prId", prId);
	    }
	    // Adds ip and userAgent; getting the IP scans the device's network interfaces on the
	    // calling thread on every request.
	    setCommonParam(parameterMap);

	    if(publishDate != null){
	        // A new formatter per call, in the device's default time zone, with a four-digit year
	        // and a 24-hour clock, so 3:05 pm becomes "15:05:00" in the time part.
	        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String publishDateStr = dfm.format(publishDate);
	        parameterMap.put("publishDate", publishDateStr);
	    }

	    // The converter gets the raw response body; the unchecked cast assumes the body is a JSON
	    // object.
	    manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<PostEntryResult>() {
	        @Override
	        public PostEntryResult convert(String responseStr) throws Exception {
	            Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
	            // The whole top-level object is mapped onto PostEntryResult.
	            PostEntryResult result = ClassUtil.adjustObjectType(jsonMap, PostEntryResult.class);
	            return result;
	        }
	    }, headerListener);
	    return apiTask;
	}
	
	
	/**
	 * ブログエントリーを編集する。JSONレスポンスはオブジェクトへ変換済み。
	 * @param entryText エントリー本文
	 * @param publishFlg 公開フラグ(0：すべてに公開、1：非公開、2：限定公開)
	 * @param themeId テーマID
	 * @param title タイトル
	 * @param entryId 記事ID
	 * @param denyComment コメント許可フラグ
	 * @param publishDate 公開日時を設定する場合指定。もしnullの場合、now()を指定したとみなす。
	 * @param setting ユーザーの認証情報（認可要）
	 * @param listener リクエスト結果コールバック
	 * @return {@link SolvoriaApiTask}
	 */
	public SolvoriaApiTask editEntry(String entryText, String publishFlg,
			String themeId, String title, String entryId,
			String denyComment,
			Date publishDate,
			SolvoriaApiSetting setting, SolvoriaRequestListener<EditEntryResult> listener){

		String url = BASE_URL + "editEntry/json";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("entryText", entryText);
		parameterMap.put("publishFlg", publishFlg);
		parameterMap.put("themeId", themeId);
		parameterMap.put("title", title);
		// entryId picks the entry to change; unlike postEntry, no prId is sent here.
		parameterMap.put("entryId", entryId);
		setCommonParam(parameterMap);

		if(publishDate != null){
			DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String publishDateStr = dfm.format(publishDate);
			parameterMap.put("publishDate", publishDateStr);
		}

		// Added after the date only by position in the code; a HashMap keeps no order, so this
		// placement has no effect on the request.
		parameterMap.put("denyComment", denyComment);

		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<EditEntryResult>() {
			@Override
			public EditEntryResult convert(String responseStr)
					throws Exception {
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
				EditEntryResult result = ClassUtil.adjustObjectType(jsonMap, EditEntryResult.class);

				return result;
			}
		}, headerListener);
		return apiTask;
	}

	/**
	 * Amebaユーザーのブログ記事を削除する
	 * @param entryId 記事ID
	 * @param setting ユーザーの認証情報（認可要）
	 * @param listener リクエスト結果コールバック
	 * @return {@link SolvoriaApiTask}
	 */
	public SolvoriaApiTask deleteEntry(String entryId,
			SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener){

		String url = BASE_URL + "deleteEntry/json";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("entryId", entryId);
		setCommonParam(parameterMap);

		// No converter is given because the listener type is Void; the response body is not turned
		// into an object.
		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, null, headerListener);
		return apiTask;
	}

	/**
	 * 指定したユーザーの記事を一覧取得する
	 * @param offset 取得開始が特定記事IDからのオフセットとして使用
	 * @param setting ユーザーの認証情報（認可要）
	 * @param listener リクエスト結果コールバック
	 * @return {@link SolvoriaApiTask}
	 */
	public SolvoriaApiTask getEntryList(String offset,
			SolvoriaApiSetting setting, SolvoriaRequestListener<GetEntryListResult> listener){

		String url = BASE_URL + "user/getEntryList/json";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();

		// Offset is sent as given; the result below also carries prevOffset and nextOffset read
		// from the response.
		parameterMap.put("offset", offset);
		setCommonParam(parameterMap);

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<GetEntryListResult>() {
			@Override
			public GetEntryListResult convert(String responseStr)
					throws Exception {
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
				GetEntryListResult result = new GetEntryListResult();

				// Top-level fields are read one by one from the decoded map; a missing key makes
				// Map.get return null, and that null is passed to adjustObjectType.
				String blogTitle = ClassUtil.adjustObjectType(jsonMap.get("blogTitle"), String.class);
				result.setBlogTitle(blogTitle);

				String prevOffset = ClassUtil.adjustObjectType(jsonMap.get("prevOffset"), String.class);
				result.setPrevOffset(prevOffset);

				String nextOffset = ClassUtil.adjustObjectType(jsonMap.get("nextOffset"), String.class);
				result.setNextOffset(nextOffset);

				// entryList is cast to a list of maps without a check, and each map becomes an
				// EntryDto; the raw List cast only satisfies the helper's parameter type.
				List<Map<String, Object>> entryListJson = (List<Map<String, Object>>) jsonMap.get("entryList");

				result.setEntryList(ClassUtil.convertMapListToFlatList((List) entryListJson, EntryDto.class));

				return result;
			}
		}, headerListener);
		return apiTask;
	}

	/**
	 * Amebaユーザーのブログ記事を一件指定して取得する
	 * @param entryId 記事ID
	 * @param setting ユーザーの認証情報（認可要）
	 * @param listener リクエスト結果コールバック
	 * @return {@link SolvoriaApiTask}
	 */
	public SolvoriaApiTask getEntry(String entryId,
			SolvoriaApiSetting setting, SolvoriaRequestListener<GetEntryResult> listener){

		String url = BASE_URL + "user/getEntry/json";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();

		parameterMap.put("entryId", entryId);
		setCommonParam(parameterMap);

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<GetEntryResult>() {
			@Override
			public GetEntryResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = (Map<String, Object>)JSON.decode(responseStr);				
				// The entry's fields sit under the "entry" key, whereas postEntry, postTheme and
				// getBlogInfo map the top-level object itself.
				GetEntryResult result = ClassUtil.adjustObjectType(jsonMap.get("entry"), GetEntryResult.class);
				
				return result;
			}
		}, headerListener);
		return apiTask;
	}

	/**
	 * ブログ新規テーマを投稿する。JSONレスポンスはオブジェクトへ変換済み。
	 * @param themeName テーマ名
	 * @param setting ユーザーの認証情報（認可要）
	 * @param listener リクエスト結果コールバック
	 * @return {@link SolvoriaApiTask}
	 */
	public SolvoriaApiTask postTheme(String themeName,
			SolvoriaApiSetting setting, SolvoriaRequestListener<ThemeDto> listener){

		String url = BASE_URL + "postTheme/json";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("themeName", themeName);
		setCommonParam(parameterMap);

		manager.sendPostRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<ThemeDto>() {
			@Override
			public ThemeDto convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
				// The whole top-level object of the response becomes the new ThemeDto.
				ThemeDto result = ClassUtil.adjustObjectType(jsonMap, ThemeDto.class);

				return result;
			}
		}, headerListener);
		return apiTask;
	}

	/**
	 * AmebaユーザーのテーマIDを取得する
	 * @param setting ユーザーの認証情報（認可要）
	 * @param listener リクエスト結果コールバック
	 * @return {@link SolvoriaApiTask}
	 */
	public SolvoriaApiTask getThemeId(
			SolvoriaApiSetting setting, SolvoriaRequestListener<String> listener){

		String url = BASE_URL + "user/getThemeId/json";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		// Only ip and userAgent are sent; the user comes from the credentials in setting.
		setCommonParam(parameterMap);

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<String>() {

			@Override
			public String convert(String responseStr) throws Exception {

				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
				// The listener receives just the themeId value from the top level of the response.
				String themeId = ClassUtil.adjustObjectType(jsonMap.get("themeId"), String.class);

				return themeId;
			}
		}, headerListener);
		return apiTask;
	}

	/**
	 * Amebaユーザーのテーマ一覧を取得する
	 * @param setting ユーザーの認証情報（認可要）
	 * @param listener リクエスト結果コールバック
	 * @return {@link SolvoriaApiTask}
	 */
	public SolvoriaApiTask getThemeList(
			SolvoriaApiSetting setting, SolvoriaRequestListener<List<ThemeDto>> listener){

		String url = BASE_URL + "user/getThemeList/json";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		setCommonParam(parameterMap);

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<List<ThemeDto>>() {

			@Override
			public List<ThemeDto> convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				// Each element of the themeList array becomes a ThemeDto, in array order.
				List<Map<String, Object>> themeListJson = (List<Map<String, Object>>) jsonMap.get("themeList");
				List<ThemeDto> result = ClassUtil.convertMapListToFlatList((List) themeListJson, ThemeDto.class);

				return result;
			}
		}, headerListener);
		return apiTask;
	}

	/**
	 * ブログ情報を取得する。JSONレスポンスはオブジェクトへ変換済み。
	 * @param setting ユーザーの認証情報（認可要）
	 * @param listener リクエスト結果コールバック
	 * @return {@link SolvoriaApiTask}
	 */
	public SolvoriaApiTask getBlogInfo(
			SolvoriaApiSetting setting, SolvoriaRequestListener<GetBlogInfoResult> listener){

		String url = BASE_URL + "user/getBlogInfo/json";
		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		setCommonParam(parameterMap);

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<GetBlogInfoResult>() {
			@Override
			public GetBlogInfoResult convert(String responseStr) throws Exception {
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
				// The whole decoded object is mapped onto GetBlogInfoResult rather than a single
				// key of it.
				GetBlogInfoResult result = ClassUtil.adjustObjectType(jsonMap, GetBlogInfoResult.class);

				return result;
			}
		}, headerListener);
		return apiTask;
	}
	
	/**
	 * ip,userAgentを設定する。
	 * @param map パラメータマップ
	 */
	private void setCommonParam(Map<String, String> map){
		// A null map is ignored; every caller here passes a freshly created map, and existing ip
		// or userAgent keys would be overwritten.
		if(map != null){
			map.put("ip", getIp());
			map.put("userAgent", getUserAgent());
		}
	}

	/**
	 * ユーザーエージェントを取得する。
	 * @return ユーザーエージェント
	 */
	private static String getUserAgent() {
		// Reads the JVM's http.agent system property, the platform's default HTTP user agent when
		// set.
		String userAgent = System.getProperty("http.agent");
		// "".endsWith(userAgent) is true only when userAgent is the empty string, so this branch
		// covers both a missing and an empty property; for a property "X" the result is "X"
		// followed by a space and SolvoriaConst.USER_AGENT.
		if (userAgent == null || "".endsWith(userAgent)) {
			userAgent = SolvoriaConst.USER_AGENT;
		} else {
			userAgent = userAgent + " " + SolvoriaConst.USER_AGENT;
		}
		return userAgent;
	}

	/**
	 * IPアドレスを取得する。
	 * @return ループバック以外のIPアドレス（見つからない場合は127.0.0.1）
	 */
	private static String getIp() {
		// Returned unchanged when no non-loopback address is found or the interface scan fails
		// before finding one.
		String address = "127.0.0.1";

		try {

			Enumeration<NetworkInterface> netIFs = NetworkInterface.getNetworkInterfaces();

			// Every address of every interface is visited, and address is overwritten on each
			// non-loopback hit, so the last one in enumeration order wins, even when it is an IPv6
			// address.
			while (netIFs.hasMoreElements()) {
				NetworkInterface netIF = netIFs.nextElement();

				Enumeration<InetAddress> ipAddrs = netIF.getInetAddresses();
				while (ipAddrs.hasMoreElements()) {
					InetAddress ip = ipAddrs.nextElement();
					if (!ip.isLoopbackAddress()) {
						address = ip.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
		}
		// If a SocketException interrupts the scan, the last address found before it is returned,
		// or the default when none was found.
		return address;
	}
}
