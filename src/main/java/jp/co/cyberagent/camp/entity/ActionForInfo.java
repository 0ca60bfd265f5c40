/*
 * Builds the URL of a conversion-log info page. i4c and aplId become path segments after
 * TrackingConst.ACT_INFO_URL. OS name, OS version, app version and root flag become the fixed
 * query o, ov, av and b, followed by attr and apen only when those values are present. Getters and
 * setters cover all fields except facebookAttr and applicationEnabled, which only the constructor
 * sets.
 */
package jp.co.cyberagent.camp.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.util.StringUtils;
import jp.co.cyberagent.camp.util.exception.CvUrlGenerateException;

/**
 * CV-log転送画面を表示させるURLを生成するエンティティクラス。
 */
public final class ActionForInfo {

	/** クラス識別用 */
	private static final String CLASS_ID = "ActionForInfo" ;

	/** i4cコード。 */
	private String i4c ;

	/** AplId。 */
	private String aplId ;

	/** OS名。 */
	private String os ;

	/** OSバージョン。 */
	private String osVer ;

	/** アプリバージョン。 */
	private String aplVer ;

	/** ルート化フラグ。 */
	private String rootFlag ;

	/** 領域名。 */
	private String facebookAttr ;

	/** アプリケーション属性レベル。 */
	private String applicationEnabled ;

	/**
	 * コンストラクタ。
	 *
	 * @param i4c i4cコード。
	 * @param aplId AplId。
	 * @param os OS名。
	 * @param osVer OSバージョン。
	 * @param aplVer アプリバージョン。
	 */
	public ActionForInfo(final String i4c, final String aplId, final String os, final String osVer,  final String aplVer,  final String rootFlag,  final String facebookAttr,  final String applicationEnabled) {
        this.i4c = i4c ;
        this.aplId = aplId ;
        this.os = os ;
        this.osVer = osVer ;
        this.aplVer = aplVer ;
        this.rootFlag = rootFlag ;
        this.facebookAttr = facebookAttr ;
        this.applicationEnabled = applicationEnabled ;
    }

    /**
     * CV log表示用のURLを生成する。
     *
     * @return CV log表示用のURL。
     */
    public String generateInfoUrl() throws CvUrlGenerateException {

    	// Only i4c and aplId are checked for null, because they form the path; the query values
    	// are handed to StringUtils.encodeParameter as they are.
    	if (i4c == null) {
    		throw new CvUrlGenerateException() ;
    	}
    	if (aplId == null) {
    		throw new CvUrlGenerateException() ;
    	}
    	
        // URLエンコードする
        String encI4c ;
        String encAplId ;
        try {
            // Path segments use URLEncoder directly, so a space becomes '+'; e.g. i4c "a b" gives
            // the segment a+b.
            encI4c = URLEncoder.encode(i4c, "UTF-8") ;
            encAplId = URLEncoder.encode(aplId, "UTF-8") ;
        } catch (UnsupportedEncodingException ue) {
        	// UTF-8 is a charset every Java platform must support, so this branch is not expected
        	// to run; the cause is kept in the thrown exception.
        	throw new CvUrlGenerateException(ue) ;
        }

        final StringBuilder sb = new StringBuilder() ;
        
        sb.append(TrackingConst.ACT_INFO_URL) ;
        sb.append(encI4c).append("/") ;
        // The trailing slash after aplId comes before the '?', giving .../<i4c>/<aplId>/?o=...
        sb.append(encAplId).append("/") ;

        // クエリパラメータを生成する。
        // 1:i4c    （aplId同梱）
        // 2:os
        // 3:osVer
        // 4:aplVer
        // 5:rootFlag
        // 6:facebookAttr
        // 7:applicationEnabled

        String delimiter = "?" ;

        sb.append(delimiter).append("o").append("=").append(StringUtils.encodeParameter(os)) ;
        // Every parameter after the first is joined with '&'; o is always first, so the switch
        // happens once here.
        delimiter = "&" ;

        sb.append(delimiter).append("ov").append("=").append(StringUtils.encodeParameter(osVer)) ;

        sb.append(delimiter).append("av").append("=").append(StringUtils.encodeParameter(aplVer)) ;

        sb.append(delimiter).append("b").append("=").append(StringUtils.encodeParameter(rootFlag)) ;
        
        // attr and apen are left out entirely, not sent empty, when StringUtils.isEmpty reports
        // the value empty.
        if (!StringUtils.isEmpty(facebookAttr)) {
	        sb.append(delimiter).append("attr").append("=").append(StringUtils.encodeParameter(facebookAttr)) ;
        }
        
        if (!StringUtils.isEmpty(applicationEnabled)) {
	        sb.append(delimiter).append("apen").append("=").append(StringUtils.encodeParameter(applicationEnabled)) ;
        }
        
        // E.g. i4c c1, aplId 9, os Android, osVer 4.4, aplVer 2 and rootFlag 0 give ACT_INFO_URL +
        // c1/9/?o=Android&ov=4.4&av=2&b=0, shown before encodeParameter is applied to the values.
        return sb.toString() ;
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
	 * @return aplId
	 */
	public String getAplId() {
		return aplId;
	}

	/**
	 * @param aplId セットする aplId
	 */
	public void setAplId(final String aplId) {
		this.aplId = aplId;
	}

	/**
	 * @return os
	 */
	public String getOs() {
		return os;
	}

	/**
	 * @param os セットする os
	 */
	public void setOs(final String os) {
		this.os = os;
	}

	/**
	 * @return osVer
	 */
	public String getOsVer() {
		return osVer;
	}

	/**
	 * @return aplVer
	 */
	public String getAplVer() {
		return aplVer;
	}

	/**
	 * @param aplVer セットする aplVer
	 */
	public void setAplVer(final String aplVer) {
		this.aplVer = aplVer;
	}

	/**
	 * @return rootFlag
	 */
	public String getRootFlag() {
		return rootFlag;
	}

	/**
	 * @param rootFlag セットする rootFlag
	 */
	public void setRootFlag(final String rootFlag) {
		this.rootFlag = rootFlag;
	}

	/**
	 * @param osVer セットする osVer
	 */
	public void setOsVer(final String osVer) {
		this.osVer = osVer;
	}
}
