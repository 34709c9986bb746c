/*
 * Lists and filters directory contents, reads asset text, formats byte counts and queries the
 * MediaStore files table. getFileList builds on getFileListByDirPath, which sorts with
 * FileComparator, and then drops regular files by size. queryAllFiles turns cursor rows into Items
 * through swapCursor. Cursors that are returned belong to the caller, who must close them.
 */
package com.qiyukf.unicorn.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.qiyukf.unicorn.mediaselect.internal.entity.Item;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileHelper {

    public static List<File> getFileListByDirPath(String dirPath, FileFilter filter) {
        File directory = new File(dirPath);
        File[] listed = directory.listFiles(filter);

        List<File> files = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, so callers get an
        // empty list instead of null.
        if (listed == null) {
            return new ArrayList<>();
        }
        for (int i = 0; i < listed.length; i++) {
            files.add(listed[i]);
        }
        Collections.sort(files, new FileComparator());

        return files;
    }

    /**
     * Returns the asset's text, or "" when the asset cannot be opened.
     */
    public static String readAssertResource(Context context, String strAssertFileName) {
        AssetManager assetManager = context.getAssets();
        String strResponse = "";
        try {
            InputStream ims = assetManager.open(strAssertFileName);
            strResponse = getStringFromInputStream(ims);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strResponse;
    }

    /**
     * Joins lines with no separator between them. A read error ends the loop silently, and
     * whatever was read so far is returned.
     */
    private static String getStringFromInputStream(InputStream in) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            br = new BufferedReader(new InputStreamReader(in));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return sb.toString();
    }

    /**
     * 转换文件大小显示,可读性好的数据:B,KB,MB,GB,TB
     *
     * @param fileS 文件大小
     * @return String
     */
    public static String getReadableFileSize(long fileS) {
        if (fileS <= 0) {
            return "0";
        }
        DecimalFormat df = new DecimalFormat("#");
        String[] sizeUnits = {"B", "KB", "MB", "GB", "TB"};
        // The index is the largest power of 1024 that fits. For 5000 bytes,
        // log10(5000)/log10(1024) is about 1.23, so index is 1, and 5000/1024 ≈ 4.88 is rounded by
        // the "#" pattern to "5 KB". Zero and negative sizes return "0" early because log10 is
        // undefined there.
        int index = (int) (Math.log10(fileS) / Math.log10(1024));

        return df.format(fileS / Math.pow(1024, index)) + " " + sizeUnits[index];
    }

    /**
     * 获取指定文件size
     *
     * @param file 指定文件
     * @return long
     */
    public static long getFileLength(File file) {
        // -1 marks a null, missing or non-regular file, so it cannot be confused with a real
        // length of 0.
        if (!isFile(file)) {
            return -1;
        }
        return file.length();
    }

    public static boolean isFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Directories are always kept. A regular file is kept when isAbove is true and its size is ≥
     * threshold, or when isAbove is false and its size is ≤ threshold, so a file exactly at the
     * threshold survives either way.
     */
    public static List<File> getFileList(String dirPath, FileFilter filter, boolean isAbove, long threshold) {

        List<File> fileList = getFileListByDirPath(dirPath, filter);
        long size;
        Iterator<File> files = fileList.iterator();
        while (files.hasNext()) {
            File file = files.next();

            if (file.isFile()) {
                size = getFileLength(file);
                if (isAbove) {
                    if (size < threshold) {
                        // Removing through the iterator avoids ConcurrentModificationException
                        // while looping.
                        files.remove();
                    }
                } else {
                    if (size > threshold) {
                        files.remove();
                    }
                }
            }

        }
        return fileList;
    }

    public static Cursor queryAllFiles(Uri mUri, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // A null Uri falls back to the external files table.
        if (mUri == null) {
            // 外部存储的 Uri
            mUri = MediaStore.Files.getContentUri("external");
        }
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE
        };
        String condition =
                "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")"
                        + " AND " + MediaStore.MediaColumns.SIZE + ">0";

        // The first query is read into Items via swapCursor and closed. The second query, for
        // MEDIA_TYPE_NONE rows with the same projection, is the cursor that is returned open.
        Cursor typed = contentResolver.query(mUri, projection, condition, null, null);
        FileHelper.swapCursor(typed);
        if (typed != null) {
            typed.close();
        }
        return contentResolver.query(mUri, projection, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, null, null);
    }

    /**
     * Finds the MediaStore row whose DATA column equals filePath and returns its content Uri built
     * from the row's _ID. Returns null when nothing matches or the query returns null; only the
     * first matching row is used.
     */
    public static Uri queryAllFiles(Context context, String filePath) {
        ContentResolver contentResolver = context.getContentResolver();
        // 外部存储的 Uri
        Uri mUri = MediaStore.Files.getContentUri("external");

        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
        };

        String condition = MediaStore.Files.FileColumns.DATA + " = ?";
        String[] selectionArgs = {String.valueOf(filePath)};

        Cursor cursor = contentResolver.query(mUri, projection, condition, selectionArgs, null);

        Uri targetUri = null;
        if (null != cursor && cursor.moveToNext()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int id = cursor.getInt(idIndex);
            targetUri = ContentUris.withAppendedId(mUri, id);
        }
        if (cursor != null) {
            cursor.close();
        }
        return targetUri;
    }

    /**
     * Converts each remaining row, starting from the cursor's current position, into an Item.
     * Returns null for a null cursor and leaves the cursor open.
     */
    public static List<Item> swapCursor(Cursor cursor) {
        List<Item> newItem = null;
        if (cursor != null) {
            newItem = new ArrayList<>();
            while (cursor.moveToNext()) {
                Item item = Item.valueOf(cursor);
                newItem.add(item);
            }

        }

        return newItem;
    }
}
