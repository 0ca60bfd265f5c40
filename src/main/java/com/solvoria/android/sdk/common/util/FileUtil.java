package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 小ファイル向けの便利メソッド.
 * 
 * 容量が大きいファイルの読み込みにはピッタリ当てはまらないので、<br>
 * 容量が大きいファイルの場合は、メモリへが圧迫すると、<br>
 * OutOfMemoryErrorの発生するので、<br>
 * ここで用意しているようなメソッドは使用しないこと.<br>
 */
public class FileUtil {

	public static final String LOG_TAG = FileUtil.class.getSimpleName();

	private FileUtil() {

	}

	/**
	 * ファイル読み込み処理.
	 * 
	 * <pre>
	 * IOException は無視して処理を完了します。
	 * null が返る場合はファイルがない場合も含めてエラーです。
	 * </pre>
	 * 
	 * @param context
	 * @param name
	 *            ファイル名
	 * @return String
	 */
	public static String readPrivateFile(Context context, String name) {

		String ret = null;

		// The existence check uses the same directory that openFileInput reads from.
		String file_path = context.getFilesDir().getPath() + "/" + name;

		if (!new File(file_path).exists()) {
			return null;
		}

		FileInputStream fis = null;

		try {
			fis = context.openFileInput(name);

			String buf = IOUtil.readStreamToString(fis, "UTF-8");
			// An empty file is reported as null, the same as a missing or unreadable file.
			if (TextUtils.isEmpty(buf)) {
				ret = null;
			} else {
				ret = buf;
			}

		} catch (Exception e) {
			ret = null;

		} finally {
			closeQuietly(fis);
		}

		return ret;

	}

	/**
	 * ファイル書き込み処理.
	 * 
	 * <pre>
	 * IOException は無視して処理を完了します。
	 * </pre>
	 * 
	 * @param context
	 * @param name
	 *            ファイル名
	 * @param value
	 *            value string
	 * @return
	 */
	public static boolean writePrivateFile(Context context, String name,
			String value) {

		boolean ret = false;

		// A null value writes an empty file instead of failing.
		if (value == null) {
			value = "";
		}

		FileOutputStream fos = null;

		try {
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			
			IOUtil.writeStringEncoded(value, fos, "UTF-8");
			ret = true;

		} catch (IOException e) {
			AmLog.d(LOG_TAG,
					"failed to write. file name : " + name,
					e);

		} finally {
			IOUtil.closeStream(fos);
		}

		return ret;
	}

	/**
	 * ファイル書き込み処理.
	 * 
	 * @param file
	 * @param value
	 * @return
	 */
	public static boolean writeFile(File file, String value) {

		boolean ret = false;

		if (value == null) {
			value = "";
		}

		// Any existing file is deleted first, so on a write failure the old content is already
		// gone.
		if (file.exists()) {
			file.delete();
		}

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bos.write(value.getBytes("UTF-8"));
			ret = true;

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {
			closeQuietly(bos);
		}

		return ret;
	}

	/**
	 * ファイル読み込み処理.
	 * 
	 * @param file
	 * @return
	 */
	public static String readFile(File file) {

		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));

			// The buffer size comes from available(), and the result of the single read is not
			// checked.
			byte[] tmpbuf = new byte[bis.available()];

			bis.read(tmpbuf);

			return new String(tmpbuf, "UTF-8");

		} catch (FileNotFoundException e) {
			return null;

		} catch (IOException e) {
			return null;

		} finally {
			closeQuietly(bis);
		}

	}

	/** 旧世代の名前(readPrivateFile と同じ). */
	public static String loadString(Context context, String name) {
		return readPrivateFile(context, name);
	}

	/** 旧世代の名前(writePrivateFile と同じ). */
	public static boolean saveString(Context context, String name, String value) {
		return writePrivateFile(context, name, value);
	}

	public static byte[] getBytes(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		try {
			return IOUtil.getBytes(fis);
		} finally {
			closeQuietly(fis);
		}
	}

	public static void write(File file, byte[] bytes) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(bytes);
		} finally {
			closeQuietly(fos);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

}
