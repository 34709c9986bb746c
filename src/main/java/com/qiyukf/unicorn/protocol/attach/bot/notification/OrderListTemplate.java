/*
 * Bot template, registered under the order-list id, in which each order holds a list of goods and
 * one Action serves as the footer. Order and Goods are static nested AttachObjects, so
 * AttachObjectParser can build them from the "list" and "goods" arrays. A Goods item can also be
 * written back to JSON through the same parser.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.AttachObjectParser;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

import org.json.JSONObject;

/**
 * 订单列表模版：订单（店铺名、状态）及其商品，action 为"更多"和取下一页的 target/params
 */
@TmpId(TmpIds.ORDER_LIST)
public class OrderListTemplate extends BotNotifyTemplateBase {

    @AttachTag("label")
    private String label;

    /**
     * Orders come from "list", and an element that does not parse to an object is dropped.
     */
    @AttachTag("list")
    private List<Order> orderList;

    @AttachTag("action")
    private Action action;

    public String getLabel() {
        return label;
    }

    public List<Order> getOrderList() {
        return orderList;
    }

    public Action getAction() {
        return action;
    }

    public static class Action implements AttachObject {
        @AttachTag("label")
        private String label;
        @AttachTag("target")
        private String target;
        @AttachTag("params")
        private String params;

        public String getLabel() {
            return label;
        }

        public String getTarget() {
            return target;
        }

        public String getParams() {
            return params;
        }
    }

    /**
     * It is static so newObject can construct it, and s_name and s_status arrive as text whatever
     * JSON type they had.
     */
    public static class Order implements AttachObject {
        @AttachTag("s_name")
        private String s_name;
        @AttachTag("s_status")
        private String s_status;
        /**
         * Every Goods field is a String, so a numeric p_price or p_count arrives as text: read
         * turns a number such as 2 into "2".
         */
        @AttachTag("goods")
        private List<Goods> goodsList;

        public String getS_name() {
            return s_name;
        }

        public String getS_status() {
            return s_status;
        }

        public List<Goods> getGoodsList() {
            return goodsList;
        }

        /**
         * p_url 不为空时点击打开它，否则把商品发回机器人（target/params）
         */
        public static class Goods implements AttachObject {
            @AttachTag("p_url")
            private String p_url;
            @AttachTag("target")
            private String target;
            @AttachTag("params")
            private String params;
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

            public String getP_url() {
                return p_url;
            }

            public String getTarget() {
                return target;
            }

            public String getParams() {
                return params;
            }

            public String getP_status() {
                return p_status;
            }

            public String getP_img() {
                return p_img;
            }

            public String getP_name() {
                return p_name;
            }

            public String getP_price() {
                return p_price;
            }

            public String getP_count() {
                return p_count;
            }

            public String getP_stock() {
                return p_stock;
            }

            /**
             * 由上面各字段写出的商品 JSON
             */
            public JSONObject getJsonObject() {
                // Writes only the tagged fields that are not null and adds no "id", because Goods
                // is not a template. For example, an item with only p_name "Tea" and p_count "2"
                // gives {"p_name":"Tea","p_count":"2"}.
                return AttachObjectParser.toJsonObject(this);
            }
        }
    }
}
