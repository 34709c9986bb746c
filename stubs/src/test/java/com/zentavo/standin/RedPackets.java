package com.zentavo.standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Red-packet campaign of the stand-in game server: /sdk/red_new/* (current panel) and /sdk/red/* (old H5 panel).
 * Packets open with the role level (type 1), the paid total (type 2) or at once (invite 3, lucky 4, guafen -1);
 * receiving adds to the balance (guafen to the grab balance), withdrawing needs WeChat bound and a balance that
 * covers the amount. After GameServer.endCampaign every endpoint answers 2002.
 */
final class RedPackets {

    static final int ACTIVE_END = 2002;
    static final int NO_BIND_WECHAT = 10002;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE_SIZE = 10;

    private final GameServer server;
    boolean ended;
    private long endTime;
    private int lastId;

    RedPackets(GameServer server) {
        this.server = server;
    }

    void reset() {
        ended = false;
        endTime = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        lastId = 0;
    }

    void seed(Account a) {
        a.redPacks.add(new Account.RedPack(++lastId, 1, "角色等级达到10级", 1, 10));
        a.redPacks.add(new Account.RedPack(++lastId, 1, "角色等级达到30级", 3, 30));
        a.redPacks.add(new Account.RedPack(++lastId, 1, "角色等级达到50级", 8, 50));
        a.redPacks.add(new Account.RedPack(++lastId, 2, "累计充值6元", 1, 6));
        a.redPacks.add(new Account.RedPack(++lastId, 2, "累计充值98元", 10, 98));
        a.redPacks.add(new Account.RedPack(++lastId, 4, "幸运红包", 1, 0));
        a.redPacks.add(new Account.RedPack(++lastId, -1, "瓜分红包", 2, 0));
    }

    /** 0 not reached, 1 can be received, 2 received. */
    private static int status(Account a, Account.RedPack p) {
        if (p.received) {
            return 2;
        }
        if (p.type == 1) {
            return a.roleLevel >= p.need ? 1 : 0;
        }
        if (p.type == 2) {
            return a.paidTotal >= p.need ? 1 : 0;
        }
        return 1;
    }

    private static String buttonText(Account a, Account.RedPack p) {
        if (p.withdrawn) {
            return "已提现";
        }
        return new String[]{"未达成", "领取", "已领取"}[status(a, p)];
    }

    private static Account.RedPack find(Account a, String id) {
        for (Account.RedPack p : a.redPacks) {
            if (String.valueOf(p.id).equals(id)) {
                return p;
            }
        }
        return null;
    }

    private int receivable(Account a) {
        int sum = 0;
        for (Account.RedPack p : a.redPacks) {
            if (status(a, p) == 1) {
                sum += p.amount;
            }
        }
        return sum;
    }

    private static void addWallet(Account a, String describe, String statusTxt, String money) {
        a.wallet.add(0, Json.obj("create_time", LocalDateTime.now().format(TIME), "status_txt", statusTxt,
                "describe", describe, "money", money));
    }

    private static List<Object> amounts(int redType) {
        return redType == 2 ? GameServer.list("1", "2") : GameServer.list("1", "5", "10");
    }

    /** Receives packet id; answers the fields SGHongbaoController reads. */
    private Map<String, Object> receive(Account a, String id) {
        Account.RedPack p = find(a, id);
        if (p == null) {
            return GameServer.fail(1, "红包不存在");
        }
        int status = status(a, p);
        if (status != 1) {
            return GameServer.fail(1, status == 2 ? "红包已领取" : "还未达到领取条件");
        }
        p.received = true;
        if (p.type == -1) {
            a.grabBalance += p.amount;
        } else {
            a.redBalance += p.amount;
        }
        addWallet(a, p.title, "已到账", "+" + p.amount);
        Map<String, Object> answer = GameServer.ok(Json.obj("red_amount", a.redBalance, "grab_red_balance", String.valueOf(a.grabBalance),
                "gift_code", "", "status", 2, "type", String.valueOf(p.type), "red_id", String.valueOf(p.id),
                "button_text", buttonText(a, p), "amount", String.valueOf(p.amount)));
        answer.put("msg", "领取成功");
        return answer;
    }

