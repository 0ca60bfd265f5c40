package com.solvoria.android.sdk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream helpers. No method here closes the streams it is given, except the close helpers.
 */
public class IOUtil {

	/**指定された名前付きストリームをクローズします.
	 * 
	 * @param stream
	 */
	public static void closeStream(OutputStream stream) {
		
		closeQuietly(stream);
	}
	
	/**指定されたCloseableのクローズを試み、例外が発生した場合にはそれを無視します.
	 * 
	 * @param closeable : 
	 */
	public static void closeQuietly(Closeable closeable) {
		
		try {
			// 注意:何もしない
			if (closeable == null) return;
			closeable.close();
		} catch (IOException ioe) {
			// 無視..
		}
	}
	
	/**
	 * すべてストリームによるCharクローズしません.
	 * 
	 * @param input : 文字源
	 * @param writer : 文字の目的地
	 * @throws IOException IOエラー
	 */
	public static void copyStream(InputStream input, Writer writer) throws IOException {

		// With no charset given, InputStreamReader uses the platform default encoding.
		copyCharsCount(new InputStreamReader(input), writer);
	}

	/**
	 * すべてのバイトを、Input Stream からWriterに、指定された文字エンコードを最小に使ってコピーします.
	 * 
	 * @param input
	 *            InputStream
	 * @param writer
	 *            Writer
	 * @param encoding
	 *            Encoding
	 * @throws IOException
	 */
	public static void copyStreamEncoded(InputStream input, Writer writer, String encoding)
			throws IOException {

		// A null encoding falls back to the platform default charset.
		if (encoding == null) {
			copyStream(input, writer);
		} else {
			copyCharsCount(new InputStreamReader(input, encoding), writer);
		}

	}

	/**すべてのCharは、readerからwriterにコピーされます.
	 * 
	 * @param input : 文字源
	 * @param writer : 文字の目的地
	 * @return コピーされたChar counts
	 * @throws IOException IOエラー
	 */
	public static int copyCharsCount(Reader input, Writer writer) throws IOException {

		long count = copyChars(input, writer);
		// Returns -1 when more than Integer.MAX_VALUE chars were copied, so the long count never
		// wraps into the int.
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}

	/**すべてのCharは、Readerから Writerに直接コピーされます.
	 * 
	 * @param input : 文字源
	 * @param writer : 文字の目的地
	 * @return コピーされたChar Counts
	 * @throws IOException IOエラー
	 */
	public static long copyChars(Reader input, Writer writer) throws IOException {

		// The copy uses an 8192-char buffer and stops only at end of stream (-1).
		final int default_buffer_size = 1024 * 8;
		char[] buffer = new char[default_buffer_size];
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			writer.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * ストリームはStringに変換されます.
	 * 
	 * @param input
	 * @param encoding
	 * @return
	 * @throws IOException
	 */
	public static String readStreamToString(InputStream input, String encoding)
			throws IOException {

		// The whole stream is held in memory, which suits small inputs only.
		final StringBuilderWriter sw = new StringBuilderWriter();
		IOUtil.copyStreamEncoded(input, sw, encoding);
		return sw.toString();
	}

	/**
	 * バイト文字列を出力ストリームに書き込みます。プラットフォームのデフォルトの文字エンコーディングが暗示されています.
	 * 
	 * @param output
	 *            : 書き込み先の OutputStream
	 * @param str
	 *            : ストリームに書き込む文字列
	 * @throws IOException
	 *             IOエラー
	 */
	public static void writeString(String str, OutputStream output) throws IOException {

		if (str != null) {
			// getBytes() with no argument uses the platform default charset.
			output.write(str.getBytes());
		}
	}

	/**
	 * 書き込み可能な文字列をストリームに出力します。
	 * 
	 * @param str
	 * @param output
	 * @param encoding
	 *            ：エンコーディング、nullの場合はプラットフォームのデフォルト
	 * @throws IOException
	 */
	public static void writeStringEncoded(String str, OutputStream output, String encoding)
			throws IOException {

		// A null string writes nothing; the stream is still left open.
		if (str != null) {
			if (encoding == null) {
				writeString(str, output);
			} else {
				output.write(str.getBytes(encoding));
			}
		}
	}

	/**
	 * ストリームの全バイトを読み込みます.
	 */
	public static byte[] getBytes(InputStream input) throws IOException {

		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024 * 8];
		int n;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}

	public static String toString(InputStream input) throws IOException {
		return readStreamToString(input, null);
	}

	public static String toString(InputStream input, String encoding) throws IOException {
		return readStreamToString(input, encoding);
	}

	public static void write(String str, OutputStream output, String encoding) throws IOException {
		writeStringEncoded(str, output, encoding);
	}

}
