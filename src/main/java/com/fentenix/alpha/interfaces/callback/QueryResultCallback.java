/*
 * Listener for payment status queries; success and failure both hand over the server's QueryRsp,
 * while cancellation carries nothing.
 */
package com.fentenix.alpha.interfaces.callback;

import com.fentenix.alpha.interfaces.network.protocol.response.QueryRsp;

public abstract interface QueryResultCallback {

    /**	不知道支付最终结果，返回给游戏方按支付中处理	**/
    public abstract void onSuccess(QueryRsp mRsp);
    /**	查询结果返回支付失败	**/
    public abstract void onFail(QueryRsp mRsp);
    /**	用户点击取消，不再查询支付结果	**/
    public abstract void onCancelQuery();
}
