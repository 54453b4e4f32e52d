package com.fentenix.stats.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One captured crash, kept as one line of the crash file.
 */
public class ExceptionRecord {

  private final String msg;
  private final String time;
  private final String stack;

  public ExceptionRecord(String msg, String time, String stack) {
    this.msg = msg;
    this.time = time;
    this.stack = stack;
  }

  /** {"msg","time","stack"} and a line break, so records append line by line. */
  public String toJsonString() {
    JSONObject json = new JSONObject();
    try {
      json.put("msg", msg).put("time", time).put("stack", stack);
    } catch (JSONException e) {
    }
    return json.toString() + "\n";
  }
}
