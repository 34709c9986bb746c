/*
 * Helpers for the NOS upload code: log tags, and the checks an upload's inputs must pass before
 * any request is made.
 */
package com.qiyukf.basesdk.net.http.upload.util;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.basesdk.net.http.upload.exception.InvalidParameterException;
import com.qiyukf.basesdk.net.http.upload.model.Callback;
import com.qiyukf.basesdk.net.http.upload.model.WanNOSObject;

import java.io.File;

public class Util {

    /**
     * Prefixes the simple class name, so NosUploader gets "NOS-NosUploader".
     */
    public static String makeLogTag(Class<?> cls) {
        return "NOS-" + cls.getSimpleName();
    }

    /**
     * The file parameter is the caller's own and may be null; everything else is required.
     */
    public static void checkParameters(Context context, File file, Object fileParam, WanNOSObject object, Callback callback) throws InvalidParameterException {
        // Checks run in this order and the first one that fails is thrown; for a null file, the
        // message reads "no file at null".
        if (context == null || callback == null) {
            throw new InvalidParameterException("context and callback are required");
        }
        // isFile() is false for a directory or for a path that does not exist.
        if (file == null || !file.isFile()) {
            throw new InvalidParameterException("no file at " + file);
        }
        if (object == null || TextUtils.isEmpty(object.getUploadToken()) || TextUtils.isEmpty(object.getNosBucketName())
                || TextUtils.isEmpty(object.getNosObjectName())) {
            throw new InvalidParameterException("token, bucket and object name are required");
        }
    }
}
