/*
 * Asks the server for the plugin configuration and downloads and installs plugin packages.
 * fetchInitConfig keeps the newest version of each plugin, sends a signed request, and lets
 * parseInitResponse extract, store and return the config through the shared initResult field.
 * downloadPluginItem fetches a package to a temporary file, retrying with a second downloader,
 * checks its MD5, and hands it to installDownloadedFile to move into the plugin directory.
 * Progress is written to pi.reserved: 1 at download start, 2 when installed, 3 when the install
 * step fails, 4 when download or check fails.
 */
package com.qihoo.sdkplugging.update;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.antiaddiction.http.FileDownloader;
import com.qihoo.antiaddiction.http.SignedHttpRequest;
import com.qihoo.net.request.result.RequestResult;
import com.qihoo.net.request.result.ResultCallback;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig.PluginInfo;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PluginDownloader {
	private static String logTag = "DownLoadPlugin";
	private static String pluginInitUrl = "https://api.plugins.example/9/plugin/init?";
	private static String baseInitUrl = "https://open.platform.example/base/init?";
	/**
	 * Shared across calls: cleared before each init request and set by the request callback.
	 */
	private static PluginConfig initResult = null;

	/**
	 * With a null context or no network, it records an error message and returns null before any
	 * request.
	 */
	public static PluginConfig fetchInitConfig(Context c, ArrayList<ApkPluggingNameItem> updatePlugs) {
		if (c == null || !DisplayUtil.isNetworkAvailable(c)) {
			ApkPluggingManager.setInitErrorInfo("网络不通");
			return null;
		}
		// Keeps one entry per plugin id with the highest version. For example, (5,v2), (5,v7),
		// (6,v1) becomes (5,v7), (6,v1); the first-seen position is kept, and the caller's items
		// are copied rather than changed.
		if (updatePlugs != null && updatePlugs.size() > 0) {
			// keep only the highest version of each plugin id
			ArrayList<ApkPluggingNameItem> tmpList = null;
			for (int n = 0; n < updatePlugs.size(); n++) {
				ApkPluggingNameItem pni = updatePlugs.get(n);
				if (tmpList == null) {
					tmpList = new ArrayList<>();
				}
				ApkPluggingNameItem cpni = new ApkPluggingNameItem();
				cpni.mPluginId = pni.mPluginId;
				cpni.mPluginVersion = pni.mPluginVersion;
				cpni.mApkPath = pni.mApkPath;
				boolean exists = false;
				for (int i = 0; i < tmpList.size(); i++) {
					ApkPluggingNameItem pniTmp = tmpList.get(i);
					if ((pniTmp == null) || (pniTmp.mPluginId != cpni.mPluginId)) {
						continue;
					}
					exists = true;
					if (pniTmp.mPluginVersion < cpni.mPluginVersion) {
						pniTmp.mPluginId = cpni.mPluginId;
						pniTmp.mPluginVersion = cpni.mPluginVersion;
						pniTmp.mApkPath = cpni.mApkPath;
					}
					break;
				}
				if (!exists) {
					tmpList.add(cpni);
				}
			}
			// From here on, the method works on the deduplicated copy; the caller's list is left
			// as it was.
			updatePlugs = tmpList;
		}
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("appkey", DisplayUtil.getAppKey(c));
			params.put("appid", DisplayUtil.getAppId(c) + "");
			if (updatePlugs != null && updatePlugs.size() > 0) {
				// Builds comma-separated "id|version" pairs, such as "5|7,6|1", skipping null
				// entries.
				String s = "";
				for (int i = 0; i < updatePlugs.size(); i++) {
					ApkPluggingNameItem pni = updatePlugs.get(i);
					if (pni != null) {
						if (s.length() > 0) {
							s += ",";
						}
						s += pni.mPluginId + "|" + pni.mPluginVersion;
					}
				}
				params.put("plugin", s);
			} else {
				params.put("plugin", "1|100");
			}
			// Cleared so that a result from an earlier call is not returned for this one.
			initResult = null;
			new SignedHttpRequest().request(baseInitUrl, params, null,
					new ResultCallback() {
						@Override
						public void onResult(RequestResult result) {
							initResult = parseInitResponse(c, result);
						}
					});
			// Returns whatever initResult holds when request() returns; it is non-null only if the
			// callback has already run and parsing succeeded.
			return initResult;
		} catch (Exception ex) {
			ApkPluggingManager.setInitErrorInfo("OKHTTP-网络加载或JSON解析异常：" + ex.toString());
			return null;
		}
	}

	/**
	 * Parses the server reply into a PluginConfig, saving the raw "data" JSON and the phone models
	 * only after parsing succeeds. On any failure it records a message with setInitErrorInfo and
	 * returns null, telling a null result apart from a request error with errno and body.
	 */
	private static PluginConfig parseInitResponse(Context c, RequestResult result) {
		String response = null;
		if (result != null && result.isSuccess()) {
			response = result.body;
			String dataContent = null;
			try {
				JSONObject resObj = new JSONObject(response);
				JSONObject jsonData = resObj.optJSONObject("data");
				// A reply without a "data" object makes optJSONObject return null, and the call
				// here throws, so the catch turns it into the bad-format error below.
				dataContent = jsonData.toString();
			} catch (Exception ex) {
				dataContent = null;
			}
			if (TextUtils.isEmpty(dataContent)) {
				ApkPluggingManager.setInitErrorInfo("OKHTTP-错误网络数据格式：" + response);
				return null;
			}
			PluginConfig pc = PluginConfig.parseConfig(dataContent, 3);
			if (pc == null) {
				ApkPluggingManager.setInitErrorInfo("OKHTTP-解析网络数据错误：" + response);
				return null;
			}
			PluginUtils.saveInitConfig(c, dataContent);
			PhoneModelStore.save(c, pc.pushPhoneModels);
			Logger.debug("654okhttp", "使用OKhttp访问（初始化接口）【" + baseInitUrl + "】SUCCESS:" + dataContent);
			return pc;
		} else {
			if (result == null) {
				ApkPluggingManager.setInitErrorInfo("OKHTTP-连接服务器异常");
			} else {
				ApkPluggingManager.setInitErrorInfo("OKHTTP-网络请求错误：" + result.errno + "，url：" + baseInitUrl + "，result："
						+ (TextUtils.isEmpty(result.body) ? "empty" : result.body));
			}

			if (result != null) {
				Logger.debug("654okhttp", "使用OKhttp访问（初始化接口）【" + baseInitUrl + "】ERROR【" + result.errmsg + "】");
			} else {
				Logger.debug("654okhttp", "使用OKhttp访问（初始化接口）【" + baseInitUrl + "】ERROR");
			}
			return null;
		}
	}

	/**
	 * Rejects a missing context, URL or MD5, a plugin id outside 1 to 31, a non-positive version,
	 * or upgrade false by returning false without touching reserved. The temporary file for id 5
	 * version 12 is named "360SDK_5_12.zip.tmp" in the download temp directory.
	 */
	public static boolean downloadPluginItem(Context c, PluginInfo pi) {
		if (c == null || null == pi || pi.pluginUrl == null || pi.pluginUrl.length() <= 0
				|| pi.pluginMd5 == null || pi.pluginMd5.length() <= 0 || pi.pluginId < 1 || pi.pluginId > 31
				|| pi.version <= 0 || !pi.upgrade) {
			return false;
		}
		try {
			pi.reserved = 1;
			HashMap<String, String> params = new HashMap<>();
			params.put("pluginid", String.valueOf(pi.pluginId));
			params.put("pluginversion", String.valueOf(pi.version));
			params.put("url", pi.pluginUrl);
			params.put("md5", pi.pluginMd5);
			params.put("close", pi.disabled ? "1" : "0");
			params.put("preload", pi.preLoad ? "1" : "0");
			ApkPluggingManager.getInstance().eventToHostQHStat(c, "360sdk_new_plugin_download_start", params);
			String basePath = PluginUtils.getDownloadTempDir(c);
			String downloadXX_tmpName = basePath + "360SDK_" + pi.pluginId + "_" + pi.version + ".zip.tmp";
			Logger.debug(logTag, "downLoadPluginItemApk = " + downloadXX_tmpName);
			File fileTemp = new File(downloadXX_tmpName);
			// Any leftover temp file is deleted so that an old file cannot pass the MD5 check.
			if (fileTemp.exists()) {
				fileTemp.delete();
			}
			String downfilemd5 = null;
			// If the first downloader fails, a fail event is sent, the partial file is removed,
			// and HttpExecutor tries again. Its result is not checked, because the MD5 comparison
			// below decides.
			if (FileDownloader.downloadFile(pi.pluginUrl, downloadXX_tmpName)) {
				Logger.debug("654okhttp", "下载插件 SUCCESS：【" + pi.pluginUrl + "】【" + downloadXX_tmpName + "】");
			} else {
				ApkPluggingManager.getInstance().eventToHostQHStat(c, "656_download_plugin_fail", params);
				Logger.debug("654okhttp", "下载插件 ERROR：【" + pi.pluginUrl + "】会使用老的下载方式再次下载");
				fileTemp = new File(downloadXX_tmpName);
				if (fileTemp.exists()) {
					fileTemp.delete();
				}
				HttpExecutor hc = HttpExecutor.create(c);
				hc.downloadFile(pi.pluginUrl, downloadXX_tmpName);
			}
			fileTemp = new File(downloadXX_tmpName);
			downfilemd5 = HashUtils.getFileMd5(fileTemp);
			Logger.debug(logTag, "downLoadPluginItemApk downfilemd5 = " + downfilemd5);
			// The compare ignores case, so upper- and lower-case hex digests both match.
			if (pi.pluginMd5.equalsIgnoreCase(downfilemd5)) {
				ApkPluggingManager.getInstance().eventToHostQHStat(c, "360sdk_new_plugin_download_success", params);
				return installDownloadedFile(c, pi, downloadXX_tmpName, params);
			}
			String errMsg = "";
			if (pi != null) {
				errMsg = "md5不匹配.downloadInfo.md5:" + (TextUtils.isEmpty(pi.pluginMd5) ? "null" : pi.pluginMd5)
						+ ",downfilemd5:" + (TextUtils.isEmpty(downfilemd5) ? "null" : downfilemd5);
			}
			// The mismatch detail goes into the same params map, so the fail event carries the
			// plugin fields as well.
			params.put("errMsg", errMsg);
			ApkPluggingManager.getInstance().eventToHostQHStat(c, "360sdk_new_plugin_download_fail", params);
		} catch (Exception ex) {
			Logger.error(logTag, ex.toString());
		}
		// Reached after an MD5 mismatch or any exception.
		pi.reserved = 4;
		return false;
	}

	/**
	 * Moves the verified temp file into the plugin directory as "360SDK_<id>_<version>.zip",
	 * deleting any existing file of that name first. Sets reserved to 2 only when the rename
	 * succeeds and to 3 on every other path, including swallowed exceptions. renameTo only renames
	 * and does not copy, so a temp and plugin directory on different filesystems give the failure
	 * event.
	 */
	private static boolean installDownloadedFile(Context c, PluginInfo pi, String srcPath, HashMap<String, String> params) {
		if (c == null || pi == null || pi.pluginUrl == null || pi.pluginUrl.length() <= 0
				|| pi.pluginMd5 == null || pi.pluginMd5.length() <= 0) {
			pi.reserved = 3;
			return false;
		}
		try {
			String desFileApk = null;
			File srcF = new File(srcPath);
			if (!srcF.exists()) {
				pi.reserved = 3;
				return false;
			}
			String basePath = PluginUtils.getPluginDir(c);
			desFileApk = basePath + "360SDK_" + pi.pluginId + "_" + pi.version + ".zip";
			File desF = new File(desFileApk);
			if (desF.exists()) {
				desF.delete();
			}
			boolean renameSuccess = srcF.renameTo(desF);
			Logger.debug(logTag, "srcF.renameTo = " + renameSuccess);
			if (renameSuccess) {
				ApkPluggingManager.getInstance().eventToHostQHStat(c, "360sdk_new_plugin_update_success", params);
				pi.reserved = 2;
				return true;
			} else {
				String errMsg = "客户端拷贝重命名失败，srcPath:" + srcPath + ",desPath:" + desFileApk;
				params.put("errMsg", errMsg);
				ApkPluggingManager.getInstance().eventToHostQHStat(c, "360sdk_new_plugin_update_fail", params);
			}
		} catch (Exception ex) {
		}
		pi.reserved = 3;
		return false;
	}
}
