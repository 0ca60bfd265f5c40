/*
 * Callback reporting upload progress as bytes written out of totalSize.
 */
package com.solvoria.android.sdk.common.http;

public interface OnMultipartProgressListener {

	void onProgressChanged(long bytesWritten, long totalSize);
}
