/*
 * Holds the id-and-name pairs for an item's create and update entries.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

public class Changes implements Serializable{

	/* @Field Changes  */
	public BaseData create;
	public BaseData update;
}
