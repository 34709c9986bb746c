/*
 * Android permission names grouped by feature: album access is read and write storage. The camera
 * set adds CAMERA, and video capture adds RECORD_AUDIO on top of that.
 */
package com.qiyukf.unicorn.protocol.attach.constant;

import android.Manifest;

public interface PermissionsConstant {
    String readFile = Manifest.permission.READ_EXTERNAL_STORAGE;
    String writefile = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    String camera = Manifest.permission.CAMERA;
    String recordAudio = Manifest.permission.RECORD_AUDIO;

    String[] cameraAndRedFile = {readFile, writefile, camera};
    String[] goAlbum = {readFile, writefile};
    String[] captureVideo = {readFile, writefile, camera, recordAudio};

}
