package com.lanbevan.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbevan.download.cache.DownloadInfo;
import com.lanbevan.update.ThreadPool;
import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.ContextHolder;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.LogUtils;
import com.lanbevan.utils.notification.NotificationHelper;
import com.lanbevan.utils.report.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files on a background pool, shows the progress in a notification and tells its
 * listeners on the main thread. Downloads are kept by their url.
 */
public class DownloadManager2 {

	/**
	 * Same scheme as BaseDownloadInfo.status. fetch can also return the raw HTTP response code, so
	 * any value other than 200 means failure.
	 */
	private static final int STATUS_PENDING = 190;
	private static final int STATUS_RUNNING = 192;
	private static final int STATUS_SUCCESS = 200;
	private static final int STATUS_FILE_ERROR = 492;	// md5 mismatch or the file can't be written
	private static final int STATUS_HTTP_DATA_ERROR = 495;	// the connection broke

	private static DownloadManager2 instance = new DownloadManager2();

	private final String tag = "DownloadManager2";
	private final ThreadPool executor = new ThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by downloadUrl. A second startDownload with the same url replaces the stored entry.
	 */
	private final Map<String, DownloadInfo> downloads = new ConcurrentHashMap<String, DownloadInfo>();
	/**
	 * Copy-on-write, so a listener can be added while the main thread is looping over them.
	 * addIfAbsent keeps each listener only once.
	 */
	private final CopyOnWriteArrayList<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();

	public static DownloadManager2 getInstance() {
		return instance;
	}

	public void addListener(DownloadListener2 listener) {
		listeners.addIfAbsent(listener);
	}

	public DownloadInfo getDownloadInfo(String key) {
		return key == null ? null : downloads.get(key);
	}

	/**
	 * Does nothing without downloadUrl. While this info's earlier task is unfinished, it only
	 * re-registers the info. Otherwise it resets status, filePath and startTime and runs download
	 * on the pool.
	 */
	public void startDownload(final DownloadInfo info) {
		if (TextUtils.isEmpty(info.downloadUrl)) {
			return;
		}
		downloads.put(info.downloadUrl, info);
		if (info.future != null && !info.future.isDone()) {
			return;
		}
		info.status = STATUS_PENDING;
		info.filePath = null;
		info.startTime = System.currentTimeMillis();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener2 listener : listeners) {
					listener.onDownloadStart(info);
				}
			}
		});
		info.future = executor.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				download(info);
			}
		});
	}

	/**
	 * Runs on a pool thread and ends with one notifyChange, also when the file was cached.
	 */
	private void download(DownloadInfo info) {
		Context context = ContextHolder.getContext();
		String title = ApkUtils.getAppLabel(context, context.getPackageName());
		File file = new File(info.savePath);
		// a file left by an earlier download is used when its md5 is right
		boolean cached = !TextUtils.isEmpty(info.md5) && FileUtils.checkHash(file.getPath(), info.md5);
		if (cached) {
			info.status = STATUS_SUCCESS;
		} else {
			FileUtils.createParentDirs(file);
			info.status = STATUS_RUNNING;
			// The mirror is tried only after downloadUrl fails, and empty urls are skipped. If
			// both are empty, status stays 192 and counts as a failure.
			for (String url : new String[] {info.downloadUrl, info.mirrorUrl}) {
				if (!TextUtils.isEmpty(url)) {
					info.status = fetch(context, title, url, file, info);
					if (info.status == STATUS_SUCCESS) {
						break;
					}
				}
			}
			// The hash is checked only after a successful fetch and only when an md5 is given; an
			// empty md5 accepts any file.
			if (info.status == STATUS_SUCCESS && !TextUtils.isEmpty(info.md5) && !FileUtils.checkHash(file.getPath(), info.md5)) {
				ErrorReporter.log("DOWNLOAD: md5 mismatch");
				info.status = STATUS_FILE_ERROR;
			}
		}
		if (info.status == STATUS_SUCCESS) {
			info.filePath = file.getPath();
			ErrorReporter.log("DOWNLOAD: done");
		} else {
			// Removes a partial or mismatched file so that a later attempt does not take it for a
			// cached one.
			file.delete();
			ErrorReporter.log("DOWNLOAD: fail " + info.status);
		}
		NotificationHelper.notifyUpdateResult(context, title, info.status == STATUS_SUCCESS);
		notifyChange(info, cached);
	}

	/**
	 * @return the new status: 200, the HTTP error code, or a file/data error
	 */
	private int fetch(Context context, String title, String url, File file, DownloadInfo info) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				return code;
			}
			if (conn.getContentLength() > 0) {
				info.totalSize = conn.getContentLength();
			}
			info.downloadedSize = 0;
			in = conn.getInputStream();
			// An unwritable target gives 492 rather than the connection error 495.
			try {
				out = new FileOutputStream(file);
			} catch (IOException e) {
				return STATUS_FILE_ERROR;
			}
			byte[] buffer = new byte[8192];
			int percent = -1;
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				info.downloadedSize += n;
				// The notification is updated only when the whole percent changes. For example,
				// 5,000,000 of 10,000,000 bytes gives 50, so there are about 101 updates. With no
				// known size the value stays 0 and only one update is shown.
				int now = info.totalSize > 0 ? (int) (100 * info.downloadedSize / info.totalSize) : 0;
				if (now != percent) {
					percent = now;
					NotificationHelper.notifyDownloadProgress(context, title, info.downloadedSize, info.totalSize);
				}
			}
			// Not compared with totalSize; only the md5 check in download can reject a short file.
			return STATUS_SUCCESS;
		} catch (IOException e) {
			LogUtils.debug(tag, "download " + url + ": " + e);
			return STATUS_HTTP_DATA_ERROR;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void notifyChange(final DownloadInfo info, final boolean isCached) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener2 listener : listeners) {
					listener.onDownloadChange(info, isCached);
				}
			}
		});
	}
}
