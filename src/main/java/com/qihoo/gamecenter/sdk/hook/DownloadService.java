package com.qihoo.gamecenter.sdk.hook;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdkdownload.task.DownloadManager2;
import com.qihoo.gamecenter.sdkdownload.task.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadConfig;
import com.qihoo.gamecenter.sdkdownload.utils.listener.ProgressListener;
import com.qihoo.gamecenter.sdkdownload.utils.listener.TaskInfo;
import com.qihoo.gamecenter.sdkdownload.utils.notification.DownloadNotifyBar;

import java.io.File;

/**
 * Downloads the file at the "download_url" extra with the SDK's download engine, its progress in
 * the notification bar, and opens the installer on it once it is saved.
 */
public class DownloadService extends Service {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = null == intent ? null : intent.getStringExtra("download_url");
		if (TextUtils.isEmpty(url)) {
			// With no url only this start is stopped. START_NOT_STICKY means the system won't
			// restart the service without an intent.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		DownloadConfig.init(getApplicationContext());
		// The notification title is the url's last path segment, e.g. ".../d/game.apk" gives
		// "game.apk".
		final DownloadNotifyBar notifyBar = new DownloadNotifyBar(url, Uri.parse(url).getLastPathSegment());
		DownloadManager2.getInstance().createTask(url, null, new ProgressListener() {
			public boolean onStart(TaskInfo task) {
				return false;
			}

			public int onProgress(TaskInfo task) {
				notifyBar.onProgress((DownloadTask) task);
				return 0;
			}

			public int onFinish(final TaskInfo task, final boolean success) {
				notifyBar.onFinish((DownloadTask) task, success);
				// Runs on the main thread. Only a successful download is installed.
				// stopSelf(startId) ends the service only if no later start has come in.
				handler.post(new Runnable() {
					public void run() {
						if (success) {
							DownloadHelper.installApkDelayed(getApplicationContext(), Uri.fromFile(new File(task.savePath)));
						}
						stopSelf(startId);
					}
				});
				return 0;
			}
		});
		return START_NOT_STICKY;
	}
}
