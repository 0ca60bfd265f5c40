/*
 * Per-category push notification switches, held in NotiSetting's categories field.
 */
package com.solvoria.android.sdk.common.noti;

public class NotiCategory {

	public boolean friend;

	public boolean invite;

	public boolean group;

	public boolean message;

	public boolean like;

	public boolean campaign;

}
