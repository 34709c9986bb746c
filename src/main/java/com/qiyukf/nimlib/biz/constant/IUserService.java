/*
 * User-service constants covering blacklist and mute marks, user state and their sync commands,
 * plus the keys of a relation record.
 */
package com.qiyukf.nimlib.biz.constant;

public interface IUserService {

    interface CommandId {
        byte MARK_IN_BLACKLIST = 0x03;
        byte MARK_IN_MUTELIST = 0x05;
        byte SET_USER_STATE = 0x0E;
        byte SYNC_MUTE_AND_BLACK = 0x08;
        /**
         * The sync ids 0x67 and 0x69 are the mark commands 0x03 and 0x05 plus 0x64.
         */
        byte SYNC_MARK_IN_BLACKLIST = 0x67;
        byte SYNC_MARK_IN_MUTELIST = 0x69;
    }

    // 拉黑、取消拉黑、静音记录
    interface SpecialRelationTag {
        byte ACCOUNT = 0x00;
        byte IS_MUTE = 0x01;
        byte IN_BLACK_LIST = 0x02;
        byte CREATE_TIME = 0x03;
        byte UPDATE_TIME = 0x04;
    }
}
