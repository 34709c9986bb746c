/*
 * Passes the server's list of logged-out devices back to the request that asked for the kick.
 */
package com.qiyukf.nimlib.biz.handler.sys;

import com.qiyukf.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.sys.KickSelfResponse;

import java.util.ArrayList;

/**
 * Answers a KickSelfRequest with the device ids the server logged out.
 */
public class KickSelfResponseHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        ArrayList<String> kicked = null;
        if (response.isSuccess()) {
            // Copies the list into a new ArrayList. On failure, kicked stays null and null is the
            // reply's result.
            kicked = new ArrayList<>(((KickSelfResponse) response).getKickedList());
        }
        reply(response, kicked);
    }
}
