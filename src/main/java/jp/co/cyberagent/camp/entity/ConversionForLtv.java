/*
 * Builds a conversion URL for a lifetime-value event. i4c is URL-encoded into the path after
 * TrackingConst.CV_URL. The query then carries cv, i4sa, every option pair, ver and method in that
 * order, and finally aplid, i4au, attype, attr and apen for non-empty values only. generateCvUrl
 * reads the fields without changing them, and the accessors cover only cvid, i4c, i4sa, ver,
 * method and options.
 */
package jp.co.cyberagent.camp.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.util.StringUtils;
import jp.co.cyberagent.camp.util.exception.CvUrlGenerateException;

/**
 * CV-URLを生成するエンティティクラス。
 *
 */
public final class ConversionForLtv {

	/** クラス識別用 */
	private static final String CLASS_ID = "Conversion" ;

	/** cvid。 */
	private int cvid ;

	/** i4cコード。 */
	private String i4c ;

	/** 広告主識別コード。 */
	private String i4sa ;

	/** CVバージョン。 */
	private String ver ;

	/** ログ保存メソッド。 */
	private String method ;

	/** CVオプションパラメータ */
	private Map<String, String> options ;

	/** アプリID。 */
	private String aplId ;

	/** i4auコード。 */
	private String i4au ;

	/** Attribution属性。 */
	private String atType ;

	/** 領域名。 */
	private String facebookAttr ;

	/** アプリケーション属性レベル。 */
	private String applicationEnabled ;

	/**
	 * コンストラクタ。
	 *
	 * @param cvid cvid。
	 * @param i4c i4cコード。
	 * @param i4sa 広告主識別コード。
	 * @param ver CVバージョン。
	 * @param method ログ保存メソッド。
	 * @param options CVオプションパラメータ。
	 * @param aplId アプリID。
	 * @param i4au i4auコード。
	 * @param atType Attribution属性。
	 * @param facebookAttr 領域名
	 * @param applicationEnabled アプリケーション属性レベル
	 */
    public ConversionForLtv(final int cvid, final String i4c, final String i4sa, final String ver, 
    									final String method, final Map<String, String> options, final String aplId, 
    									final String i4au, final String atType, final String facebookAttr, final String applicationEnabled) {
        this.cvid = cvid ;
        this.i4c = i4c ;
        this.i4sa = i4sa ;
        this.ver = ver ;
        this.method = method ;
        // The options map is kept by reference, so changes the caller makes before generateCvUrl
        // are reflected in the URL.
        this.options = options ;
        this.aplId = aplId ;
        this.i4au = i4au ;
        this.atType = atType ;
        this.facebookAttr = facebookAttr ;
        this.applicationEnabled = applicationEnabled ;
    }

