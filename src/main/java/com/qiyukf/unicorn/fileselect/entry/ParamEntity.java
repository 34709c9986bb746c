/*
 * A plain Serializable bean. That lets FilePicker put the whole object in the Intent.
 * FilePickerActivity reads it once in onCreate and never changes it. The fields work in pairs:
 * mutilyMode with maxNum, and greater with fileSize.
 */
package com.qiyukf.unicorn.fileselect.entry;

import java.io.Serializable;

/**
 * FilePicker's options, handed to FilePickerActivity under the extra "param".
 */
public class ParamEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shown as the picker screen's title.
     */
    private String title;
    // 多选模式或单选模式
    private boolean mutilyMode;
    // 文件扩展名，null 为不过滤
    private String[] fileTypes;
    // 多选时最多可选的文件数，0 或更小为不限
    private int maxNum;
    // true 选文件，false 选当前文件夹
    private boolean chooseMode;
    // 起始目录，null 为外部存储根目录
    private String path;
    // true 只列出不小于 fileSize 的文件，false 只列出不大于它的
    private boolean greater;
    /**
     * The size bound that greater's direction applies to. For example, greater true with fileSize
     * 0 filters nothing out by size.
     */
    private long fileSize;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isMutilyMode() {
        return mutilyMode;
    }

    public void setMutilyMode(boolean mutilyMode) {
        this.mutilyMode = mutilyMode;
    }

    public String[] getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(String[] fileTypes) {
        this.fileTypes = fileTypes;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isChooseMode() {
        return chooseMode;
    }

    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isGreater() {
        return greater;
    }

    public void setGreater(boolean greater) {
        this.greater = greater;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
