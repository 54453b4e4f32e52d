package com.qihoo.gamecenter.sdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.stats.SdkPrefs;
import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

/**
 * SDK 根核心类。
 * <p>
 * 管理初始化状态、Debug 模式、Activity 绑定，以及错误/Toast 的消息处理。
 * </p>
 */
@SuppressLint("HandlerLeak")
public class SdkCore {
    /** 初始化错误相关的消息类型常量 */
    private static final int DO_ERROR_TYPE         = 1; // 致命错误：显示错误信息后延迟抛出异常
    private static final int DO_THROW_ERROR_TYPE    = 2; // 抛出异常终止应用
    private static final int DO_TOAST_ERROR_TYPE    = 3; // 仅显示 Toast 提示，不终止应用

    private boolean debugEnabled = false;   // Debug 模式开关
    private boolean initialized = false;    // SDK 是否已完成初始化

    private Activity activity = null;        // 绑定的当前 Activity，用于显示 Toast

    /**
     * 单例持有者。利用 JVM 类加载机制保证线程安全的懒加载。
     */
    private static class SingletonHolder {
        static final SdkCore instance = new SdkCore();
    }

    /**
     * 获取 SdkCore 的单例实例。
     * @return SdkCore 唯一实例
     */
    public static SdkCore getInstance() {
        // The holder class is loaded only on the first call here, so the instance and its Handler
        // are built then.
        return SingletonHolder.instance;
    }

