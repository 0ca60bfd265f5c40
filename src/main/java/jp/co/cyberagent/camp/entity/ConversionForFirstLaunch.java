package jp.co.cyberagent.camp.entity;

import android.util.Log;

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
public final class ConversionForFirstLaunch {

	/** クラス識別用 */
	private static final String CLASS_ID = "ConversionForFirstLaunch" ;

	/** cvid。 */
	private int cvid ;

	/** i4cコード。 */
	private String i4c ;

	/** サービス-バナー識別コードリスト。 */
	private String sbr ;

	/** 広告主識別コード。 */
	private String i4sa ;

	/** ユーザ識別コードリスト。 */
	private String i4u ;

	/** ref。 */
	private String rf ;

	/** CVバージョン。 */
	private String ver ;

	/** ログ保存メソッド。 */
	private String method ;
	
	/** CVオプションパラメータ */
	private Map<String, String> options ;

	/**
	 * コンストラクタ。
	 *
	 * @param cvid cvid。
	 * @param i4c i4cコード。
	 * @param sbr サービス-バナー識別コードリスト。
	 * @param i4sa 広告主識別コード。
	 * @param i4u ユーザ識別コードリスト。
	 * @param rf ref。
	 * @param ver CVバージョン。
	 * @param method ログ保存メソッド。
	 * @param options CVオプションパラメータ。
	 */
	public ConversionForFirstLaunch(final int cvid, final String i4c, final String sbr, final String i4sa,
			final String i4u, final String rf, final String ver, final String method, final Map<String, String> options) {
		this.cvid = cvid ;
		this.i4c = i4c ;
		this.sbr = sbr ;
		this.i4sa = i4sa ;
		this.i4u = i4u ;
		this.rf = rf ;
		this.ver = ver ;
		this.method = method ;
		this.options = options ;
	}

	/**
	 * CV-URLを生成する。
	 *
	 * @return CV-URL。
	 */
	public String generateCvUrl() throws CvUrlGenerateException {

		final String METHOD_ID = "generateCvUrl" ;

		// Only i4c is checked for null here. All other values go straight to
		// StringUtils.encodeParameter.
		if (i4c == null) {
			throw new CvUrlGenerateException() ;
		}

        // URLエンコードする
		String encCode ;
		try {
			encCode = URLEncoder.encode(i4c, "UTF-8") ;
		} catch (UnsupportedEncodingException ue) {
			throw new CvUrlGenerateException(ue) ;
		}

		// OptionParameter生成
		boolean allowOptionParameterCreate = true ;
		if (options == null || options.isEmpty()) {
			allowOptionParameterCreate = false ;
		}
        String optionParameter = new String() ;
		if (allowOptionParameterCreate) {
	        StringBuffer optionParameterBuffer = new StringBuffer("") ;
	        for (Map.Entry<String, String> param : options.entrySet())
	        {
	        	final String key = param.getKey() ;
	    		// Only the keys "prc" and "ex1" through "ex10" are accepted. Any other key is
	    		// logged as a warning and dropped, and the URL is still generated.
	    		if (key.equals("prc") ||
	    				key.equals("ex1") || key.equals("ex2") || key.equals("ex3") || 
	    				key.equals("ex4") || key.equals("ex5") || key.equals("ex6") || 
	    				key.equals("ex7") || key.equals("ex8") || key.equals("ex9") || 
	    				key.equals("ex10")) {
	    			
	    			// Keys are added without encoding and values are encoded. Each entry begins
	    			// with "&", so the block fits between rf and ver.
	    			optionParameterBuffer.append("&" + key + "=" + StringUtils.encodeParameter(param.getValue())) ;
	    		} else {
	    			Log.w("CAMP_SDK", "[CAMP:WARN]" + CLASS_ID + ":" + METHOD_ID + "; In Valid CV Option Key:key(" + key + "):Ignore") ;
	    		}
	        }
	        optionParameter = optionParameterBuffer.toString() ;
		}

		// Parameters appear in a fixed order: cv, sbr, i4sa, i4u, rf, the options, ver, then
		// method. cvid is an int and is written as decimal text.
		return TrackingConst.CV_URL + encCode + "/?cv=" + cvid + "&sbr=" + StringUtils.encodeParameter(sbr) + 
			   "&i4sa=" + StringUtils.encodeParameter(i4sa) + "&i4u=" + StringUtils.encodeParameter(i4u)
			   + "&rf=" + StringUtils.encodeParameter(rf) + optionParameter + "&ver=" + StringUtils.encodeParameter(ver) + "&method=" + StringUtils.encodeParameter(method) ;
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
	 * @return sbr
	 */
	public String getSbr() {
		return sbr;
	}

	/**
	 * @param sbr セットする sbr
	 */
	public void setSbr(final String sbr) {
		this.sbr = sbr;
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
	 * @return i4u
	 */
	public String getI4u() {
		return i4u;
	}

	/**
	 * @param i4u セットする i4u
	 */
	public void setI4u(final String i4u) {
		this.i4u = i4u;
	}

	/**
	 * @return rf
	 */
	public String getRf() {
		return rf;
	}

	/**
	 * @param rf セットする rf
	 */
	public void setRf(final String rf) {
		this.rf = rf;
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
