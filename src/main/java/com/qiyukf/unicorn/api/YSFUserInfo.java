package com.qiyukf.unicorn.api;

/**
 * Who the app's user is, for the customer-service staff: the app's own id of the user and its
 * details as JSON text.
 */
public class YSFUserInfo {

    /**
     * The app's id of the user; null when it has none (yet).
     */
    public String userId;

    /**
     * The user's details, JSON text.
     */
    public String data;
}