    /** Withdraws amount from the balance of redType (2 = grab balance); optional redId marks that packet withdrawn. */
    private Map<String, Object> withdraw(Account a, String amountText, int redType, String redId) {
        if (!a.wxBound) {
            return GameServer.fail(NO_BIND_WECHAT, "请先绑定微信");
        }
        if (!amounts(redType).contains(amountText)) {
            return GameServer.fail(1, "提现金额不正确");
        }
        int amount = Integer.parseInt(amountText);
        Account.RedPack p = redId.isEmpty() ? null : find(a, redId);
        if (!redId.isEmpty() && (p == null || !p.received || p.withdrawn)) {
            return GameServer.fail(1, "红包不可提现");
        }
        int balance = redType == 2 ? a.grabBalance : a.redBalance;
        if (amount > balance) {
            return GameServer.fail(1, "余额不足");
        }
        if (redType == 2) {
            a.grabBalance -= amount;
        } else {
            a.redBalance -= amount;
        }
        if (p != null) {
            p.withdrawn = true;
        }
        addWallet(a, "红包提现", "提现成功", "-" + amount);
        Map<String, Object> answer = GameServer.ok(Json.obj("bang_wx", 1, "red_amount", a.redBalance,
                "grab_red_balance", String.valueOf(a.grabBalance), "button_text", "已提现"));
        answer.put("msg", "提现成功");
        return answer;
    }

    private Map<String, Object> bindWx(Account a, String code) {
        if (code.isEmpty()) {
            return GameServer.fail(1, "微信授权失败");
        }
        a.wxBound = true;
        a.wxName = "微信用户" + (code.length() > 4 ? code.substring(code.length() - 4) : code);
        return GameServer.ok();
    }

    /** Registers a campaign endpoint: it needs a login and answers 2002 once the campaign has ended. */
    private void campaign(String path, GameServer.Route route) {
        server.addApi(path, r -> ended ? GameServer.fail(ACTIVE_END, "活动已结束") : route.answer(r), true);
    }

