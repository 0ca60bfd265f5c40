/*
 * Exposes the hand_stamp of an sso/_code answer as a public field.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * sso/_code のレスポンス
 */
public class SsocodeResponse extends Loggable {

	public String hand_stamp;
}
