/*
 * Serializable bean for a blog owner's ID and the blog title. Both stay null until set, so callers
 * must handle null.
 */
package com.solvoria.android.sdk.melvoza.blog;

import java.io.Serializable;

/**
 * ブログ情報DTO
 */
public class BlogInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String melvozaId = null;

	private String blogTitle = null;

	public String getMelvozaId() {
		return melvozaId;
	}

	public void setMelvozaId(String melvozaId) {
		this.melvozaId = melvozaId;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}
}
