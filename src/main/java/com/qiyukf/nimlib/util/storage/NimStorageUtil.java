/*
 * Static helpers over the NimExternalStorage singleton: after init(context), callers resolve read
 * and write paths and directories per NimStorageType, check that storage is ready and has room,
 * and delete files or empty a cache directory. Write paths get missing parent directories created
 * on demand. Space checks compare free bytes against the type's minimum size. Picture and video
 * folder paths switch between app-specific and public locations by Android version.
 */
package com.qiyukf.nimlib.util.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qiyukf.unicorn.util.SDKhelper;

import java.io.File;

public class NimStorageUtil {

    /**
     * One mebibyte in bytes (1,048,576), so 20 * M is 20,971,520 bytes.
     */
    public static final long M = 1024 * 1024L;
    private static final long THRESHOLD_WARNING_SPACE = 100 * M;
    static final long THRESHOLD_MIN_SPACE = 20 * M;

    /**
     * Must run before the other helpers, since they all read this same singleton.
     */
    public static void init(Context context) {
        NimExternalStorage.getInstance().init(context);
    }

    // 获取要写入文件的路径，如果目录不存在自动创建
    public static String getWritePath(String name, NimStorageType fileType) {
        String writeFile = NimExternalStorage.getInstance().getWritePath(name, fileType);
        if (TextUtils.isEmpty(writeFile)) {
            return null;
        }

        // A null or empty path from storage already returned null above; mkdirs creates every
        // missing ancestor, e.g. both a and b for ".../a/b/x.jpg", and its result is not checked.
        File file = new File(writeFile);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        return writeFile;
    }

    public static boolean isExternalStorageExist() {
        return NimExternalStorage.getInstance().isSdkStorageReady();
    }

    // 检查剩余空间是否足够
    public static boolean hasEnoughSpaceForWrite(NimStorageType fileType) {
        // Storage that is not ready counts as not enough space, so no size query is made.
        if (!isExternalStorageExist()) {
            return false;
        }

        long available = NimExternalStorage.getInstance().getAvailableExternalSize();
        return available >= fileType.getStorageMinSize();
    }

    public static String getReadPath(String name, NimStorageType fileType) {
        return NimExternalStorage.getInstance().getReadPath(name, fileType);
    }

    // 获取目录
    public static String getDirectoryByDirType(NimStorageType type) {
        return NimExternalStorage.getInstance().getDirectoryByDirType(type);
    }

    // 检查文件名是否为 .3gp 或 .mp4 视频
    public static boolean isVideoFile(String fileName) {
        return fileName.toLowerCase().endsWith(".3gp") || fileName.toLowerCase().endsWith(".mp4");
    }

    // 获取系统相册目录
    public static String getSystemImagePath(Context context) {
        // On this branch a null app folder leaves only "/qiyu/" as the path.
        if (SDKhelper.isHighAndroidQ()) {
            String imagePath = "";
            File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (file != null) {
                imagePath = file.getAbsolutePath();
            }
            return imagePath + "/qiyu/";
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/qiyu/";
        }
    }
    // 获取系统视频目录
    public static String getSystemVideoPath(Context context) {
        if (SDKhelper.isHighAndroidQ()) {
            String videoPath = "";
            File file = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (file != null) {
                videoPath = file.getAbsolutePath();
            }
            return videoPath + "/qiyu/";
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/qiyu/";
        }
    }

    // 清除磁盘缓存
    public static boolean clearCache(NimStorageType storageType) {
        String cacheDir = getDirectoryByDirType(storageType);
        // 清除目录下所有文件，保留目录本身
        deleteFile(new File(cacheDir), true);
        return true;
    }

    public static void deleteFile(File f) {
        deleteFile(f, false);
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; keepDirectory applies
     * only to the top call, and nested directories are always removed.
     */
    private static void deleteFile(File f, boolean keepDirectory) {
        if (f != null && f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteFile(child, false);
                    }
                }
            }

            if (f.isFile() || !keepDirectory) {
                f.delete();
            }
        }

    }
}
