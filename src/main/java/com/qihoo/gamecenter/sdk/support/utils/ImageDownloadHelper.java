/*
 * Downloads images to a local file cache named by a hash of the URL and reports the saved path as
 * a JSON object {"path": ...}. Async requests for the same URL are merged: only the first caller
 * starts a worker thread, and every callback registered meanwhile is called with the same result
 * on the first caller's Handler thread. All access to the static pendingCallbacks map is done
 * under lock.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ExternalStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ImageDownloadHelper {
	
	private static final Object lock = new Object();
	/**
	 * Maps each URL to the list of callbacks waiting for it. The entry is removed once the
	 * callbacks have been notified.
	 */
	private static HashMap pendingCallbacks = new HashMap();
	
	/**
	 * Returns true only when this is the first pending request for the URL, which tells the caller
	 * to start the download. An empty URL returns false and registers nothing.
	 */
	private static boolean registerCallback(String url, ImageCallback cb){
		if(TextUtils.isEmpty(url)){
			return false;
		}
		boolean result = false;
		synchronized(lock){
			ArrayList callbacks = null;
			if(pendingCallbacks.containsKey(url)){
				callbacks = (ArrayList)pendingCallbacks.get(url);
			}
			if(null == callbacks){
				callbacks = new ArrayList();
				pendingCallbacks.put(url, callbacks);
				result = true;
			}
			callbacks.add(cb);
		}
		
		return result;
	}
	
	/**
	 * Calls every waiting callback while holding lock, then removes the URL so a later request
	 * downloads or checks the cache again.
	 */
	private static void notifyCallbacks(String url, JSONObject jo){
		if(TextUtils.isEmpty(url)){
			return;
		}
		synchronized(lock){
			if(!pendingCallbacks.containsKey(url)){
				return;
			}
			ArrayList<ImageCallback> callbacks = (ArrayList<ImageCallback>)(pendingCallbacks.get(url));
			if(null != callbacks && callbacks.size() > 0){
				for(ImageCallback cb : callbacks){
					cb.onImageReady(jo);
				}
			}
			pendingCallbacks.remove(url);
		}
	}
	
	/**
	 * Returns null for null input, and an empty string when there is no "path" key.
	 */
	public static String getImagePath(JSONObject jo){
		if(null == jo){
			return null;
		}
		try{
			return jo.optString("path", "");
		}catch(Throwable t){
			SupportLog.error("ImageDownloadHelper", "getDownloadImagePath parse jo error!", t.getLocalizedMessage());
		}
		
		return null;
	}
	
	/**
	 * Requests after the first for a pending URL only queue their callback and return at once.
	 */
	public static void downloadImageAsync(final Context context, final boolean includeDecorationPicHeight, final String url, final ImageCallback callback) {
		boolean needDownloadImage = registerCallback(url, callback);
		if(!needDownloadImage){
			return;
		}
		// The Handler is bound to the calling thread's Looper, so that thread must have one, and
		// the callbacks run there.
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jo = downloadImageSync(context, url, includeDecorationPicHeight);
				if(callback != null){
					handler.post(new Runnable(){
						@Override
						public void run() {
							notifyCallbacks(url, jo);
						}
					});
				}
			}
		});
		t.start();
	}

	/**
	 * Blocks while the download runs. It returns the target path even when the file already
	 * existed, and null for an empty URL.
	 */
	public static JSONObject downloadImageSync(Context context, String url, boolean includeDecorationPicHeight) {
		SupportLog.info("ImageDownloadHelper", "downloadImageSync entry! url = ", url);
		if (TextUtils.isEmpty(url)) {
			return null;
		}		
		// The ".9.png" suffix is chosen by includeDecorationPicHeight, so one URL can have two
		// cache files, one per suffix.
		String filename = HashUtils.hash(url) + (includeDecorationPicHeight ? ".9.png" : ".png");
		String savepath = null;
		
		// More than 1 MiB (1048576 bytes) of available space selects external storage. For
		// example, 500000 bytes falls back to the app's internal cache directory.
		if (StorageUtils.getAvailableSpace() > 1024 * 1024) {
			savepath = ExternalStorage.getRootDir(context) + File.separator + "imgcache" + File.separator;
		} else {
			savepath = context.getCacheDir() + File.separator + "imgcache" + File.separator;
		}
		
		new File(savepath).mkdirs();
		savepath += filename;
		
		SupportLog.info("ImageDownloadHelper", "downloadImageSync savepath = ", savepath);
		
		File file = new File(savepath);
		
		// A file that already exists is treated as a cache hit and is not downloaded again.
		if(!file.exists()){
			SupportLog.info("ImageDownloadHelper", "begin download image");
			HttpExecutor.create(context).downloadFile(url, savepath);
		}else{
			SupportLog.info("ImageDownloadHelper", "local already exist the image");
		}
		
		try{
			JSONObject jo = new JSONObject();
			jo.put("path", savepath);
			return jo;
		}catch(Throwable t){
			t.printStackTrace();
			SupportLog.error("ImageDownloadHelper", "downloadImageSync gen res error!", t.getLocalizedMessage());
		}
		return null;
	}

	public static abstract interface ImageCallback {
		public abstract void onImageReady(JSONObject result);
	}
	
}
