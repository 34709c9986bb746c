package com.qiyukf.unicorn.model;

import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;

/**
 * The company's UI settings: custom UI on (open 1) and its theme colour. YSFClient fills it from
 * the server's answer with AttachObjectParser.
 */
public class CompanySettingResponse implements AttachObject {

    /**
     * Stays 0 when the answer has no "open", because parseObject skips absent keys.
     */
    @AttachTag("open")
    private int open;
    /**
     * Kept as the server's text; this class does not parse the colour.
     */
    @AttachTag("dialogColor")
    private String dialogColor;

    public int getOpen() {
        return open;
    }

    public String getDialogColor() {
        return dialogColor;
    }
}
