/*
 * Holds an authorization outcome: an errno code, set by WbAuthListenerImpl to 1 for success, 2 for
 * cancel and -1 for failure, plus a message.
 */
package com.qihoo.gamecenter.sdk.login.plugin.weibo;

public class AuthResult
{
  private String errmsg;
  private int errno;

  public int getErrno()
  {
    return this.errno;
  }

  public void setErrno(int errno)
  {
    this.errno = errno;
  }

  public String getErrmsg()
  {
    return this.errmsg;
  }

  public void setErrmsg(String errmsg)
  {
    this.errmsg = errmsg;
  }
}
