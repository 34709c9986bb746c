/*
 * Constructing an instance installs a CookieManager as the process-wide default CookieHandler,
 * unless a default already exists, in which case that handler is kept.
 */
package com.zentavo.sdk.net.cookie;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * 为 HttpURLConnection 安装进程内的 Cookie 管理（只安装一次）
 */
public class CookieClient {

    public CookieClient() {
        // Locking on the class stops two threads constructing at once from both seeing no handler
        // and both installing one.
        synchronized (CookieClient.class) {
            if (CookieHandler.getDefault() == null) {
                // A null store gives the manager its in-memory store, and ACCEPT_ORIGINAL_SERVER
                // keeps only cookies whose domain matches the replying host.
                CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
            }
        }
    }
}
