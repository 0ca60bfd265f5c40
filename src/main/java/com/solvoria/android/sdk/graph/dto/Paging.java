/*
 * Holds the next and previous page references as strings; either may be null.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

public class Paging implements Serializable{

	/* @Field graph paging */
	public String next;
	public String previous;
}
