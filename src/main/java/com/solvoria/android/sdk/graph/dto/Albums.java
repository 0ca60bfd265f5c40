/*
 * One page of albums: the album list plus next and previous page references.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.List;

/**
 * アルバム一覧
 */
public class Albums implements Serializable{
	/* @Field Album  */
	public List<Album> data;
	public Paging paging;
}
