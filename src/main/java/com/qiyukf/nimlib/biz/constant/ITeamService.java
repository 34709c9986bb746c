/*
 * Protocol constants for the team service: command ids, team and member types, the keys of team
 * info and member records, and member bit flags.
 */
package com.qiyukf.nimlib.biz.constant;

public interface ITeamService {

    /**
     * The ids are not listed in numeric order; CID_UPDATE_TLIST is 0x13, and ids from 0x65 up are
     * sync notices.
     */
    interface CommandId {
        byte CID_CREATE = 0x01;
        byte CID_SAY = 0x02;
        byte CID_SAY_NOTIFY = 0x03;
        byte CID_SAY_NOTIFY_LIST = 0x04;
        byte CID_INVITE = 0x05;
        byte CID_KICK = 0x06;
        byte CID_UPDATE = 0x07;
        byte CID_LEAVE = 0x08;
        byte CID_GET_INFO = 0x09;
        byte CID_GET_INFO_BATCH = 0x0A;
        byte CID_GET_MEMBER_LIST = 0x0B;
        byte CID_DISMISS = 0x0C;
        byte CID_APPLY = 0x0D;
        byte CID_APPLY_PASS = 0x0E;
        byte CID_APPLY_REJECT = 0x0F;
        byte CID_ADD_MANAGER = 0x10;
        byte CID_REMOVE_MANAGER = 0x11;
        byte CID_TRANSFER_TEAM = 0x12;
        byte CID_INVITE_ACCEPT = 0x15;
        byte CID_INVITE_DECLINE = 0x16;
        byte CID_UPDATE_TLIST = 0x13;
        byte CID_SYNC_UPDATE_TLIST = 0x77;
        byte CID_UPDATE_OTHER_NICK = 0x14;
        byte CID_LIST_ROAMING_MSGS = 0x17;
        byte CID_SYNC_CREATE = 0x65;
        byte CID_SAY_OL_SYNC = 0x66;
        byte CID_SYNC_TINFOS = 0x6D;
        byte CID_SYNC_MEMBER = 0x6F;// 同步群成员信息
    }

    interface TeamType {
        int NORMAL = 0;
        int ADVANCED = 1;
    }

    /**
     * Member roles; APPLY marks a member who has applied but not yet joined.
     */
    interface TeamUserType {
        int NORMAL = 0;
        int OWNER = 1;
        int MANAGER = 2;
        int APPLY = 3;
    }

    /**
     * Property keys of a team-info record, numbered 0x01 to 0x13.
     */
    interface TinfoTag {
        int TID = 0x01;
        int APPID = 0x02;
        int NAME = 0x03;
        int TYPE = 0x04;
        int CREATOR = 0x05;
        int LEVEL = 0x06;
        int CONFIG = 0x07;
        int VALID_FLAG = 0x08;
        int MEMBER_COUNT = 0x09;
        int MEMBERS_TIMETAG = 0x0A;
        int CREATE_TIME = 0x0B;
        int UPDATE_TIME = 0x0C;
        int MEMBER_VALID = 0x0D;
        int INTRODUCE = 0x0E;
        int ANNOUNCEMENT = 0x0F;
        int JOIN_MODE = 0x10;
        int BITS = 0x11;
        int EXT_CLIENT = 0x12;
        int EXT_SERVER = 0x13;
    }

    /**
     * Property keys of a member record; the keys are sparse, so TID and ACCOUNT are not adjacent.
     */
    interface MemberTag {
        int TID = 0x01;
        int ACCOUNT = 0x03;
        int TYPE = 0x04;
        int NICK = 0x05;
        int BITS = 0x07;
        int JOIN_TIME = 0x0A;
        int VALID_FLAG = 0x09;
    }

    /**
     * Bits of the member BITS field; CLOSE_NOTIFY is bit 0, value 1.
     */
    interface TeamMemberBits {
        long CLOSE_NOTIFY = 1l << 0;
    }
}
