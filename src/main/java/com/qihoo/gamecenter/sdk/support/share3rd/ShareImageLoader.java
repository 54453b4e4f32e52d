/*
 * Downloads up to two images, an icon and a main image, on an AsyncTask and hands them to a
 * ShareImageCallback on the main thread, either as bitmaps (loadImagesAsync) or as saved files
 * (saveImagesAsync). Callers set the paths and the callback first, since the background work reads
 * the path fields when it runs and onPostExecute reads the callback when it finishes. Each slot is
 * independent: an empty path, a failed download or a failed save leaves just that slot null.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareImageLoader {
	/**
	 * 图片路径
	 */
	private String iconPath, imagePath;
	/**
	 * 完成回调
	 */
	private ShareImageCallback callback;
	
	public ShareImageLoader setPaths(String iconPath, String imagePath) {
		this.iconPath = iconPath;
		this.imagePath = imagePath;
		return this;
	}
	
	public ShareImageLoader setCallback(ShareImageCallback callback) {
		this.callback = callback;
		return this;
	}
	
	/**
	 * 判断外部存储是否可用
	 */
	private boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}
	
	/**
	 * 异步保存图片到本地并且操作
	 */
	public void saveImagesAsync() {
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				// Index 0 holds the icon and index 1 the main image, here and in the callback
				// arguments.
				Bitmap[] bmps = new Bitmap[2];
				if (!TextUtils.isEmpty(iconPath))
					bmps[0] = downloadBitmap(iconPath);
				if (!TextUtils.isEmpty(imagePath))
					bmps[1] = downloadBitmap(imagePath);
				
				String[] paths = new String[2];
				// Any exception while saving is swallowed, keeping whatever paths were already
				// filled.
				try {
					// 保存到根目录
					String cacheDir = null;
					// Files go to the external storage root when it is mounted, otherwise to the
					// data directory; names are fixed apart from the extension, so a new call
					// overwrites an earlier file with the same extension.
					if (isExternalStorageMounted()) {
						cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
					} else {
						cacheDir = Environment.getDataDirectory().getAbsolutePath() + File.separator;
					}
					String fileName = null;
					if (bmps[0] != null) {
						// The extension is taken from the last dot in the URL path. With no dot
						// there, the file is saved as png.
						fileName = "360sdk_share_icon" + extensionOf(iconPath);
						if (saveBitmap(cacheDir, fileName, bmps[0]))
							paths[0] = cacheDir + fileName;
					}
					if (bmps[1] != null) {
						fileName = "360sdk_share_img" + extensionOf(imagePath);
						if (saveBitmap(cacheDir, fileName, bmps[1]))
							paths[1] = cacheDir + fileName;
					}
				} catch (Exception e) {
				}
				return paths;
			}
			
			@Override
			protected void onPostExecute(String[] paths) {
				super.onPostExecute(paths);
				if (callback != null)
					callback.onImagesReady(null, null, paths[0], paths[1]);
			}
		}.execute();
	}
	
	/**
	 * 异步加载图片到bitmap，返回回调
	 */
	public void loadImagesAsync() {
		new AsyncTask<Void, Void, Bitmap[]>() {
			@Override
			protected Bitmap[] doInBackground(Void... params) {
				Bitmap[] bmps = new Bitmap[2];
				if (!TextUtils.isEmpty(iconPath))
					bmps[0] = downloadBitmap(iconPath);
				if (!TextUtils.isEmpty(imagePath))
					bmps[1] = downloadBitmap(imagePath);
				return bmps;
			}
			
			@Override
			protected void onPostExecute(Bitmap[] bmps) {
				super.onPostExecute(bmps);
				if (callback != null)
					callback.onImagesReady(bmps[0], bmps[1], null, null);
			}
		}.execute();
	}
	
	private static String extensionOf(String urlString) {
		String path = urlString;
		try {
			path = new URL(urlString).getPath();
		} catch (Exception e) {
		}
		int dot = path.lastIndexOf('.');
		if (dot == -1 || dot < path.lastIndexOf('/'))
			return ".png";
		return path.substring(dot);
	}
	
	private boolean saveBitmap(String path, String fn, Bitmap bitmap) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(path + fn);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (fn != null && !"".equals(fn)) {
				int p = fn.lastIndexOf(".");
				// The format follows the text after the last dot, case-insensitive: png at quality
				// 100, jpg or jpeg at 75; any other extension, such as ".webp" from extensionOf,
				// returns false and leaves that path null.
				if (p != -1 && p + 1 < fn.length()) {
					String sub = fn.substring(p + 1).toLowerCase();
					boolean result = false;
					if ("png".equals(sub)) {
						result = bitmap.compress(Bitmap.CompressFormat.PNG, 100,
								out);
					} else if ("jpg".equals(sub) || "jpeg".equals(sub)) {
						result = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
					}
					return result;
				}
			}
		} catch (FileNotFoundException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	/**
	 * 图片下载
	 */
	private Bitmap downloadBitmap(String urlString) {
		try {
			URL url = new URL(urlString);
			InputStream in = null;
			Bitmap bitmap = null;
			in = url.openConnection().getInputStream();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, opt);
			// 图片过大时按比例降低采样解码
			long byteCount = (long) opt.outWidth * opt.outHeight * 4;
			// Example: a 2000x2000 image needs 16,000,000 bytes at 4 bytes per pixel, and
			// 16,000,000 / 4,096,000 truncates to a sample size of 3.
			opt.inSampleSize = byteCount > 4096000 ? (int) (byteCount / 4096000) : 1;
			opt.inJustDecodeBounds = false;
			// A second connection is opened because the bounds-only pass has already read the
			// first stream.
			bitmap = BitmapFactory.decodeStream(url.openConnection()
					.getInputStream(), null, opt);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
	
	public interface ShareImageCallback {
		void onImagesReady(Bitmap iconBmp, Bitmap imgBmp, String iconPath, String imgPath);
	}
}
