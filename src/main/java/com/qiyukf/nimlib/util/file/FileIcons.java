/*
 * Maps a file name to its message-list icon by lowercased extension through a lookup table filled
 * once when the class loads. A name with no known extension gets one of two unknown icons, chosen
 * by whether the caller is the file preview page.
 */
package com.qiyukf.nimlib.util.file;

import android.text.TextUtils;

import com.zentavo.sdk.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按文件扩展名选文件图标
 */
public class FileIcons {

    /**
     * Extension in lower case, without the dot, mapped to a drawable id.
     */
    private static final Map<String, Integer> icons = new HashMap<>();

    static {
        // A later put of the same extension would overwrite an earlier one; here each extension is
        // listed once.
        put(R.drawable.ysf_message_file_icon_doc, "doc", "docx", "wps");
        put(R.drawable.ysf_message_file_icon_xls, "xls", "xlsx", "csv");
        put(R.drawable.ysf_message_file_icon_ppt, "ppt", "pptx");
        put(R.drawable.ysf_message_file_icon_pdf, "pdf");
        put(R.drawable.ysf_message_file_icon_txt, "txt", "log");
        put(R.drawable.ysf_message_file_icon_zip, "zip", "rar", "7z", "gz", "tar");
        put(R.drawable.ysf_message_file_icon_jpg, "jpg", "jpeg", "png", "gif", "bmp", "webp");
        put(R.drawable.ysf_message_file_icon_mp3, "mp3", "wav", "aac", "amr", "m4a");
        put(R.drawable.ysf_message_file_icon_mp4, "mp4", "3gp", "mov", "avi", "mkv", "rmvb");
    }

    private static void put(int resId, String... extensions) {
        for (String extension : extensions) {
            icons.put(extension, resId);
        }
    }

    /**
     * @param preview 文件预览页用：未知类型换成预览页的图标
     */
    public static int getIcon(String fileName, boolean preview) {
        // Lookup ignores case because extensionOf lowercases: "Report.PDF" gives "pdf" and the pdf
        // icon.
        Integer resId = icons.get(extensionOf(fileName));
        if (resId != null) {
            return resId;
        }
        return preview ? R.drawable.ysf_message_file_icon_unknown_preview : R.drawable.ysf_message_file_icon_unknown;
    }

    private static String extensionOf(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            // Null or empty names map to "", which has no entry, so they get an unknown icon.
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Only the part after the last dot counts: "a.tar.gz" gives "gz", while "README" and
        // "name." both give "" and an unknown icon. Locale.US keeps lowercasing the same on every
        // device locale.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }
}
