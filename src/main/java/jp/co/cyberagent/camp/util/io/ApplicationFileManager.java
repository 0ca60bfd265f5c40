package jp.co.cyberagent.camp.util.io;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jp.co.cyberagent.camp.constant.TrackingConst;
import jp.co.cyberagent.camp.util.io.exception.ApplicationFileWriteException;

/**
 * File names come from TrackingConst.FILE_MAP by type; a type with no entry behaves as a missing
 * file.
 */
public final class ApplicationFileManager {
	/**
	 * Internal selectors for getValue and isExistsFile; any value other than FILE_DEST_ASSETS
	 * reads app-private storage.
	 */
	private static int FILE_DEST_ASSETS = 1;
	private static int FILE_DEST_CONTEXT = 2;
	
	/**
	 * インスタンス化禁止
	 */
	private ApplicationFileManager(){}
	
	
	/**
	 * AplicationContextに保存されているファイルを読み込む
	 * @param context コンテキスト情報
	 * @param type 読み込み対象ファイルタイプ
	 * @return 読み込み結果
	 */
	public static final String getApplicationContextValue(Context context, String type){
		return getValue(context, type, FILE_DEST_CONTEXT, 1);
	}
	
	/**
	 * Assetに保存されているファイルを読み込む
	 * @param context コンテキスト情報
	 * @param type 読み込み対象ファイルタイプ
	 * @return 読み込み結果
	 */
	public static final String getAssetsValue(Context context, String type){
		return getValue(context, type, FILE_DEST_ASSETS, 1);
	}
	
	
	/**
	 * Assetに保存されているファイルを読み込む
	 * @param context コンテキスト情報
	 * @param type 読み込み対象ファイルタイプ
	 * @param line 読み込む行番号(1始まり)
	 * @return 読み込み結果
	 */
	public static final String getAssetsValue(Context context, String type, int line){
		return getValue(context, type, FILE_DEST_ASSETS, line);
	}
	
	/**
	 * Applicationの個別領域に文字列を保存する
	 * @param context コンテキスト情報
	 * @param key 書き込み対象ファイルタイプ
	 * @param value 書き込み内容
	 * @throws ApplicationFileWriteException 書き込みに失敗した場合
	 */
	public static final void saveApplicationContext(Context context, String key, String value) throws ApplicationFileWriteException{
		saveValue(context, key, value);
	}
	
	/**
	 * ApplicationContextに対象のファイルが保存されているか
	 * @param context コンテキスト情報
	 * @param type 読み込み対象ファイルタイプ
	 * @return true : 保存 / false : 未保存
	 */
	public static final boolean isExistsApplicationContextFile(Context context, String type){
		// Checks through the application context, unlike the asset check which uses the given
		// context.
		return isExistsFile(context.getApplicationContext(), type, FILE_DEST_CONTEXT);
	}
	
	/**
	 * Assetに対象のファイルが保存されているか
	 * @param context コンテキスト情報
	 * @param type 読み込み対象ファイルタイプ
	 * @return true : 保存 / false : 未保存
	 */
	public static final boolean isExistsAssetsFile(Context context, String type){
		return isExistsFile(context, type, FILE_DEST_ASSETS);
	}
	
	/**
	 * ファイルの内容を読み込む
	 * @param context コンテキスト情報
	 * @param type ファイルタイプ
	 * @param fileDest ファイル保存先
	 * @param lineNo 読み込む行番号(1始まり)
	 * @return 指定行の内容
	 */
	private static String getValue(Context context, String type, int fileDest, int lineNo){
		InputStream input = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		String line = null;
		
		try{
			if (fileDest == FILE_DEST_ASSETS) {
				input = context.getAssets().open(TrackingConst.FILE_MAP.get(type));
			}else{
				input = context.openFileInput(TrackingConst.FILE_MAP.get(type));
			}
			
			inputStreamReader = new InputStreamReader(input);
			reader = new BufferedReader(inputStreamReader);
			
			// Lines before lineNo are read and discarded; e.g. lineNo 3 reads three lines and
			// keeps the third.
			for (int i = 1; i <= lineNo; i++) {
				String rec = reader.readLine();
				if (i == lineNo){
					line = rec;
				}
			}
		} catch (Exception e){
			// 読み込み失敗時はnullを返す
		} finally{
			// Closing the outer reader first closes the wrapped streams; the later closes are then
			// repeats.
			try {
				if (reader != null) reader.close();
				if (inputStreamReader != null) inputStreamReader.close();
				if (input != null) input.close();
			} catch (IOException e) {
				// クローズ失敗は無視する
			}
		}
		return line;
	}
	
	/**
	 * ファイルに文字列を書き込む
	 * @param context コンテキスト情報
	 * @param type 書き込み対象のファイルタイプ
	 * @param value 書き込み内容
	 * @throws ApplicationFileWriteException 書き込みに失敗した場合
	 */
	private static void saveValue(Context context, String type, String value) throws ApplicationFileWriteException{
		FileOutputStream output = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter writer = null;
		
		try{
			try{
				output = context.openFileOutput(TrackingConst.FILE_MAP.get(type), Context.MODE_PRIVATE);
				outputStreamWriter = new OutputStreamWriter(output);
				writer = new BufferedWriter(outputStreamWriter);
				writer.write(value);
				
			} catch (Exception e){
				// Any failure while opening or writing, including a null value or unknown type,
				// becomes ApplicationFileWriteException.
				throw new ApplicationFileWriteException();
			} finally{
				// Close failures escape the inner finally as IOException and are also mapped to
				// ApplicationFileWriteException by the outer catch.
				if (writer != null) writer.close();
				if (outputStreamWriter != null) outputStreamWriter.close();
				if (output != null) output.close();
			}
			
		} catch (IOException e) {
			throw new ApplicationFileWriteException();
		}
	}
	
	/**
	 * 指定リソースが存在しているか
	 * @param context コンテキスト情報
	 * @param type 指定リソースのkey
	 * @param fileDest 保存先
	 * @return true : 存在 / false : 非存在
	 */
	private static final boolean isExistsFile(Context context, String type, int fileDest){
		
		boolean isExistsFile = false;

		InputStream input = null;
		try {
			
			if (fileDest == FILE_DEST_ASSETS) {
				input = context.getAssets().open(TrackingConst.FILE_MAP.get(type));
			}else{
				input = context.openFileInput(TrackingConst.FILE_MAP.get(type));
			}
			isExistsFile = true;
		} catch (IOException e) {
			isExistsFile = false;
		} finally {
			// input is non-null only when opening succeeded, so it is closed only then; a failed
			// close reports the file as missing.
			if (isExistsFile) {
				try {
					input.close();
				} catch (IOException e) {
					isExistsFile = false;
				}
			}
		}

		return isExistsFile;
	}
}
