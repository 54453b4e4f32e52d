package com.qihoo.gamecenter.sdk.login.plugin.net.info;

/** The login the account agent is told of; the agent only keeps it. */
public class LoginInfo2 {
}
