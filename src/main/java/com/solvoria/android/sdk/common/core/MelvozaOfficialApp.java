/*
 * Static holder for fixed values about the official app: its package name, a signature kept as one
 * long hex string, and the supported version number 43. Each getter returns its constant
 * unchanged, and the class keeps no instance state.
 */
package com.solvoria.android.sdk.common.core;

/**
 * 公式アプリのパッケージ名・署名情報を返す窓口です。
 */
public class MelvozaOfficialApp {

	/**
	 * 公式アプリのパッケージ名
	 */
	private static final String OFFICIAL_APP_PACKAGE = "jp.melvoza";

	/**
	 * 公式アプリの署名情報
	 */
	private static final String OFFICIAL_APP_SIGNATURE = "30820253308201bca00302010202044cff5068300d06092a864886f70d0101050500306e310b3009060355040613024a50310e300c06035504081305546f6b796f3110300e060355040713075368696275796131183016060355040a130f43796265726167656e742c20496e63310e300c060355040b1305416d656261311330110603550403130a546f6d6f6b6f41726169301e170d3130313230383039333132305a170d3338303432353039333132305a306e310b3009060355040613024a50310e300c06035504081305546f6b796f3110300e060355040713075368696275796131183016060355040a130f43796265726167656e742c20496e63310e300c060355040b1305416d656261311330110603550403130a546f6d6f6b6f4172616930819f300d06092a864886f70d010101050003818d0030818902818100918d56aeb9d39d9d56ecd0c1b900df8aa564a3004c2a51ec9660d2bcd3a2e758068c5ceb711f8fdee7c10237666ccb1b82251ea0226b9c9a045f384c622aa1bf8c3635b75bf7ccfe1bfaa396ea192175cc75da4022f829e6cebafc938f5c7718f9bdccf9dbaeca44319f4c285c7d1d6cc3f1458eff2c7e4ad7224daefb98cda90203010001300d06092a864886f70d01010505000381810034936932989464f9198649c1d5d8062300f055900ec6253f620cabd3dd7521b9e4520ce109410d5a7eb61863319942f688b90a845e16fdc003140163e844354b47c5b504d3ebc6b7bacd2b173ff02c773c15aadc8a7594a3eb98d082d1dbdde5dd52d0f781354740099746649fb43aa2a9712e3fec09b2f0491118412d7d3412";

	/**
	 * 対応している公式アプリのバージョン
	 */
	private static final int SUPPORTED_VERSION = 43;

	/**
	 * 利用可能なバージョンを返します。
	 */
	public static int getSupportedVersion() {
		return SUPPORTED_VERSION;
	}

	/**
	 * 公式アプリのパッケージ名を返します。
	 */
	public static String getPackage() {
		// Returns the package name constant as is; nothing here checks whether such a package is
		// installed.
		return OFFICIAL_APP_PACKAGE;
	}

	/**
	 * 公式アプリ署名を返します。
	 */
	public static String getSignature() {
		// Returns the stored hex text exactly as written, with no parsing or decoding here, so any
		// edit to the constant changes what every caller receives.
		return OFFICIAL_APP_SIGNATURE;
	}

}
