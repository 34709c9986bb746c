/*
 * Holder whose public time field callers read and overwrite directly; it starts at 0.
 */
package com.zentavo.sdk.net.model;

/**
 * 一次操作的时间戳（毫秒），用于节流
 */
public class SGTimeLong {
    public long time;
}
