/*
 * Talks to the delivery endpoints under SolvoriaConst.API_SERVER_URL to register a device push
 * token and to read or update the user's push settings. Each call creates a SolvoriaApiTask,
 * passes it to a SolvoriaManager send method together with a converter, and returns that task.
 * Token registration uses the manager's POST path without authority and writes its own
 * Authorization header. Because of that, it first checks that the manager holds a usable OAuth
 * token. The settings calls use the manager's plain sendGetRequest and sendPostRequest.
 */
package com.solvoria.android.sdk.common.noti;

import com.solvoria.android.sdk.common.core.SolvoriaApiSetting;
import com.solvoria.android.sdk.common.core.SolvoriaApiTask;
import com.solvoria.android.sdk.common.core.SolvoriaConst;
import com.solvoria.android.sdk.common.core.SolvoriaCustomHeaderListener;
import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.core.SolvoriaReponseConverter;
import com.solvoria.android.sdk.common.core.SolvoriaRequestListener;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;
import com.solvoria.android.sdk.common.util.ClassUtil;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpMessage;
import org.apache.http.message.BasicHeader;

public class SolvoriaNotiClient {

	private static final String TAG = SolvoriaNotiClient.class.getSimpleName();

	private SolvoriaManager manager = null;

	public SolvoriaNotiClient(SolvoriaManager manager) {
		this.manager = manager;
	}

	public void registDeviceToken(String regId) {
	}

	public SolvoriaApiTask registDeviceToken(String regId, String appVersion, SolvoriaApiSetting setting, final SolvoriaRequestListener<String> listener) {
		String url = SolvoriaConst.API_SERVER_URL + "delivery/device/tokens";

		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		DeviceToken deviceToken = new DeviceToken(regId, appVersion);

		// The excepts array is empty, so no field names are passed for exclusion from the posted
		// DeviceToken.
		String[] excepts = {};

		// Without a usable token nothing is sent. The listener gets an UnauthorizedException
		// through the manager, and the returned task was never handed to a send call.
		if (manager.isAvailableOAuthToken() == true) {
			manager.sendPostRequestWithoutAuthority(apiTask, setting, url, deviceToken, excepts, listener,
					new SolvoriaReponseConverter<String>() {

						@Override
						public String convert(String responseStr) throws Exception {
							// The reply body is handed back as-is, with no JSON decoding.
							return responseStr;
						}
					}, new SolvoriaCustomHeaderListener() {

						// The OAuth hook does nothing; the Authorization header is written in
						// setHeader instead.
						@Override
						public void setOAuthHeader(HttpMessage method) {
						}

						@Override
						public void setHeader(HttpMessage method) {
							// The value is OAuth, a space, the access token, an underscore and
							// CLIENT_ID. For token abc and client id 7 it reads "OAuth abc_7".
							method.setHeader(new BasicHeader("Authorization", "OAuth " + manager.getOAuthToken().getAccessToken() + "_"
									+ SolvoriaConst.CLIENT_ID));
						}
					});
		} else {
			manager.callListenerOnFailure(listener, new UnauthorizedException("unauthorized"));
		}

		return apiTask;
	}

	public SolvoriaApiTask getSetting(SolvoriaApiSetting setting, final SolvoriaRequestListener<NotiSetting> listener) {
		String url = SolvoriaConst.API_SERVER_URL + "delivery/user/settings/push";

		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// An empty parameter map is passed; no token parameter is added here, unlike the internal
		// client.
		manager.sendGetRequest(apiTask, setting, url, new HashMap<String, String>(), listener, new SolvoriaReponseConverter<NotiSetting>() {

			@Override
			public NotiSetting convert(String responseStr) throws Exception {
				@SuppressWarnings("unchecked")
				Map<String, Object> jsonMap = (Map<String, Object>) JSON.decode(responseStr);
				return ClassUtil.adjustObjectType(jsonMap, NotiSetting.class);
			}
		});

		return apiTask;
	}

	public SolvoriaApiTask setSetting(NotiSetting notiSetting, SolvoriaApiSetting setting, SolvoriaRequestListener<String> listener) {
		String url = SolvoriaConst.API_SERVER_URL + "delivery/user/settings/push";

		SolvoriaApiTask apiTask = new SolvoriaApiTask();

		// The excepts array is empty, so every NotiSetting field is offered to the posted body.
		String[] excepts = new String[] {};

		manager.sendPostRequest(apiTask, setting, url, notiSetting, excepts, listener, new SolvoriaReponseConverter<String>() {

			@Override
			public String convert(String responseStr) throws Exception {
				return responseStr;
			}
		});

		return apiTask;
	}

}
