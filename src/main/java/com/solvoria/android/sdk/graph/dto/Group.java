/*
 * Group record; memberCount is a primitive int that reads 0 when unset, while the Boolean
 * administrator may stay null.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable{

	/* @Field graph group */
	public String id;
	public String name;
	public String description;
	public String link;
	public String privacy;
	public String attribute;
	public List<String> category;
	public Boolean administrator;
	public int memberCount;
}
