package com.qiyukf.nimlib.biz.handler.misc;

import com.qiyukf.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;

/**
 * Answers a StatReportRequest with the server's result code.
 */
public class StatReportResponseHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        // No payload. The sender gets only the response's result code.
        reply(response, null);
    }
}
