/*
 * Performs blocking GET requests through HttpURLConnection, either to test reachability, to fetch
 * response headers or to fetch the body as text. Each public method does the same setup: parse the
 * URL, for https install a fresh TLS default socket factory, set the SDK user agent and the
 * connect timeout from TrackingConst, then read the status. The reachability check turns every
 * failure into false, while the two fetch methods accept only 200 and report the rest as checked
 * exceptions. Each connection is disconnected in a finally block.
 */
package jp.co.cyberagent.camp.util.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.util.http.exception.InvalidResponseCodeException;
import jp.co.cyberagent.camp.util.http.exception.UnKnownHttpComunicateException;

/**
 * HTTP/HTTPSの疎通性を確認するクラス
 */
public final class HttpSocketAccessManager {

	private static final String CLASS_ID = "HttpManager";
	
	/**
	 * インスタンス化禁止
	 */
	private HttpSocketAccessManager(){}
	
	/**
	 * 引数URLに対して疎通性の有無を返す
	 * @param url URL
	 * @return true : 疎通可能 / false : 疎通不可能
	 */
	public static boolean isAccessibleUrl(String url){
		String METHOD_ID = "isAccessibleUrl";
		
		HttpURLConnection connection = null;
		
		try {
			
			URL accessUrl = new URL(url);
			
			// Any other protocol takes the plain branch; for a non-HTTP scheme such as ftp the
			// cast throws ClassCastException, which the generic catch below turns into false.
			if (accessUrl.getProtocol().toLowerCase().equals("https")) {
				
				// httpsの場合
				Log.i("CAMP_SDK",
						"[CAMP:INFO]" + CLASS_ID + ":" + METHOD_ID + "; Use SSL Socket");
				
				// Must run before openConnection, since a new HttpsURLConnection takes the
				// process-wide default factory when created; this replaces that default for all
				// later HTTPS connections.
				installDefaultSslSocketFactory();
				HttpsURLConnection urlHttpsConnection = (HttpsURLConnection) accessUrl.openConnection();
				connection = urlHttpsConnection;
			} else {
				// httpの場合
				connection = (HttpURLConnection) accessUrl.openConnection();
			}
			
			connection.setRequestProperty("USER-AGENT", TrackingConst.SDK_USER_AGENT);
	
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TrackingConst.URL_CHECK_TIMEOUT);
			
			connection.connect();
			
			int responseCode = connection.getResponseCode();
			
			// Redirects are followed by default, so 301 or 302 mostly shows up when one is not
			// followed, such as between http and https.
			if (responseCode == 200 || responseCode == 301 || responseCode == 302) {
				return true;
			}else{
				Log.w("CAMP_SDK",
						"[CAMP:WARN]" + CLASS_ID + ":" + METHOD_ID + "; " + "NG");
			}
			
		} catch (IOException ioe) {
			Log.e("CAMP_SDK",
					"[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; " + "IO_ERROR",
					ioe);
			
		} catch (Exception e) {
			Log.e("CAMP_SDK",
					"[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; " + "ERROR",
					e);
		} finally {
			if (connection != null) connection.disconnect();
		}
		
		
		// Reached for any other status and any caught exception; MalformedURLException is an
		// IOException, so an unparsable string also gives false.
		return false;
	}
	
	
	/**
	 * 引数URLに対して通信を行う
	 * @param url URL
	 * @return レスポンスヘッダ情報
	 * @throws InvalidResponseCodeException レスポンスコードが200以外の場合
	 * @throws UnKnownHttpComunicateException 通信に失敗した場合
	 */
	public static Map<String, List<String>> accessURL(String url) throws InvalidResponseCodeException, UnKnownHttpComunicateException {
		String METHOD_ID = "accessURL";
		
		HttpURLConnection connection = null;
		
		try {
			
			URL accessUrl = new URL(url);
			
			if (accessUrl.getProtocol().toLowerCase().equals("https")) {
				
				// httpsの場合
				Log.i("CAMP_SDK",
						"[CAMP:INFO]" + CLASS_ID + ":" + METHOD_ID + "; Use SSL Socket");
				
				installDefaultSslSocketFactory();
				HttpsURLConnection urlHttpsConnection = (HttpsURLConnection) accessUrl.openConnection();
				connection = urlHttpsConnection;
			} else {
				// httpの場合
				connection = (HttpURLConnection) accessUrl.openConnection();
			}
			
			connection.setRequestProperty("USER-AGENT", TrackingConst.SDK_USER_AGENT);
	
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TrackingConst.URL_CHECK_TIMEOUT);
			
			connection.getContent();
			
			int responseCode = connection.getResponseCode();

			if (responseCode == 200) {
				
				// Headers are taken first; the body is read only to be logged under the method
				// name, with line breaks dropped.
				Map<String, List<String>> headers = connection.getHeaderFields();
				InputStream in = connection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				StringBuffer sb = new StringBuffer();
				String temp;
				while ((temp = br.readLine()) != null) {
					sb.append(temp);
				}

				Log.i(METHOD_ID, sb.toString());

				return headers;
			}else{
				Log.w("CAMP_SDK",
						"[CAMP:WARN]" + CLASS_ID + ":" + METHOD_ID + "; " + "NG");
				// Anything but 200, including the 301 and 302 accepted by isAccessibleUrl, is
				// reported with its code.
				throw new InvalidResponseCodeException(responseCode);
			}
			
		} catch (IOException e) {
			Log.e("CAMP_SDK",
					"[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; " + "IO_ERROR",
					e);
			// IO failures, a malformed URL among them, are wrapped; a ClassCastException for a
			// non-HTTP scheme is not caught and propagates.
			throw new UnKnownHttpComunicateException(e);
		} finally {
			if (connection != null) connection.disconnect();
		}
		
	}
	
	
	/**
	 * 引数URLに対して通信を行う
	 * @param url URL
	 * @return レスポンス本文
	 * @throws InvalidResponseCodeException レスポンスコードが200以外の場合
	 * @throws UnKnownHttpComunicateException 通信に失敗した場合
	 */
	public static String  accessURLGetContents(String url) throws InvalidResponseCodeException, UnKnownHttpComunicateException {
		String METHOD_ID = "accessURLGetContents";
		
		HttpURLConnection connection = null;
		
		try {
			
			URL accessUrl = new URL(url);
			
			if (accessUrl.getProtocol().toLowerCase().equals("https")) {
				
				// httpsの場合
				Log.i("CAMP_SDK",
						"[CAMP:INFO]" + CLASS_ID + ":" + METHOD_ID + "; Use SSL Socket");
				
				installDefaultSslSocketFactory();
				HttpsURLConnection urlHttpsConnection = (HttpsURLConnection) accessUrl.openConnection();
				connection = urlHttpsConnection;
			} else {
				// httpの場合
				connection = (HttpURLConnection) accessUrl.openConnection();
			}
			
			connection.setRequestProperty("USER-AGENT", TrackingConst.SDK_USER_AGENT);
	
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TrackingConst.URL_CHECK_TIMEOUT);
			
			connection.getContent();
			
			int responseCode = connection.getResponseCode();

			StringBuffer sb = new StringBuffer();
			
			if (responseCode == 200) {
				
				connection.getHeaderFields();
				InputStream in = connection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String temp;
				// readLine strips line terminators, so a body "a\nb" is returned as "ab".
				while ((temp = br.readLine()) != null) {
					sb.append(temp);
				}
			}else{
				Log.w("CAMP_SDK",
						"[CAMP:WARN]" + CLASS_ID + ":" + METHOD_ID + "; " + "NG");
				throw new InvalidResponseCodeException(responseCode);
			}
			
			return sb.toString();
			
		} catch (IOException e) {
			// Unlike accessURL, the failure is wrapped without being logged.
			throw new UnKnownHttpComunicateException(e);
		} finally {
			if (connection != null) connection.disconnect();
		}
		
	}
	
	/**
	 * HTTPS通信用のデフォルトSSLソケットファクトリを設定する
	 */
	private static void installDefaultSslSocketFactory() {
		
		String METHOD_ID = "installDefaultSslSocketFactory";
		
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key and trust managers make init use the platform defaults.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			// On failure the previous default factory stays in place and the request proceeds with
			// it.
			Log.e("CAMP_SDK",
					"[CAMP:ERROR]" + CLASS_ID + ":" + METHOD_ID + "; " + "ERROR",
					e);
		}
		
	}
}
