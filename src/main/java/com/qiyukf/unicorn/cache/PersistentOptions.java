/*
 * Keeps an appKey and YSFOptions pair in one file under the app's data directory through Java
 * serialization and restores them as a PersistentOptions. save writes the key with writeUTF and
 * then the options object, so read must consume them in that same order. Both methods are static
 * synchronized, so within this process a read and a write cannot interleave.
 */
package com.qiyukf.unicorn.cache;

import android.content.Context;

import com.qiyukf.unicorn.api.YSFOptions;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 持久化保存 appKey 和 YSFOptions 对象
 */
public class PersistentOptions implements Serializable {

    private String appKey;

    private YSFOptions options;

    public PersistentOptions(String appKey, YSFOptions options) {
        this.appKey = appKey;
        this.options = options;
    }

    public String getAppKey() {
        return appKey;
    }

    public YSFOptions getOptions() {
        return options;
    }

    public static synchronized void save(Context context, String appKey, YSFOptions options) {
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the file, so each save replaces the previous pair.
            fos = new FileOutputStream(filePath(context));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeUTF(appKey);
            oos.writeObject(options);
            oos.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    // Only fos is closed and oos never is, which is why the flush above must push
                    // buffered data out first.
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static synchronized PersistentOptions read(Context context) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath(context));
            ObjectInputStream ois = new ObjectInputStream(fis);
            String appKey = ois.readUTF();
            YSFOptions options = (YSFOptions) ois.readObject();
            return new PersistentOptions(appKey, options);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the file is missing, unreadable or in another format, so callers must
        // handle null.
        return null;
    }

    private static String filePath(Context context) {
        return context.getApplicationInfo().dataDir + "/unicorn#cheese#";
    }
}
