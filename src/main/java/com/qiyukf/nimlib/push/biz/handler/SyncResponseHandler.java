/*
 * Stores the time tag of each successful SyncResponse as the latest message time in
 * SaverModePreference; failed responses are ignored.
 */
package com.qiyukf.nimlib.push.biz.handler;

import com.qiyukf.nimlib.biz.handler.BaseResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.push.biz.response.SyncResponse;
import com.qiyukf.unicorn.saver.SaverModePreference;

public class SyncResponseHandler extends BaseResponseHandler {

    @Override
    public void processResponse(Response response) {
        if (!response.isSuccess()) {
            return;
        }
        SyncResponse syncResponse = (SyncResponse) response;
        // Each successful sync overwrites the stored value, so the most recent one wins.
        SaverModePreference.getPreferences().saveLatestMsgTime(syncResponse.getTimetag());
    }
}
