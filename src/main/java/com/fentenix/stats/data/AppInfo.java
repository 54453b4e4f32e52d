package com.fentenix.stats.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用信息: the "AppInfo" part of the head log.
 */
public class AppInfo {

  private final String appId;
  private final String version;

  public AppInfo(String appId, String version) {
    this.appId = appId;
    this.version = version;
  }

  public JSONObject toJson() throws JSONException {
    return new JSONObject().put("AppID", appId).put("Version", version);
  }
}
