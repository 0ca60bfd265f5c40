/*
 * Queries a content provider for one column and returns the value in the first row. It returns
 * null when the provider gives no cursor, has no rows, or the query throws. The cursor is closed
 * on every path.
 */
package jp.co.cyberagent.camp.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Facebook アプリが公開するアトリビューションIDを読む
 */
public final class MobileCookie {

	private static final Uri ATTRIBUTION_ID_CONTENT_URI =
		Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
	private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

	private MobileCookie() {}

	/**
	 * アトリビューションIDを取得する
	 * @param contentResolver コンテントリゾルバ
	 * @return アトリビューションID、取得できない場合は null
	 */
	public static String getAttributionId(final ContentResolver contentResolver) {
		Cursor c = null;
		try {
			c = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI,
				new String[] {ATTRIBUTION_ID_COLUMN_NAME}, null, null, null);
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			return c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
		} catch (Exception e) {
			return null;
		} finally {
			// Because the close is in finally, it also runs after the early null return and after
			// a caught exception.
			if (c != null) c.close();
		}
	}
}
