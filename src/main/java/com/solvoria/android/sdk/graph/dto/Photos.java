/*
 * One page of photos: the photo list plus paging references.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 写真一覧
 */
public class Photos implements Serializable{

	/* @Field photo */
	public List<Photo> data;
	public Paging paging;
}
