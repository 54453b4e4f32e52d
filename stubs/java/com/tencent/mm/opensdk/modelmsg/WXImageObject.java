/* Stand-in for the WeChat SDK's image object (see BaseReq). */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public Bitmap image;

	public WXImageObject(Bitmap image) {
		this.image = image;
	}
}
