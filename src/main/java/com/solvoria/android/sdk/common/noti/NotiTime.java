/*
 * Start and end of a notification time window, held as strings in NotiSetting.time.
 */
package com.solvoria.android.sdk.common.noti;

public class NotiTime {
	public String start;
	
	public String end;
}
