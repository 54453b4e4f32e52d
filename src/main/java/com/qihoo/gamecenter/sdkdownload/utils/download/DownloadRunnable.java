package com.qihoo.gamecenter.sdkdownload.utils.download;

import android.content.Context;
import android.util.Log;

import com.qihoo.gamecenter.sdkdownload.task.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.DebugUtil;
import com.qihoo.gamecenter.sdkdownload.utils.listener.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one task's URL into its save path (HTTP GET), telling the listener of the start, of each
 * whole percent and of the end. A cancelled task (status 3, or its thread interrupted) stops
 * between two reads.
 */
public class DownloadRunnable implements Runnable {
	private static final int RUNNING = 192;
	private static final int SUCCESS = 200;
	private static final int CANCELLED = 3;
	private static final int DATA_ERROR = 495;

	private final DownloadTask task;
	private final ProgressListener listener;

	public DownloadRunnable(Context context, DownloadTask task, ProgressListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public void run() {
		// RUNNING is set before onStart, so the listener already sees the task as running.
		task.status = RUNNING;
		if (listener != null) {
			listener.onStart(task);
		}
		boolean ok = false;
		try {
			ok = download();
		} catch (IOException e) {
			// An I/O failure, including a read time-out, ends with status 495 and the exception's
			// text; onFinish still follows.
			fail(DATA_ERROR, String.valueOf(e));
		}
		if (ok) {
			task.status = SUCCESS;
		} else if (DebugUtil.isDebug()) {
			Log.w(DebugUtil.tag("DownloadRunnable"), task.url + ": " + task.errorMessage);
		}
		if (listener != null) {
			listener.onFinish(task, ok);
		}
	}

	private boolean download() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
		try {
			// 30 s to connect and 30 s between reads; a stalled server ends as an IOException, so
			// status 495.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 fails, and that HTTP code becomes the task's status.
				return fail(code, "HTTP " + code);
			}
			// -1 when the server sends no length; then no percent is computed and no size check is
			// made.
			task.totalBytes = connection.getContentLengthLong();
			task.currentBytes = 0;
			File file = new File(task.savePath);
			if (file.getParentFile() != null) {
				// The mkdirs result is not checked; if the folder can't be made, the
				// FileOutputStream below throws and the task ends with 495.
				file.getParentFile().mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long lastPercent = -1;
				for (int n; (n = in.read(buffer)) != -1; ) {
					// Checked only after a read returns, so a cancel waits for the next chunk or a
					// read time-out; what was written is left on disk.
					if (task.status == CANCELLED || Thread.currentThread().isInterrupted()) {
						return fail(CANCELLED, "cancelled");
					}
					out.write(buffer, 0, n);
					task.currentBytes += n;
					// Whole percent, e.g. 40960 of 102400 bytes gives 40. With no length it stays
					// -1, the start value of lastPercent, so onProgress is never called.
					long percent = task.totalBytes > 0 ? task.currentBytes * 100 / task.totalBytes : -1;
					if (listener != null && percent != lastPercent) {
						lastPercent = percent;
						listener.onProgress(task);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A body shorter or longer than the announced length fails even though the stream
			// ended normally.
			if (task.totalBytes > 0 && task.currentBytes != task.totalBytes) {
				return fail(DATA_ERROR, "incomplete: " + task.currentBytes + " of " + task.totalBytes + " bytes");
			}
			return true;
		} finally {
			connection.disconnect();
		}
	}

	private boolean fail(int status, String message) {
		task.status = status;
		task.errorMessage = message;
		return false;
	}
}
