/*
 * Collects file-picker options through chained with* setters, each of which stores one value and
 * returns the same builder, and then launches FilePickerActivity with them. start() needs an
 * Activity or support Fragment set first. It copies every option into a ParamEntity in the Intent
 * extras and calls startActivityForResult on the host, so the result comes back to that host with
 * mRequestCode. Options never set keep their field defaults: multi-select, choose mode and
 * isGreater are true, max count and file size are 0, and title, types and start path are null.
 */
package com.qiyukf.unicorn.fileselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.qiyukf.unicorn.fileselect.entry.ParamEntity;
import com.qiyukf.unicorn.fileselect.ui.activity.FilePickerActivity;

public class FilePicker {
    private Activity mActivity;
    private String mTitle;
    private int mRequestCode;
    // 多选模式或单选模式
    private boolean mMutilyMode = true;
    // 文件类型（文件扩展名）
    private String[] mFileTypes;
    // 选择文件最大数量
    private int mMaxNum;
    private Fragment mSupportFragment;
    // 初始路径
    private String mStartPath;

    // 文件筛选模式
    private boolean mChooseMode = true;

    // 筛选文件大小
    private boolean mIsGreater = true;
    private long mFileSize;

    /**
     * Shortcut that presets single selection of at most one file, isGreater false, file size
     * 104857600 and choose mode on, while file types and start path stay null.
     */
    public static void openFileActivity(Fragment fragment, int requestCode)
    {
        new FilePicker().withSupportFragment(fragment).withRequestCode(requestCode).withTitle("文件选择").withMutilyMode(false).withMaxNum(1).withIsGreater(false).withFileSize(104857600L).withChooseMode(true).start();
    }

    /**
     * Same preset as the Fragment overload, but launched from an Activity.
     */
    public static void openFileActivity(Activity activity, int requestCode)
    {
        new FilePicker().withActivity(activity).withRequestCode(requestCode).withTitle("文件选择").withMutilyMode(false).withMaxNum(1).withIsGreater(false).withFileSize(104857600L).withChooseMode(true).start();
    }

    public FilePicker withActivity(Activity activity)
    {
        this.mActivity = activity;
        return this;
    }

    public FilePicker withSupportFragment(Fragment fragment)
    {
        this.mSupportFragment = fragment;
        return this;
    }

    public FilePicker withTitle(String title)
    {
        this.mTitle = title;
        return this;
    }

    public FilePicker withRequestCode(int requestCode)
    {
        this.mRequestCode = requestCode;
        return this;
    }

    public FilePicker withMutilyMode(boolean mutilyMode)
    {
        this.mMutilyMode = mutilyMode;
        return this;
    }

    public FilePicker withFileFilter(String[] fileTypes)
    {
        this.mFileTypes = fileTypes;
        return this;
    }

    public FilePicker withMaxNum(int maxNum)
    {
        this.mMaxNum = maxNum;
        return this;
    }

    public FilePicker withStartPath(String startPath)
    {
        this.mStartPath = startPath;
        return this;
    }

    public FilePicker withChooseMode(boolean chooseMode)
    {
        this.mChooseMode = chooseMode;
        return this;
    }

    public FilePicker withIsGreater(boolean isGreater)
    {
        this.mIsGreater = isGreater;
        return this;
    }

    public FilePicker withFileSize(long fileSize)
    {
        this.mFileSize = fileSize;
        return this;
    }

    public void start()
    {
        // This check runs before the Intent is built, because both the Intent's context and the
        // launch need a host.
        if ((this.mActivity == null) && (this.mSupportFragment == null))
        {
            throw new RuntimeException("You must pass Activity or Fragment by withActivity or withFragment or withSupportFragment method");
        }
        Intent intent = initIntent();
        intent.putExtras(getBundle());
        // If both hosts are set, the Activity supplies both the context and the launch, and the
        // Fragment is ignored.
        if (this.mActivity != null) {
            this.mActivity.startActivityForResult(intent, this.mRequestCode);
        } else {
            this.mSupportFragment.startActivityForResult(intent, this.mRequestCode);
        }
    }

    private Intent initIntent() {
        // For a Fragment host, the context is the Activity that the fragment is attached to.
        return this.mActivity != null ? new Intent(this.mActivity, FilePickerActivity.class) : new Intent(this.mSupportFragment.getActivity(), FilePickerActivity.class);
    }

    /**
     * Copies the option values as they stand when start() runs into a new ParamEntity, so with*
     * calls made after launch have no effect on that picker.
     */
    private Bundle getBundle()
    {
        ParamEntity pe = new ParamEntity();
        pe.setTitle(this.mTitle);
        pe.setMutilyMode(this.mMutilyMode);
        pe.setFileTypes(this.mFileTypes);
        pe.setMaxNum(this.mMaxNum);
        pe.setChooseMode(this.mChooseMode);
        pe.setPath(this.mStartPath);
        pe.setFileSize(this.mFileSize);
        pe.setGreater(this.mIsGreater);
        Bundle bundle = new Bundle();
        // "param" is the extras key that the whole option set is stored under.
        bundle.putSerializable("param", pe);
        return bundle;
    }
}
