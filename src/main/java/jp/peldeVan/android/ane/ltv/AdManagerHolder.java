/*
 * Static slot for one AdManager shared across this package; it is null until assigned.
 */
package jp.peldeVan.android.ane.ltv;

import jp.peldeVan.android.AdManager;

/**
 * LTV 関数が共有する AdManager.
 */
final class AdManagerHolder {
	static AdManager adManager;

	private AdManagerHolder() {
	}
}
