/*
 * Shared base for the entry-list results, holding an optional total count and the entries. The
 * count is a boxed Integer, so a missing value stays null rather than zero.
 */
package com.solvoria.android.sdk.melvoza.now;

import java.io.Serializable;
import java.util.List;

/**
 * 投稿一覧取得APIの結果の共通部分
 */
public abstract class AbstractEntryListResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer totalCount = null;

	private List<EntryDto> entryList = null;

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<EntryDto> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<EntryDto> entryList) {
		this.entryList = entryList;
	}
}
