package com.fentenix.stats.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头信息获取接口: gives the "header" part of each session's head log.
 */
public interface HeaderProvider {
  JSONObject toJson() throws JSONException;
}
