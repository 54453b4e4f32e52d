package com.qihoo.gamecenter.sdk.support.cservice;

/** One post of a feedback thread: the player's question (type 0) or customer service's reply. */
public class ReplyItem {
	public int id;
	/**
	 * 0 is the player's post; any other value is a reply.
	 */
	public int type;
	public String time;
	public String content;
	public String attachmentUrl;
	public boolean clickable;
}
