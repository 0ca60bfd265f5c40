/*
 * Minimal id-and-name pair, used in Changes and as picture upload results.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

public class BaseData implements Serializable{

	/* @Field BaseData */
	public String id;
	public String name;
}
