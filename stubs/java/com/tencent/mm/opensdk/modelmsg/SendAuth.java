/* Stand-in for the WeChat SDK's sign-in messages (see BaseReq): the answer carries the sign-in code. */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends com.tencent.mm.opensdk.modelbase.BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
	}
}
