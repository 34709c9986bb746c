/*
 * Sorts directories ahead of regular files and otherwise compares names ignoring case.
 */
package com.qiyukf.unicorn.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File file1, File file2) {
        // Identical references return 0 without touching the file system.
        if (file1 == file2) {
            return 0;
        }
        if (file1.isDirectory() && file2.isFile()) {
            return -1;
        } else if (file1.isFile() && file2.isDirectory()) {
            return 1;
        } else {
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    }
}
