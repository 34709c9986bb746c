/*
 * fixDex downloads a dex file on a pool thread into files/hotfix, then loads it with a
 * DexClassLoader kept in a static field. The download goes to patch.tmp first and is renamed to
 * patch.dex only after the whole body is written, so a broken transfer never ends up under the
 * final name. Any exception is logged and ends the attempt, and the connection is closed on every
 * path.
 */
package com.zentavo.mobile.utils;

import android.content.Context;

import com.zentavo.mobile.log.SGLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dalvik.system.DexClassLoader;

/**
 * 热更新：下载服务器下发的 dex 补丁到应用私有目录并加载
 */
public class DexManager {

    private static DexClassLoader dexClassLoader;

    public static void fixDex(Context context, final String url) {
        // The application context outlives the caller and is the one the queued task uses.
        final Context appContext = context.getApplicationContext();
        ZentaVoThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    File dir = new File(appContext.getFilesDir(), "hotfix");
                    File optimizedDir = new File(dir, "opt");
                    // Creates hotfix and hotfix/opt together; the opt directory receives the
                    // loader's optimized output.
                    optimizedDir.mkdirs();
                    File tmp = new File(dir, "patch.tmp");
                    File dex = new File(dir, "patch.dex");

                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Twenty-second connect and read limits keep a stalled server from holding a
                    // pool thread indefinitely.
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    // Only HTTP 200 is accepted; any other code is logged and the task returns.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        SGLog.e("补丁下载失败：" + connection.getResponseCode());
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // The streams are closed even when a read or write fails; the exception
                        // then reaches the outer catch.
                        out.close();
                        in.close();
                    }
                    // The old patch is removed first, because renameTo is not guaranteed to
                    // replace an existing file.
                    dex.delete();
                    if (!tmp.renameTo(dex)) {
                        SGLog.e("补丁保存失败：" + dex);
                        return;
                    }
                    // 新系统只加载只读的 dex 文件
                    dex.setReadOnly();
                    // The parent is the app's class loader, so classes not in the patch resolve
                    // from the app. No native library path is given.
                    dexClassLoader = new DexClassLoader(dex.getAbsolutePath(), optimizedDir.getAbsolutePath(),
                            null, appContext.getClassLoader());
                    SGLog.i("补丁加载完成：" + dex);
                } catch (Exception e) {
                    SGLog.e("热更新失败：" + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
