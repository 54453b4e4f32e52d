package com.qihoo.gamecenter.gamepush.notification.sounds;

/** The end of a SoundDownloadTask: the saved file's path, or null when the download failed. */
public interface DownloadCallback {
	void onResult(String path);
}
