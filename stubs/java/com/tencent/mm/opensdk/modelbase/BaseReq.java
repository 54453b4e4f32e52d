/* Stand-in for the WeChat SDK's request (a separate product; the WeChat app isn't installed here). */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
