/*
 * Photo payload mapped from decoded JSON, including its album id, link, url and authKey, plus
 * time, via and changes metadata.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

public class Photo implements Serializable{

	/* @Field photo */
	public String id;
	public String albumId;
	public String name;
	public String authKey;
	public String description;
	public String link;
	public String url;
	public Time time;
	public Via via;
	public Changes changes;
}
