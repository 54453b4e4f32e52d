/*
 * Loads one plugin APK into the host. It checks the plugin id and version, extracts the APK's
 * native .so files for the device ABI into a per-plugin files directory, builds a DexClassLoader
 * over the APK, and binds the plugin entry class's initApkPlugging and doPluggingCommand methods
 * by reflection. Calls must run in order: initApkPluggingItem stores the context, params, handler
 * and callback and then calls initItem; doInitApkPluggingInApk runs next, and only then can
 * doPluggingCommandInItem and the proxies use the bound instance. A failed bind or init calls
 * clearObj, which turns isLoadOk false again.
 */
package com.qihoo.sdkplugging.host.pluggingitem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.sdkplugging.utils.PluggingUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 单个插件管理类，用于APK内部的插件加载与反射与初始化等
 */
public class ApkPluggingItem extends ApkPluggingBaseItem {
    private static String TAG = "ApkPluggingItem";
    public Class mApkInterfaceLocalClass = null;
    public DexClassLoader mDexClassLoader = null;
    /**
     * Instance of the plugin entry class, created by initItem. Every reflective call is invoked on
     * it, and it is non-null only after a successful bind.
     */
    protected Object mInterfaceObj = null;
    protected Method mInitApkPluggingMethod = null;
    public Method mDoPluginCommandCallback = null;
    protected Activity mContext = null;
    /**
     * Init arguments kept from initApkPluggingItem until doInitApkPluggingInApk forwards them to
     * the plugin. clearObj drops them.
     */
    private Object mInitParamObj = null;
    private Handler mInitHandler = null;
    private PluggingCommandCallback mInitPcb = null;

    /**
     * 是否加载ok
     *
     * @return 结果
     */
    public boolean isLoadOk() {
        // Loaded means the entry instance and its init method are both bound.
        // mDoPluginCommandCallback is not checked here, but initItem binds it before it creates
        // the instance.
        if (mInterfaceObj != null && mInitApkPluggingMethod != null)
            return true;
        else
            return false;
    }

    public ApkPluggingItem() {
        clearObj();
    }

    /**
     * 清理对象
     */
    public void clearObj() {
        // Resets all reflective and init state except mContext and the id, version and path
        // fields, so getPluggingCopyDexDir still works after a failure or uninit.
        this.mInitApkPluggingMethod = null;
        this.mDoPluginCommandCallback = null;
        this.mApkInterfaceLocalClass = null;
        this.mDexClassLoader = null;
        this.mInterfaceObj = null;
        this.mInitParamObj = null;
        this.mInitHandler = null;
        this.mInitPcb = null;
    }

    /**
     * 获取插件复制的Dex目录
     *
     * @return Dex目录
     */
    public String getPluggingCopyDexDir() {
        if (mContext == null)
            return null;

        // Uses the per-plugin name from getPluggingCopyDexDirName. Android's getDir creates the
        // directory if needed and prefixes it with "app_", so id 3, version 12 gives
        // ".../app_dex_3_12".
        File destDexFile = mContext.getDir(getPluggingCopyDexDirName(), 0);
        return destDexFile.getAbsolutePath();
    }

    /**
     * 获取插件复制的Dex目录名称
     *
     * @return Dex目录
     */
    public String getPluggingCopyDexDirName() {
        // For example, id 3 and version 12 give "dex_3_12", so each version gets its own dex
        // directory.
        return "dex_" + mPluginId + "_" + mPluginVersion;
    }

    /**
     * Single-method callback that hands over a DexClassLoader once one is available.
     */
    public interface DexLoaderFinishCallback {
        void onfinished(DexClassLoader dexLoader);
    }

