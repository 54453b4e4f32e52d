/*
 * Loads and manages code plugins shipped as zip files whose names carry a plugin id from 1 to 31
 * and a version; id 1 is the main plugin and id 31 addresses the host itself.
 * initApkPluggingManager collects the bundled asset plugins, copies them into the save directory
 * and scans that directory. On a worker thread it then fetches a remote config (falling back to a
 * stored one), applies the config's version pins and on/off flags, and loads the main plugin. A
 * completion hook then runs on the caller's looper: it finishes main-thread initialization, falls
 * back to lower versions on failure, and starts background downloads. After that,
 * doPluggingCommand either routes a command into a plugin, loading that plugin on demand, or hands
 * it to a host branch that answers some commands itself and forwards the rest to the host
 * callback; mHostHandler delivers the asynchronous commands on the main thread.
 */
package com.qihoo.sdkplugging.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkCore;
import com.qihoo.gamecenter.sdk.common.stats.StatEventKeys;
import com.qihoo.gamecenter.sdk.common.GameCountUtils;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.session.SessionManager;
import com.qihoo.sdkplugging.util.PluginEnv;
import com.qihoo.sdkplugging.system.SystemSupports;
import com.qihoo.sdkplugging.update.PluginDownloader;
import com.qihoo.sdkplugging.util.PluginSignChecker;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.activity.HostProxyActivity;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingBaseItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;
import com.qihoo.sdkplugging.host.service.CommonHostProxyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the session registered in SessionManager while initialised, and as the
 * PluggingCommandCallback given to each plugin item, so plugins send their commands back through
 * doPluggingCommand.
 */
@SuppressLint({"HandlerLeak", "UseValueOf"})
public class ApkPluggingManager implements SessionManager.Session, PluggingCommandCallback
{
    private final static String TAG = "ApkPluggingManager";

    // Holder class: INSTANCE is created on the first call to getInstance, and JVM class
    // initialization makes that creation happen exactly once without explicit locking.
    private static class ApkPluggingManagerObj
    {
        final static ApkPluggingManager INSTANCE = new ApkPluggingManager();
    }

    public static ApkPluggingManager getInstance()
    {
        return ApkPluggingManager.ApkPluggingManagerObj.INSTANCE;
    }

    // Static shortcut used by isDoPayWithPlugin and isDoLoginWithPlugin; it is true only once
    // initialization ended with code 0 and a config is present.
    public static boolean apkPluginIsWork()
    {
        return ApkPluggingManager.getInstance().isPluginCanWork();
    }

    // Returns the config's haimaCloud value, or null before any config is loaded; runInHaiMaYun
    // passes this value on to the main plugin.
    public String getHaiMaYunFileName()
    {
        if(mPluginNetConf == null)
            return null;

        return mPluginNetConf.haimaCloud;
    }

    // Never returns null: without a config it returns a new empty list, so callers can iterate
    // over the result without checking it.
    public ArrayList getHookWhiteList()
    {
        if(null == mPluginNetConf)
        {
            return new ArrayList();
        }

        return mPluginNetConf.getLinkWhiteList();
    }

    // Callback the caller passes to initApkPluggingManager. onLoadInitData runs on the init worker
    // thread with the config JSON; onLoadFinish runs later on the looper of the thread that
    // started initialization.
    public interface LoadPluggingCallBack
    {
        void onLoadInitData(String data);
        void onLoadFinish();
    }

    // Extra key under which startPluginFullScreenWebview passes the page URL to HostProxyActivity.
    public static final String URL_PARAM = "plugin_extra_url";

    // Shared plugin state: the bundled, local and working lists plus mPluginInitErrCode. The
    // worker thread fills it during init and the main thread reads it afterwards; uninitPlugging
    // replaces it with a fresh object.
    public PluggingInfo mPluginInfo = new PluggingInfo();

    // Config from the server, or the stored copy when the request fails. It is null until
    // initialization obtains one and again after uninitPlugging; most feature switches in this
    // class return defaults while it is null.
    private PluginConfig mPluginNetConf = null;

    // Plugins flagged for preload. The worker thread builds this list together with the items it
    // loaded in the background; the completion hook then finishes them on the main thread, or sets
    // the list to null when it is empty.
    private ArrayList mPreLoadPluginList = null;

    // Returned to plugins for command 20078. It changes only through setFloatWindowPosition and is
    // not reset by uninitPlugging.
    private int mFloatWndPosition = 0;

    // Activity used as the context for asset access, signature checks and plugin loading;
    // initPluginItem returns null while it is null.
    private Activity mContext = null;

    // Host-side command handler: host commands this class does not answer itself are passed here.
    private PluggingCommandCallback mHostPcb = null;

    // Pairs a plugin id with the item loaded for it on the worker thread; a null item means the
    // background load failed, and the main-thread step skips that entry.
    public class PreLoadPlugin
    {
        public Integer pluginId = 0;
        public ApkPluggingItem pluginItem = null;
    };

    // Record of the last command forwarded through the fallback branch of
    // doPluggingCommandInHostSdk; doPluginCommandFormHostToCurPlugin uses its srcPluginId to reply
    // to the plugin that sent the command.
    public class HostSdkDoCommand
    {
        public Integer dstPluginId = 0;

        public Integer srcPluginId = 0;

        public Integer command = 0;

        public Object paramObj = null;
    }
    private HostSdkDoCommand mHostSdkCurCommand = new HostSdkDoCommand();
    // Returns the shared record itself, so callers see later overwrites; a new empty record is
    // returned only if the field is null.
    public HostSdkDoCommand getDCommand()
    {
        if(mHostSdkCurCommand == null)
            return new HostSdkDoCommand();

        return mHostSdkCurCommand;
    }

    // Version reported by the main plugin item after the worker-thread load; it stays 0 when the
    // main plugin could not be loaded there.
    private int mMainPluginV = 0;

    // Parts of one stat event, collected across commands 20010, 20011 and 20012; they are reported
    // and reset when the third part arrives.
    private Context mQHStat_context = null;
    private String mQHStat_event_id = null;
    private HashMap mQHStat_map = null;

    // Runs on the main looper: msg.what is the command, arg1 the destination id and arg2 the
    // source id, as sendCommandToHostHandler packs them.
    private Handler mHostHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            if(msg == null)
                return;

            // Both ids must lie in 1..31; any other message is dropped silently, so a message with
            // id 0 does nothing.
            if(msg.arg1 >= 1 && msg.arg1 <= 31 &&
                    msg.arg2 >= 1 && msg.arg2 <= 31)
            {
                ApkPluggingManager.this.doPluggingCommand(msg.arg1, msg.arg2, msg.what, msg.obj);
            }

