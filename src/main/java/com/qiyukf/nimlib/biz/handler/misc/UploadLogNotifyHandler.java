package com.qiyukf.nimlib.biz.handler.misc;

import com.qiyukf.basesdk.log.NimLog;
import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;

/**
 * The server asks for the client's log (answered with UploadLogRequest and the log's URL). The
 * SDK keeps no log file (NimLog writes to the system log), so there is nothing to upload and the
 * request is only noted.
 */
public class UploadLogNotifyHandler extends BaseResponseHandler {

    @Override
    public void processResponse(Response response) {
        // Nothing is sent back, so the server receives no log URL.
        NimLog.i("core", "server asked for the log; no log file is kept");
    }
}
