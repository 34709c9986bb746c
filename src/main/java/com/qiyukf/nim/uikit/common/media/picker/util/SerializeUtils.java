/*
 * Saves a photo list to one fixed file in the app's internal files directory using Java
 * serialization, and reads it back. A successful read closes and deletes the file, so a saved list
 * is returned once. Every failure is swallowed: saving does nothing, and loading returns an empty
 * list, never null.
 */
package com.qiyukf.nim.uikit.common.media.picker.util;

import android.content.Context;

import com.qiyukf.nim.uikit.common.media.picker.model.PhotoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SerializeUtils {

    private static final String FILE_PATH_PHOTOS = "/qiyu/picker_photos";

    public static void serializePhotoList(Context context, ArrayList<PhotoInfo> photos) {
        try {
            String filePath = context.getFilesDir().getPath().concat(FILE_PATH_PHOTOS);
            File file = new File(filePath);
            // The path adds a qiyu subdirectory, which must exist before FileOutputStream can
            // create the file.
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filePath));
            out.writeObject(photos);
            out.close();
        } catch (Exception e) {

        }
    }


    public static ArrayList<PhotoInfo> deserializePhotoList(Context context) {

        // Stays null when the file is absent or reading fails, and is replaced by an empty list
        // below.
        ArrayList<PhotoInfo> photos = null;
        try {
            String filePath = context.getFilesDir().getPath().concat(FILE_PATH_PHOTOS);
            File file = new File(filePath);
            if (file.exists()) {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                photos = (ArrayList<PhotoInfo>) in.readObject();
                // Close and delete have their own try, so a failure there keeps the list already
                // read.
                try {
                    in.close();
                    file.delete();
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }

        if (photos == null) {
            photos = new ArrayList<>();
        }

        return photos;
    }
}