            super.handleMessage(msg);
        }
    };

    // The caller's callback. It also guards against a second start, because initApkPluggingManager
    // refuses to run while this field is non-null.
    private LoadPluggingCallBack mInitEndCb = null;

    // Completion hook that runs after the worker thread finishes. It has to run on the main
    // thread, because initPluginItemInMainThread refuses every other thread.
    private LoadPluggingCallBack mInitApkThreadEnd = new LoadPluggingCallBack()
    {

        @Override
        public void onLoadFinish()
        {
            // The main-thread part of loading the main plugin runs only while the code is still
            // -1; a code of 1, set by the server switch-off, skips this block.
            if(-1 == ApkPluggingManager.this.mPluginInfo.mPluginInitErrCode)
            {
                // Finishes the worker-thread load of plugin 1; if that fails, the lower-version
                // fallback loads each candidate fully on this thread.
                if(!ApkPluggingManager.this.initPluginItemInMainThread(1))
                {
                    ApkPluggingManager.this.loadLowerVersionPluginWhileSuccess(1, true);
                }

                // If plugin 1 still has no usable work entry after the fallback, the main plugin
                // could not be loaded, and the code becomes 3.
                ApkPluggingNameItem namePluginItem = ApkPluggingManager.this.findNamePluginItemInWorkList(1);
                if(null == namePluginItem)
                {
                    ApkPluggingManager.this.mPluginInfo.mPluginInitErrCode = 3;
                }
            }

            // The final verdict depends only on the open work entry for plugin 1. If it exists,
            // the code becomes 0 and plugins count as working; otherwise the work list is emptied
            // and this object stops being the session.
            ApkPluggingNameItem namePluginItem = ApkPluggingManager.this.findNamePluginItemInWorkList(1);
            if(null != namePluginItem)
            {
                ApkPluggingManager.this.mPluginInfo.mPluginInitErrCode = 0;

                ApkPluggingManager.this.preLoad_loadLowerVersionPluginWhileSuccess();
            }
            else    //主插件无法加载成功
            {
                ApkPluggingManager.this.mPluginInfo.mWorkPluginList.clear();
                SessionManager.getInstance().session = null;
            }

            // Downloads start whatever the outcome, so plugins listed by the server can arrive for
            // a later launch even when none could load now.
            downloadPluginApk();

            Logger.debug(TAG, "doCheck.isDoPayWithPlugin():", isDoPayWithPlugin());

            // The caller is notified last, once the error code and the session are final.
            if(mInitEndCb != null)
            {
                mInitEndCb.onLoadFinish();
            }
        }

        @Override
        public void onLoadInitData(String data)
        {
            if(mInitEndCb != null)
            {
                mInitEndCb.onLoadInitData(data);
            }
        }
    };

    public static String mPluginInitErrInfo = null;
    public static String mNetLoadVersionInfo = null;
    // Appends to the static init log that all callers share. Empty input is ignored, the first
    // entry adds a header line, and each entry is wrapped in asterisks and ends with CRLF.
    // Example: "x" on an empty log gives the header followed by "** x **".
    public static void setInitErrorInfo(String infostr)
    {
        if(TextUtils.isEmpty(infostr))
            return;

        if(TextUtils.isEmpty(mPluginInitErrInfo))
        {
            mPluginInitErrInfo = "******** 初始化日志 ********\r\n";
        }

        mPluginInitErrInfo += "** ";
        mPluginInitErrInfo += infostr;
        mPluginInitErrInfo += " **\r\n";
    }

    // Same format as the init log, but for version-pin messages. clearInitErrorInfo and
    // uninitPlugging do not clear it, so entries from earlier inits remain.
    public static void setNetLoadPluginVersionInfo(String infostr)
    {
        if(TextUtils.isEmpty(infostr))
            return;

        if(TextUtils.isEmpty(mNetLoadVersionInfo))
        {
            mNetLoadVersionInfo = "******** 插件升级、回滚配置日志 ********\r\n";
        }

        mNetLoadVersionInfo += "** ";
        mNetLoadVersionInfo += infostr;
        mNetLoadVersionInfo += " **\r\n";
    }

    public static String getNetLoadPluginVersionInfo()
    {
        return mNetLoadVersionInfo;
    }

    public static void clearInitErrorInfo()
    {
        mPluginInitErrInfo = null;
    }

    public static String getInitErrorInfo()
    {
        return mPluginInitErrInfo;
    }

    // Falls back to 5000 when no config is loaded; otherwise returns the config's loginLogTime.
    // getPayLogTimeout below follows the same rule with payLogTime.
    public static int getLoginLogTimeout()
    {
        if(ApkPluggingManager.getInstance().mPluginNetConf == null)
            return 5000;

        return ApkPluggingManager.getInstance().mPluginNetConf.loginLogTime;
    }

    public static int getPayLogTimeout()
    {
        if(ApkPluggingManager.getInstance().mPluginNetConf == null)
            return 5000;

        return ApkPluggingManager.getInstance().mPluginNetConf.payLogTime;
    }

    // Looks for id 1 among all local plugins whatever their status, so a main plugin the server
    // closed still counts.
    public static boolean hasLocalMainPlugin()
    {
        if (ApkPluggingManager.getInstance().mPluginInfo == null)
            return false;

        if(ApkPluggingManager.getInstance().mPluginInfo.mAllLocalPluginList == null)
            return false;

        for(int i = 0; i < ApkPluggingManager.getInstance().mPluginInfo.mAllLocalPluginList.size(); ++i)
        {
            ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem) (ApkPluggingManager.getInstance().mPluginInfo.mAllLocalPluginList.get(i));
            if(null == namePluginItem)
                continue;

            if(1 == namePluginItem.mPluginId)
            {
                return true;
            }
        }
        return false;
    }

    // Uses the first non-null server entry with id 1; returns false when there is no such entry.
    public static boolean isMainPluginUpgradeFromServer()
    {
        if(ApkPluggingManager.getInstance().mPluginNetConf == null)
            return false;

        if(ApkPluggingManager.getInstance().mPluginNetConf.plugins == null)
            return false;

        for(int i = 0; i < ApkPluggingManager.getInstance().mPluginNetConf.plugins.size(); ++i)
        {
            PluginConfig.PluginInfo pluginInfo = ApkPluggingManager.getInstance().mPluginNetConf.plugins.get(i);
            if(pluginInfo == null)
                continue;

            if(1 == pluginInfo.pluginId)
            {
                return pluginInfo.upgrade;
            }
        }

        return false;
    }

    public static void setFloatWindowPosition(int position)
    {
        ApkPluggingManager.getInstance().mFloatWndPosition = position;
    }

    public static int getFloatWindowPosition()
    {
        return ApkPluggingManager.getInstance().mFloatWndPosition;
    }

    // Builds a readable diagnostic report into errlist and returns the shared PluggingInfo. It
    // returns null unless an activity is set and the app's name equals one fixed string; with a
    // null errlist it returns the info without building a report. errlist is cleared first, and
    // every line is also logged.
    public PluggingInfo getPluginInfomation(ArrayList errlist)
    {
        if(mContext == null)
            return null;

        String channel = DisplayUtil.getAppName(mContext);
        if(channel == null || channel.length() <= 0 || channel.compareToIgnoreCase("360手游SDK") != 0)
        {
            return null;
        }

        if(errlist == null)
        {
            return mPluginInfo;
        }

        errlist.clear();

        errlist.add("==>> 第 " + GameCountUtils.getOpenGameCount(ApkPluggingManager.getInstance().getWorkActivity()) + " 次启动游戏");

        if(mPluginNetConf != null)
        {
            // configType records where the config came from: 1 means built empty, 2 means stored
            // from an earlier successful request, 3 means this launch's request, as the report
            // text states.
            if(mPluginNetConf.configType == 1)
            {
                errlist.add("插件配置数据来源：直接 new（网络数据异常、本地数据异常）");
            }
            else if(mPluginNetConf.configType == 2)
            {
                errlist.add("插件配置数据来源：上次网络请求成功后保存的数据（网络数据异常、本地数据正常）");
            }
            else if(mPluginNetConf.configType == 3)
            {
                errlist.add("插件配置数据来源：本次网络请求（网络数据正常）");
            }
            else
            {
                errlist.add("插件配置数据来源：未知来源");
            }
        }

        if(mPluginInfo != null && mPluginInfo.mAssetPluginList != null &&
                mPluginInfo.mAssetPluginList.size() > 0)
        {
            String tmpStr = "******** 内置插件：" + mPluginInfo.mAssetPluginList.size() + "个 ********";
            errlist.add(tmpStr);
            for(int i = 0; i < mPluginInfo.mAssetPluginList.size(); ++i)
            {
                ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem)(mPluginInfo.mAssetPluginList.get(i));
                if(namePluginItem == null)
                    continue;

                tmpStr = "内置插件(" + (i + 1) + ")：360sdk_" +
                        namePluginItem.mPluginId + "_" +
                        namePluginItem.mPluginVersion + ".zip";
                errlist.add(tmpStr);
            }
        }
        else
        {
            errlist.add("******** 内置插件：无 ********");
        }

        if(mPluginInfo != null && mPluginInfo.mAllLocalPluginList != null &&
                mPluginInfo.mAllLocalPluginList.size() > 0)
        {
            String tmpStr = "******** 已下载插件：" + mPluginInfo.mAllLocalPluginList.size() + "个 ********";
            errlist.add(tmpStr);
            for(int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); ++i)
            {
                ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem)(mPluginInfo.mAllLocalPluginList.get(i));
                if(namePluginItem == null)
                    continue;

                tmpStr = "已下载插件(" + (i + 1) + ")：360sdk_" +
                        namePluginItem.mPluginId + "_" +
                        namePluginItem.mPluginVersion + ".zip";
                tmpStr += "，检测结果：";

                // mErrPluginStatus values as this class uses them: 1 failed to load, 2 loaded and
                // checked, 3 closed by the server or missing from its config, anything else not
                // yet checked.
                if(namePluginItem.mErrPluginStatus == 1)
                {
                    tmpStr += "异常";
                }
                else if(namePluginItem.mErrPluginStatus == 2)
                {
                    tmpStr += "正常";
                }
                else if(namePluginItem.mErrPluginStatus == 3)
                {
                    if(namePluginItem.configInNet)
                    {
                        tmpStr += "云控关闭";
                    }
                    else
                    {
                        tmpStr += "云控未配，关闭";
                    }
                }
                else
                {
                    tmpStr += "未检测";
                }

                if(namePluginItem.signCheck == 1)
                {
                    tmpStr += "(云控加载前验证签名)";
                }
                else if(namePluginItem.signCheck == 2)
                {
                    tmpStr += "(云控加载后验证签名)";
                }
                else
                {
                    tmpStr += "(云控无需验证签名)";
                }

                if(namePluginItem.isPreLoad)
                {
                    tmpStr += "(云控需要预加载)";
                }
                else
                {
                    tmpStr += "(云控无需预加载)";
                }

                // signResult values: 0 not checked, 1 passed, 3 the system cannot verify but the
                // plugin may still be used, any other value failed.
                if(namePluginItem.signResult == 0)
                {
                    tmpStr += "(签名未验证)";
                }
                else if (namePluginItem.signResult == 1)
                {
                    tmpStr += "(签名验证成功)";
                }
                else if(namePluginItem.signResult == 3)
                {
                    tmpStr += "(签名验证失败-系统不支持-可继续使用)";
                }
                else
                {
                    tmpStr += "(签名验证失败)";
                }

                errlist.add(tmpStr);
            }
        }
        else
        {
            errlist.add("******** 已下载插件：无 ********");
        }

        if(mPluginNetConf != null && mPluginNetConf.plugins != null &&
                mPluginNetConf.plugins.size() > 0)
        {
            String tmpStr = "******** 服务端可更新插件：" + mPluginNetConf.plugins.size() + "个 ********";
            errlist.add(tmpStr);
            for(int i = 0; i < mPluginNetConf.plugins.size(); ++i)
            {
                PluginConfig.PluginInfo namePluginItem = mPluginNetConf.plugins.get(i);
                if(namePluginItem == null)
                    continue;

                tmpStr = "服务端可更新插件(" + (i + 1) + ")：360sdk_" +
                        namePluginItem.pluginId + "_" +
                        namePluginItem.version + ".zip" + "，更新结果：";

                // For upgradable entries, reserved holds the download state, 0 to 4 as labelled
                // here; entries without the upgrade flag are reported as not updated.
                if(namePluginItem.upgrade)
                {
                    if(namePluginItem.reserved == 0)
                    {
                        tmpStr += "未开始";
                    }
                    else if(namePluginItem.reserved == 1)
                    {
                        tmpStr += "更新中";
                    }
                    else if(namePluginItem.reserved == 2)
                    {
                        tmpStr += "更新成功";
                    }
                    else if(namePluginItem.reserved == 3)
                    {
                        tmpStr += "更新失败";
                    }
                    else if(namePluginItem.reserved == 4)
                    {
                        tmpStr += "下载失败";
                    }
                    else
                    {
                        tmpStr += "未知异常";
                    }
                }
                else
                {
                    tmpStr += "不更新";
                }

                errlist.add(tmpStr);
            }
        }
        else
        {
            errlist.add("******** 服务端可更新插件：无 ********");
        }

        if(mPluginInfo != null && mPluginInfo.mWorkPluginList != null &&
                mPluginInfo.mWorkPluginList.size() > 0)
        {
            String tmpStr = "******** 工作插件：" + mPluginInfo.mWorkPluginList.size() + "个 ********";
            errlist.add(tmpStr);
            for(int i = 0; i < mPluginInfo.mWorkPluginList.size(); ++i)
            {
                ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem)(mPluginInfo.mWorkPluginList.get(i));
                if(namePluginItem == null)
                    continue;

                tmpStr = "工作插件(" + (i + 1) + ")：360sdk_" +
                    namePluginItem.mPluginId + "_" +
                    namePluginItem.mPluginVersion + ".zip" + "，状态：";

                // A work entry counts as running once it holds a loaded item.
                if(namePluginItem.mPluginItem != null)
                    tmpStr += "工作中";
                else
                    tmpStr += "未加载";

                if(namePluginItem.mErrPluginStatus == 3)
                {
                    if(namePluginItem.configInNet)
                    {
                        tmpStr += "(云控关闭)";
                    }
                    else
                    {
                        tmpStr += "(云控未配，关闭)";
                    }
                }

                if(namePluginItem.isPreLoad)
                {
                    tmpStr += "(云控需要预加载)";
                }
                else
                {
                    tmpStr += "(云控无需预加载)";
                }

                if(namePluginItem.signCheck == 1)
                {
                    tmpStr += "(云控加载前验证签名)";
                }
                else if(namePluginItem.signCheck == 2)
                {
                    tmpStr += "(云控加载后验证签名)";
                }
                else
                {
                    tmpStr += "(云控无需验证签名)";
                }

                errlist.add(tmpStr);
            }
        }
        else
        {
            errlist.add("******** 工作插件：无 ********");
        }

        // Each of the two accumulated logs is appended as a single multi-line entry.
        if(!TextUtils.isEmpty(getInitErrorInfo()))
        {
            errlist.add(getInitErrorInfo());
        }

        if(!TextUtils.isEmpty(getNetLoadPluginVersionInfo()))
        {
            errlist.add(getNetLoadPluginVersionInfo());
        }

        for(int i = 0; i < errlist.size(); ++i)
        {
            String erritem = (String)errlist.get(i);
            Logger.info(TAG, erritem);
        }

        return mPluginInfo;
    }

    // Reports the result as a stat event, then stores it on the first local-list entry with the
    // same id and version, which is the value getPluginInfomation reads.
    private void setCheckSignResult(ApkPluggingNameItem namePlugginItem, int signCheckType,
                                    int signResult)
    {
        QHStatCheckSignReport(namePlugginItem, signResult);

        if(namePlugginItem == null)
            return;

        if(mPluginInfo == null || mPluginInfo.mAllLocalPluginList == null ||
                mPluginInfo.mAllLocalPluginList.size() <= 0)
        {
            return;
        }

        for(int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); ++i)
        {
            ApkPluggingNameItem localPluginItem = (ApkPluggingNameItem)mPluginInfo.mAllLocalPluginList.get(i);
            if(localPluginItem == null)
                continue;

            if(localPluginItem.mPluginId == namePlugginItem.mPluginId &&
                    localPluginItem.mPluginVersion == namePlugginItem.mPluginVersion)
            {
                localPluginItem.signResult = signResult;
                return;
            }
        }
    }

    // Chooses the stat event. A plugin with signature checking off always gets the plain event;
    // otherwise signResult selects success, system-unsupported (3) or failure. Events are sent
    // asynchronously through eventToHostQHStat.
    private void QHStatCheckSignReport(ApkPluggingNameItem namePlugginItem, int signResult)
    {
        if(namePlugginItem == null)
            return;

        HashMap reportMap = new HashMap();
        reportMap.put("pluginid", String.valueOf(namePlugginItem.mPluginId));
        reportMap.put("pluginversion", String.valueOf(namePlugginItem.mPluginVersion));
        reportMap.put("signcheck", String.valueOf(namePlugginItem.signCheck));

        if(0 == namePlugginItem.signCheck)
        {
            ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_new_plugin_signCheck", reportMap);
        }
        else
        {
            if(1 == signResult)
            {
                ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_new_plugin_signCheck_success", reportMap);
            }
            else if(3 == signResult)
            {
                ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_new_plugin_signCheck_sys_error", reportMap);
            }
            else
            {
                ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_new_plugin_signCheck_error", reportMap);
            }
        }
    }

    // True only when both the info and the config are present and the init code is 0, which
    // onLoadFinish sets once a usable main plugin entry exists.
    public boolean isPluginCanWork()
    {
        if(mPluginInfo == null || mPluginNetConf == null)
            return false;

        return (mPluginInfo.mPluginInitErrCode == 0);
    }

    public String getInitJsonString()
    {
        if(mPluginNetConf == null)
        {
            return null;
        }

        return mPluginNetConf.confStr;
    }

    // Returns 0 until both the info and the config exist, even if a version was already recorded.
    public int getMainPluginV()
    {
        if(mPluginInfo == null || mPluginNetConf == null)
            return 0;

        Logger.debug(TAG, "mMainPluginV:", mMainPluginV);
        return mMainPluginV;
    }

    // Replaces the working activity used for later loads and launches; null is ignored, so the old
    // activity stays.
    public void resetActivity(Activity ta)
    {
        if(null == ta)
        {
            return;
        }

        mContext = ta;
    }

    public Activity getWorkActivity()
    {
        return mContext;
    }

    // Starts initialization and returns immediately; true only means the worker thread was
    // started. The calling thread needs a Looper because new Handler() binds to it, and in
    // practice it must be the main thread, which the completion step requires. Returns false for a
    // null activity or handler, an unsupported platform, or while an earlier init's callback is
    // still set; a null callback leaves that guard open.
    public boolean initApkPluggingManager(Activity ta, PluggingCommandCallback pcb,
                                          LoadPluggingCallBack callback)
    {
        if(null == ta || pcb == null)
        {
            return false;
        }

        if(!SystemSupports.checkApkPluggingSharedCodeIsSupported() || null != mInitEndCb)
        {
            return false;
        }

        mInitEndCb = callback;

        mContext = ta;

        mHostPcb = pcb;

        // Dropping every dex loader first means no loader from an earlier session is reused.
        ApkPluggingBaseItem.clearAllDexLoader();

        // Registers as the session before loading; onLoadFinish removes the registration if the
        // main plugin fails.
        SessionManager.getInstance().session = this;

        clearInitErrorInfo();

        // Bound to the calling thread's looper; the worker uses it to return to that thread when
        // it finishes.
        final Handler h = new Handler();
        Thread workThread = new Thread(new Runnable()
        {
            public void run()
            {
                //查找插件、获取配置并加载主插件
                initApkPluggingManager_Step();

                //线程运行完后，通知上一层线程运行完毕了
                h.post(new Runnable()
                {
                    public void run()
                    {
                        if(ApkPluggingManager.this.mInitApkThreadEnd != null)
                            ApkPluggingManager.this.mInitApkThreadEnd.onLoadFinish();
                    }
                });
            }
        });
        workThread.start();

        return true;
    }

    // Worker-thread part of init, and its order matters. Assets are listed before they are copied,
    // and copied before the save directory is scanned, so bundled plugins join the local and work
    // lists. The local list is then sent with the config request.
    private void initApkPluggingManager_Step()
    {
        mPluginInfo.clearPluginList();

        findPluginInAsset();
        copyAssetPluginToApkSavePath();
        findPluginInApkSavePath();

        // The config request receives the local list; a null reply switches to the stored config.
        mPluginNetConf = PluginDownloader.fetchInitConfig(mContext, mPluginInfo.mAllLocalPluginList);
        if(mPluginNetConf == null)
        {
            Logger.info(TAG, "网络请求返回的数据有问题，可能是服务器挂了，也可能是手机网络有问题，从本地加载配置数据");

            mPluginNetConf = PluginConfig.loadLocalConfig(mContext);
        }
        else
        {
            HashMap map = new HashMap();
            map.put("conf_str", mPluginNetConf.confStr);
            DisplayUtil.reportEvent(mContext, StatEventKeys.pluginConfNetKey, map);
        }

        // With no config at all, the step ends before version pins, close flags and the main
        // plugin load; isPluginCanWork stays false because the config field is null.
        if(mPluginNetConf == null)
        {
            DisplayUtil.reportEvent(mContext, StatEventKeys.getPluginConfErrorKey, (HashMap) null);
            setInitErrorInfo("未获取配置信息");
            Logger.info(TAG, "未获取配置信息");
            return;
        }

        // Passes the raw config string to the caller's callback while still on this worker thread.
        if(null != mInitApkThreadEnd)
        {
            mInitApkThreadEnd.onLoadInitData(getInitJsonString());
        }

        // Pins run first and point work entries at the server's chosen versions. The close pass
        // then marks disabled and unlisted plugins so that the loaders below skip them.
        setLoadPluginVersionFromNet();
        setPluginCloseStatusFromNet();

        // Loads the main plugin without the main-thread step, which onLoadFinish completes later;
        // the other preload plugins are tried only if the main plugin loaded.
        if(-1 == mPluginInfo.mPluginInitErrCode)
        {
            ApkPluggingItem mainPluginItem = initPluginItemWhileSuccess(1, false);
            if(mainPluginItem != null)
            {
                preLoad_initPluginItemWhileSuccess();

                mMainPluginV = mainPluginItem.getPluggingVersion();
            }
        }
    }

    // For each server entry whose id and version exist in the local list, points that id's work
    // entry at that file, which can select an older version than the newest on disk. Example:
    // local versions 3 and 5 of id 2, with the server listing 3, move the work entry from 5 to 3.
    // Versions missing locally are only logged; the download pass fetches them.
    private void setLoadPluginVersionFromNet()
    {
        if(mPluginNetConf == null || mPluginNetConf.plugins == null || mPluginNetConf.plugins.size() <= 0 ||
                mPluginInfo == null || mPluginInfo.mAllLocalPluginList == null || mPluginInfo.mAllLocalPluginList.size() <= 0)
            return;

        for(int i = 0; i < mPluginNetConf.plugins.size(); ++i)
        {
            PluginConfig.PluginInfo pluginInfo = mPluginNetConf.plugins.get(i);
            if(pluginInfo == null)
                continue;

            boolean findOk = false;
            for(int j = 0; j < mPluginInfo.mAllLocalPluginList.size(); ++j)
            {
                ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem)(mPluginInfo.mAllLocalPluginList.get(j));
                if(namePluginItem == null)
                    continue;

                if(namePluginItem.mPluginId == pluginInfo.pluginId &&
                        namePluginItem.mPluginVersion == pluginInfo.version)
                {
                    findOk = true;

                    boolean workFinded = false;
                    for(int k = 0; k < mPluginInfo.mWorkPluginList.size(); ++k)
                    {
                        ApkPluggingNameItem workNamePluginItem = (ApkPluggingNameItem)(mPluginInfo.mWorkPluginList.get(k));
                        if(workNamePluginItem == null || workNamePluginItem.mPluginId != namePluginItem.mPluginId)
                            continue;

                        workFinded = true;
                        setNetLoadPluginVersionInfo("云控使用指定插件 -PID:" + pluginInfo.pluginId + "-NET:" + pluginInfo.version +
                                "-LOCAL:" + workNamePluginItem.mPluginVersion + "- SUCC：使用云控插件工作");
                        // Only the version and path change; no item has been loaded for the entry
                        // at this stage.
                        workNamePluginItem.mPluginVersion = namePluginItem.mPluginVersion;
                        workNamePluginItem.mApkPath = namePluginItem.mApkPath;

                        break;
                    }

                    if(!workFinded)
                    {
                        setNetLoadPluginVersionInfo("云控使用指定插件 -PID:" + pluginInfo.pluginId + "-NET:" + pluginInfo.version +
                                "- ERR：未能在工作队列中找到此 PID 的插件");
                    }
                }
            }

            if(!findOk)
            {
                setNetLoadPluginVersionInfo("云控使用指定插件 -PID:" + pluginInfo.pluginId + "-NET:" + pluginInfo.version +
                        "- ERR：本地无云控插件，将进行下载，并在下次启动生效云控插件");
            }
        }
    }

    // Collects open work entries other than the main plugin that are flagged for preload. Each is
    // loaded on this worker thread with the lower-version fallback but without the main-thread
    // step, and the results stay in mPreLoadPluginList for the completion hook.
    private void preLoad_initPluginItemWhileSuccess()
    {
        mPreLoadPluginList = new ArrayList();

        if(mPluginInfo != null && mPluginInfo.mWorkPluginList != null && mPluginInfo.mWorkPluginList.size() > 0)
        {
            for(int i = 0; i < mPluginInfo.mWorkPluginList.size(); ++i)
            {
                ApkPluggingNameItem nameItem = (ApkPluggingNameItem)(mPluginInfo.mWorkPluginList.get(i));
                if(nameItem == null)
                    continue;

                if(nameItem.mErrPluginStatus == 3)
                    continue;

                if(nameItem.mPluginId == 1)
                    continue;

                if(nameItem.isPreLoad)
                {
                    PreLoadPlugin preLoadPlugin = new PreLoadPlugin();
                    preLoadPlugin.pluginId = nameItem.mPluginId;
                    mPreLoadPluginList.add(preLoadPlugin);
                }
            }
        }

        if(mPreLoadPluginList.size() <= 0)
            return;

        for(int j = 0; j < mPreLoadPluginList.size(); ++j)
        {
            PreLoadPlugin preLoadPlugin = (PreLoadPlugin)mPreLoadPluginList.get(j);
            preLoadPlugin.pluginItem = initPluginItemWhileSuccess(preLoadPlugin.pluginId, false);

            Logger.info("preload", "线程中执行预加载插件：" + preLoadPlugin.pluginId + "，加载结果：" + preLoadPlugin.pluginItem);
        }
    }

    // Main-thread half of preloading. For each plugin that loaded in the background, it runs the
    // main-thread init and, on failure, falls back to lower versions loaded fully here; it then
    // reports success or failure as a stat event. An empty list is set to null.
    private void preLoad_loadLowerVersionPluginWhileSuccess()
    {
        if(mPreLoadPluginList == null || mPreLoadPluginList.size() <= 0)
        {
            mPreLoadPluginList = null;
            return;
        }

        for(int i = 0; i < mPreLoadPluginList.size(); ++i)
        {
            PreLoadPlugin preLoadPlugin = (PreLoadPlugin)mPreLoadPluginList.get(i);
            if(preLoadPlugin == null || preLoadPlugin.pluginItem == null)
                continue;

            boolean retLoadOk = initPluginItemInMainThread(preLoadPlugin.pluginId);
            if(!retLoadOk)
            {
                retLoadOk = (loadLowerVersionPluginWhileSuccess(preLoadPlugin.pluginId, true) != null);
            }

            HashMap map = new HashMap();
            map.put("plugin_id", "" + preLoadPlugin.pluginId);
            // The reported version comes from the item loaded in the background, even when the
            // fallback has switched to another version.
            map.put("plugin_version", "" + preLoadPlugin.pluginItem.getPluggingVersion());

            if(retLoadOk)
            {
                ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init_succ", map);
            }
            else
            {
                ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init_failed", map);
            }

            Logger.info("preload", "== 主线程中执行预加载插件：" + preLoadPlugin.pluginId + "，加载结果：" + retLoadOk);
        }
    }

    // Fallback after a failed load. Each round marks the failing version with status 1 in the
    // local list, picks the highest remaining version of the same id that is neither failed nor
    // closed, points the work entry at it and tries initPluginItem again. Example: local versions
    // 5, 4 and 3 with 5 failing. Round one marks 5 and tries 4; if 4 fails, round two marks 4 and
    // tries 3; if 3 also fails, round three finds nothing.
    private ApkPluggingItem loadLowerVersionPluginWhileSuccess(int pluginId, boolean isLoadInMainThread)
    {
        Logger.info(TAG, "加载最高版本插件失败，开始加载低版本插件进行工作：" + pluginId);

        if(pluginId < 1 || pluginId > 31)
            return null;

        ApkPluggingNameItem errNameItem = findNamePluginItemInWorkList(pluginId);
        if(errNameItem == null)
        {
            Logger.info(TAG, "加载最高版本插件失败，未能找到此Id的任何插件：" + pluginId);
            setInitErrorInfo("无可运行插件(ID:" + pluginId + ")");
            return null;
        }

        while(true)
        {
            // Every round, the first one included, clears this id's dex loader before another
            // version is tried.
            ApkPluggingBaseItem.clearDexLoader(pluginId);

            ApkPluggingNameItem lowerNameItem = null;
            for(int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); ++i)
            {
                ApkPluggingNameItem nameItem = (ApkPluggingNameItem)(mPluginInfo.mAllLocalPluginList.get(i));
                if(nameItem == null)
                    continue;

                if(nameItem.mPluginId != errNameItem.mPluginId)
                    continue;

                if(nameItem.mErrPluginStatus == 3)
                    continue;

                if(nameItem.mErrPluginStatus == 1)
                    continue;

                // The version the work entry holds right now is the one that just failed, so it is
                // marked and excluded.
                if(nameItem.mPluginVersion == errNameItem.mPluginVersion)
                {
                    nameItem.mErrPluginStatus = 1;
                    continue;
                }

                // Keeps the largest version among the remaining candidates: the pick is the
                // highest version left, not the next one below the failed version.
                if(lowerNameItem == null)
                    lowerNameItem = nameItem;

                if(nameItem.mPluginVersion > lowerNameItem.mPluginVersion)
                    lowerNameItem = nameItem;
            }

            if(lowerNameItem == null)
            {
                Logger.info(TAG, "加载最高版本插件失败，再没有比这个版本插件更低的插件了（或者云控关闭了插件）：" +
                        errNameItem.mPluginVersion);
                break;
            }

            errNameItem.mPluginVersion = lowerNameItem.mPluginVersion;
            errNameItem.mApkPath = lowerNameItem.mApkPath;
            // Clearing the item makes initPluginItem build a new one instead of returning the
            // cached failed item.
            errNameItem.mPluginItem = null;

            Logger.info(TAG, "加载最高版本插件失败，发现低版本插件：" +
                    errNameItem.mPluginVersion + ", " + errNameItem.mApkPath);
            ApkPluggingItem pluginItem = initPluginItem(pluginId, isLoadInMainThread);
            Logger.info(TAG, "加载最高版本插件失败，加载低版本插件：" + pluginId + ", " +
                    errNameItem.mPluginVersion + (pluginItem != null ? " 成功" : " 失败"));
            if(pluginItem != null)
                return pluginItem;
        }

        // No version worked, so the work entry for this id is removed and later lookups find no
        // plugin for it.
        if(mPluginInfo.mWorkPluginList != null)
        {
            for(int j = 0; j < mPluginInfo.mWorkPluginList.size(); ++j)
            {
                ApkPluggingNameItem workNameItem = (ApkPluggingNameItem)(mPluginInfo.mWorkPluginList.get(j));
                if(workNameItem == null)
                    continue;

                if(workNameItem.mPluginId == pluginId)
                {
                    mPluginInfo.mWorkPluginList.remove(j);
                    break;
                }
            }
        }

        return null;
    }

    // Runs all downloads on a separate thread, so the completion hook returns without waiting for
    // them.
    private void downloadPluginApk()
    {
        Thread workThread = new Thread(new Runnable()
        {
            public void run()
            {
                downloadPluginApk_Step();
            }
        });
        workThread.start();
    }
    private void downloadPluginApk_Step()
    {
        // Reads the config field once, so the loop keeps using one object even if uninitPlugging
        // sets the field to null in the meantime.
        final PluginConfig pluginConf = mPluginNetConf;
        if(pluginConf == null || pluginConf.plugins == null || pluginConf.plugins.size() <= 0)
            return;

        for(int i = 0; i < pluginConf.plugins.size(); ++i)
        {
            // 下载所有插件
            PluginConfig.PluginInfo pluginInfo = pluginConf.plugins.get(i);
            PluginDownloader.downloadPluginItem(mContext, pluginInfo);
        }
    }

    // Copies server flags onto matching work and local entries: configInNet, signCheck, preLoad,
    // and status 3 when disabled. After that, every entry the server did not list also gets status
    // 3, so only server-listed plugins stay usable. A disabled main plugin sets the init code to 1
    // and empties the work list.
    private void setPluginCloseStatusFromNet()
    {
        if(mPluginNetConf == null || mPluginNetConf.plugins == null || mPluginNetConf.plugins.size() <= 0 ||
                mPluginInfo == null)
            return;

        for(int i = 0; i < mPluginNetConf.plugins.size(); ++i)
        {
            PluginConfig.PluginInfo pluginInfo = mPluginNetConf.plugins.get(i);
            if(pluginInfo == null)
                continue;

            if(1 == pluginInfo.pluginId && pluginInfo.disabled)
            {
                mPluginInfo.mPluginInitErrCode = 1;
                // Once the work list is cleared, the later passes can only change the local list.
                mPluginInfo.mWorkPluginList.clear();

                setInitErrorInfo("云控主插件关闭");

                DisplayUtil.reportEvent(mContext, StatEventKeys.pluginYunCloseKey, (HashMap) null);
            }

            for(int j = 0; j < mPluginInfo.mWorkPluginList.size(); ++j)
            {
                ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem)(mPluginInfo.mWorkPluginList.get(j));
                if(namePluginItem == null)
                    continue;

                if(namePluginItem.mPluginId != pluginInfo.pluginId)
                    continue;

                namePluginItem.configInNet = true;
                namePluginItem.signCheck = pluginInfo.signCheck;
                namePluginItem.isPreLoad = pluginInfo.preLoad;

                if(pluginInfo.disabled)
                {
                    namePluginItem.mErrPluginStatus = 3;
                }
            }

            for(int j = 0; j < mPluginInfo.mAllLocalPluginList.size(); ++j)
            {
                ApkPluggingNameItem localPluginItem = (ApkPluggingNameItem)(mPluginInfo.mAllLocalPluginList.get(j));
                if(localPluginItem == null)
                    continue;

                if(localPluginItem.mPluginId != pluginInfo.pluginId)
                    continue;

                localPluginItem.configInNet = true;
                localPluginItem.signCheck = pluginInfo.signCheck;
                localPluginItem.isPreLoad = pluginInfo.preLoad;

                if(pluginInfo.disabled)
                {
                    localPluginItem.mErrPluginStatus = 3;
                }
            }
        }

        for(int i = 0; i < mPluginInfo.mWorkPluginList.size(); ++i)
        {
            ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem)(mPluginInfo.mWorkPluginList.get(i));
            if(namePluginItem == null)
                continue;

            if(!namePluginItem.configInNet)
            {
                namePluginItem.mErrPluginStatus = 3;
            }
        }

        for(int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); ++i)
        {
            ApkPluggingNameItem localPluginItem = (ApkPluggingNameItem)(mPluginInfo.mAllLocalPluginList.get(i));
            if(localPluginItem == null)
                continue;

            if(!localPluginItem.configInNet)
            {
                localPluginItem.mErrPluginStatus = 3;
            }
        }

        // Logs the main plugin as closed when the first local entry with id 1 has status 3, which
        // also covers a main plugin the server did not list.
        for(int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); ++i)
        {
            ApkPluggingNameItem localPluginItem = (ApkPluggingNameItem)(mPluginInfo.mAllLocalPluginList.get(i));
            if(localPluginItem == null)
                continue;

            if(localPluginItem.mPluginId == 1)
            {
                if(localPluginItem.mErrPluginStatus == 3)
                {
                    setInitErrorInfo("云控主插件关闭");
                }
                break;
            }
        }
    }

    // Returns the first work entry for the id that is not closed, whether or not it is loaded yet.
    private ApkPluggingNameItem findNamePluginItemInWorkList(int pluginId)
    {
        if(mPluginInfo.mWorkPluginList == null || mPluginInfo.mWorkPluginList.size() <= 0)
            return null;

        for(int i = 0; i < mPluginInfo.mWorkPluginList.size(); ++i)
        {
            ApkPluggingNameItem pluginItem = (ApkPluggingNameItem) (mPluginInfo.mWorkPluginList.get(i));
            if(pluginItem == null)
                continue;

            if(pluginItem.mPluginId != pluginId)
                continue;

            if(pluginItem.mErrPluginStatus == 3)
                continue;

            return pluginItem;
        }
        return null;
    }

    // Like findNamePluginItemInWorkList, but considers only entries that already hold a loaded
    // item and matches on that item's own id.
    private ApkPluggingItem findWorkPluginItemInWorkList(int pluginId)
    {
        if(mPluginInfo.mWorkPluginList == null || mPluginInfo.mWorkPluginList.size() <= 0)
            return null;

        for(int i = 0; i < mPluginInfo.mWorkPluginList.size(); ++i)
        {
            ApkPluggingNameItem namePluginItem = (ApkPluggingNameItem)(mPluginInfo.mWorkPluginList.get(i));
            if(namePluginItem == null)
            {
                continue;
            }

            if(namePluginItem.mPluginItem == null)
            {
                continue;
            }

            if(namePluginItem.mErrPluginStatus == 3)
                continue;

            if(namePluginItem.mPluginItem.getPluggingId() != pluginId)
            {
                continue;
            }

            return namePluginItem.mPluginItem;
        }
        return null;
    }

    // Used by every on-demand entry point: first try the work entry's current version, then the
    // lower-version fallback.
    private ApkPluggingItem initPluginItemWhileSuccess(final int pluginId, boolean isLoadInMainThread)
    {
        ApkPluggingItem ret = initPluginItem(pluginId, isLoadInMainThread);
        if(ret == null)
        {
            ret = loadLowerVersionPluginWhileSuccess(pluginId, isLoadInMainThread);
        }

        return ret;
    }

    // Returns the already loaded item of an open work entry if there is one; otherwise loads the
    // entry's file. Returns null when there is no context, the id is outside 1..31, there is no
    // open entry, the pre-load signature check fails or the item init fails. With
    // isLoadInMainThread the main-thread init also runs; if it fails, the stored item is removed
    // again, and off the main thread it always fails.
    private ApkPluggingItem initPluginItem(final int pluginId, final boolean isLoadInMainThread)
    {
        if(mPluginInfo.mWorkPluginList == null || mPluginInfo.mWorkPluginList.size() <= 0 ||
                mContext == null)
        {
            return null;
        }

        if(pluginId < 1 || pluginId > 31)
        {
            return null;
        }

        ApkPluggingNameItem nameItem = null;
        for(int i = 0; i < mPluginInfo.mWorkPluginList.size(); ++i)
        {
            ApkPluggingNameItem workItem = (ApkPluggingNameItem)(mPluginInfo.mWorkPluginList.get(i));
            if(workItem == null)
            {
                continue;
            }

            if(workItem.mPluginId != pluginId)
            {
                continue;
            }

            if(workItem.mErrPluginStatus == 3)
            {
                continue;
            }

            // Loaded items are cached on their work entry, so repeated calls and commands reuse
            // one instance.
            if(workItem.mPluginItem != null)
            {
                return workItem.mPluginItem;
            }

            nameItem = workItem;
            break;
        }

        if(nameItem == null)
        {
            setInitErrorInfo("无可运行插件(ID:" + pluginId + ")");
            return null;
        }

        HashMap map = new HashMap();
        map.put("plugin_id", "" + nameItem.mPluginId);
        map.put("plugin_version", "" + nameItem.mPluginVersion);
        ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init", map);

        // signCheck 1 checks the signature before loading: results 1 (passed) and 3 (system cannot
        // verify) allow the load, and any other result stops it.
        if(nameItem.signCheck == 1)
        {
            int signVar = PluginSignChecker.checkSign(mContext, nameItem.mApkPath);

            setCheckSignResult(nameItem, nameItem.signCheck, signVar);

            printfSingCheckResult(nameItem, signVar, "加载前");

            if(1 != signVar && 3 != signVar)
            {
                return null;
            }
        }
        else if(nameItem.signCheck == 0)
        {
            Logger.error(TAG, "pluginid=" + nameItem.mPluginId + ", pluginversion=" + nameItem.mPluginVersion +
            ", 不验证签名");
            // With checking off, the plain signCheck event is reported; signCheck 0 selects that
            // event whatever result is passed.
            QHStatCheckSignReport(nameItem, 1);
        }

        final ApkPluggingItem pluginItem = new ApkPluggingItem();
        pluginItem.setPluggingBaseInfo(nameItem.mPluginId, nameItem.mPluginVersion, nameItem.mApkPath);
        // A return of 0 means the item initialised; the item receives mHostHandler and this object
        // for the commands it sends back to the host.
        Integer checkOk = pluginItem.initApkPluggingItem(mContext, null, mHostHandler, this);
        if(checkOk != 0)
        {
            return null;
        }

        // Stored before the main-thread step because initPluginItemInMainThread finds the item
        // through the work list.
        nameItem.mPluginItem = pluginItem;

        if(!isLoadInMainThread)
            return pluginItem;

        boolean loadok = initPluginItemInMainThread(pluginId);
        if(!loadok)
        {
            nameItem.mPluginItem = null;
            return null;
        }

        return pluginItem;
    }

    // Logs a result code using the same meanings setCheckSignResult stores; an empty label
    // suppresses the log.
    private void printfSingCheckResult(ApkPluggingNameItem namePlugginItem, int resultCode, String str)
    {
        if(namePlugginItem == null || TextUtils.isEmpty(str))
            return;

        if(1 == resultCode)
        {
            Logger.info(TAG, "pluginid=" + namePlugginItem.mPluginId + ", pluginversion=" + namePlugginItem.mPluginVersion +
                    ", " + str + "插件签名验证成功");
        }
        else if(3 == resultCode)
        {
            Logger.error(TAG, "pluginid=" + namePlugginItem.mPluginId + ", pluginversion=" + namePlugginItem.mPluginVersion +
                    ", " + str + "插件签名验证失败-系统不支持-可继续使用");
        }
        else
        {
            Logger.error(TAG, "pluginid=" + namePlugginItem.mPluginId + ", pluginversion=" + namePlugginItem.mPluginVersion +
                    ", " + str + "插件签名验证失败");
        }
    }

    // Posts command 50032 with the intent to plugin 1; it runs later on the main thread.
    public void doQuitAtPlugin(Intent intent)
    {
        if(null == intent)
            return;

        ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50032, intent);
    }

    // Second stage of loading, main thread only. It calls the plugin's in-apk init, marks the
    // plugin's local entry with status 2, then asks the plugin for its version (command 16) and id
    // (command 17) with source 31. If either answer differs from the value taken from the file
    // name, the item is unloaded and false returned. On success it sends command 7 and starts the
    // after-load signature check.
    private boolean initPluginItemInMainThread(int pluginId)
    {
        if(Looper.myLooper() != Looper.getMainLooper())
        {
            Logger.error(TAG, "必须在主线程初始化插件");
            return false;
        }

        final ApkPluggingItem pluginItem = findWorkPluginItemInWorkList(pluginId);
        if(pluginItem == null)
        {
            return false;
        }

        boolean callInitOk = pluginItem.doInitApkPluggingInApk();

        if(!callInitOk)
        {
            return false;
        }

        for(int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); ++i)
        {
            ApkPluggingNameItem localPluginItem = (ApkPluggingNameItem)(mPluginInfo.mAllLocalPluginList.get(i));
            if(localPluginItem == null)
                continue;

            if(localPluginItem.mPluginId == pluginItem.getPluggingId() &&
                    localPluginItem.mPluginVersion == pluginItem.getPluggingVersion())
            {
                // Status 2 is set as soon as the in-apk init succeeds, before the version and id
                // checks below run.
                localPluginItem.mErrPluginStatus = 2;
                break;
            }
        }

        // 校验插件返回的版本号
        Object getPvObj = pluginItem.doPluggingCommandInItem(pluginItem.getPluggingId(), 31, 16, null);
        Integer getPvInt = null;
        boolean checkPv = false;
        if(getPvObj != null)
        {
            getPvInt = (Integer)getPvObj;
            if(getPvInt != null)
            {
                if(getPvInt.intValue() == pluginItem.getPluggingVersion())
                    checkPv = true;
            }
        }

        // Example: a file named for version 105 whose plugin reports 104 gets its item cleared and
        // its loader dropped, and false is returned.
        if(!checkPv)
        {
            pluginItem.clearObj();
            pluginItem.clearDexLoader(pluginId);
            return false;
        }

        // 校验插件返回的插件id
        Object getPidObj = pluginItem.doPluggingCommandInItem(pluginItem.getPluggingId(), 31, 17, null);
        Integer getPidInt = null;
        boolean checkPid = false;
        if(getPidObj != null)
        {
            getPidInt = (Integer)getPidObj;
            if(getPidInt != null)
            {
                if(getPidInt.intValue() == pluginItem.getPluggingId())
                    checkPid = true;
            }
        }

        if(!checkPid)
        {
            pluginItem.clearObj();
            pluginItem.clearDexLoader(pluginId);
            return false;
        }

        // Command 7 is sent only after both checks passed; its return value is ignored.
        pluginItem.doPluggingCommandInItem(pluginItem.getPluggingId(), 31, 7, null);

        checkSignWhenLoadEnd(pluginItem);

        return true;
    }

    // Only for signCheck 2: checks the signature on a new thread after loading and only records
    // and logs the result, so a failed check does not unload the plugin.
    private void checkSignWhenLoadEnd(ApkPluggingItem pluginItem)
    {
        if(pluginItem == null)
            return;

        final ApkPluggingNameItem namePlugginItem = findNamePluginItemInWorkList(pluginItem.getPluggingId());
        if(namePlugginItem == null)
        {
            Logger.info(TAG, "pluginid=" + pluginItem.getPluggingId() + ", pluginversion=" + pluginItem.getPluggingVersion() +
                    ", 没能找到此插件进行签名验证");
            return;
        }

        if(namePlugginItem.signCheck != 2)
        {
            Logger.info(TAG, "pluginid=" + namePlugginItem.mPluginId + ", pluginversion=" + namePlugginItem.mPluginVersion +
                    ", 此插件不需要加载后验证");
            return;
        }

        Logger.info(TAG, "pluginid=" + namePlugginItem.mPluginId + ", pluginversion=" + namePlugginItem.mPluginVersion +
                ", 开始验证：加载后验证插件签名");

        Thread workThread = new Thread(new Runnable()
        {
            public void run()
            {
                int signVar = PluginSignChecker.checkSign(mContext, namePlugginItem.mApkPath);

                setCheckSignResult(namePlugginItem, namePlugginItem.signCheck, signVar);

                printfSingCheckResult(namePlugginItem, signVar, "加载后");
            }
        });
        workThread.start();
    }

    // Adds every valid file in the save directory to the local list and keeps one work entry per
    // id, holding the highest version seen. Work entries are separate copies, so later rewrites of
    // them leave local entries untouched. Example: files for id 1 at versions 3 and 7 give two
    // local entries and one work entry at 7, in either listing order. Any exception ends the scan
    // but keeps what was already added.
    private void findPluginInApkSavePath()
    {
        try
        {
            String apkSavePath = PluginEnv.getApkSavePath(mContext);
            if(apkSavePath == null || apkSavePath.length() <= 0)
                return;

            File savePathFile = new File(apkSavePath);
            File[] pluginFileList = savePathFile.listFiles();
            if(pluginFileList == null || pluginFileList.length <= 0)
            {
                Logger.info(TAG, "插件保存目录【" + apkSavePath + "】下没有插件文件");
                return;
            }

            for(int i = 0; i < pluginFileList.length; ++i)
            {
                if(pluginFileList[i] == null || pluginFileList[i].isDirectory())
                {
                    continue;
                }

                ApkPluggingNameItem namePluginItem = splitNameToPluginName(apkSavePath, pluginFileList[i].getName());
                if(namePluginItem == null)
                    continue;

                mPluginInfo.mAllLocalPluginList.add(namePluginItem);

                ApkPluggingNameItem copyNameItem = new ApkPluggingNameItem();
                copyNameItem.mPluginId = namePluginItem.mPluginId;
                copyNameItem.mPluginVersion = namePluginItem.mPluginVersion;
                copyNameItem.mApkPath = namePluginItem.mApkPath;

                boolean oldIsWorkPluin = false;
                for(int j = 0; j < mPluginInfo.mWorkPluginList.size(); ++j)
                {
                    ApkPluggingNameItem workPluginItem = (ApkPluggingNameItem)(mPluginInfo.mWorkPluginList.get(j));
                    if(workPluginItem == null)
                        continue;

                    if(workPluginItem.mPluginId == copyNameItem.mPluginId)    //已经有此id的插件了，谁是最新的？
                    {
                        oldIsWorkPluin = true;

                        //保留版本更高的插件
                        if(workPluginItem.mPluginVersion < copyNameItem.mPluginVersion)
                        {
                            workPluginItem.mPluginId = copyNameItem.mPluginId;
                            workPluginItem.mPluginVersion = copyNameItem.mPluginVersion;
                            workPluginItem.mApkPath = copyNameItem.mApkPath;
                        }
                        break;
                    }
                }

                //之前没有此id的插件，加到工作链中
                if(!oldIsWorkPluin)
                {
                    mPluginInfo.mWorkPluginList.add(copyNameItem);
                }
            }
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex.toString());
        }
    }

    // Lists the plugin asset folder and records each valid name with a path inside that folder. If
    // no entry has id 1, including when the listing fails, a debug toast and a stat event report
    // the missing bundled main plugin.
    private void findPluginInAsset()
    {
        boolean hasHavePlugin = false;

        try
        {
            AssetManager assetManager = mContext.getAssets();
            if(assetManager == null)
            {
                return;
            }

            String[] findFiles = assetManager.list("360plugin");
            if(findFiles == null || findFiles.length <= 0)
            {
                return;
            }

            for(int i = 0; i < findFiles.length; ++i)
            {
                String assetFileName = findFiles[i];

                // Asset paths are the folder name plus a separator and the file name, the relative
                // form that AssetManager.open accepts in copyAssetPluginToApkSavePath.
                ApkPluggingNameItem namePluginItem = splitNameToPluginName("360plugin" + File.separator, assetFileName);
                if(namePluginItem == null)
                {
                    continue;
                }

                mPluginInfo.mAssetPluginList.add(namePluginItem);

                if(namePluginItem.mPluginId == 1)
                {
                    hasHavePlugin = true;
                }

            }
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex.toString());
        }

        if(!hasHavePlugin)
        {
            SdkCore.showDebugToast("360SDK提醒您：assets 目录下缺少：360plugin/360sdk_1_xxx.zip 文件，请从 Demo 中的 assets 拷贝。");
            DisplayUtil.reportEvent(mContext, StatEventKeys.noDefaultPluginKey, (HashMap) null);
        }
    }

    // Copies each bundled plugin into the save directory unless a file with that name already
    // exists there, so an existing copy is never overwritten. The target is the save path string
    // joined to the file name with no separator added, so the save path has to end with one. A
    // failed write deletes the partial file.
    private void copyAssetPluginToApkSavePath()
    {
        if(mPluginInfo.mAssetPluginList == null || mPluginInfo.mAssetPluginList.size() <= 0
                || mContext == null )
        {
            return;
        }

        AssetManager assetManager = mContext.getAssets();
        String apkSavePath = PluginEnv.getApkSavePath(mContext);
        if(apkSavePath == null || apkSavePath.length() <= 0 || assetManager == null)
        {
            return;
        }

        for(int i = 0; i < mPluginInfo.mAssetPluginList.size(); ++i)
        {
            ApkPluggingNameItem pluginItem = (ApkPluggingNameItem)(mPluginInfo.mAssetPluginList.get(i));
            if(pluginItem == null)
            {
                continue;
            }

            String assetsFileName = "";
            if(!TextUtils.isEmpty(pluginItem.mApkPath))
            {
                File assetsFile = new File(pluginItem.mApkPath);
                assetsFileName = assetsFile.getName();
            }

            String file = apkSavePath + assetsFileName;
            try
            {
                File myCaptureFile = new File(file);
                if(myCaptureFile == null)
                {
                    continue;
                }

                if(myCaptureFile.exists())
                {
                    continue;
                }

                InputStream is = assetManager.open(pluginItem.mApkPath);
                if(is == null)
                {
                    continue;
                }

                OutputStream os = null;
                try
                {
                    os = new FileOutputStream(myCaptureFile);
                    byte[] buffer = new byte[1024 * 4];
                    int sz;
                    while ((sz = is.read(buffer)) != -1)
                    {
                        os.write(buffer, 0, sz);
                    }
                    os.flush();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    try
                    {
                        myCaptureFile.delete();
                    }
                    catch (Exception er)
                    {
                        er.printStackTrace();
                    }
                }
                finally
                {
                    try
                    {
                        os.close();
                        os = null;
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                continue;
            }
        }
    }

    // Parses names of the form prefix_id_version.zip; the prefix and the zip suffix are compared
    // case-insensitively. Rejects names of 10 characters or fewer, names without exactly one dot,
    // names that do not split into three underscore parts, ids outside 1..31, versions not above 0
    // and numbers that fail to parse. Example: prefix_2_105.zip with the right prefix gives id 2,
    // version 105 and a path of directory plus name.
    private ApkPluggingNameItem splitNameToPluginName(String apkSavePath, String assetFileName)
    {
        try
        {
            if(assetFileName == null || assetFileName.length() <= (4 + 6))
            {
                return null;
            }

            String[] suffixNameList = assetFileName.split("\\.");
            if(null == suffixNameList || suffixNameList.length != 2)
            {
                return null;
            }

            String suffixName = suffixNameList[1];
            if(suffixName == null || suffixName.length() <= 0)
            {
                return null;
            }

            if(suffixName.compareToIgnoreCase("zip") != 0)
            {
                return null;
            }

            String defaultName = suffixNameList[0];
            if(defaultName == null || defaultName.length() <= 0)
            {
                return null;
            }

            String[] nameSplitList = defaultName.split("_");

            if(nameSplitList.length != 3)
            {
                return null;
            }

            String prifixString = nameSplitList[0];
            String pluginStrId = nameSplitList[1];
            String pluginStrV = nameSplitList[2];
            if(prifixString == null || prifixString.length() <= 0
                    || pluginStrId == null || pluginStrId.length() <= 0
                    || pluginStrV == null || pluginStrV.length() <= 0)
            {
                return null;
            }

            if(!prifixString.equalsIgnoreCase("360sdk"))
            {
                return null;
            }

            int pluginId = Integer.valueOf(pluginStrId);
            int pluginV = Integer.valueOf(pluginStrV);
            if(pluginId < 1 || pluginId > 31 || pluginV <= 0)
            {
                return null;
            }

            ApkPluggingNameItem namePluginItem = new ApkPluggingNameItem();
            namePluginItem.mPluginId = pluginId;
            namePluginItem.mPluginVersion = pluginV;
            namePluginItem.mApkPath = apkSavePath + assetFileName;

            return namePluginItem;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    //===以下是插件功能获取、插件功能能力的API接口===

    //插件是否存在
    public boolean getPluginIsExist(int pluginId)
    {
        // True when the platform check passes, plugins work and the id has an open work entry; the
        // plugin does not need to be loaded yet.
        if(!SystemSupports.checkApkPluggingSharedCodeIsSupported() || !isPluginCanWork())
            return false;

        return (findNamePluginItemInWorkList(pluginId) != null);
    }

    //获取某个插件id提供的activity代理对象
    public ApkPluggingActivityProxy getActivityProxy(int pluginId)
    {
        // Loads the plugin on demand, main-thread step included, so the first call for a given
        // plugin has to come from the main thread.
        if(!isPluginCanWork())
            return null;

        ApkPluggingItem pluginItem = initPluginItemWhileSuccess(pluginId, true);
        if(null == pluginItem)
        {
            return null;
        }

        return pluginItem.createActivityProxy();
    }

    // Opens a page in plugin 1's view type 2 through HostProxyActivity, without checking that
    // plugins work and without loading plugin 1 first. Push launches copy the push extras and
    // always start a new task; other launches pass page_from as the source. A context that is not
    // an Activity needs NEW_TASK for startActivity.
    public void startPluginFullScreenWebview(Intent intent, Context context)
    {
        if (null == intent)
        {
            Logger.debug(TAG, "can not open webview, intent is null.");
            return;
        }

        Intent proxyIntent = new Intent(context, HostProxyActivity.class);
        proxyIntent.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 1);
        proxyIntent.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 2);
        proxyIntent.putExtra(URL_PARAM, intent.getStringExtra("page_url"));

        if ("1".equals(intent.getStringExtra("fromPush")))
        {
            proxyIntent.putExtra("pushid", intent.getStringExtra("pushid"));
            proxyIntent.putExtra("id",
                    intent.getStringExtra("id"));
            proxyIntent.putExtra("pushType",
                    intent.getStringExtra("pushType"));
            proxyIntent.putExtra("fromPush",
                    intent.getStringExtra("fromPush"));
            proxyIntent.putExtra("plugin_extra_from",
                    intent.getStringExtra("plugin_extra_from"));
            proxyIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            proxyIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        else
        {
            proxyIntent.putExtra("plugin_extra_from", intent.getStringExtra("page_from"));
        }

        if (!(context instanceof Activity))
        {
            proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(proxyIntent);
    }

    //获取某个插件id提供的service代理对象
    public ApkPluggingServiceProxy getServiceProxy(int pluginId)
    {
        // Same on-demand load as getActivityProxy, but returns the item's service proxy.
        if(!isPluginCanWork())
            return null;

        ApkPluggingItem pluginItem = initPluginItemWhileSuccess(pluginId, true);
        if(null == pluginItem)
        {
            return null;
        }

        return pluginItem.createServiceProxy();
    }

    //利用万能Activity打开插件页面
    public boolean openHostProxyActivity(Context context, Bundle bundle)
    {
        // Requires a plugin id above 0 and a view id in 1..10000, and loads the plugin first so
        // that a failed load returns false instead of launching. The bundle is passed both nested
        // under PROXY.ACTIVITY_OPEN_PARAM and merged into the extras; any exception during load or
        // launch yields false.
        if(context == null || bundle == null)
            return false;

        try
        {
            int pluginId = bundle.getInt("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 0);
            if(pluginId <= 0)
                return false;

            int viewId = bundle.getInt("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 0);
            if(viewId <= 0 || viewId > 10000)
                return false;

            ApkPluggingItem pluginItem = initPluginItemWhileSuccess(pluginId, true);
            if(null == pluginItem)
            {
                return false;
            }

            Intent proxyIntent = new Intent(context, HostProxyActivity.class);
            proxyIntent.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", pluginId);
            proxyIntent.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", viewId);
            proxyIntent.putExtra("PROXY.ACTIVITY_OPEN_PARAM", bundle);
            proxyIntent.putExtras(bundle);

            if(!(context instanceof Activity))
                proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(proxyIntent);
        }
        catch (Exception ex)
        {
            Logger.warn(TAG, ex.toString());
            return false;
        }

        return true;
    }

    //启动万能Service
    public boolean openCommonApkProxyService(Context context)
    {
        // Loads the main plugin and then starts CommonHostProxyService; returns false if plugins
        // do not work, plugin 1 cannot load or startService throws.
        if(context == null || !isPluginCanWork())
            return false;

        ApkPluggingItem pluginItem = initPluginItemWhileSuccess(1, true);
        if(null == pluginItem)
        {
            return false;
        }

        try
        {
            Intent newIntent = new Intent(context, CommonHostProxyService.class);
            context.startService(newIntent);
        }
        catch (Exception ex)
        {
            Logger.warn(TAG, ex.toString());
            return false;
        }

        return true;
    }

    // Uninits each loaded item, then resets all shared state: a fresh PluggingInfo, and no config,
    // callback, activity, host handler, dex loaders or session; the init log is cleared too.
    // Clearing mInitEndCb allows initApkPluggingManager to run again.
    public void uninitPlugging()
    {
        if(mPluginInfo != null && mPluginInfo.mWorkPluginList != null)
        {
            for(int i = 0; i < mPluginInfo.mWorkPluginList.size(); ++i)
            {
                ApkPluggingNameItem item = (ApkPluggingNameItem)mPluginInfo.mWorkPluginList.get(i);
                if(item == null || item.mPluginItem == null)
                    continue;

                item.mPluginItem.uninit();
            }
        }

        mPluginInfo = new PluggingInfo();

        mPluginNetConf = null;
        mInitEndCb = null;
        mContext = null;

        mHostPcb = null;

        ApkPluggingBaseItem.clearAllDexLoader();

        SessionManager.getInstance().session = null;

        clearInitErrorInfo();
    }

    @Override
    public Object doPluggingCommand(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj)
    {
        // Destination 31 goes to the host branch even before init completes. Other destinations
        // need working plugins and are loaded on demand with the fallback, which needs the main
        // thread for a plugin's first load; any failure returns null.
        if(dstPluginId == 31)
            return doPluggingCommandInHostSdk(dstPluginId, srcPluginId, command, paramObj);

        if(!isPluginCanWork())
            return null;

        Logger.info(TAG, "doPluggingCommand dstPluginId=" + dstPluginId + ", srcPluginId=" + srcPluginId +
                ", command=" + command);

        ApkPluggingItem pluginItem = initPluginItemWhileSuccess(dstPluginId, true);
        if(pluginItem == null)
        {
            Logger.error(TAG, "获取插件:" + dstPluginId + "失败");
            return null;
        }

        return pluginItem.doPluggingCommandInItem(dstPluginId, srcPluginId, command, paramObj);
    }

    // Handles commands addressed to the host in a fixed order. The stat triples and push stats
    // come first, then a set forwarded to the host callback even when plugins do not work, then
    // commands answered here, and finally any other command, which is forwarded after being
    // recorded in mHostSdkCurCommand.
    private Object doPluggingCommandInHostSdk(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj)
    {
        if(dstPluginId != 31)
        {
            return null;
        }

        Logger.info(TAG, "doPluggingCommandInHostSdk dstPluginId=" + dstPluginId + ", srcPluginId=" + srcPluginId +
                ", command=" + command);

        try
        {
            // 打点参数分三条命令依次传入
            if(command == 20010 ||
                    command == 20011 ||
                    command == 20012)
            {
                if(command == 20010)
                {
                    mQHStat_context = (Context)paramObj;
                }
                else if(command == 20011)
                {
                    mQHStat_event_id = (String)paramObj;
                }
                else
                {
                    mQHStat_map = (HashMap)paramObj;
                    DisplayUtil.reportEvent(mQHStat_context, mQHStat_event_id, mQHStat_map);
                    mQHStat_context = null;
                    mQHStat_event_id = null;
                    mQHStat_map = null;
                }

                return null;
            }
        }
        catch (Exception ex)
        {
            mQHStat_context = null;
            mQHStat_event_id = null;
            mQHStat_map = null;

            Logger.warn("dadian", "QHStat.onEvent 打点异常 : " + ex.toString());
            return null;
        }

        try
        {
            if(command == 20036)
            {
                // Expects a list of Context, event id, Long push id and an optional HashMap. Fewer
                // than three items, a null context or an empty id cause the call to be ignored,
                // and a missing map becomes an empty one.
                ArrayList paramList = (ArrayList)paramObj;
                if(paramList == null || paramList.size() < 3)
                    return null;

                Context ctx = (Context)paramList.get(0);
                if(ctx == null)
                {
                    return null;
                }

                String eventIdStr = (String)paramList.get(1);
                if(TextUtils.isEmpty(eventIdStr))
                    return null;

                // The push id has to be a Long; it is narrowed with intValue for the report.
                Long pushIdLong = (Long)paramList.get(2);

                HashMap map = null;
                if(paramList.size() > 3)
                    map = (HashMap)paramList.get(3);

                if(null == map)
                    map = new HashMap();

                StatReporter.onPushEvent(ctx, eventIdStr, pushIdLong.intValue(), map);
                Logger.info("dadian", "QHStat.onPushEvent 打点成功 : " + eventIdStr);
                return null;
            }
        }
        catch (Exception ex)
        {
            Logger.warn("dadian", "QHStat.onPushEvent 打点异常 : " + ex.toString());
            Logger.error("dadian", ex);
            return null;
        }

        try
        {
            // These commands are forwarded even when plugins do not work, so the cookie, qid and
            // token reads and the cookie and qid writes below still reach the host.
            if(mHostPcb != null &&
                    (command == 20003 ||
                            command == 20004 ||
                            command == 20017 ||
                            command == 20018 ||
                            command == 20019 ||
                            command == 20022 ||
                            command == 20023 ||
                            command == 20026 ||
                            command == 20027 ||
                            command == 20037 ||
                            command == 20061 ||
                            command == 20062 ||
                            command == 20063 ||
                            command == 20066 ||
                            command == 20064
                    )

                    )
            {
                return mHostPcb.doPluggingCommand(dstPluginId, srcPluginId, command, paramObj);
            }
        }
        catch (Exception ex)
        {
            return null;
        }

        // Every command below needs working plugins; otherwise the result is null.
        if(!isPluginCanWork())
        {
            return null;
        }

        try
        {
            if(command == 20000 && paramObj != null)
            {
                // Open requests return Integer 1 on success and 0 otherwise.
                if(openHostProxyActivity(mContext, (Bundle) paramObj))
                    return (Integer)(1);

                return (Integer)(0);
            }
            else if(command == 20001)
            {
                if(openCommonApkProxyService(mContext))
                    return (Integer)(1);

                return (Integer)(0);
            }
            else if(command == 20009)
            {
                // 20009 is accepted and answered with null.
                return null;
            }
            else if(command == 20074)
            {
                if(mPluginNetConf == null)
                    return null;

                return mPluginNetConf.confStr;
            }
            else if(command == 20013)
            {
                if(paramObj == null)
                    return (Boolean)(false);

                return this.getPluginIsExist((Integer) paramObj);
            }
            else if(command == 20045)
            {
                return SDKVersion.SDK_NEW_VERSION_NAME;
            }
            else if(command == 20046)
            {
                return SDKVersion.SDK_NEW_VERSION_CODE;
            }
            else if(command == 20044)
            {
                ArrayList mainPluginUser = new ArrayList();
                Boolean debugModeBool = SdkCore.isDebugEnabled();
                mainPluginUser.add(debugModeBool);
                Logger.debug("CheckSdkManager", "母体的DebugMode：" + debugModeBool);
                return mainPluginUser;
            }
            else if(command == 20050)
            {
                Boolean singleMode = SdkCore.isInitialized();
                Logger.debug("CheckSdkManager", "母体的单机SDKMode：" + singleMode);
                return singleMode;
            }
            else if(command == 20078)
            {
                return mFloatWndPosition;
            }
            else if(mHostPcb != null)
            {
                // Commands not handled above are recorded before forwarding, so
                // doPluginCommandFormHostToCurPlugin can reply to their source.
                mHostSdkCurCommand.dstPluginId = dstPluginId;
                mHostSdkCurCommand.srcPluginId = srcPluginId;
                mHostSdkCurCommand.command = command;
                mHostSdkCurCommand.paramObj = paramObj;

                return mHostPcb.doPluggingCommand(dstPluginId, srcPluginId, command, paramObj);
            }
        }
        catch (Exception ex)
        {
            Logger.warn(TAG, ex.toString());
            return null;
        }

        return null;
    }

    // Sends to the source of the last forwarded host command, with source 31. Before any forward
    // the recorded id is 0, which is outside 1..31, so nothing loads and null comes back.
    public Object doPluginCommandFormHostToCurPlugin(Integer command, Object paramObj)
    {
        return doPluggingCommand(mHostSdkCurCommand.srcPluginId, 31, command, paramObj);
    }

    // Posts the three parts of a stat event as separate host commands; they run later on the main
    // thread in the order posted.
    public void eventToHostQHStat(Context ctx, String dLog, HashMap addInfo)
    {
        sendCommandToHostHandler(31, 31, 20010, ctx);
        sendCommandToHostHandler(31, 31, 20011, dLog);
        sendCommandToHostHandler(31, 31, 20012, addInfo);
    }

    // Asynchronous: the command goes into what and the ids into arg1 and arg2, and the handler
    // drops ids outside 1..31.
    public void sendCommandToHostHandler(Integer dstPluginId, Integer srcPluginId,
                                         Integer command, Object paramObj)
    {
        if(mHostHandler == null)
            return;

        Message msg = mHostHandler.obtainMessage(command, dstPluginId, srcPluginId, paramObj);

        mHostHandler.sendMessage(msg);
    }

    // Synchronous query of command 20082 to the host. It is not in the always-forwarded set, so it
    // reaches the host callback only when plugins work; an answer that is not a Boolean becomes
    // null.
    @Override
    public Boolean isDudai()
    {
        try
        {
            Object ret = this.doPluggingCommand(31, 1, 20082, null);
            if(ret == null)
                return null;

            if(!(ret instanceof Boolean))
                return null;

            return (Boolean)ret;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex);
            return null;
        }
    }

    // Posts the token asynchronously as command 20066; empty tokens are ignored.
    public void setAccessToken(String token)
    {
        if (TextUtils.isEmpty(token))
            return;

        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31, 20066, token);
    }


    // Synchronous command 50031 to plugin 1, subject to the plugin checks in doPluggingCommand.
    public static void initTrustAllCer()
    {
        ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 50031, null);
    }

    public void saveQid(String qid)
    {
        saveQidCommand(qid);
    }

    // Posted as command 20063; this command is in the forwarded set, so it reaches the host
    // callback even when plugins do not work.
    private static void saveQidCommand(String qid)
    {
        Logger.debug("linmo", "setqidCommand :" + qid);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31, 20063, qid);
    }

    public void clearAll()
    {
        clearAllUserCookie();
    }

    // Posted as command 20064 with no parameter.
    private static void clearAllUserCookie()
    {
        Logger.debug("linmo", "clearAllUserCookie");
        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31, 20064, null);
    }

    public void setCookie(String cookie)
    {
        setCookieCommand(cookie);
    }

    // Reads command 20003 through the host callback. Returns null when there is no callback or the
    // answer is null; an answer that is not a String throws ClassCastException, which is caught,
    // logged and returned as null.
    @Override
    public String getCookie()
    {
        try
        {
            Object ret = this.doPluggingCommand(31, 1, 20003, null);
            if(ret == null)
                return null;

            return (String)ret;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex);
            return null;
        }
    }

    // Same path as getCookie, using command 20017.
    @Override
    public String getQid()
    {
        try
        {
            Object ret = this.doPluggingCommand(31, 1, 20017, null);
            if(ret == null)
                return null;

            return (String)ret;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex);
            return null;
        }
    }

    // Same path as getCookie, using command 20018.
    public String getAccessToken()
    {
        try
        {
            Object ret = this.doPluggingCommand(31, 1, 20018, null);
            if(ret == null)
                return null;

            return (String)ret;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex);
            return null;
        }
    }

    // Same path as getCookie, using command 20019.
    public String getLoginAccount()
    {
        try
        {
            Object ret = this.doPluggingCommand(31, 1, 20019, null);
            if(ret == null)
                return null;

            return (String)ret;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex);
            return null;
        }
    }

    // Posts the whole array as command 20061.
    @Override
    public void saveCookies(String[] qtCookies)
    {
        saveCookiesCommand(qtCookies);
    }

    // Same path as getCookie, using command 20022.
    public String getBBSUrl()
    {
        try
        {
            Object ret = this.doPluggingCommand(31, 1, 20022, null);
            if(ret == null)
                return null;

            return (String)ret;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex);
            return null;
        }
    }

    // Same path as getCookie, using command 20023.
    public String getKefuUrl()
    {
        try
        {
            Object ret = this.doPluggingCommand(31, 1, 20023, null);
            if(ret == null)
                return null;

            return (String)ret;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex);
            return  null;
        }
    }

    // Same path as getCookie, using command 20026.
    public String getUsername()
    {
        try
        {
            Object ret = this.doPluggingCommand(31, 1, 20026, null);
            if(ret == null)
                return null;

            return (String)ret;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex);
            return null;
        }
    }

    // Same path as getCookie, using command 20027.
    public String getUsershowName()
    {
        try
        {
            Object ret = this.doPluggingCommand(31, 1, 20027, null);
            if(ret == null)
                return null;

            return (String)ret;
        }
        catch (Exception ex)
        {
            Logger.error(TAG, ex);
            return null;
        }
    }

    // Posts command 15 with the flag, source 31, to each loaded, load-ok and open plugin; delivery
    // happens later on the main thread.
    public void notifyAllWorkPluginLoginStatusChange(boolean toLogin)
    {
        if(mPluginInfo.mWorkPluginList == null || mPluginInfo.mWorkPluginList.size() <= 0)
        {
            return;
        }

        Logger.debug(TAG, "母体登录状态处理完毕，子插件开始处理");
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); ++i)
        {
            ApkPluggingNameItem nameItem = (ApkPluggingNameItem) (mPluginInfo.mWorkPluginList.get(i));
            if(nameItem == null || nameItem.mPluginItem == null)
                continue;

            if(!nameItem.mPluginItem.isLoadOk())
                continue;

            if(nameItem.mErrPluginStatus == 3)
                continue;

            sendCommandToHostHandler(nameItem.mPluginId, 31, 15, toLogin);
        }
    }

    // Requires working plugins and a config whose doPayInPlugin equals 1.
    public boolean isDoPayWithPlugin()
    {
        if(!ApkPluggingManager.apkPluginIsWork())
        {
            Logger.debug(TAG, " plugin is not working ,so do not use pluging pay.");

            return false;
        }

        PluginConfig tmpNetConf = ApkPluggingManager.getInstance().mPluginNetConf;
        if(tmpNetConf != null)
        {
            if(tmpNetConf.doPayInPlugin == 1)
                return true;
        }

        Logger.debug(TAG, "云控不使用插件进行支付");
        return false;
    }

    // Requires working plugins and a config whose doLoginInPlugin equals 1.
    public boolean isDoLoginWithPlugin()
    {
        if(!ApkPluggingManager.apkPluginIsWork())
        {
            Logger.debug(TAG, " plugin is not working ,so do not use pluging login.");

            return false;
        }

        PluginConfig tmpNetConf = ApkPluggingManager.getInstance().mPluginNetConf;
        if(tmpNetConf != null)
        {
            if(tmpNetConf.doLoginInPlugin == 1)
                return true;
        }

        Logger.debug(TAG, "云控不使用插件进行登录");
        return false;
    }

    // Posts the config's authLogin value as command 20037; without a config nothing is sent.
    public static void openShiMingZhiUi()
    {
        PluginConfig tmpNetConf = ApkPluggingManager.getInstance().mPluginNetConf;
        if(tmpNetConf == null)
        {
            Logger.debug(TAG, "不判断是不是关闭的，因为后续不管是否关闭都要进行防沉迷接口请求");
            return;
        }

        Integer authLogin = tmpNetConf.authLogin;
        Logger.debug(TAG, "读取认证开关的数值：" + authLogin);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31, 20037, authLogin);
    }

    private static void saveCookiesCommand(String[] value)
    {
        // String concatenation logs the array reference, not the cookie contents.
        Logger.debug("linmo", "saveCookiesCommand :" + value);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31, 20061, value);
    }

    private static void setCookieCommand(String cookie)
    {
        Logger.debug("linmo", "setCookieCommand");
        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31, 20062, cookie);
    }

    // authPay from the config, or 0 without one; getSMZcode below returns authLogin the same way.
    public int getPaySMZcode()
    {
        if(mPluginNetConf == null)
            return 0;

        return mPluginNetConf.authPay;
    }

    public int getSMZcode()
    {
        if(mPluginNetConf == null)
            return 0;

        return mPluginNetConf.authLogin;
    }

    // Sends command 50009 synchronously to plugin 1 with getHaiMaYunFileName's value; a null
    // answer, which includes the case where plugins do not work, counts as false.
    public static boolean runInHaiMaYun()
    {
        String findHaiMa = ApkPluggingManager.getInstance().getHaiMaYunFileName();
        Boolean inHmy = (Boolean)ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 50009, findHaiMa);
        if(inHmy == null)
        {
            Logger.debug("haimayun", "取得海马云运行环境错误，运行在非海马云环境");
            return false;
        }

        Logger.debug("haimayun", "海马云运行环境=" + inHmy);
        return inHmy;
    }

    // Packs the context, the intent and, if given, the connection object into a list and posts it
    // to plugin 1 as command 50010; a null context or intent sends nothing.
    public void doCpExcute_ErWeiMaPay(Context ctx, Intent intent, Object urlConnection)
    {
        if(ctx == null || intent == null)
            return;

        ArrayList paramList = new ArrayList();
        paramList.add(ctx);
        paramList.add(intent);
        if(urlConnection != null)
            paramList.add(urlConnection);

        ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50010, paramList);
    }

    // Posts the activity to plugin 1 as command 50033; a null activity sends nothing.
    public static void openFloatWindow(Activity act)
    {
        if(act == null)
            return;

        ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50033, act);
    }
}
