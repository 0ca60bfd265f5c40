package com.solvoria.android.sdk.common.purchase;

import java.io.Serializable;

/**
 * Coin account as decoded from the server; balance is a long.
 */
public class Account  implements Serializable {
	public String userId;

	public long balance;
	
	public boolean disabled;

	public boolean closed;
	
	public Amegold amegold;

}
