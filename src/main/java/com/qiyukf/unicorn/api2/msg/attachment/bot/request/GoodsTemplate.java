/*
 * Holds one goods item from the order list. fromJson copies its fields from the goods item's JSON,
 * and getTemplate serialises the same tagged fields again. The keys stay the same in both
 * directions, so the JSON sent back mirrors the JSON received.
 */
package com.qiyukf.unicorn.api2.msg.attachment.bot.request;

import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import org.json.JSONObject;

/**
 * 用户在订单列表里点选的商品，由商品的 JSON 填入（fromJson）后原样发回机器人
 */
@TmpId(TmpIds.QIYU_TEMPLATE_GOODS)
public class GoodsTemplate extends BotRequestTemplateBase {

    /**
     * Every field is text, prices and counts included, exactly as the JSON gave them.
     */
    @AttachTag("p_status")
    private String p_status;
    @AttachTag("p_img")
    private String p_img;
    @AttachTag("p_name")
    private String p_name;
    @AttachTag("p_price")
    private String p_price;
    @AttachTag("p_count")
    private String p_count;
    @AttachTag("p_stock")
    private String p_stock;

    /**
     * 上面各字段加 "id"
     */
    @Override
    public JSONObject getTemplate() {
        return AttachObjectParser.toJsonObject(this);
    }
}
