package com.solvoria.android.sdk.melvoza.blog;

/**
 * String codes for the publishFlg parameter of the blog client's postEntry and editEntry.
 */
public interface BlogConst
{
	/**公開フラグ【全員に公開】*/
	String PUBLISH_FLG_PUBLIC = "0";

	/**公開フラグ【非公開】*/
	String PUBLISH_FLG_DRAFT = "1";

	/**公開フラグ【読者以上に公開】*/
	String PUBLISH_FLG_AMEMBER = "2";
}
