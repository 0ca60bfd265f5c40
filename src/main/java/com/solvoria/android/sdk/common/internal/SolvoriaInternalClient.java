/*
 * Sends GET requests to the internal server and turns the JSON replies into SolvoriaAuthorizeToken
 * and SolvoriaConnect objects. Each method builds its URL from SolvoriaConst.INTERNAL_SERVER_URL
 * and creates a new SolvoriaApiTask. When the manager holds an access token, it is added as a
 * parameter. A converter is then handed to the manager's sendGetRequestWithoutAuthority, and the
 * listener gets its result through the manager. The task object passed to the manager is the one
 * returned to the caller. getConnect calls the same connectList endpoint as getConnectList and
 * picks out one provider on the client side.
 */
package com.solvoria.android.sdk.common.internal;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.util.ClassUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class SolvoriaInternalClient {

	private SolvoriaManager manager = null;

	public SolvoriaInternalClient(SolvoriaManager manager) {
		this.manager = manager;
	}

	public SolvoriaApiTask getAuthorizeToken(SolvoriaApiSetting setting,
			final SolvoriaRequestListener<SolvoriaAuthorizeToken> listener) {
		String url = SolvoriaConst.INTERNAL_SERVER_URL + "authorizeToken";

		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		// The token is sent as an ordinary parameter named authorization. With no token held, the
		// map stays empty and the request is still sent.
		if (manager.getOAuthToken() != null) {
			parameterMap.put("authorization", manager.getOAuthToken().getAccessToken());
		}

		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener,
				new SolvoriaReponseConverter<SolvoriaAuthorizeToken>() {

					@Override
					public SolvoriaAuthorizeToken convert(String responseStr) throws Exception {
						// ClassUtil.adjustObjectType builds the result object from the decoded
						// top-level map.
						@SuppressWarnings("unchecked")
						Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
						return ClassUtil.adjustObjectType(jsonMap, SolvoriaAuthorizeToken.class);
					}
				});

		return apiTask;
	}

	public SolvoriaApiTask getConnectList(SolvoriaApiSetting setting,
			final SolvoriaRequestListener<List<SolvoriaConnect>> listener) {
		String url = SolvoriaConst.INTERNAL_SERVER_URL + "connectList";

		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		if (manager.getOAuthToken() != null) {
			parameterMap.put("authorization", manager.getOAuthToken().getAccessToken());
		}

		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<List<SolvoriaConnect>>() {

			@Override
			public List<SolvoriaConnect> convert(String responseStr) throws Exception {

				List<SolvoriaConnect> connectList = new ArrayList<SolvoriaConnect>();

				Map<?, ?> mainMap = (Map<?, ?>) JSON.decode(responseStr);
				// If the reply has no connect key, the loop is skipped and an empty list is
				// returned rather than null.
				List<Map> list = (List<Map>) mainMap.get("connect");
				if (list != null) {
					for (Map map : list) {
						connectList.add(ClassUtil.adjustObjectType(map, SolvoriaConnect.class));
					}
				}
				return connectList;
			}
		});

		return apiTask;
	}

	/**
	 * Fetches the same connectList as getConnectList, but its converter returns a single entry
	 * whose provider equals providerId.
	 */
	public SolvoriaApiTask getConnect(final String providerId, SolvoriaApiSetting setting, final SolvoriaRequestListener<SolvoriaConnect> listener) {
		String url = SolvoriaConst.INTERNAL_SERVER_URL + "connectList";

		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		Map<String, String> parameterMap = new HashMap<String, String>();
		if (manager.getOAuthToken() != null) {
			parameterMap.put("authorization", manager.getOAuthToken().getAccessToken());
		}

		manager.sendGetRequestWithoutAuthority(apiTask, setting, url, parameterMap, listener, new SolvoriaReponseConverter<SolvoriaConnect>() {

			@Override
			public SolvoriaConnect convert(String responseStr) throws Exception {

				List<SolvoriaConnect> connectList = new ArrayList<SolvoriaConnect>();

				Map<?, ?> mainMap = (Map<?, ?>) JSON.decode(responseStr);
				List<Map> list = (List<Map>) mainMap.get("connect");
				if (list != null) {
					for (Map map : list) {
						SolvoriaConnect connect = ClassUtil.adjustObjectType(map, SolvoriaConnect.class);
						// Entries are checked in reply order and the first match is returned;
						// later entries with the same provider are ignored.
						if(connect != null && connect.provider.equals(providerId)){
							return connect;
						}
					}
				}
				// No matching entry, or no connect array at all, gives null as the converted
				// result.
				return null;
			}
		});

		return apiTask;
	}

}
