/*
 * Creation and update timestamps of an item, held as java.util.Date values.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.Date;

public class Time implements Serializable{

	/* @Field Time  */
	public Date create;
	public Date update;
}
