/*
 * Holds an order-detail bot notification with a label, order number, user name, address, a list of
 * date strings, a url and a status, each tied by @AttachTag to the key named in its tag. The
 * getters hand back the stored values as they are, so the date list is the same List object the
 * template holds, and a caller that changes it changes the template's list.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

@TmpId(TmpIds.ORDER_DETAIL)
public class OrderDetailTemplate extends BotNotifyTemplateBase {

    @AttachTag("label")
    private String label;
    @AttachTag("orderNo")
    private String orderNo;
    @AttachTag("user_name")
    private String user_name;
    @AttachTag("address")
    private String address;
    @AttachTag("date")
    private List<String> dateList;
    @AttachTag("url")
    private String url;
    @AttachTag("status")
    private String status;

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    public String getStatus() {
        return status;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAddress() {
        return address;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public List<String> getDateList() {
        return dateList;
    }
}
