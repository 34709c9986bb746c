/*
 * Validates the upload parameters and builds a NosUploader from the WanNOSObject's token, bucket
 * and object name. It wraps the uploader in an UploadTask and runs it on a shared TaskExecutor.
 * The executor sits in a static field and is created lazily on first use; shutdown stops it and
 * clears the field, so the next upload creates a fresh one.
 */
package com.qiyukf.basesdk.net.http.upload.wrapper2;

import android.content.Context;

import com.qiyukf.basesdk.net.http.upload.core.NosUploader;
import com.qiyukf.basesdk.net.http.upload.exception.InvalidParameterException;
import com.qiyukf.basesdk.net.http.upload.model.Callback;
import com.qiyukf.basesdk.net.http.upload.model.WanNOSObject;
import com.qiyukf.basesdk.net.http.upload.util.Util;
import com.qiyukf.basesdk.utils.TaskExecutor;

import java.io.File;

public class NosUploadExecutor {
    private static final String TAG = "NosUploadManager";
    private static TaskExecutor executor;

    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public static UploadTask upload(Context context, File file, Object fileParam, String uploadContext, WanNOSObject wanNOSObject, Callback callback) throws InvalidParameterException {
        // An InvalidParameterException here happens before any uploader is built or executor
        // started.
        Util.checkParameters(context, file, fileParam, wanNOSObject, callback);
        NosUploader uploader = new NosUploader(context, wanNOSObject.getUploadToken(), wanNOSObject.getNosBucketName(), wanNOSObject.getNosObjectName(), file, fileParam, uploadContext, true, wanNOSObject);
        UploadTask task = new UploadTask(uploader, callback);
        // The task is returned so the caller can cancel it after it has been queued.
        executor().execute(task);
        return task;
    }

    private static TaskExecutor executor() {
        if (executor == null) {
            executor = new TaskExecutor(TAG, TaskExecutor.defaultConfig, true);
        }
        return executor;
    }
}