    /** Handler，用于显示 Toast 和抛出致命错误 */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case DO_TOAST_ERROR_TYPE:
                    handleToastMessage(msg);
                    break;
                case DO_ERROR_TYPE:
                    handleFatalMessage(msg);
                    break;
                case DO_THROW_ERROR_TYPE:
                    throwFatalError(msg);
                    break;
                default:
                    break;
            }
            // For DO_THROW_ERROR_TYPE the exception leaves handleMessage before this line, so it
            // is never reached.
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化 SDK 核心模块，绑定当前 Activity 和 Debug 模式。
     * @param activity 当前 Activity，用于显示 Toast（为 null 时 Toast 功能不可用）
     * @param isDebug  是否开启 Debug 模式
     */
    public static void init(Activity activity, boolean isDebug) {
        // Both fields must be set before showErrorToast, because it checks the activity and the
        // debug flag. When isDebug is false, the warning is dropped.
        getInstance().activity = activity;
        getInstance().debugEnabled = isDebug;
        DebugLogger.enabled = isDebug;
        String debugWarning = "360SDK提醒您：Debug模式开启中，若要关闭，请将  Matrix.setActivity()" +
                " 方法的第3个参数设置为 false";
        showErrorToast(debugWarning, true);
    }

    /**
     * 标记当前 SDK 已成功初始化。
     */
    public static void markInitialized() {
        getInstance().initialized = true;
        // PlayTimeUtils puts SdkPrefs.getCachedQid() in front of its playtime and opensdktime
        // report keys.
        SdkPrefs.setCachedQid("dj_");
    }

    /**
     * 查询 SDK 是否已完成初始化。
     * @return true 表示已调用过 markInitialized()
     */
    public static boolean isInitialized() {
        return getInstance().initialized;
    }

    /**
     * 安全绑定 Activity 引用。当 Activity 不为 null 且 Debug 模式开启时才绑定。
     * @param activity 需要绑定的 Activity
     */
    public static void bindActivityIfDebug(Activity activity) {
        // Outside Debug mode this does nothing, so the Activity passed to init stays bound.
        if (activity == null || !getInstance().debugEnabled) {
            return;
        }
        getInstance().bindActivity(activity);
    }

    private void bindActivity(Activity activity) {
        this.activity = activity;
        if (this.activity == null) {
            return;
        }
        boolean skipCheck = shouldSkipDebugCheck();
        if (skipCheck) {
            return;
        }
    }

    /**
     * 判断是否需要跳过 Debug 校验。
     * @return 始终返回 false
     */
    private boolean shouldSkipDebugCheck() {
        return false;
    }

    /**
     * 显示错误 Toast 提示。
     * <p>
     * 当 isDebug=true 时，仅在 Debug 模式下生效。Toast 通过 Handler 显示。
     * </p>
     * @param errorMessage 错误提示内容
     * @param isDebug      是否仅在 Debug 模式下显示
     */
    public static void showErrorToast(String errorMessage, boolean isDebug) {
        // Without a bound Activity the toast is dropped silently and nothing is queued.
        if (getInstance().activity == null || getInstance().messageHandler == null) {
            return;
        }
        // Debug-only 提示：非 Debug 模式下不显示
        if (isDebug && !getInstance().debugEnabled) {
            return;
        }
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "360SDK提醒您：游戏接入360SDK错误，请按照接入文档再次检查！";
        }
        Message msg = new Message();
        msg.what = DO_TOAST_ERROR_TYPE;
        msg.obj = errorMessage;
        getInstance().messageHandler.sendMessage(msg);
    }

    /**
     * 显示调试级别的 Toast 提示。
     * <p>
     * 仅在 Debug 模式开启时生效。
     * 复用 DO_TOAST_ERROR_TYPE 类型显示 Toast。
     * </p>
     * @param debugMessage 调试信息内容
     */
    public static void showDebugToast(String debugMessage) {
        if (getInstance().activity == null || getInstance().messageHandler == null) {
            return;
        }
        if (!getInstance().debugEnabled) {
            return;
        }
        if (TextUtils.isEmpty(debugMessage)) {
            debugMessage = "360SDK提醒您：游戏接入360SDK错误，请按照接入文档再次检查！";
        }
        Message msg = new Message();
        msg.what = DO_TOAST_ERROR_TYPE;
        msg.obj = debugMessage;
        getInstance().messageHandler.sendMessage(msg);
    }

    /**
     * 显示 Toast（由 Handler 调度）。
     * @param msg 包含错误消息内容的 Message
     */
    private void handleToastMessage(Message msg) {
        // The handler only routes DO_TOAST_ERROR_TYPE here. The Activity is checked again because
        // it may be rebound between sending and handling.
        if (msg == null || msg.what != DO_TOAST_ERROR_TYPE) {
            return;
        }
        if (activity == null) {
            return;
        }

        String errorMessage = (String) msg.obj;

        ToastUtil.show(getInstance().activity, errorMessage, Toast.LENGTH_LONG,
                Gravity.CENTER);
    }

    /**
     * 报告致命初始化错误。显示错误提示后，5秒后抛出异常；
     * Activity 或 Handler 不可用时直接抛出异常。
     * @param errorMessage 错误提示内容
     */
    public static void reportFatalError(String errorMessage) {
        if (getInstance().activity == null || getInstance().messageHandler == null) {
            // With no UI to show the message, the exception is thrown at once on the calling
            // thread, with the original message, which may be null.
            throw new RuntimeException(errorMessage);
        }
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "360SDK提醒您：游戏接入360SDK错误，请按照接入文档再次检查！";
        }
        // The suffix is added after the default text is substituted, so the default message also
        // carries the exit notice.
        errorMessage = errorMessage + "（接入360SDK错误，游戏即将退出）";

        Message msg = new Message();
        msg.what = DO_ERROR_TYPE;
        msg.obj = errorMessage;
        getInstance().messageHandler.sendMessage(msg);
    }

    /**
     * 处理致命错误消息：显示 Toast 后延迟 5 秒发送终止消息。
     * @param msg 包含错误消息内容的 Message
     */
    private void handleFatalMessage(Message msg) {
        if (msg == null || msg.what != DO_ERROR_TYPE) {
            return;
        }
        if (activity == null || messageHandler == null) {
            return;
        }

        String errorMsg = (String) msg.obj;

        ToastUtil.show(activity, errorMsg, Toast.LENGTH_LONG, Gravity.CENTER);

        Message throwMsg = new Message();
        throwMsg.what = DO_THROW_ERROR_TYPE;
        throwMsg.obj = (String) msg.obj;
        // The 5000 ms delay lets the LENGTH_LONG toast show before the process is brought down.
        // The throw then happens on the Handler's thread, not the reporter's.
        messageHandler.sendMessageDelayed(throwMsg, 5000);
    }

    /**
     * 抛出 RuntimeException 终止应用进程。由延迟 Message 触发。
     * @param msg 包含错误消息内容的 Message（将作为异常消息）
     */
    private void throwFatalError(Message msg) {
        if (msg != null && msg.what == DO_THROW_ERROR_TYPE) {
            // The exception escapes handleMessage and ends that Looper thread. On the main thread
            // this terminates the app.
            throw new RuntimeException((String) msg.obj);
        }
    }

    /**
     * 查询 Debug 模式是否已开启。
     * @return true 表示 Debug 模式开启中
     */
    public static boolean isDebugEnabled() {
        return getInstance().debugEnabled;
    }

    /**
     * 当外部版本与本地版本不一致时，报告致命错误。
     * @param errMsg 版本不一致时的错误提示信息
     */
    public static void reportFatalIfMismatch(String errMsg) {
        // The error is reported only when the two versions differ. Matching versions return
        // without any effect.
        if (com.qihoo.gamecenter.sdkdownload.utils.VersionUtils.getLocalVersion()
                != com.qihoo.gamecenter.sdkdownload.utils.VersionUtils.getExternalVersion()) {
            reportFatalError(errMsg);
        }
    }
}
