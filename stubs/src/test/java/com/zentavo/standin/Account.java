package com.zentavo.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One player account of the stand-in game server, with its sessions, role, red packets and coupons.
 */
final class Account {

    final String uid;
    String uname;
    String password;
    String phone = "";
    /** 0 until real-name verification. */
    int age;
    String realName = "";
    String idCard = "";
    final Set<String> tokens = new HashSet<>();

    String serverId = "";
    String serverName = "";
    String roleId = "";
    String roleName = "";
    int roleLevel;
    int paidTotal;

    boolean wxBound;
    String wxName = "";
    final String inviteCode;
    String invitedBy = "";
    int inviteCount;
    int redBalance;
    int grabBalance;
    /** Newest first. */
    final List<Map<String, Object>> wallet = new ArrayList<>();
    final List<RedPack> redPacks = new ArrayList<>();

    final List<Coupon> coupons = new ArrayList<>();
    boolean couponPushed;
    boolean qaAnswered;
    boolean noticeShown;

    Account(String uid, String uname, String password, String inviteCode) {
        this.uid = uid;
        this.uname = uname;
        this.password = password;
        this.inviteCode = inviteCode;
    }

    /** A red packet: type is a RedPackListType value; need is a paid total (type 11) or a role level (12, 13). */
    static final class RedPack {
        final int id;
        final int type;
        final String title;
        final int amount;
        final int need;
        boolean received;

        RedPack(int id, int type, String title, int amount, int need) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.amount = amount;
            this.need = need;
        }
    }

    /** "Spend at least min, get off yuan off". */
    static final class Coupon {
        final String id;
        final String title;
        final int min;
        final int off;
        boolean used;

        Coupon(String id, String title, int min, int off) {
            this.id = id;
            this.title = title;
            this.min = min;
            this.off = off;
        }
    }
}
