package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.net.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ExternalStorage;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.support.dispatch.SupportDispatcher;
import com.qihoo.gamecenter.sdk.support.guard.GuardManager;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareSwitchFetcher;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.task.GetQuitAdsTask;
import com.qihoo.gamecenter.sdk.support.task.GetQuitInfoTask;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadConfig;

import java.io.File;
import java.util.Collections;

/** Starts the support part's services at the SDK start. */
public class SupportModule {
	public static void init(Activity activity) {
		// The services started here get the application context, not the activity.
		Context context = activity.getApplicationContext();
		new ShareSwitchFetcher().fetchShareSwitch(context);
		SupportDispatcher.init();
		SystemMessageManager.getInstance(context);
		GuardManager.getInstance(context).setRunning(true);
		// the download engine of the web pages' downloads
		DownloadConfig.init(context);
		// The orientation is read from the activity now and sent to getexit as the landscape flag.
		loadQuitContent(context, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * The quit dialog's content: the server's entry of the highest weight (onexit), and the exit
	 * picture (getexit) saved where the dialog looks for it (SupportUtils.hasQuitImage).
	 */
	private static void loadQuitContent(final Context context, final boolean landscape) {
		new GetQuitInfoTask(context, new HttpCallback() {
			@Override
			public void onResult(int code, String message, Object result) {
				GetQuitInfoTask.QuitInfoResponse response = (GetQuitInfoTask.QuitInfoResponse) result;
				// Nothing is set when the request failed, errno is nonzero or the list is empty.
				// The dialog then has no server content.
				if (response == null || response.getErrno() != 0 || response.getQuitInfos().isEmpty()) {
					return;
				}
				// Collections.max uses QuitInfo's own ordering. The chosen entry's id is saved for
				// the dialog.
				final GetQuitInfoTask.QuitInfo info = Collections.max(response.getQuitInfos());
				PrefUtil.putString(context, "quit_show_activity_id", info.getId());
				new GetQuitAdsTask().execute(context, new HttpCallback() {
					@Override
					public void onResult(int code, String message, Object ads) {
						// When the ads answer is null, picUrl is null and the content is still
						// set, without a picture.
						final String picUrl = ads == null ? null : ((GetQuitAdsTask.QuitAdsInfo) ads).getPicUrl();
						final String path = quitImagePath(context);
						// This is set before any download, so the dialog has its text and button
						// even if the picture never arrives.
						PageUrlProvider.setQuitContent(info.getType(), info.getBtnText(), info.getBtnUrl(), picUrl, info.getUrl(), path);
						if (TextUtils.isEmpty(picUrl)) {
							return;
						}
						// The download runs on a thread of its own.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// This creates the QuitView folder if it is missing.
								new File(path).getParentFile().mkdirs();
								HttpExecutor.create(context).downloadFile(picUrl, path);
								// Success here means only that the file exists after the download.
								PageUrlProvider.setGetAdsSuccess(new File(path).exists());
							}
						}).start();
					}
				}, "", String.valueOf(landscape));
			}
		}).execute();
	}

	/** Where the quit picture is kept: on external storage with more than 1 MiB free, else in the app's files. */
	private static String quitImagePath(Context context) {
		// 1048576 bytes is 1 MiB of free external space.
		String dir = StorageUtils.getAvailableExternalSize() > 1048576L ? ExternalStorage.getRootDir(context) : context.getFilesDir().getPath();
		// For example, <dir>/QuitView/<hash of package>_pic. There is one picture per game,
		// written over on each download.
		return dir + File.separator + "QuitView" + File.separator + HashUtils.hash(context.getPackageName()) + "_pic";
	}
}
