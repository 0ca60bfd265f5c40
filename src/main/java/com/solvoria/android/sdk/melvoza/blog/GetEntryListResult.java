/*
 * Serializable page of blog entries with the blog title and the previous and next offsets as
 * strings. All fields start null, so an absent list or offset reads as null rather than empty.
 */
package com.solvoria.android.sdk.melvoza.blog;

import java.io.Serializable;
import java.util.List;

/**
 * ブログ記事一覧取得APIの結果
 */
public class GetEntryListResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String blogTitle = null;

	private String prevOffset = null;

	private String nextOffset = null;

	/**
	 * Refers to this package's entry class, not the now package's class of the same simple name.
	 */
	private List<EntryDto> entryList = null;

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public String getPrevOffset() {
		return prevOffset;
	}

	public void setPrevOffset(String prevOffset) {
		this.prevOffset = prevOffset;
	}

	public String getNextOffset() {
		return nextOffset;
	}

	public void setNextOffset(String nextOffset) {
		this.nextOffset = nextOffset;
	}

	public List<EntryDto> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<EntryDto> entryList) {
		this.entryList = entryList;
	}
}
