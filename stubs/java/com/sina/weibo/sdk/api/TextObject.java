/* Stand-in for the Weibo SDK's shared text (see WbSdk). */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
	public String title;
	public String actionUrl;
}
