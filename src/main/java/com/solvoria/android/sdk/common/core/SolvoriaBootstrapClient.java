/*
 * Builds requests for two bootstrap endpoints under SolvoriaConst.API_SERVER_URL and hands them to
 * the manager's send methods. Each call returns a fresh SolvoriaApiTask straight away so the
 * caller can cancel or dispose it. getStatus sends a GET with no parameters and turns the JSON
 * reply into a Boolean; associate posts the myapp flag with no converter.
 */
package com.solvoria.android.sdk.common.core;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * bootstrap系APIをAmebameManager経由で直接呼び出すクライアントです。
 */
public class SolvoriaBootstrapClient {

	private SolvoriaManager manager = null;

	public SolvoriaBootstrapClient(SolvoriaManager manager) {
		this.manager = manager;
	}

	/**
	 * GET：bootstrap/status
	 * bootstrap/statusを取得します。
	 */
	public SolvoriaApiTask getStatus(SolvoriaApiSetting setting, SolvoriaRequestListener<Boolean> listener) {
		// Both calls set force on the manager before sending, which needs the manager to be an
		// SolvoriaManagerImpl or the cast throws.
		String url = SolvoriaConst.API_SERVER_URL + "bootstrap/status";
		// 強制登録フラグ
		((SolvoriaManagerImpl) this.manager).force = true;

		SolvoriaApiTask task = new SolvoriaApiTask();
		Map<String, String> parameterMap = new HashMap<String, String>();
		this.manager.sendGetRequest(task, setting, url, parameterMap, listener, new SolvoriaReponseConverter<Boolean>() {
			public Boolean convert(String responseStr) throws Exception {
				@SuppressWarnings("unchecked")
				Map<String, Object> responseMap = (Map<String, Object>)JSON.decode(responseStr);
				// Only whether the key has a non-null value counts: a reply such as
				// {"unassociated": false} still gives true, while a missing key or a JSON null
				// gives false.
				if (responseMap.get("unassociated") != null) {
					return true;
				}
				return false;
			}

		});
		return task;
	}

	/**
	 * POST：bootstrap/associate
	 * bootstrap/associateを呼び出します。
	 */
	public SolvoriaApiTask associate(boolean myapp, SolvoriaApiSetting setting, SolvoriaRequestListener<Void> listener) {
		String url = SolvoriaConst.API_SERVER_URL + "bootstrap/associate";
		// 強制登録フラグ
		((SolvoriaManagerImpl) this.manager).force = true;

		SolvoriaApiTask task = new SolvoriaApiTask();
		Map<String, String> parameterMap = new HashMap<String, String>();
		// String.valueOf sends the flag as the text "true" or "false".
		parameterMap.put("myapp", String.valueOf(myapp));
		this.manager.sendPostRequest(task, setting, url, parameterMap, listener, null);
		return task;
	}

}
