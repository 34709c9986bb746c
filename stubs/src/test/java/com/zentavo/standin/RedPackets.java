package com.zentavo.standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Red-packet campaign of the stand-in game server: /sdk/red_new/* (current panel) and /sdk/red/* (old panel).
 * SVIP packets (type 11) open with the paid total, rebirth (12) and level (13) packets with the role level,
 * lucky (4) and guafen (-1) packets at once. Receiving adds to the balance (guafen to the grab balance);
 * withdrawing needs WeChat bound and a balance that covers the amount. WeChat is bound on the bind page
 * (its ticket URL called back with a WeChat authorisation code) or through /sdk/red_new/bindWx.
 * After GameServer.endCampaign every campaign endpoint answers 2002.
 */
final class RedPackets {

    static final int ACTIVE_END = 2002;
    static final int NO_BIND_WECHAT = 10002;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE_SIZE = 10;
    private static final String BIND_PAGE = "/sdk/red/h5BindWx";

    private final GameServer server;
    boolean ended;
    private long endTime;
    private int lastId;
    private final Map<String, Account> bindTickets = new HashMap<>();

    RedPackets(GameServer server) {
        this.server = server;
    }

    void reset() {
        ended = false;
        endTime = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        lastId = 0;
        bindTickets.clear();
    }

    void seed(Account a) {
        a.redPacks.add(new Account.RedPack(++lastId, 11, "累计充值6元", 1, 6));
        a.redPacks.add(new Account.RedPack(++lastId, 11, "累计充值98元", 10, 98));
        a.redPacks.add(new Account.RedPack(++lastId, 12, "角色转生（100级）", 20, 100));
        a.redPacks.add(new Account.RedPack(++lastId, 13, "角色等级达到10级", 1, 10));
        a.redPacks.add(new Account.RedPack(++lastId, 13, "角色等级达到30级", 3, 30));
        a.redPacks.add(new Account.RedPack(++lastId, 13, "角色等级达到50级", 8, 50));
        a.redPacks.add(new Account.RedPack(++lastId, 4, "幸运红包", 1, 0));
        a.redPacks.add(new Account.RedPack(++lastId, -1, "瓜分红包", 2, 0));
    }

    /** 0 not reached, 1 can be received, 2 received. */
    private static int status(Account a, Account.RedPack p) {
        if (p.received) {
            return 2;
        }
        if (p.type == 11) {
            return a.paidTotal >= p.need ? 1 : 0;
        }
        if (p.type == 12 || p.type == 13) {
            return a.roleLevel >= p.need ? 1 : 0;
        }
        return 1;
    }

