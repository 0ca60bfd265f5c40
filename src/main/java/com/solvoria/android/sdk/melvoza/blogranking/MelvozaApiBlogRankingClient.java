/*
 * Builds GET requests for a user's blog ranking and blog access summary on the platform server and
 * hands them to the shared manager. Each method creates a new SolvoriaApiTask and puts its
 * arguments into a parameter map. It then passes the task, setting, URL, map, listener and an
 * anonymous converter to manager.sendGetRequest, together with the header listener held by the
 * base class. The converter decodes the response text with JSONIC into a map and maps it onto the
 * result class with ClassUtil.adjustObjectType. Each method returns the same task object it gave
 * the manager, and the converted result reaches the caller through the listener.
 */
package com.solvoria.android.sdk.melvoza.blogranking;

import com.solvoria.android.sdk.melvoza.AbstractMelvozaApiClient;
import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.sns.melvoza.MelvozaConst;
import com.solvoria.android.sdk.common.util.ClassUtil;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * ブログランキングAPI実装クラス
 */
public class MelvozaApiBlogRankingClient extends AbstractMelvozaApiClient {
	
	private static final String BASE_URL = MelvozaConst.PLATFORM_SERVER_URL + "api/";
	
	public MelvozaApiBlogRankingClient(SolvoriaManager manager) {
		super(manager);
	}
	
	public MelvozaApiBlogRankingClient(SolvoriaManager manager, SolvoriaCustomHeaderListener headerListener) {
		super(manager, headerListener);
	}
	
	/**
	 * ブログランキングを取得する。<br>
	 * 
	 * @param melvozaId
	 *            アメーバID
	 * @param setting
	 *            アメーバ API設定オブジェクト<br>
	 *            呼び出しに必要な設定情報
	 * @param listener
	 *            受信リスナーオブジェクト<br>
	 *            レスポンスの取得時、エラー発生時の通知を受け取るリスナーオブジェクト
	 * @return SolvoriaApiTask タスクインスタンス<br>
	 *         各メソッドの呼び出しにより生成され、タスクのステータス、実行したリクエスト情報を保持するオブジェクト
	 */
	public SolvoriaApiTask getRanking(String melvozaId, SolvoriaApiSetting setting, SolvoriaRequestListener<GetBlogRankingResult> listener) {

		// BASE_URL already ends in "api/", so appending the endpoint path gives
		// PLATFORM_SERVER_URL followed by api/blogRanking/getRanking/json.
		final String url = BASE_URL + "blogRanking/getRanking/json";

		// A fresh task per call means two concurrent requests never share status or request
		// information.
		final SolvoriaApiTask apiTask = new SolvoriaApiTask();

		final Map<String, String> parameterMap = new HashMap<String, String>();
		// The value is put in unchecked, so a null melvozaId is passed to the manager as a null
		// parameter value.
		parameterMap.put("melvozaId", melvozaId);

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<GetBlogRankingResult>() {
			@SuppressWarnings("unchecked")
			@Override
			public GetBlogRankingResult convert(String responseStr) throws Exception {

				// The cast assumes the response is a top-level JSON object; an array or other
				// shape throws ClassCastException out of convert, whose declared Exception is left
				// to the manager that invokes it.
				final Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				// Keys of the decoded map are matched to the result's properties, so the
				// response's "ranking" entry is what fills the ranking property.
				final GetBlogRankingResult result = ClassUtil.adjustObjectType(jsonMap, GetBlogRankingResult.class);
				return result;
			}
		}, headerListener);

		return apiTask;
	}

	/**
	 * ブログアクセス状況サマリーを取得する。<br>
	 * 
	 * @param melvozaId
	 *            アメーバID
	 * @param endDate
	 *            終了日
	 * @param day
	 *            日数
	 * @param setting
	 *            アメーバ API設定オブジェクト<br>
	 *            呼び出しに必要な設定情報
	 * @param listener
	 *            受信リスナーオブジェクト<br>
	 *            レスポンスの取得時、エラー発生時の通知を受け取るリスナーオブジェクト
	 * @return SolvoriaApiTask タスクインスタンス<br>
	 *         各メソッドの呼び出しにより生成され、タスクのステータス、実行したリクエスト情報を保持するオブジェクト
	 */
	public SolvoriaApiTask getSummary(String melvozaId, String endDate, String day, SolvoriaApiSetting setting, SolvoriaRequestListener<GetSummaryResult> listener) {

		// Same base as getRanking but a different service path:
		// api/blogAccessAnalyze/getSummary/json.
		final String url = BASE_URL + "blogAccessAnalyze/getSummary/json";

		final SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// All three values go into the map exactly as given, with no format or range check on
		// endDate or day; a null argument stays null in the map.
		final Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("melvozaId", melvozaId);
		parameterMap.put("endDate", endDate);
		parameterMap.put("day", day);

		manager.sendGetRequest(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<GetSummaryResult>() {
			@SuppressWarnings("unchecked")
			@Override
			public GetSummaryResult convert(String responseStr) throws Exception {

				// Same decode as getRanking: a non-object response fails the cast and surfaces as
				// an exception from convert.
				final Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);

				final GetSummaryResult result = ClassUtil.adjustObjectType(jsonMap, GetSummaryResult.class);
				return result;
			}
		}, headerListener);

		return apiTask;
	}

}