    /**
     * 初始化插件项对象，创建类，执行初始化
     *
     * @param context    当前使用的Activity上下文对象
     * @param initParams 当前插件初始化参数
     * @param handler    当前插件初始化使用的Handler
     * @param initPcb    当前插件初始化回调接口对象
     * @return 0为成功，其他为错误码
     */
    @SuppressLint("NewApi")
    public Integer initApkPluggingItem(Activity context, Object initParams, Handler handler, PluggingCommandCallback initPcb) {
        // Rejects ids outside 1..31, non-positive versions, an empty path or any null argument.
        // For example, id 0 or 32 returns -1 before any field is stored.
        if (mPluginId < 1 || mPluginId > 31 || mPluginVersion <= 0 || mApkPath == null || mApkPath.length() <= 0 || context == null || handler == null || initPcb == null)
            return -1;
        if (!PluggingUtils.canLoadPlugging()) {
            return -2;
        }

        try {
            // Stored first because copySoFile and getPluggingCopyDexDir read mContext, and
            // doInitApkPluggingInApk later needs the params, handler and callback.
            this.mContext = context;
            this.mInitParamObj = initParams;
            this.mInitHandler = handler;
            this.mInitPcb = initPcb;
            ClassLoader pcl = ClassLoader.getSystemClassLoader();
            if (pcl == null) {
                ApkPluggingManager.setInitErrorInfo("获取ClassLoader错误");
                return -4;
            }
            // For id 3 and version 12 the .so files go to <filesDir>/3/12/. The trailing separator
            // matters because unZipSoFile appends file names directly to this path.
            String copyLibPath = copySoFile("lib/", mContext.getFilesDir() + File.separator + mPluginId + File.separator + mPluginVersion + File.separator);
            // The loader gets the dex output directory, the extracted library directory and the
            // system class loader. initItem then binds against whatever getDexLoader returns.
            createDexClassLoader(getPluggingCopyDexDir(), copyLibPath, pcl);
            return initItem(getDexLoader());
        } catch (Exception e) {
            Logger.e(TAG, "initApkPluggingItem error:" + e.getMessage() + " path:" + mApkPath);
            ApkPluggingManager.setInitErrorInfo("createDexClassLoader插件包错误");
            // Code -5 here is the same code initItem returns for a null class.
            return -5;
        }
    }

    public Integer initItem(DexClassLoader DexClassLoader) {
        mDexClassLoader = DexClassLoader;
        try {
            // The entry class name is fixed, and its methods must match the listed signatures
            // exactly, including boxed Integer parameters. loadClass and getMethod throw rather
            // than return null, so a missing class or method ends in the catch with -8 and
            // clearObj.
            mApkInterfaceLocalClass = mDexClassLoader.loadClass("com.qihoo.sdkplugging.plugging.ApkPlugging");
            if (mApkInterfaceLocalClass == null) {
                return -5;
            }
            mInitApkPluggingMethod = mApkInterfaceLocalClass.getMethod("initApkPlugging", new Class[]{Integer.class, Integer.class, Activity.class, String.class, Object.class, Handler.class, Object.class});
            if (mInitApkPluggingMethod == null) {
                return -6;
            }
            mDoPluginCommandCallback = mApkInterfaceLocalClass.getMethod("doPluggingCommand", new Class[]{Integer.class, Integer.class, Integer.class, Object.class});
            if (mDoPluginCommandCallback == null) {
                return -7;
            }
            // Lets invoke skip Java access checks on both bound methods.
            mInitApkPluggingMethod.setAccessible(true);
            mDoPluginCommandCallback.setAccessible(true);
            // The entry class needs a public no-argument constructor. The instance is created
            // last, so isLoadOk turns true only once both methods are bound.
            mInterfaceObj = mApkInterfaceLocalClass.getConstructor(new Class[]{}).newInstance(new Object[]{});
            return 0;
        } catch (Throwable e) {
            Logger.e(TAG, e.toString());
            clearObj();
            return -8;
        }
    }

    /**
     * 执行插件初始化函数回调
     *
     * @return 是否成功初始化
     */
    public boolean doInitApkPluggingInApk() {
        // Needs a successful initItem plus the context, handler and callback stored by
        // initApkPluggingItem. Otherwise it returns false without touching error info.
        if (mInitApkPluggingMethod == null || mInterfaceObj == null || mContext == null || mInitHandler == null || mInitPcb == null)
            return false;
        try {
            // Arguments are passed in the order of the seven-parameter signature looked up in
            // initItem. The plugin signals success by returning 0.
            Integer ir = (Integer) mInitApkPluggingMethod.invoke(mInterfaceObj, mPluginId, mPluginVersion, mContext, mApkPath, mInitParamObj, mInitHandler, mInitPcb);
            // Unboxing a null result throws NullPointerException inside the try, so it is handled
            // like any other exception.
            if (ir == 0)
                return true;
        } catch (Exception e) {
            Logger.e(TAG, e);
            ApkPluggingManager.setInitErrorInfo("插件(ID:" + mPluginId + ")初始化异常:" + e.toString());
        }

        // Reached on a non-zero result or after an exception. Either way the bound state is
        // dropped and isLoadOk becomes false.
        ApkPluggingManager.setInitErrorInfo("插件(ID:" + mPluginId + ")初始化错误");
        clearObj();
        return false;

    }

