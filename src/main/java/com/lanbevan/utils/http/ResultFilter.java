/*
 * Declares three checks an implementation applies to a RequestResult: an integer score that also
 * takes a local-network flag, an accept test, and an integer downgrade level.
 */
package com.lanbevan.utils.http;

import com.qihoo.net.request.result.RequestResult;

public interface ResultFilter {

    /**
     * 评分
     */
    public int score(RequestResult result, boolean localNetWorkId);

    /**
     * 拦截器
     */
    public boolean accept(RequestResult result);

    /**
     * 降级控制器
     */
    public int downgradeLevel(RequestResult result);
}
