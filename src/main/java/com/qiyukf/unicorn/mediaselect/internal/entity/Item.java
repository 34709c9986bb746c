package com.qiyukf.unicorn.mediaselect.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One MediaStore file row: its id, content Uri, name, MIME type and size in bytes.
 */
public class Item {

    public final long id;
    public final Uri uri;
    public final String displayName;
    public final String mimeType;
    public final long size;

    private Item(long id, String displayName, String mimeType, long size) {
        this.id = id;
        // Built from the id in the external Files collection, whatever the item's MIME type.
        this.uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
    }

    /**
     * Reads the cursor's current row, which holds _ID, DISPLAY_NAME, MIME_TYPE and SIZE.
     */
    public static Item valueOf(Cursor cursor) {
        // getColumnIndex gives -1 for a column the query didn't select, and reading index -1
        // throws, so the projection must include all four.
        return new Item(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
    }
}
