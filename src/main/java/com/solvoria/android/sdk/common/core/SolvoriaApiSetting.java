/*
 * Holds a timeout and a sync flag for API calls; getDefault creates one shared instance on first
 * use, with SolvoriaConst.API_TIMEOUT and isSync false, and its public fields are seen by every
 * caller.
 */
package com.solvoria.android.sdk.common.core;

import java.io.Serializable;

/**
 * SolvoriaAPIの設定クラス
 */
public class SolvoriaApiSetting implements Serializable {

	private static SolvoriaApiSetting defaultSetting = null;
	public int timeout;
	public boolean isSync;

	public SolvoriaApiSetting(int timeout, boolean isSync) {
		this.timeout = timeout;
		this.isSync = isSync;
	}

	/**
	 * APIのデフォルト設定を返します。
	 */
	public static SolvoriaApiSetting getDefault() {
		if (SolvoriaApiSetting.defaultSetting == null) {
			SolvoriaApiSetting.defaultSetting = new SolvoriaApiSetting(SolvoriaConst.API_TIMEOUT, false);
		}
		return SolvoriaApiSetting.defaultSetting;
	}
}
