/*
 * Receives the outcome of a Weibo authorization as an AuthResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.weibo;

public abstract interface AuthCallback
{
  public abstract void onResult(AuthResult paramAuthResult);
}
