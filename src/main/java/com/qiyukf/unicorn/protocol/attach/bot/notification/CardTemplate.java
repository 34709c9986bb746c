/*
 * Bot template, registered under the card id, whose content nests three levels deep: a group holds
 * rows, and a row holds CardItem cells. Groups and the template itself can each carry an Action.
 * The nested types are static so that AttachObjectParser can construct them with their no-arg
 * constructors while reading the lists.
 */
package com.qiyukf.unicorn.protocol.attach.bot.notification;

import com.qiyukf.unicorn.api2.msg.attachment.bot.notification.BotNotifyTemplateBase;
import com.qiyukf.unicorn.protocol.attach.AttachObject;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.TmpId;
import com.qiyukf.unicorn.protocol.attach.constant.TmpIds;

import java.util.List;

/**
 * 卡片模版：若干组卡片，每组是若干行、每行若干格（图片或文字），组和卡片各可带一个动作
 */
@TmpId(TmpIds.CARD)
public class CardTemplate extends BotNotifyTemplateBase {

    @AttachTag("label")
    private String label;

    /**
     * Each element of "list" becomes a Group, and elements that do not parse to objects are
     * dropped.
     */
    @AttachTag("list")
    private List<Group> groupList;

    /**
     * 底部动作，也是取下一页的 target/params
     */
    @AttachTag("action")
    private Action action;

    public String getLabel() {
        return label;
    }

    public List<Group> getGroupList() {
        return groupList;
    }

    public Action getAction() {
        return action;
    }

    /**
     * type 为 "url"、"float"、"block" 或 "popup"
     */
    public static class Action implements AttachObject {
        @AttachTag("type")
        private String type;
        @AttachTag("target")
        private String target;
        @AttachTag("params")
        private String params;
        @AttachTag("label")
        private String label;
        @AttachTag("title")
        private String title;

        public String getType() {
            return type;
        }

        public String getTarget() {
            return target;
        }

        public String getParams() {
            return params;
        }

        public String getLabel() {
            return label;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Reading its "list" goes through two levels of lists: the outer array gives the rows and each
     * inner array gives a row's cells. A cell that does not parse is dropped from its own row
     * only.
     */
    public static class Group implements AttachObject {
        /**
         * 行的列表，每行是一列格子
         */
        @AttachTag("list")
        private List<List<CardItem>> list;
        @AttachTag("action")
        private Action action;

        public List<List<CardItem>> getList() {
            return list;
        }

        public Action getAction() {
            return action;
        }
    }

    public static class CardItem implements AttachObject {
        /**
         * "image" 时 value 为图片地址，否则为文字
         */
        @AttachTag("type")
        private String type;
        @AttachTag("value")
        private String value;
        @AttachTag("color")
        private String color;
        @AttachTag("align")
        private String align;
        /**
         * 文字样式位：1 粗体，2 斜体，4 下划线，8 单行
         */
        @AttachTag("flag")
        private int flag;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getColor() {
            return color;
        }

        public String getAlign() {
            return align;
        }

        /**
         * Tests one bit of flag: with flag 5, hasFlag(1) and hasFlag(4) are true and hasFlag(2) is
         * false. A missing or unreadable "flag" leaves it at 0, so every test is then false.
         */
        public boolean hasFlag(int bit) {
            return (flag & bit) != 0;
        }
    }
}
