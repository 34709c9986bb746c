/*
 * Holds one other logged-in client of the same account, built from a server presence record by
 * fromProperty, which reads each field from its PresTag key. Two instances are equal when their
 * deviceId strings match, whatever their other fields hold.
 */
package com.qiyukf.nimlib.biz;

import android.text.TextUtils;

import com.qiyukf.nimlib.biz.constant.IAuthService.PresTag;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.sdk.auth.OnlineClient;

public class OnlineClientImpl implements OnlineClient {

    private static final long serialVersionUID = 1L;

    private String os;
    private String clientIp;
    private String consId;
    private String deviceId;
    private int clientType;
    private int loginTime;

    @Override
    public boolean equals(Object object) {
        // A null object fails the instanceof test, so the explicit null check changes nothing.
        if (object == null || !(object instanceof OnlineClientImpl)) {
            return false;
        }

        OnlineClientImpl other = (OnlineClientImpl) object;
        // TextUtils.equals also treats two null device ids as equal, so two clients decoded
        // without a deviceId compare equal.
        return TextUtils.equals(deviceId, other.deviceId);
    }

    @Override
    public String getOs() {
        return os;
    }

    @Override
    public int getClientType() {
        return clientType;
    }

    @Override
    public int getLoginTime() {
        return loginTime;
    }

    public String getConsId() {
        return consId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public void setConsId(String consId) {
        this.consId = consId;
    }

    @Override
    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Each PresTag key is looked up once; clientType and loginTime go through getInteger and the
     * rest are read as strings.
     */
    public static OnlineClientImpl fromProperty(Property property) {
        OnlineClientImpl client = new OnlineClientImpl();
        client.setClientType(property.getInteger(PresTag.clientType));
        client.setOs(property.get(PresTag.os));
        client.setLoginTime(property.getInteger(PresTag.loginTime));
        client.setClientIp(property.get(PresTag.clientIp));
        client.setConsId(property.get(PresTag.consid));
        client.setDeviceId(property.get(PresTag.deviceId));
        return client;
    }

}
