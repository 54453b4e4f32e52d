/* Stand-in for the WeChat SDK's web page object (see BaseReq). */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
