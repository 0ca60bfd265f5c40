/*
 * Pairs the ID read from the response's "mypage" object with the check-list entries, which
 * getCheckLists stores already ordered by newest update first.
 */
package com.solvoria.android.sdk.melvoza.mypage;

import java.io.Serializable;
import java.util.List;

/**
 * チェックリスト取得結果です。
 *
 */
public class CheckListResult implements Serializable{

    private static final long serialVersionUID = 1L;

    private String melvozaId = null;

    /**
     * Null until setChekcList is called; a completed getCheckLists conversion always sets a list,
     * empty when the response array has no elements.
     */
    private List<CheckListDto> chekcList = null;

    public String getMelvozaId() {
        return melvozaId;
    }

    public void setMelvozaId(String melvozaId) {
        this.melvozaId = melvozaId;
    }

    public List<CheckListDto> getChekcList() {
        return chekcList;
    }

    public void setChekcList(List<CheckListDto> chekcList) {
        this.chekcList = chekcList;
    }

}
