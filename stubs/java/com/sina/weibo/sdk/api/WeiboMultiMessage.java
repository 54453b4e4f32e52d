/* Stand-in for the Weibo SDK's share message (see WbSdk): its text and image. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
