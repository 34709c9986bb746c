/*
 * Static string helpers: a MIME type from a path's extension, a hyphen-free random UUID, and a
 * progress fraction as a percent.
 */
package com.qiyukf.basesdk.utils.string;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;
import java.util.UUID;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * 由文件扩展名得到 MIME 类型，未知时为 application/octet-stream
     */
    public static String getMimeType(String path) {
        String mime = null;
        if (!TextUtils.isEmpty(path)) {
            int dot = path.lastIndexOf('.');
            // The dot must come after the last slash, so "dir.v2/file" has no extension. The
            // extension is lowercased, so "a/b.JPG" looks up "jpg".
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
            }
        }
        return TextUtils.isEmpty(mime) ? "application/octet-stream" : mime;
    }

    /**
     * 32 位不含连字符的 UUID
     */
    public static String get32UUID() {
        // Removing the four hyphens from the 36-character form leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 0~1 的进度转为百分数文本，如 0.42 -> "42%"
     */
    public static String getPercentString(float percent) {
        // The value is truncated: 0.999 gives "99%".
        return String.format(Locale.US, "%d%%", (int) (percent * 100));
    }
}