    /**
     * 建立Activity代理
     */
    public ApkPluggingActivityProxy createActivityProxy() {
        // Each call builds a new proxy bound to this item. Nothing here checks isLoadOk first.
        ApkPluggingActivityProxy apc = new ApkPluggingActivityProxy();
        apc.initActivityProxy(this);
        return apc;
    }

    /**
     * 建立Service代理
     */
    public ApkPluggingServiceProxy createServiceProxy() {
        ApkPluggingServiceProxy asc = new ApkPluggingServiceProxy();
        asc.initServiceProxy(this);
        return asc;
    }

    /**
     * 释放当前的插件项
     */
    public void uninit() {
        // Sends command 5 with this plugin as both destination and source. If the methods were
        // never bound, the call returns null and only clearObj has any effect.
        this.doPluggingCommandInItem(mPluginId, mPluginId, 5, null);

        clearObj();
    }

    /**
     * 拷贝so库文件夹 目前用于插件初始化
     *
     * @param libPath    so文件夹地址
     * @param targetPath 拷贝的地址
     * @return so所在目录
     */
    protected String copySoFile(String libPath, String targetPath) {
        // A missing context, APK path or argument gives an empty string instead of a directory.
        if (mContext == null || mApkPath == null || mApkPath.length() <= 0 || libPath == null || libPath.length() <= 0
                || targetPath == null || targetPath.length() <= 0) {
            return "";
        }

        // Stays null when SDK_NEW_VERSION_CODE is below 500, or when an exception is thrown before
        // it is assigned.
        String copyLibPath = null;
        if (SDKVersion.SDK_NEW_VERSION_CODE >= 500) {
            // Either Build.CPU_ABI or ApplicationInfo's primaryCpuAbi, read by reflection, names
            // the subfolder, e.g. "lib/" + "arm64-v8a". If no .so matches, "armeabi" is tried, and
            // if that finds none too, the target directory is still returned.
            if (PluggingUtils.useBuildCpuAbi()) {
                try {
                    String cpu_abi = Build.CPU_ABI;
                    String from = libPath + cpu_abi;
                    long st = System.currentTimeMillis();
                    // unZipSoFile returns null on error and "" when nothing matches.
                    // TextUtils.isEmpty treats both as not found.
                    copyLibPath = unZipSoFile(mContext, mApkPath, from, targetPath);
                    if (TextUtils.isEmpty(copyLibPath)) {
                        from = libPath + "armeabi";
                        copyLibPath = unZipSoFile(mContext, mApkPath, from, targetPath);
                    }
                    if (TextUtils.isEmpty(copyLibPath)) {
                        // 未找到so时仍使用目标目录作为lib路径
                        copyLibPath = targetPath;
                    }
                    Logger.d(TAG, "拷贝SO耗时 : " + (System.currentTimeMillis() - st));
                    Logger.d(TAG, "拷贝SO libPath:" + copyLibPath);
                } catch (Exception e) {

                }
            } else {
                try {
                    PackageManager pm = mContext.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(mContext.getPackageName(), PackageManager
                            .GET_META_DATA);
                    // getField finds only public fields. If the field is absent, the exception is
                    // logged and copyLibPath stays null.
                    Field primaryCpuAbiField = info.getClass().getField("primaryCpuAbi");
                    primaryCpuAbiField.setAccessible(true);
                    Logger.d(TAG, "abi:" + primaryCpuAbiField.get(info));
                    String cpu_abi = (String) primaryCpuAbiField.get(info);
                    String from = libPath + cpu_abi;
                    long st = System.currentTimeMillis();
                    copyLibPath = unZipSoFile(mContext, mApkPath, from, targetPath);
                    if (TextUtils.isEmpty(copyLibPath)) {
                        from = libPath + "armeabi";
                        copyLibPath = unZipSoFile(mContext, mApkPath, from, targetPath);
                    }
                    if (TextUtils.isEmpty(copyLibPath)) {
                        // 未找到so时仍使用目标目录作为lib路径
                        copyLibPath = targetPath;
                    }
                    Logger.d(TAG, "反射 拷贝SO耗时 : " + (System.currentTimeMillis() - st));
                    Logger.d(TAG, "反射 拷贝SO libPath:" + copyLibPath);
                } catch (Exception e) {
                    Logger.e(TAG, "error:" + Log.getStackTraceString(e));
                }
            }
        }
        return copyLibPath;
    }