    /**
     * CV-URLを生成する。
     *
     * @return CV-URL。
     */
    public String generateCvUrl() throws CvUrlGenerateException {

    	// Only i4c is required, since it is the path segment; a null here stops generation before
    	// any encoding.
    	if (i4c == null) {
    		throw new CvUrlGenerateException() ;
    	}
    	
        // URLエンコードする
        String encI4c ;
        try {
            encI4c = URLEncoder.encode(i4c, "UTF-8") ;
        } catch (UnsupportedEncodingException ue) {
        	// UTF-8 support is required of every Java platform, so this only wraps the checked
        	// exception with its cause rather than expecting it to occur.
        	throw new CvUrlGenerateException(ue) ;
        }

         // OptionParameter生成
		boolean allowOptionParameterCreate = true ;
		// A null or empty map yields an empty option string, so nothing appears between i4sa and
		// ver.
		if (options == null || options.isEmpty()) {
			allowOptionParameterCreate = false ;
		}
		String optionParameter = new String() ;
		if (allowOptionParameterCreate) {
			StringBuffer optionParameterBuffer = new StringBuffer("") ;
			for (Map.Entry<String, String> param : options.entrySet()) {
				final String key = param.getKey() ;
				// Every key is accepted and written unencoded; only the value goes through
				// encodeParameter. Each pair carries its own leading '&', which lets the whole
				// string be appended straight after i4sa.
				optionParameterBuffer.append("&" + key + "=" + StringUtils.encodeParameter(param.getValue())) ;
			}
			optionParameter = optionParameterBuffer.toString() ;
		}

		final StringBuilder sb = new StringBuilder() ;

        sb.append(TrackingConst.CV_URL).append(encI4c).append("/") ;

        // クエリパラメータを生成する。
        // 1:cvid
        // 2:i4sa
        // 3:option
        // 4:ver
        // 5:method
        // 6:aplId, i4au, atType, facebookAttr, applicationEnabled (値がある場合のみ)

        String delimiter = "?" ;
        
        // cvid is an int appended as decimal text, so it needs no encoding; e.g. cvid 12 gives
        // ?cv=12.
        sb.append(delimiter).append("cv").append("=").append(cvid) ;
        delimiter = "&" ;

        sb.append(delimiter).append("i4sa").append("=").append(StringUtils.encodeParameter(i4sa)) ;

        // Options sit between i4sa and ver, in the map's iteration order.
        sb.append(optionParameter) ;

        sb.append(delimiter).append("ver").append("=").append(StringUtils.encodeParameter(ver)) ;

        sb.append(delimiter).append("method").append("=").append(StringUtils.encodeParameter(method)) ;

        // Each trailing parameter is added only when StringUtils.isEmpty reports a value, so
        // absent values leave no empty key behind.
        if (!StringUtils.isEmpty(aplId)) {
        	sb.append(delimiter).append("aplid").append("=").append(StringUtils.encodeParameter(aplId)) ;
        }

        if (!StringUtils.isEmpty(i4au)) {
        	sb.append(delimiter).append("i4au").append("=").append(StringUtils.encodeParameter(i4au)) ;
        }

        if (!StringUtils.isEmpty(atType)) {
        	sb.append(delimiter).append("attype").append("=").append(StringUtils.encodeParameter(atType)) ;
        }

        if (!StringUtils.isEmpty(facebookAttr)) {
	        sb.append(delimiter).append("attr").append("=").append(StringUtils.encodeParameter(facebookAttr)) ;
        }
        
        if (!StringUtils.isEmpty(applicationEnabled)) {
	        sb.append(delimiter).append("apen").append("=").append(StringUtils.encodeParameter(applicationEnabled)) ;
        }

        // E.g. cvid 3, i4c c1, i4sa s, options {prc=100}, ver 1, method m and only atType set to t
        // give CV_URL + c1/?cv=3&i4sa=s&prc=100&ver=1&method=m&attype=t, shown before
        // encodeParameter is applied to the values.
        return sb.toString() ;
    }

	/**
	 * @return cvid
	 */
	public int getCvid() {
		return cvid;
	}

	/**
	 * @param cvid セットする cvid
	 */
	public void setCvid(final int cvid) {
		this.cvid = cvid;
	}

	/**
	 * @return i4c
	 */
	public String getI4c() {
		return i4c;
	}

	/**
	 * @param i4c セットする i4c
	 */
	public void setI4c(final String i4c) {
		this.i4c = i4c;
	}

	/**
	 * @return i4sa
	 */
	public String getI4sa() {
		return i4sa;
	}

	/**
	 * @param i4sa セットする i4sa
	 */
	public void setI4sa(final String i4sa) {
		this.i4sa = i4sa;
	}

	/**
	 * @return ver
	 */
	public String getVer() {
		return ver;
	}

	/**
	 * @param ver セットする ver
	 */
	public void setVer(final String ver) {
		this.ver = ver;
	}

	/**
	 * @return method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @param method セットする method
	 */
	public void setMethod(final String method) {
		this.method = method;
	}

	/**
	 * @return options
	 */
	public Map<String, String> getOptions() {
		return options ;
	}

	/**
	 * @param options セットするoptions
	 */
	public void setOptions(final Map<String, String> options) {
		this.options = options ;
	}
}
