package com.qiyukf.unicorn.model;

/**
 * The company's UI settings: custom UI on (open 1) and its theme colour.
 */
public class CompanySettingResponse {

    private int open;
    private String dialogColor;

    public int getOpen() {
        return open;
    }

    public String getDialogColor() {
        return dialogColor;
    }
}
