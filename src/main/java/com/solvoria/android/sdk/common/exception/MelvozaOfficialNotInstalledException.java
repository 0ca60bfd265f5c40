/*
 * Newer name for the missing-official-app exception, so catch blocks for its parent still match
 * it.
 */
package com.solvoria.android.sdk.common.exception;

/**
 * Melvoza 公式アプリが入っていない(HomeNotInstallException の新しい名前)。
 */
public class MelvozaOfficialNotInstalledException extends HomeNotInstallException {

	private static final long serialVersionUID = 1L;
}
