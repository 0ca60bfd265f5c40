package com.solvoria.android.sdk.common.util;

/**
 * File name utility
 *
 */
public class FilenameUtil {

	/**
	 * Returns the file extension.
	 */
	public static String getExtension(String filename) {

		if (filename == null) {
			return null;
		}
		int index = indexOfExtension(filename);
		if (index == -1) {
			return "";
		} else {
			return filename.substring(index + 1);
		}
	}

	/**
	 * Returns index of file extension. If there is no extension, -1 is returned.
	 */
	public static int indexOfExtension(String filename) {

		if (filename == null) {
			return -1;
		}
		int extensionPos = filename.lastIndexOf('.');
		int lastSeparator = indexOfLastSeparator(filename);
		// A dot before the last separator belongs to a directory, so "a.b/c" has no extension and
		// gives -1.
		return lastSeparator > extensionPos ? -1 : extensionPos;
	}

	/**
	 * Returns index of last separator of files directory and it's filename.
	 */
	public static int indexOfLastSeparator(String filename) {
		if (filename == null) {
			return -1;
		}
		int lastUnixPos = filename.lastIndexOf('/');
		int lastWindowsPos = filename.lastIndexOf('\\');
		// Both '/' and '\' count as separators; the later of the two wins.
		return Math.max(lastUnixPos, lastWindowsPos);
	}
}
