/*
 * Serializable holder for a status code string and a total point count.
 */
package com.solvoria.android.sdk.common.purchase;

import java.io.Serializable;

public class Amegold implements Serializable {

	public String statusCode;

	public long totalPoint;
}
