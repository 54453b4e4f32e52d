/*
 * Downloads one file on a background thread through HttpExecutor, then logs the result string on
 * the main thread. execute takes the URL as its first argument and the save path as its second. If
 * either one comes back null or empty, no request is made and a fixed message is logged instead.
 * Whatever string downloadFile returns is handed unchanged to onPostExecute.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public final class DownloadImageTask extends AsyncTask<String, Integer, String> {
	private HttpExecutor httpExecutor;

	public DownloadImageTask(Context context) {
		this.httpExecutor = HttpExecutor.create(context);
	}

	protected String downloadImage(String... strings) {
		String url = DisplayUtil.getArrayItem(0, strings);
		String savePath = DisplayUtil.getArrayItem(1, strings);
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(savePath)) {
			return this.httpExecutor.downloadFile(url, savePath);
		}
		return "Url or savePath is null";
	}

	protected void logResult(String result) {
		SupportLog.info("GCDownLoadImageTask", result);
	}

	@Override
	protected String doInBackground(String... strings) {
		return downloadImage(strings);
	}

	protected void onPostExecute(String result) {
		logResult(result);
	}
}
