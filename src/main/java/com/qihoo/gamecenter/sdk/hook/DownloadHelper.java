/*
 * Starts DownloadService with a URL when the network is connected, or else shows a short toast.
 * Separately, it opens an APK uri for installation one second after being asked.
 */
package com.qihoo.gamecenter.sdk.hook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.Logger;

public class DownloadHelper {

  public static void startDownloadService(Context context, String url) {
    if (null == context) return;
    if (ConnectionTools.isNetworkConnected(context)) {
      Logger.debug("fw", "startService===DownloadService");
      // The URL travels to the service as the "download_url" extra.
      Intent intent = new Intent(context, DownloadService.class);
      intent.putExtra("download_url", url);
      context.startService(intent);
    } else {
      Toast.makeText(context, "请检查网络设置", Toast.LENGTH_SHORT).show();
    }
  }

  public static final void installApkDelayed(final Context context, final Uri uri) {
    if (null == context) return;
    // new Handler() binds to the calling thread's Looper, so the caller must be on a thread that
    // has one.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          intent.addCategory("android.intent.category.DEFAULT");
          // This MIME type routes the intent to a package installer.
          intent.setDataAndType(uri, "application/vnd.android.package-archive");
          intent.putExtra("fapk", true);
          intent.setFlags(268435456);
          context.startActivity(intent);
        } catch (Exception localException) {
        }
      }
    } , 1000L);
  }
}
