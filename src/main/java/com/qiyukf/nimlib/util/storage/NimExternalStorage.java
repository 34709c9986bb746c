/*
 * Holds the SDK's storage root, chosen once by init, and builds file paths as root plus a type's
 * subdirectory plus a name. Every path method returns null before init, and readiness and free
 * space also depend on whether the root sits on external storage.
 */
package com.qiyukf.nimlib.util.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * SDK 的存储根目录：应用的外部私有目录下的 nim/，没有外部存储时用内部 files 目录。
 * 未 init 时各路径为 null
 */
public class NimExternalStorage {

    /**
     * Created eagerly, so getInstance needs no locking; init still has to run before any path is
     * asked for.
     */
    private static final NimExternalStorage instance = new NimExternalStorage();

    /**
     * Always ends with "/" once set, so subdirectory names can be appended directly.
     */
    private String root;
    /**
     * Whether the root is on external storage, which decides whether isSdkStorageReady checks the
     * mount state.
     */
    private boolean external;

    private NimExternalStorage() {
    }

    public static NimExternalStorage getInstance() {
        return instance;
    }

    public void init(Context context) {
        // getExternalFilesDir returns null when shared storage is not available, which selects the
        // internal files directory.
        File dir = context.getExternalFilesDir(null);
        external = dir != null;
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File nimDir = new File(dir, "nim");
        // The result of mkdirs is not checked, and type subdirectories are not created here.
        nimDir.mkdirs();
        root = nimDir.getAbsolutePath() + "/";
    }

    /**
     * 不检查文件是否存在，也不建目录
     */
    public String getWritePath(String name, NimStorageType type) {
        String directory = getDirectoryByDirType(type);
        if (directory == null || TextUtils.isEmpty(name)) {
            return null;
        }
        // An image named a.jpg gives the root followed by "image/a.jpg".
        return directory + name;
    }

    /**
     * 文件存在时为其路径，否则为 null
     */
    public String getReadPath(String name, NimStorageType type) {
        String path = getWritePath(name, type);
        // A directory with that name also gives null, because isFile is false for it.
        return path != null && new File(path).isFile() ? path : null;
    }

    public String getDirectoryByDirType(NimStorageType type) {
        return root == null ? null : root + type.getDirectory();
    }

    /**
     * 外部存储需处于挂载状态；内部目录总是可用
     */
    public boolean isSdkStorageReady() {
        if (root == null) {
            return false;
        }
        return !external || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 存储根目录所在分区的可用字节数
     */
    public long getAvailableExternalSize() {
        // Free space of the partition that holds the root, 0 before init, whether or not that root
        // is external.
        return root == null ? 0 : new File(root).getUsableSpace();
    }
}
