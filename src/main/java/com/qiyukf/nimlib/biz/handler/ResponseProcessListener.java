package com.qiyukf.nimlib.biz.handler;

import com.qiyukf.nimlib.biz.response.Response;

/**
 * Response处理的监听器
 */
public interface ResponseProcessListener {
    /**
     * Response待处理
     *
     * @param response 处理的response
     */
    void onPreProcess(Response response);

    /**
     * Response处理完成
     *
     * @param response 处理后的response
     */
    void onProcessed(Response response);
}
