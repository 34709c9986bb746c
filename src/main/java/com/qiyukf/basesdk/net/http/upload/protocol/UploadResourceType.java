/*
 * Integer codes that mark an upload as a file, a picture or audio.
 */
package com.qiyukf.basesdk.net.http.upload.protocol;

public interface UploadResourceType {

    int RESOURCE_TYPE_FILE = 0;

    int RESOURCE_TYPE_PIC = 1;

    int RESOURCE_TYPE_AUDIO = 2;

}
