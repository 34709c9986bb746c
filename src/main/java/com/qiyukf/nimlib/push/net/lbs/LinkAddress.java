/*
 * Parses an "ip:port" string into a host and an optional port, and an empty string yields an
 * invalid address.
 */
package com.qiyukf.nimlib.push.net.lbs;

import android.text.TextUtils;

public class LinkAddress {

    public String ip;
    public int port;


    LinkAddress(String str) {
        if (!TextUtils.isEmpty(str)) {
            int separator = str.indexOf(':');
            if (separator != -1) {
                ip = str.substring(0, separator);
                try {
                    // A bad port, such as "host:abc", leaves port at 0.
                    port = Integer.parseInt(str.substring(separator + 1));
                } catch (Exception ignore) {
                }
            } else {
                ip = str;
            }
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(ip);
    }

    @Override
    public String toString() {
        // Port 0 is omitted, so "h:0" prints as "h".
        return isValid() ? ip + (port > 0 ? ":" + port : "") : "INVALID";
    }
}
