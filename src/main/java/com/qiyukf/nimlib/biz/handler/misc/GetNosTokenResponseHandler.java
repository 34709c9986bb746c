/*
 * Turns a token response into NosToken objects and passes them on in one call. Each Property of
 * the response yields one token, with its object name, token, bucket and expiry.
 */
package com.qiyukf.nimlib.biz.handler.misc;

import com.qiyukf.basesdk.net.http.upload.NosUploadManager;
import com.qiyukf.basesdk.net.http.upload.model.NosToken;
import com.qiyukf.nimlib.biz.constant.IMiscService.NosTokenTag;
import com.qiyukf.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.nimlib.biz.response.Response;
import com.qiyukf.nimlib.biz.response.misc.GetNosTokenResponse;
import com.qiyukf.nimlib.push.packet.marshal.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the storage tokens the server issued to NosUploadManager; a failed request hands an
 * empty list, which fails the uploads waiting for a token.
 */
public class GetNosTokenResponseHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        // The list is built even on failure, so addTokens runs once for every response, successful
        // or not.
        List<NosToken> tokens = new ArrayList<>();
        if (response.isSuccess()) {
            for (Property property : ((GetNosTokenResponse) response).getTokens()) {
                NosToken token = new NosToken();
                token.setObjectName(property.get(NosTokenTag.objectName));
                token.setToken(property.get(NosTokenTag.token));
                token.setBucket(property.get(NosTokenTag.bucket));
                // expireAt comes in ms; NosToken keeps seconds
                token.setExpire((int) (property.getLong(NosTokenTag.expirAt) / 1000));
                tokens.add(token);
            }
        }
        NosUploadManager.getInstance().addTokens(tokens);
    }
}
