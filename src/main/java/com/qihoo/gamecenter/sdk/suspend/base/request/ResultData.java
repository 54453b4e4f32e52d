package com.qihoo.gamecenter.sdk.suspend.base.request;

import org.json.JSONObject;

/** A server's answer: its errno (-1 when there was no readable answer) and the JSON. */
public class ResultData {
	/**
	 * Also -1 when the answer carried no errno.
	 */
	public int errno = -1;
	public JSONObject json;
}
