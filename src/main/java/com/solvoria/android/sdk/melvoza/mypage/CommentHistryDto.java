/*
 * Carries one entry of the recent comment history: the target ID, blog ID and title, entry ID and
 * title, the posting date and the entry's current comment count, all null until set.
 * getLatestCommentHistryLists builds each instance from one element's "data" map through
 * ClassUtil.adjustObjectType, then orders the whole list by commentPostedDate, newest first.
 */
package com.solvoria.android.sdk.melvoza.mypage;

import java.io.Serializable;

public class CommentHistryDto implements Serializable{

    private static final long serialVersionUID = 1L;

    /** 宛先アメーバID */
    private String targetMelvozaId = null;

    /** 宛先ブログタイトル */
    private String targetBlogTitle = null;

    /** エントリID */
    private String targetEntryId = null;

    /** 宛先ブログID */
    private String targetBlogId = null;

    /** コメント投稿日 */
    private String commentPostedDate = null;

    /** 現在のコメント数 */
    private Integer targetEntryCommentCnt = null;

    /** 宛先タイトル */
    private String targetEntryTitle = null;

    public String getTargetMelvozaId() {
        return targetMelvozaId;
    }

    public void setTargetMelvozaId(String targetMelvozaId) {
        this.targetMelvozaId = targetMelvozaId;
    }

    public String getTargetBlogTitle() {
        return targetBlogTitle;
    }

    public void setTargetBlogTitle(String targetBlogTitle) {
        this.targetBlogTitle = targetBlogTitle;
    }

    public String getTargetEntryId() {
        return targetEntryId;
    }

    public void setTargetEntryId(String targetEntryId) {
        this.targetEntryId = targetEntryId;
    }

    public String getTargetBlogId() {
        return targetBlogId;
    }

    public void setTargetBlogId(String targetBlogId) {
        this.targetBlogId = targetBlogId;
    }

    /**
     * Returns the date as the response's string; the client's comparator parses it with JSONIC on
     * every comparison, so this value must be readable as a date for the sort to succeed.
     */
    public String getCommentPostedDate() {
        return commentPostedDate;
    }

    public void setCommentPostedDate(String commentPostedDate) {
        this.commentPostedDate = commentPostedDate;
    }

    /**
     * Boxed Integer, so a count that was never set stays null rather than reading as 0.
     */
    public Integer getTargetEntryCommentCnt() {
        return targetEntryCommentCnt;
    }

    public void setTargetEntryCommentCnt(Integer targetEntryCommentCnt) {
        this.targetEntryCommentCnt = targetEntryCommentCnt;
    }

    public String getTargetEntryTitle() {
        return targetEntryTitle;
    }

    public void setTargetEntryTitle(String targetEntryTitle) {
        this.targetEntryTitle = targetEntryTitle;
    }


}
