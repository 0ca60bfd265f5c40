/*
 * Holds one check-list entry from the my-page getCheckLists call: a target ID, a blog title, an
 * entry ID, an entry title, an update date and an Integer flag, each null until set.
 * MelvozaApiMyPageClient builds each instance from one element's "data" map and then sorts the
 * entries by the update date string.
 */
package com.solvoria.android.sdk.melvoza.mypage;

import java.io.Serializable;

public class CheckListDto implements Serializable{

    private static final long serialVersionUID = 1L;

    private String targetMelvozaId = null;

    private String targetBlogTitle = null;

    private String targetEntryId = null;

    /**
     * Kept as the raw response string; getCheckLists turns it into a Date with JSONIC only while
     * comparing entries, so a value JSONIC cannot parse fails there rather than here.
     */
    private String targetEntryUpdateDate = null;

    private Integer amemberLimitFlag = null;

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

    public String getTargetEntryUpdateDate() {
        return targetEntryUpdateDate;
    }

    public void setTargetEntryUpdateDate(String targetEntryUpdateDate) {
        this.targetEntryUpdateDate = targetEntryUpdateDate;
    }

    public Integer getAmemberLimitFlag() {
        return amemberLimitFlag;
    }

    public void setAmemberLimitFlag(Integer amemberLimitFlag) {
        this.amemberLimitFlag = amemberLimitFlag;
    }

    public String getTargetEntryTitle() {
        return targetEntryTitle;
    }

    public void setTargetEntryTitle(String targetEntryTitle) {
        this.targetEntryTitle = targetEntryTitle;
    }

    /**
     * Static accessor for the serialization version constant, which is 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }


}
