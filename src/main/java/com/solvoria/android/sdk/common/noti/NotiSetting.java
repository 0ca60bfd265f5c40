/*
 * Push notification preferences read by getSetting and posted by setSetting in SolvoriaNotiClient.
 */
package com.solvoria.android.sdk.common.noti;

public class NotiSetting {

	public boolean allow;
	
	public boolean anytime;
	
	public NotiCategory categories;
	
	public NotiTime time;

}
