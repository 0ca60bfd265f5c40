/*
 * Turns a target URL into an action URL. Targets are rejected if they are not http or https, fail
 * java.net.URL parsing, or contain a repeated '?' or '#', or '?=' or '&='. The rest is rebuilt as
 * the old query, then i4au, optional a=0 and i4sa, the option pairs, and the fragment last.
 */
package jp.co.cyberagent.camp.entity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.camp.util.StringUtils;
import jp.co.cyberagent.camp.util.format.url.exception.InvalidUrlException;

/**
 * actionのURLを生成するエンティティクラス。<br>
 *
 */
public final class  ActionForFirstLaunch {

	/** クラス識別用 */
	private static final String CLASS_ID = "ActionForFirstLaunch" ;

	/** 転送先URL。 */
	private String targetUrl;

	/** i4sa。 */
	private String i4sa;

	/** i4au。 */
	private String i4au;

	/**	アクション発生するか否か("1":発生する "0":発生しない) */
	private String actFlag;

	/**	転送時のオプションパラメータ */
	private Map<String, String> options;

	/**
	 * コンストラクタ。
	 *
	 * @param targetUrl 転送先URL。
	 * @param i4sa i4sa。
	 * @param i4au i4au。
	 * @param actFlag アクション発生するか否か("1":発生する "0":発生しない)
	 * @param options 転送時のオプションパラメータ
	 */
	public ActionForFirstLaunch(final String targetUrl, final String i4sa, final String i4au, final String actFlag, final Map<String, String> options) {
		this.targetUrl = targetUrl ;
		this.i4sa = i4sa ;
		this.i4au = i4au ;
		this.actFlag = actFlag ;
		// The map is kept by reference, so changes the caller makes to it later show up in the
		// next generated URL.
		this.options = options ;
	}

	/**
	 * アクションURLを生成する。
	 *
	 * @return アクションURL。
	 */
	public String generateActionUrl() throws InvalidUrlException {

		// 1.protocolチェック(http or httpsがない場合)
		if (!((targetUrl.substring(0, 5).equals("http:")) || (targetUrl.substring(0, 6).equals("https:")))) {
			throw new InvalidUrlException() ;
		}
		
		// 2.URL形式チェック
		URL parsedUrl ;
		try {
			parsedUrl = new URL(targetUrl) ;
		} catch (MalformedURLException me) {
			throw new InvalidUrlException() ;
		}

		// 3."?"が複数
		if (countStr(targetUrl, "\\?") > 1) {
			throw new InvalidUrlException() ;
		} 
		
		// 4."#"が複数
		if (countStr(targetUrl, "#") > 1) {
			throw new InvalidUrlException() ;
		} 

		// 5."?="
		if (countStr(targetUrl, "\\?=") > 0) {
			// The '?' is escaped because countStr compiles its argument as a regex.
			throw new InvalidUrlException() ;
		} 

		// 6."&="
		if (countStr(targetUrl, "&=") > 0) {
			throw new InvalidUrlException() ;
		} 

		// queryとrefを分解する
		String query = parsedUrl.getQuery() ;
		String targetUrlWithoutQuery = targetUrl.replace("?", "") ;
		if (query != null && query.length() > 0) {
			targetUrlWithoutQuery = targetUrlWithoutQuery.substring(0, targetUrl.indexOf('?')) + targetUrlWithoutQuery.substring(targetUrl.indexOf('?') + query.length()) ;
			if (query.startsWith("&")) {
				query = query.substring(1) ;
			}
			if (query.endsWith("&")) {
				query = query.substring(0, query.length() - 1) ;
			}
		}
		String ref = parsedUrl.getRef() ;
		String targetUrlWithoutQueryAndRef = targetUrlWithoutQuery.replace("#", "") ;
		if (ref != null && ref.length() > 0) {
			targetUrlWithoutQueryAndRef = targetUrlWithoutQuery.substring(0, targetUrlWithoutQuery.indexOf('#')) ;
		}

		// QueryString生成
		targetUrlWithoutQueryAndRef += "?" ;

		// 7.既存のquery
		if (query != null && query.length() > 0) {
			// The old query comes first, and its trailing '&' joins it to i4au, which is always
			// appended next.
			targetUrlWithoutQueryAndRef += query + "&" ;
		}

		// その他の値の取扱い
		// optionで指定する値
		boolean allowOptionParameterCreate = true ;
		if (options == null || options.isEmpty()) {
			allowOptionParameterCreate = false ;
		}
		String optionParameter = new String() ;
		if (allowOptionParameterCreate) {
			StringBuffer optionParameterBuffer = new StringBuffer("") ;
			for (final Map.Entry<String, String> param : options.entrySet()) {
				final String key = param.getKey() ;
				// Keys go in as given and only values are encoded. Pairs follow the map's
				// iteration order, each led by '&' so it chains onto the preceding parameter.
				optionParameterBuffer.append("&" + key + "=" + StringUtils.encodeParameter(param.getValue())) ;
			}
			optionParameter = optionParameterBuffer.toString() ;
		}

		// Step.8 i4au
		targetUrlWithoutQueryAndRef += "i4au=" + StringUtils.encodeParameter(i4au) ;

		// Step.11 a
		if ("0".equals(actFlag)) {
			// Only the exact string "0" adds a=0; null, "1" or any other value adds nothing.
			targetUrlWithoutQueryAndRef += "&a=0" ;
		}

		// Step.10 i4sa
		if (i4sa != null && i4sa.length() > 0) {
			targetUrlWithoutQueryAndRef += "&i4sa=" + StringUtils.encodeParameter(i4sa) ;
		}
		// Option
		targetUrlWithoutQueryAndRef += optionParameter ;
		
		// Step.13 ref
		if (ref != null && ref.length() > 0) {
			targetUrlWithoutQueryAndRef += "#" + ref ;
		}

		return targetUrlWithoutQueryAndRef ;
	}
	
	/**
	 * 文字列patternStrはregexを含んで何個から数える
	 *
	 * @param patternStr 検索対象文字列
	 * @param regex 正規表現
	 * @return 個数
	 */
	private static int countStr(final String patternStr, final String regex) {
		int count = 0 ;
		Pattern p = Pattern.compile(regex) ;
		Matcher m = p.matcher(patternStr) ;
		while (m.find()) {
			count++;
		}
		return count;
	}
}
