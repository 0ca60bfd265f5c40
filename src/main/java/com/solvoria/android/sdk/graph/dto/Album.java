/*
 * Album payload mapped from decoded JSON; type defaults to "album", and time, via and changes hold
 * nested metadata.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

public class Album implements Serializable{

	/* @Field Album  */
	public String id;
	public String type="album";
	public String name;
	public String description;
	public String albumType;
	public String privacy;
	public Time time;
	public Via via;
	public Changes changes;
}