    private static String buttonText(Account a, Account.RedPack p) {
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

    /** The account's WeChat bind page; the ticket in it stands for the account until the binding is done. */
    private String bindUrl(Account a) {
        for (Map.Entry<String, Account> e : bindTickets.entrySet()) {
            if (e.getValue() == a) {
                return server.baseUrl() + BIND_PAGE + "?ticket=" + e.getKey();
            }
        }
        String ticket = server.hex(8);
        bindTickets.put(ticket, a);
        return server.baseUrl() + BIND_PAGE + "?ticket=" + ticket;
    }

    /** Receives packet id: null when done, else the refusal. */
    private static Map<String, Object> take(Account a, Account.RedPack p) {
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
        return null;
    }

    private static Map<String, Object> ok(Object data, String msg) {
        Map<String, Object> answer = data == null ? GameServer.ok() : GameServer.ok(data);
        answer.put("msg", msg);
        return answer;
    }

    /** Withdraws amount from the balance of redType (2 = grab balance) to the bound WeChat. */
    private static Map<String, Object> withdraw(Account a, String amountText, int redType) {
        if (!a.wxBound) {
            return GameServer.fail(NO_BIND_WECHAT, "请先绑定微信");
        }
        if (!amounts(redType).contains(amountText)) {
            return GameServer.fail(1, "提现金额不正确");
        }
        int amount = Integer.parseInt(amountText);
        if (amount > (redType == 2 ? a.grabBalance : a.redBalance)) {
            return GameServer.fail(1, "余额不足");
        }
        if (redType == 2) {
            a.grabBalance -= amount;
        } else {
            a.redBalance -= amount;
        }
        addWallet(a, redType == 2 ? "瓜分红包提现" : "红包提现", "提现成功", "-" + amount);
        return ok(Json.obj("bang_wx", 1, "red_amount", a.redBalance, "grab_red_balance", String.valueOf(a.grabBalance),
                "button_text", "已提现"), "提现成功");
    }

    private static Map<String, Object> bindWx(Account a, String code) {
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
                    "fav_wxgzh", "星游福利社", "desc", "完成任务领取现金红包", "invite_code", a.inviteCode,
                    "is_bind_invite", a.invitedBy.isEmpty() ? 0 : 1, "is_bind_wx", a.wxBound ? 1 : 0,
                    "rule", "红包余额满1元即可提现至微信", "bind_url", bindUrl(a),
                    "grab_red_rule", "瓜分红包满1元可提现", "grab_red_balance", String.valueOf(a.grabBalance))));
        });
        campaign("/sdk/red_new/getIsBindWx", r -> GameServer.ok(Json.obj("data", Json.obj("is_bind_wx", r.session.wxBound ? 1 : 0))));
        campaign("/sdk/red_new/redList", r -> {
            Account a = r.session;
            int type = r.getInt("type");
            List<Object> list = new ArrayList<>();
            for (Account.RedPack p : a.redPacks) {
                if (p.type == type) {
                    list.add(Json.obj("title", p.title, "id", String.valueOf(p.id), "button_text", buttonText(a, p),
                            "red_info", p.amount + "元", "end_time", (int) endTime, "gift_code", "", "status", status(a, p),
                            "tips", p.need > 0 ? "需达成：" + p.need : p.title, "is_ktx", "0", "expire_text", "活动结束前有效"));
                }
            }
            return GameServer.ok(Json.obj("list", list));
        });
        campaign("/sdk/red_new/receive", r -> {
            Account a = r.session;
            Account.RedPack p = find(a, r.get("id"));
            Map<String, Object> refused = take(a, p);
            return refused != null ? refused : ok(Json.obj("red_amount", a.redBalance, "grab_red_balance", String.valueOf(a.grabBalance),
                    "gift_code", "", "status", 2, "type", String.valueOf(p.type), "red_id", String.valueOf(p.id),
                    "button_text", buttonText(a, p)), "领取成功");
        });
        campaign("/sdk/red_new/bindInvite", r -> {
            Account a = r.session;
            String code = r.get("code");
            if (!a.invitedBy.isEmpty()) {
                return GameServer.fail(1, "已绑定过邀请人");
            }
            if (code.equals(a.inviteCode)) {
                return GameServer.fail(1, "不能绑定自己的邀请码");
            }
            for (Account inviter : server.accounts.values()) {
                if (inviter.inviteCode.equals(code)) {
                    a.invitedBy = code;
                    inviter.inviteCount++;
                    return ok(null, "绑定成功");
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
        campaign("/sdk/red_new/amount", r -> withdraw(r.session, r.get("amount"), r.getInt("red_type")));
        campaign("/sdk/red_new/bindWx", r -> bindWx(r.session, r.get("code")));
        campaign("/sdk/red_new/walletList", r -> {
            List<Map<String, Object>> wallet = r.session.wallet;
            int page = Math.max(r.getInt("page"), 1);
            int from = Math.min((page - 1) * PAGE_SIZE, wallet.size());
            return GameServer.ok(new ArrayList<Object>(wallet.subList(from, Math.min(from + PAGE_SIZE, wallet.size()))));
        });

        // old campaign panel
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
            int sum = 0;
            for (Account.RedPack p : a.redPacks) {
                if (p.need > 0) {
                    conditions.add(Json.obj("id", String.valueOf(p.id), "title", p.title, "amount", String.valueOf(p.amount),
                            "status", status(a, p)));
                    sum += status(a, p) == 1 ? p.amount : 0;
                }
            }
            Map<String, Object> answer = GameServer.ok(Json.obj("sum_amount", String.valueOf(sum), "conditions", conditions));
            answer.put("ret", 0);
            return answer;
        });
        campaign("/sdk/red/exchange", r -> {
            Map<String, Object> refused = take(r.session, find(r.session, r.get("id")));
            return refused != null ? refused : ok(Json.obj("amount", String.valueOf(r.session.redBalance)), "领取成功");
        });
        campaign("/sdk/red/amount", r -> withdraw(r.session, r.get("amount"), 1));
        campaign("/sdk/red/walletList", r -> GameServer.ok(new ArrayList<Object>(r.session.wallet)));
        campaign("/sdk/red/saveWeChatInfo", r -> GameServer.ok(Json.obj("url", bindUrl(r.session))));

        server.addPage("/sdk/red/h5Red", r -> GameServer.html("红包活动", ended ? "<p>活动已结束</p>"
                : "<p>余额 " + (r.session == null ? 0 : r.session.redBalance) + " 元</p>"));
        // WeChat opens the bind page, then calls it back with an authorisation code
        server.addPage(BIND_PAGE, r -> {
            Account a = bindTickets.get(r.get("ticket"));
            if (a == null) {
                return GameServer.html("绑定微信", "<p>链接已失效</p>");
            }
            if (r.get("code").isEmpty()) {
                return GameServer.html("绑定微信", "<p>请使用微信扫码授权绑定</p>");
            }
            bindWx(a, r.get("code"));
            bindTickets.remove(r.get("ticket"));
            return GameServer.html("绑定微信", "<p>绑定成功</p>");
        });
    }
}
