/*
 * Serializable holder for the blog info response. The blog client fills it by passing the whole
 * decoded JSON object to ClassUtil.adjustObjectType, and blogInfo stays null until it is set.
 */
package com.solvoria.android.sdk.melvoza.blog;

import java.io.Serializable;

public class GetBlogInfoResult implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private BlogInfoDto blogInfo = null;

    public BlogInfoDto getBlogInfo() {
        return blogInfo;
    }

    public void setBlogInfo(BlogInfoDto blogInfo) {
        this.blogInfo = blogInfo;
    }

    
}
