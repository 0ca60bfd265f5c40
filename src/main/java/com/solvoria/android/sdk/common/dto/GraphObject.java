package com.solvoria.android.sdk.common.dto;

/**
 * Graph API が返すオブジェクト(id のみ)
 */
public class GraphObject extends Loggable {

	/**
	 * This field is public and mutable, and is null until filled.
	 */
	public String id;
}
