/*
 * Copies a view's drawing cache into a Bitmap and can write that bitmap as a timestamped PNG file.
 * The Activity overloads resolve the layout id with findViewById. Every overload ends in
 * takePicture(View, boolean) or savePicture(String, View, boolean).
 */
package com.solvoria.android.sdk.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ScreenShotUtil {

	/**
	 * Shared by all callers, which is possible because SafeDateFormat keeps a separate formatter
	 * per thread.
	 */
	protected static final SafeDateFormat df = new SafeDateFormat("yyyy-dd-MMM-HH-mm-ss");

	public static Bitmap takePicture(Activity activity, int layoutId){
		return takePicture(activity,layoutId,false);
	}

	public static Bitmap takePicture(Activity activity, int layoutId,boolean autoScale){
		// layoutId must be in the activity's current layout; findViewById returns null otherwise,
		// and reading the null view's cache throws.
		View view = activity.findViewById(layoutId);
		return takePicture(view,autoScale);
	}


	public static Bitmap takePicture(View view){
		return takePicture(view,false);
	}

	public static Bitmap takePicture(View view,boolean autoScale){
		// The cache is enabled only long enough to copy it into a new bitmap, which the caller
		// keeps after the cache is disabled.
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(autoScale));
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}

	public static String savePicture(String saveDirectoryPath,Activity activity,int layoutId){
		return savePicture(saveDirectoryPath,activity,layoutId,false);
	}

	public static String savePicture(String saveDirectoryPath,Activity activity,int layoutId,boolean autoScale){
		View view = activity.findViewById(layoutId);

		return savePicture(saveDirectoryPath,view,autoScale);
	}

	public static String savePicture(String saveDirectoryPath,View view){
		return savePicture(saveDirectoryPath,view,false);
	}

	public static String savePicture(String saveDirectoryPath,View view, boolean autoScale){
		Bitmap bitmap = takePicture(view,autoScale);

		// ファイルに保存
		Date date = new Date();
		// The returned path is built before writing; null is returned when saving fails.
		String filePath = saveDirectoryPath + "/" + "Screenshot_" + df.format(date) + ".png";
		// Names resolve to the second, so two saves within one second use the same path;
		// createNewFile then returns false and the stream below overwrites the file.
		File saveFile = new File(filePath);

		FileOutputStream outStream = null;
		try
		{
			// On a write failure null is returned, so the caller can tell the file was not written.
			saveFile.createNewFile();
			outStream = new FileOutputStream(saveFile);
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			IOUtil.closeQuietly(outStream);
		}

		return filePath;
	}

}
