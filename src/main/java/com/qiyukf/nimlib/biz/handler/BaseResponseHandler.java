package com.qiyukf.nimlib.biz.handler;

import com.qiyukf.nimlib.biz.response.Response;

/**
 * 抽象父类:封装响应处理逻辑
 */
public abstract class BaseResponseHandler {

    /**
     * 处理子类复杂业务逻辑
     *
     * @param response 携带响应业务数据包
     */
    public abstract void processResponse(Response response);
}
