package com.qiyukf.nim.uikit.session.helper;

import java.io.File;

/**
 * Sending a picture the user picked.
 */
public class SendImageHelper {

    /**
     * Takes the picked picture: the file to send and whether it is the original (not compressed).
     */
    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }
}
