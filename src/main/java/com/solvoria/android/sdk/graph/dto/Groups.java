/*
 * One page of groups: the group list plus next and previous page references.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;
import java.util.List;

/**
 * グループ一覧
 */
public class Groups implements Serializable{

	/* @Field graph group */
	public List<Group> data;
	public Paging paging;
}
