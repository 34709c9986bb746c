package com.qiyukf.basesdk.utils.file;

import java.util.Locale;

public final class FileUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private FileUtil() {
    }

    /**
     * 文件大小的可读文本，如 1536 -> "1.5KB"
     */
    public static String formatFileSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + UNITS[0] : String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
