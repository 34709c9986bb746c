/*
 * Thumbnail modes, which NosUtil maps to the letters x, y and z.
 */
package com.qiyukf.basesdk.net.http.util;

public enum Thumb {
    Internal,
    Crop,
    External
}
