/*
 * Two string constants naming tags for a picked file list and a directory.
 */
package com.qiyukf.unicorn.fileselect.entry;

public interface FilePickConstant {

	public static final String PICK_FILE_LIST_TAG = "pickFileListTag";
	public static final String PICK_FILE_DIRECTORY_TAG = "pickFileDirectoryTag";
	
}
