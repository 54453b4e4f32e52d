/*
 * Downloads a file from a URL on a background thread into a local cache and hands the local path,
 * or null, to a callback on the main thread. doInBackground builds the target path with
 * buildCachePath and reuses a file already there. Otherwise it downloads to a ".tmp" sibling and,
 * when the response's errorCode is 0 and the file is non-empty, renames it into place.
 * onPostExecute forwards the result through deliverResult to the callback.
 */
package com.qihoo.gamecenter.gamepush.notification.sounds;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.http.response.ApiResponse;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;

import java.io.File;

public class SoundDownloadTask extends AsyncTask<String, Integer, String> {
	
	private DownloadCallback callback;
	private Context context;
	private String url;
	private String fileSuffix = ".png";
	private static String logTag ="PushSoundsDownloadUtils";
	
	public SoundDownloadTask(Context context,String suffix,DownloadCallback cb){
		this.context = context;
		this.fileSuffix = suffix;
		this.callback = cb;		
	}
	
	/**
	 * The file name is the absolute URL hash plus the suffix, e.g. hash 12345 with ".mp3" gives
	 * "12345.mp3". The file goes in the external cache dir when StorageUtils reports more than
	 * 1048576 bytes free, else in the app's internal cache dir.
	 */
	private String buildCachePath(Context context, String url, String suffix) {
		if (context == null || TextUtils.isEmpty(url)) {
			return null;
		}
		String name = String.valueOf(Math.abs(url.hashCode()));
		if (!TextUtils.isEmpty(suffix)) {
			name += suffix;
		}
		String path;
		String cacheDir = "";
		if(StorageUtils.availableBytes()>1024*1024){
			path = CacheDirUtils.externalCacheDir(context) + File.separator + cacheDir + File.separator;
		}else{
			path = context.getCacheDir() + File.separator + cacheDir + File.separator;
		}		
		return path + name;
	}

	@Override
	protected String doInBackground(String... params) {
		String resultPath = null;
		if(this.context==null||null==params||params.length<1||params[0].trim().length()<1){
			Logger.debug(logTag, "params is invalide ,so  return  in  doInBackground()");
			return resultPath ;
		}else{
			url = params[0];
		}
		try {
			String picPath = buildCachePath(context, url, fileSuffix);
			if (TextUtils.isEmpty(picPath))
				return resultPath;
			File picFile = new File(picPath);
			if (picFile.exists()) {
				resultPath = picPath;
			} else {
				// Downloading to a temp name keeps a partial file off the final path, and any
				// stale temp from an earlier attempt is removed first.
				String tempPath = picPath + ".tmp";
				File tempFile = new File(tempPath);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				HttpExecutor httpExecutor = HttpExecutor.create(context);
				String httpResult = httpExecutor.downloadFile(url, tempPath);
				// An empty result from the first call triggers exactly one retry.
				if (TextUtils.isEmpty(httpResult)) {
					httpResult = httpExecutor.downloadFile(url, tempPath);
				}
				if (!TextUtils.isEmpty(httpResult)) {
					ApiResponse response = new ApiResponse(httpResult);
					if (response.errorCode == 0) {
						resultPath = null;
						File downloadSuccess = new File(tempPath);
						// A successful response alone is not enough: a missing or zero-length temp
						// file still yields null.
						if (!downloadSuccess.exists() || downloadSuccess.length() <= 0)
							return resultPath;
						// If the rename fails, the result stays null and the temp file is left in
						// place.
						if (downloadSuccess.renameTo(picFile)) {
							resultPath = picPath;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}
		return resultPath;
	}

	/**
	 * The callback is called without a null check, so one must be supplied to the constructor.
	 */
	protected void deliverResult(String result) {
		super.onPostExecute(result);
		callback.onResult(result);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}
}