    /**
     * 解压缩so压缩包文件
     *
     * @param mContext  上下文
     * @param dexPath   Jar文件名
     * @param from      Zip中的so目录
     * @param targetDir 目标输出目录
     * @return 找到so时返回目标输出目录，未找到返回空串，出错返回null
     */
    protected String unZipSoFile(Context mContext, String dexPath, String from, String targetDir) {
        ZipFile zip = null;
        Logger.d(TAG, "准备开始拷贝SO dexPath=" + dexPath);
        Logger.d(TAG, "准备开始拷贝SO srcLibDir=" + from);
        Logger.d(TAG, "准备开始拷贝SO dstZipPath=" + targetDir);
        try {
            zip = new ZipFile(dexPath);
            Enumeration<?> enumeration = zip.entries();
            ZipEntry entry = null;
            // One 1 KB copy buffer is reused for every extracted entry.
            byte[] buffer = new byte[1024];
            boolean istore = false;
            String targetPath = "";
            while (enumeration.hasMoreElements()) {
                entry = (ZipEntry) enumeration.nextElement();
                if (!entry.isDirectory()) {
                    // 如果ZIP文件中的entry包含../，则有安全风险，可能正在利用Zip文件跨目录问题进行攻击！直接忽略，以免目录被修改！
                    if (entry.getName().contains("../"))
                        continue;
                    String cName = entry.getName();
                    if (cName != null && cName.length() > 0) {
                        // lib/armeabi/libpay_qihoo.so
                        if (cName.contains(".so")) {
                            // This is a plain substring test on the full entry name, e.g. from
                            // "lib/armeabi" matches entry "lib/armeabi/libx.so".
                            if (cName.contains(from)) {
                                istore = true;
                                String entryName = entry.getName();
                                // Keeps only the part after the last separator, so
                                // "lib/armeabi/libx.so" becomes "libx.so" and is written to
                                // targetDir + "libx.so".
                                String name = entryName.substring(entryName.lastIndexOf(File.separator) + 1);
                                File f = new File(targetDir);
                                if (!f.exists()) f.mkdirs();
                                targetPath = targetDir + name;
                                Logger.d(TAG, "执行SO文件拷贝，dst=" + targetPath);
                                f = new File(targetPath);
                                // An existing file is kept as it is, so repeating init for the
                                // same id and version does not rewrite it. istore is still set, so
                                // the directory counts as found.
                                if (f.exists()) {
                                    Logger.d(TAG, "SO文件已存在 : " + targetPath);
                                } else {
                                    OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                                    InputStream in = new BufferedInputStream(zip.getInputStream(entry));
                                    int count;
                                    while ((count = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, count);
                                    }
                                    in.close();
                                    out.close();
                                }
                            }
                        }

                    }
                }
            }
            Logger.d(TAG, "SO文件拷贝成功，from=" + dexPath);
            Logger.d(TAG, "SO文件拷贝成功，dst=" + targetPath);
            zip.close();
            // Returns targetDir when at least one .so entry matched, even if every file was
            // already present.
            if (istore) {
                return targetDir;
            } else
                return "";
        } catch (Exception e) {
            Logger.d(TAG, "unzip so error:" + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Returns whatever the plugin's doPluggingCommand returns. It returns null when the methods
     * are unbound or when invoke throws, so callers cannot tell a null result from a failure.
     */
    public Object doPluggingCommandInItem(Integer dstPluginId, Integer srcPluginId, Integer commandCode, Object params) {
        if (mDoPluginCommandCallback == null || mInterfaceObj == null)
            return null;
        Logger.d(TAG, "doPluggingCommandInItem dstPluginId=" + dstPluginId + ", srcPluginId=" + srcPluginId + ", command=" + commandCode);
        try {
            return mDoPluginCommandCallback.invoke(mInterfaceObj, dstPluginId, srcPluginId, commandCode, params);
        } catch (Exception e) {
            Logger.e(TAG, "doPluggingCommandInItem error:" + Log.getStackTraceString(e) + " path:" + mApkPath);
            return null;
        }
    }

}
