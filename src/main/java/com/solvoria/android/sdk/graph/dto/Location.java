package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

/**
 * ユーザの居住地
 */
public class Location implements Serializable {

	/** 国 */
	public String country;

}
