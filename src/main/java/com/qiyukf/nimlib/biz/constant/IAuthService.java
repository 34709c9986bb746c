/*
 * Protocol constants for the auth service: command ids, key and account types, kick-out reasons,
 * presence property keys and client-type values.
 */
package com.qiyukf.nimlib.biz.constant;

public interface IAuthService {

    interface CommandId {
        byte CID_LOGIN = 2;
        byte CID_LOGOUT = 6;
        byte CID_KICKOUT = 5;
        byte CID_LOGIN_STATUS = 7;
        byte CID_KICK_SELF = 8;
    }

    interface SessionKeyType {
        byte AES = 0x01;
        byte DES = 0x02;
    }

    interface AccountType {
        byte ACCOUNT = 0x00;
        byte UID = 0x01;
    }

    interface KickoutReason {
        short KickBySamePlatform = 0x0001;
        short KickByServer = 0x0002;
        short KickByOtherPlatform = 0x0003;
    }

    /**
     * Integer keys of the presence property map; OnlineClientImpl.fromProperty reads clientType,
     * os, loginTime, clientIp, consid and deviceId through them.
     */
    interface PresTag {
        int uid = 0;
        int userState = 1;
        int clientType = 3;
        int os = 4;
        int mac = 5;
        int clientVersion = 6;
        int channel = 7;
        int manualLogin = 8;
        int protocolVersion = 9;
        int appKey = 18;
        int consid = 102;
        int loginTime = 109;
        int loginToken = 1000;
        int clientIp = 103;
        int deviceInfo = 32;
        int networkCode = 16;
        int simCountryCode = 15;
        int simCarrierCode = 14;
        int deviceId = 13;
        int appAccount = 19;
        int androidid = 28;
        int imei = 29;
        int idfv = 30;
        int openuuid = 31;
        int vendor = 33;
        int bssid = 34;
        int deviceModel = 27;
        int bundleId = 25;
    }

    /**
     * Each value is a distinct bit, so several types can be OR-ed into one mask.
     */
    interface ClientType {
        int Android = 0x01;
        int IOS = 0x02;
        int WINDOWS = 0x04;
        int WP = 0x08;
        int Web = 0x10;
    }

}
