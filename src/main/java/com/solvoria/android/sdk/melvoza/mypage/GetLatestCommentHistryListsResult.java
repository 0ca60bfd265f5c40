/*
 * Holds the recent comment history result: the ID from the response's "mypage" object and the
 * history entries, which getLatestCommentHistryLists stores sorted by posting date, newest first.
 */
package com.solvoria.android.sdk.melvoza.mypage;

import java.io.Serializable;
import java.util.List;

/**
 * 最近のコメント履歴取得結果です。
 *
 */
public class GetLatestCommentHistryListsResult implements Serializable{

    private static final long serialVersionUID = 1L;

    private String melvozaId = null;

    /**
     * Null until set; a completed conversion always sets a list, empty when the response list has
     * no elements.
     */
    private List<CommentHistryDto> latestCommentHistryList = null;

    public String getMelvozaId() {
        return melvozaId;
    }

    public void setMelvozaId(String melvozaId) {
        this.melvozaId = melvozaId;
    }

    public List<CommentHistryDto> getLatestCommentHistryList() {
        return latestCommentHistryList;
    }

    public void setLatestCommentHistryList(List<CommentHistryDto> latestCommentHistryList) {
        this.latestCommentHistryList = latestCommentHistryList;
    }

}
