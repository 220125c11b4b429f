/*
 * Bitmap helpers: PNG encoding to bytes, making the LifeData/head folder on external storage,
 * decoding a bitmap from a file or an app asset, and checking that external storage is mounted.
 */
package com.umeng;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.caldato.ui.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

  /**
   * Compresses to PNG in memory; the bitmap is recycled only after compress has copied its pixels,
   * so recycle=true is safe for a caller that no longer needs it.
   */
  public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    if (recycle) {
      bitmap.recycle();
    }
    byte[] bytes = baos.toByteArray();
    try {
      baos.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return bytes;
  }

	/**
	 * Returns without doing anything when external storage is not mounted; otherwise creates
	 * LifeData/head and any missing parents.
	 */
	public static void ensureHeadDirectory() {
		String path;
		// 判断是否有 SD卡
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getPath() + "/LifeData/head";
		} else {
			return;
		}
		File outDir = new File(path);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
	}

	// 利用 BitmapFactory，根据文件路径，读到 bitmap对象 中
	public static Bitmap loadBitmapFile(String path) {
		// 获取 bitmap实例
		Bitmap bitmap = null;
		try {
			//查看指定图片是否存在
			File file = new File(path);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(path);
			}

		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Opens the named asset through the application's AssetManager; on IOException it logs and
	 * returns null.
	 */
	private Bitmap loadAssetBitmap(String fileName) {
		AssetManager assetManager = MyApplication.instance().getAssets();
		InputStream inStream = null;
		Bitmap bitmap = null;
		// 从 AssetManager 中获取输入流
		try {
			inStream = assetManager.open(fileName);
			// 通过 BitmapFactory 将其解码成 Bitmap 对象
			bitmap = BitmapFactory.decodeStream(inStream);
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 检查 SD卡 是否存在
	 */
	public static boolean isExternalStorageMounted() {
		// 判断是否有 SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}



}
