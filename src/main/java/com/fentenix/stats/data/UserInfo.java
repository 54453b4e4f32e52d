package com.fentenix.stats.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息: the "UserInfo" part of the head log, the billing channel (acid) the user pays through.
 */
public class UserInfo {

  private final String acid;

  public UserInfo(String acid) {
    this.acid = acid;
  }

  public JSONObject toJson() throws JSONException {
    return new JSONObject().put("ACID", acid);
  }
}
