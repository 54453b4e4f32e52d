/*
 * Does the work behind UpdateEngine. queryUpdate runs on a pool thread: it builds the task URL
 * once, fetches it through SignedHttpClient, and feeds the JSON response to both the task's
 * results and UpdateConfig. checkAppStoreSignature stores the result that
 * UpdateUtils.startAppStore later reads. installOrDownload picks the stored or a new DownloadInfo,
 * then either installs an existing file or starts a download. Timings and responses are logged
 * through ErrorReporter.
 */
package com.lanbevan.update;

import android.text.TextUtils;

import com.lanbevan.Installer;
import com.lanbevan.download.DownloadManager2;
import com.lanbevan.download.cache.DownloadInfo;
import com.lanbevan.model.UpdateInfo;
import com.lanbevan.patch.Updater;
import com.lanbevan.utils.ContextHolder;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.LogUtils;
import com.lanbevan.utils.PackageSignatureChecker;
import com.lanbevan.utils.PrefUtils;
import com.lanbevan.utils.http.SignedHttpClient;
import com.lanbevan.utils.report.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新处理
 *
 */
public class UpdateWorker {

    /**
     * The result is stored under the key that startAppStore reads; a false result makes
     * startAppStore return -4.
     */
    public boolean checkAppStoreSignature() {
        boolean result = PackageSignatureChecker.
                verifySignature("com.qihoo.appstore", null);
        PrefUtils.put("pref_key_is_appstore_signature_correct", result);
        return result;
    }

    public boolean queryUpdate(UpdateTask task) {
        // The daemon service is started before every query, whether or not the URL is already
        // built.
        UpdateUtils.startDaemonService(ContextHolder.getContext(), 2001);
        long checkUrlStartTime = -1;
        long checkUrlTimeConsumed = -1;
        long startTime;
        long endTime;
        String response;
        // The URL is built only on a task's first query and then reused, so later runs of the same
        // task send the version and device values from that first build.
        if (TextUtils.isEmpty(task.url)) {
            startTime = System.currentTimeMillis();
            task.url = UpdateUtils.buildUpgradeUrl(ContextHolder.getContext().
                    getApplicationContext(), task.pkgName);

            LogUtils.debug("UpdateWorker",
                    "getCheckUpdateUrl time = "
                            + (System.currentTimeMillis() - startTime) + "ms");

            // URL组装时间
            endTime = System.currentTimeMillis();
            ErrorReporter.log("REQUEST: url =" + task.url);
            ErrorReporter.log("COMPOSE URL PARAMS: " + (endTime - startTime) + "ms");

        }
        if ((task != null) && (!TextUtils.isEmpty(task.url))) {
            SignedHttpClient downloader = new SignedHttpClient(false);

            startTime = System.currentTimeMillis();
            response = downloader.fetchWithFallback(task.url);
            endTime = System.currentTimeMillis();

            // 请求发送和读取时间
            ErrorReporter.log("RESPOSE: " + (endTime - startTime) + "ms");
            ErrorReporter.log("RESPOSE: hijacked=" + downloader.verifyFailed);
            ErrorReporter.log("RESPOSE: response=" + response);

            // An empty response reports 10002 and returns false, and unparsable JSON reports 10003
            // and returns false. Otherwise the result is added, the config is parsed, and the
            // method returns true.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    task.addResult(jsonObject);
                    // Runs on this pool thread; parseConfig then posts ConfigApplyTask to the main
                    // looper.
                    UpdateConfig.getInstance().parseConfig(jsonObject);
                    LogUtils.debug("UpdateWorker", "queryUpdateInfo response = " + response);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ErrorReporter.reportError(10003);
                    return false;
                }
                return true;
            } else {
                ErrorReporter.reportError(10002);
            }
        }
        return false;
    }

    public boolean installOrDownload(UpdateInfo updateInfo) {
        // Reuses the download manager's record for this update's download key when one exists;
        // otherwise it builds a new record from updateInfo.
        DownloadInfo downloadInfo = DownloadManager2.getInstance().getDownloadInfo(updateInfo.getDownloadKey());
        if (downloadInfo == null) {
            downloadInfo = updateInfo.toDownloadInfo();
        }

        // With patching disabled, a record that still has a temporary path is reset by rollover.
        // This also clears filePath, so the next check always starts a fresh download.
        if (!Updater.getInstance().isPatchEnabled()) {
            if (downloadInfo.hasTempPath())// 重置下载信息
            {
                downloadInfo.rollover();
            }
        }

        // An existing file at filePath is installed directly. Otherwise the download starts, and
        // UpdateEngine.onDownloadChange installs the file on completion when taskType is 1.
        if (!TextUtils.isEmpty(downloadInfo.filePath) && FileUtils.fileExists(downloadInfo.filePath)) {
            ErrorReporter.log("INSTALL: begin");
            Installer.getInstance().install(ContextHolder.getContext(), downloadInfo);
        } else {
            ErrorReporter.log("DOWNLOAD: begin");
            DownloadManager2.getInstance().startDownload(downloadInfo);
        }
        // Returns true on every path; the outcome of the install or download is not reflected in
        // this value.
        return true;
    }

}
