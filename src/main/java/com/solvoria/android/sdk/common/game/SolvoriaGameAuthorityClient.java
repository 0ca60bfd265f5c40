/*
 * Base for RPC clients of the game API, adding helpers that build signed game tokens and parse
 * version strings into ints. createGameToken appends a fresh UUID, the current time in
 * milliseconds, and the game ID and game key from SolvoriaGameAuthorityConst to the caller's
 * params. It signs them with the game secret through SecretTokenCreator and returns
 * uuid:timestamp:signature. The version helpers each fall back to 1 on null, empty or non-numeric
 * input.
 */
package com.solvoria.android.sdk.common.game;

import com.solvoria.android.sdk.common.core.SolvoriaManager;
import com.solvoria.android.sdk.common.rpc.AbstractSolvoriaRPCClient;
import com.solvoria.android.sdk.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Amebaゲームに関わるAPIクラスです。
 */
public abstract class SolvoriaGameAuthorityClient extends AbstractSolvoriaRPCClient {

	private static final String TAG = SolvoriaGameAuthorityClient.class.getSimpleName();

	protected static String lastRegistEnrollmentMelvozaId = null;

	public SolvoriaGameAuthorityClient(SolvoriaManager manager) {
		super(manager);
	}

	protected Long getGameIdKey() {
		// Throws NumberFormatException if GAME_ID_KEY is null or not numeric, for example when the
		// solvoriaGame bundle could not be loaded.
		return Long.parseLong(SolvoriaGameAuthorityConst.GAME_ID_KEY);
	}

	protected String createGameToken(Object... params) {
		List<Object> paramList = new ArrayList<Object>();
		// Caller params come first, then the uuid, timestamp, game ID and game key. The signature
		// depends on this exact order.
		if (params != null && 0 != params.length) paramList.addAll(Arrays.asList(params));
		// uuid:timestamp:token
		String uuidStr = UUID.randomUUID().toString();
		paramList.add(uuidStr);
		String timeStampStr = String.valueOf(System.currentTimeMillis());
		paramList.add(timeStampStr);
		paramList.add(getGameIdKey());
		paramList.add(SolvoriaGameAuthorityConst.GAME_KEY);
		String secretToken = SecretTokenCreator.createToken(SolvoriaGameAuthorityConst.GAME_SECRET, paramList.toArray(new Object[0]));
		// Only the uuid and timestamp travel in clear beside the signature; the game ID, key and
		// caller params are signed but not included. The uuid and time differ per call, so tokens
		// differ too.
		return uuidStr + ":" + timeStampStr + ":" + secretToken;
	}

	protected int getMajorVersionFromStringVersion(String versionStr) {

		// デフォルト値は1とする
		int i = 1;
		if (versionStr == null || "".equals(versionStr)) return i;

		// 最初の「.」以前が
		// major Version
		int index = versionStr.indexOf('.');
		String majorVersionStr;
		if (index != -1) {
			majorVersionStr = versionStr.substring(0, index);
		} else {
			majorVersionStr = versionStr;
		}

		try {
			i = Integer.parseInt(majorVersionStr);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	protected int getMinorVersionFromStringVersion(String versionStr) {

		// デフォルト値は1とする
		int i = 1;
		if (versionStr == null || "".equals(versionStr)) return i;

		// 最後の「.」以後が
		// minor Version
		int index = versionStr.lastIndexOf('.');
		String minorVersionStr;
		if (index != -1) {
			minorVersionStr = versionStr.substring(index + 1, versionStr.length());
		} else {
			minorVersionStr = versionStr;
		}

		try {
			i = Integer.parseInt(minorVersionStr);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	protected int getConvertVersionFromStringVersion(String versionStr) {

		// デフォルト値は1とする
		int i = 1;
		if (versionStr == null || "".equals(versionStr)) return i;

		// "." と "_" を削除して数値へ変換。
		String s = StringUtil.replace(versionStr, ".", "");
		s = StringUtil.replace(s, "_", "");
		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}

		return i;
	}
}
