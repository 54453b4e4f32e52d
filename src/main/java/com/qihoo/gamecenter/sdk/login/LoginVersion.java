/*
 * Fixed version code and name constants for the login module.
 */
package com.qihoo.gamecenter.sdk.login;

public class LoginVersion {
  public static final int VERSION_CODE = 678;
  public static final String VERSION_NAME = "1002.1.4";
}
