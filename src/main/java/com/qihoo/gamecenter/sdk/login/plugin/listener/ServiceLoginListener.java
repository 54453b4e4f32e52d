package com.qihoo.gamecenter.sdk.login.plugin.listener;

import com.qihoo.gamecenter.sdk.login.plugin.task.LoginCallback;

/** The answer of a login through the app-store app's account service. */
public abstract class ServiceLoginListener extends LoginCallback {
}
