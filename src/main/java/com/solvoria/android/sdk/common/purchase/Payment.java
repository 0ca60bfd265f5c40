/*
 * Serializable record of one payment: ids, callback and page URLs, status code and message, order
 * and execution times, and its items.
 */
package com.solvoria.android.sdk.common.purchase;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Payment implements Serializable {

	public String id;

	public String userId;

	public String appId;

	public String callbackUrl;

	public int status;

	public String message;

	public String finishPageUrl;

	public String transactionUrl;

	public Date orderedTime;

	public Date executedTime;

	public List<Item> items;
}
