/*
 * Static helpers that show a byte count as text and read a whole stream as UTF-8.
 */
package com.qiyukf.basesdk.utils.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
        // Division stops at GB, so 5 TB (5497558138880) prints as "5120.0GB". Values below 1024,
        // including negatives, stay in bytes.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Bytes print as a whole number, e.g. 512 -> "512B". Locale.US keeps the decimal separator
        // a dot.
        return unit == 0 ? size + UNITS[0] : String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }

    /**
     * 读完流中的全部内容并按 UTF-8 转为文本，读完后关闭流
     */
    public static String readUtf8(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
