package com.qiyukf.unicorn.util;

import java.util.List;

/**
 * List helpers that treat null as an empty list.
 */
public class ListUtils {

    /**
     * True for null or an empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
