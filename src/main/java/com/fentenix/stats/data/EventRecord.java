package com.fentenix.stats.data;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event, kept as one line of the session's event log.
 */
public class EventRecord {

  private final String label;
  private final String id;
  @SuppressWarnings("rawtypes")
  private final Map params;
  private final long time = System.currentTimeMillis();

  @SuppressWarnings("rawtypes")
  public EventRecord(String label, String id, Map params) {
    this.label = label;
    this.id = id;
    this.params = params;
  }

  /** {"label","id","time","params"} and a line break, so records append line by line. */
  public String toJsonString() {
    JSONObject json = new JSONObject();
    try {
      json.put("label", label).put("id", id).put("time", time);
      if (params != null) {
        json.put("params", new JSONObject(params));
      }
    } catch (JSONException e) {
    }
    return json.toString() + "\n";
  }
}
