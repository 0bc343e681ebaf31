/*
 * Renders a view into a bitmap and stores bitmaps as JPEG files on external storage, with
 * getSDPath as the shared check that storage is mounted. When storage is not mounted, getSDPath
 * yields an empty string, and the file helpers show a toast and return null or "" instead of a
 * location. The usual flow is getBitmapFromView, then saveFile with the resulting bitmap.
 */
package com.brineto.gift.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import com.brineto.gift.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtils {

	/**
	 * 获取SD卡根目录路径，SD卡不可用时返回空字符串
	 * 
	 * @return
	 */
	public static String getSDPath() {
		// Only the MEDIA_MOUNTED state counts, so read-only or removed storage also yields "".
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (!sdCardExist) {
			return "";
		}
		return Environment.getExternalStorageDirectory().toString();// 获取跟目录
	}

	/**
	 * 获取SD卡上gossip目录下指定名称的文件对象，SD卡不可用时返回null
	 */
	public static File getFileByName(Context context, String sFileName) {
		if ("".equals(getSDPath().trim())) {
			ToastUtil.toast(context, R.string.sdcard_error);
			return null;
		} else  {
			// Builds the path only; neither the gossip directory nor the file is created here.
			return new File(getSDPath() + "/gossip/" + sFileName);
		}
	}

	public static String saveFile(Context context, Bitmap imageBitmap, String imageName) {
		String absolutePath = ""; 
		
		if ("".equals(getSDPath().trim())) {
			ToastUtil.toast(context, R.string.sdcard_error);
		} else {
			// Images go to a gift directory, which is separate from the gossip directory used by
			// getFileByName.
			String filePath = getSDPath() + "/gift/";
			File file = new File(filePath);
			if (!file.exists()) {
				// Only the last directory level is created and the result is not checked; if it
				// cannot be created, opening the stream below throws FileNotFoundException, an
				// IOException, and the method returns "".
				file.mkdir();
			}

			File myCaptureFile = new File(filePath + imageName);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				// JPEG at quality 80 out of 100; JPEG keeps no alpha channel.
				imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// A file that could not be written is reported as "", as when storage is missing.
				return absolutePath;
			} finally {
				if (bos != null) {
					try {
						// Closing in finally releases the file even when compress or flush throws.
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only after a successful write, so a non-empty return means the file was
			// written.
			absolutePath = myCaptureFile.getAbsolutePath();
		}
		return absolutePath;
	}

	/**  
	 * 把控件绘制成位图，没有背景时用白色填充
	 * @param view 要绘制的控件
	 * @return 
	 */  
	public static Bitmap getBitmapFromView(View view) {  
		// createBitmap rejects a zero width or height, so the view must already be measured and
		// laid out.
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		// With no background, a white fill gives transparent areas a solid colour before the view
		// content is drawn over it.
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		
		view.draw(canvas);
		return returnedBitmap;
	}

}