    void registerRoutes() {
        campaign("/sdk/red_new/userInfo", r -> {
            Account a = r.session;
            int received = 0;
            for (Account.RedPack p : a.redPacks) {
                received += p.received ? p.amount : 0;
            }
            return GameServer.ok(Json.obj("data", Json.obj(
                    "server_name", a.serverName, "role_name", a.roleName, "role_level", String.valueOf(a.roleLevel),
                    "red_amount", String.valueOf(a.redBalance), "can_receive_amount", String.valueOf(receivable(a)),
                    "expire_time", endTime, "user_number", String.valueOf(a.inviteCount), "give_amount", String.valueOf(received),
                    "fav_wxgzh", "关注公众号领取更多福利", "desc", "完成任务领取现金红包", "invite_code", a.inviteCode,
                    "is_bind_invite", a.invitedBy.isEmpty() ? 0 : 1, "is_bind_wx", a.wxBound ? 1 : 0,
                    "rule", "红包余额满1元即可提现至微信", "bind_url", server.baseUrl() + "/sdk/red/h5Red",
                    "grab_red_rule", "瓜分红包满1元可提现", "grab_red_balance", String.valueOf(a.grabBalance))));
        });
        campaign("/sdk/red_new/getIsBindWx", r -> GameServer.ok(Json.obj("data", Json.obj("is_bind_wx", r.session.wxBound ? 1 : 0))));
        campaign("/sdk/red_new/redList", r -> {
            Account a = r.session;
            int type = r.getInt("type");
            List<Object> list = new ArrayList<>();
            for (Account.RedPack p : a.redPacks) {
                if (p.type == type && !(p.withdrawn && type != 2)) {
                    list.add(Json.obj("title", p.title, "id", String.valueOf(p.id), "button_text", buttonText(a, p),
                            "red_info", p.amount + "元", "end_time", (int) endTime, "gift_code", "", "status", status(a, p),
                            "tips", p.need > 0 ? "需达成：" + p.need : "", "is_ktx", p.type == 4 ? "0" : "1", "expire_text", "活动结束前有效"));
                }
            }
            return GameServer.ok(Json.obj("list", list));
        });
        campaign("/sdk/red_new/receive", r -> receive(r.session, r.get("id")));
        campaign("/sdk/red_new/bindInvite", r -> {
            Account a = r.session;
            String code = r.get("code");
            if (!a.invitedBy.isEmpty()) {
                return GameServer.fail(1, "已绑定过邀请码");
            }
            if (code.equals(a.inviteCode)) {
                return GameServer.fail(1, "不能绑定自己的邀请码");
            }
            for (Account inviter : server.accounts.values()) {
                if (inviter.inviteCode.equals(code)) {
                    a.invitedBy = code;
                    inviter.inviteCount++;
                    inviter.redPacks.add(new Account.RedPack(++lastId, 3, "邀请好友：" + a.uname, 2, 0));
                    Map<String, Object> answer = GameServer.ok();
                    answer.put("msg", "绑定成功");
                    return answer;
                }
            }
            return GameServer.fail(1, "邀请码不存在");
        });
        campaign("/sdk/red_new/amountList", r -> {
            List<Object> list = new ArrayList<>();
            for (Object amount : amounts(r.getInt("red_type"))) {
                list.add(Json.obj("amount", amount));
            }
            return GameServer.ok(Json.obj("list", list));
        });
        campaign("/sdk/red_new/amount", r -> withdraw(r.session, r.get("amount"), r.getInt("red_type"), r.get("red_id")));
        campaign("/sdk/red_new/bindWx", r -> bindWx(r.session, r.get("code")));
        campaign("/sdk/red_new/walletList", r -> {
            List<Map<String, Object>> wallet = r.session.wallet;
            int page = Math.max(r.getInt("page"), 1);
            int from = Math.min((page - 1) * PAGE_SIZE, wallet.size());
            return GameServer.ok(new ArrayList<Object>(wallet.subList(from, Math.min(from + PAGE_SIZE, wallet.size()))));
        });

        // old H5 campaign
        campaign("/sdk/red/user", r -> {
            Account a = r.session;
            return GameServer.ok(Json.obj("amount", a.redBalance, "attention_status", a.wxBound ? "1" : "0",
                    "bang_wx", a.wxBound ? 1 : 0, "wxname", a.wxName, "warm_prompt", "红包余额满1元即可提现",
                    "cash_withdrawal_amount", "[1,5,10]"));
        });
        campaign("/sdk/red/role", r -> GameServer.ok(Json.obj("server_id", r.session.serverId, "server_name", r.session.serverName,
                "role_id", r.session.roleId, "role_name", r.session.roleName, "role_level", String.valueOf(r.session.roleLevel))));
        campaign("/sdk/red/setting", r -> {
            Account a = r.session;
            List<Object> conditions = new ArrayList<>();
            for (Account.RedPack p : a.redPacks) {
                if (p.type == 1 || p.type == 2) {
                    conditions.add(Json.obj("id", String.valueOf(p.id), "title", p.title, "amount", String.valueOf(p.amount),
                            "status", status(a, p)));
                }
            }
            Map<String, Object> answer = GameServer.ok(Json.obj("sum_amount", String.valueOf(receivable(a)), "conditions", conditions));
            answer.put("ret", 0);
            return answer;
        });
        campaign("/sdk/red/exchange", r -> receive(r.session, r.get("id")));
        campaign("/sdk/red/amount", r -> withdraw(r.session, r.get("amount"), 1, ""));
        campaign("/sdk/red/walletList", r -> GameServer.ok(new ArrayList<Object>(r.session.wallet)));
        campaign("/sdk/red/saveWeChatInfo", r -> bindWx(r.session, r.get("code")));

        server.addPage("/sdk/red/h5Red", r -> GameServer.html("红包活动", ended ? "<p>活动已结束</p>"
                : "<p>余额 " + (r.session == null ? 0 : r.session.redBalance) + " 元</p>"));
    }
}
