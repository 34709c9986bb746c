package com.zentavo.standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing part of the stand-in game server: orders, pay ways, coupons and the H5 pay page.
 * Orders stay unpaid; only the test's own GameServer.markPaid sets one paid.
 */
final class Billing {

    private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final GameServer server;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int orderSeq;
    private int couponSeq;

    static final class Order {
        final String id;
        final Account account;
        final int price;
        final String productId;
        final String productName;
        String way = "";
        String couponId = "";
        boolean paid;
        boolean reported;

        Order(String id, Account account, int price, String productId, String productName) {
            this.id = id;
            this.account = account;
            this.price = price;
            this.productId = productId;
            this.productName = productName;
        }
    }

    Billing(GameServer server) {
        this.server = server;
    }

    void reset() {
        orders.clear();
        orderSeq = 0;
        couponSeq = 0;
    }

    void seedCoupons(Account a) {
        a.coupons.add(new Account.Coupon("C" + (++couponSeq), "满30减3", 30, 3));
        a.coupons.add(new Account.Coupon("C" + (++couponSeq), "满98减10", 98, 10));
    }

    boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        order.account.paidTotal += order.price;
        for (Account.Coupon c : order.account.coupons) {
            if (c.id.equals(order.couponId)) {
                c.used = true;
            }
        }
        return true;
    }

    boolean isPaid(String orderId) {
        Order order = orders.get(orderId);
        return order != null && order.paid;
    }

    String lastOrderId() {
        String last = null;
        for (String id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    int usableCoupons(Account a) {
        int count = 0;
        for (Account.Coupon c : a.coupons) {
            if (!c.used) {
                count++;
            }
        }
        return count;
    }

    /** The session's own order, or null. */
    private Order order(GameServer.Request r) {
        Order order = orders.get(r.get("orderid"));
        return order != null && order.account == r.session ? order : null;
    }

    private static Map<String, Object> way(int open, String title, boolean bubble) {
        Map<String, Object> way = Json.obj("open", open, "icon_url", "", "title", title);
        if (bubble) {
            way.put("bubble_url", "");
        }
        return way;
    }

    /** Anti-addiction pay limits: none without real name or under 8, 50 a time under 16, 100 a time under 18. */
    private static String payLimit(Account a, int price) {
        if (a.age == 0) {
            return "根据国家规定，未实名认证的账号不能充值";
        }
        if (a.age < 8) {
            return "根据国家规定，未满8周岁的用户不能充值";
        }
        if (a.age < 16 && price > 50) {
            return "根据国家规定，未满16周岁的用户单次充值不能超过50元";
        }
        if (a.age < 18 && price > 100) {
            return "根据国家规定，未满18周岁的用户单次充值不能超过100元";
        }
        return null;
    }

    private String payUrl(Order order, String way) {
        return server.baseUrl() + "/sdk/pay/h5Pay?orderid=" + order.id + "&way=" + way;
    }

    void registerRoutes() {
        server.addApi("/sdk/pay/getOrderId", r -> {
            int price = r.getInt("price");
            if (price <= 0) {
                return GameServer.fail(1, "充值金额错误");
            }
            String limit = payLimit(r.session, price);
            if (limit != null) {
                return GameServer.fail(-1, limit);
            }
            String id = "ZV" + LocalDateTime.now().format(ORDER_TIME) + String.format("%04d", ++orderSeq);
            orders.put(id, new Order(id, r.session, price, r.get("product_id"), r.get("product_name")));
            return GameServer.ok(Json.obj("orderid", id, "price", price));
        }, true);
        server.addApi("/sdk/pay/getNewPayWay", r -> {
            Order order = order(r);
            if (order == null) {
                return GameServer.fail(1, "订单不存在");
            }
            if (order.paid) {
                return GameServer.fail(1, "订单已支付");
            }
            return GameServer.ok(Json.obj(
                    "alipay", way(1, "推荐", false),
                    "wechatpay", way(order.price <= 3000 ? 1 : 0, "微信支付", false),
                    "ysfpay", way(order.price >= 10 ? 1 : 0, "云闪付", true),
                    "lakalapay", way(order.price >= 30 ? 1 : 0, "拉卡拉", true)));
        }, true);
        server.addApi("/sdk/pay/chooseWay", r -> {
            Order order = order(r);
            String way = r.get("way");
            if (order == null || order.paid) {
                return GameServer.fail(1, "订单不存在或已支付");
            }
            if (!way.matches("alipay|weixin|lakala")) {
                return GameServer.fail(1, "不支持的支付方式");
            }
            order.way = way;
            order.couponId = r.get("coupon_id");
            return GameServer.ok(Json.obj("orderid", order.id, "pay_url", payUrl(order, way)));
        }, true);
        server.addApi("/sdk/pay/getOrderInfo", r -> {
            Order order = order(r);
            return order == null ? GameServer.fail(1, "订单不存在") : GameServer.ok(Json.obj("orderid", order.id, "price", order.price,
                    "product_name", order.productName, "way", order.way, "status", order.paid ? 1 : 0));
        }, true);
        server.addApi("/sdk/pay/minorNotice", r -> {
            Account a = r.session;
            if (a.age >= 18) {
                return GameServer.ok(Json.obj("show", 0, "notice", ""));
            }
            return GameServer.ok(Json.obj("show", 1, "notice", a.age == 0
                    ? "未实名认证的账号不能充值，请先完成实名认证"
                    : "未成年人充值受限：未满16周岁单次不超过50元，未满18周岁单次不超过100元"));
        }, true);
        server.addApi("/sdk/pay/getOrderUpRequiteList", r -> {
            List<Object> list = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.account == r.session && o.paid && !o.reported) {
                    list.add(Json.obj("orderid", o.id, "goods_type", "coin", "goods_name", o.productName, "goods_id", o.productId,
                            "goods_currency", "rmb", "order_money", String.valueOf(o.price)));
                }
            }
            return GameServer.ok(list);
        }, true);
        server.addApi("/sdk/pay/updateOrderUpRequite", r -> {
            Order order = order(r);
            if (order == null || !order.paid) {
                return GameServer.fail(1, "订单不存在或未支付");
            }
            order.reported = true;
            return GameServer.ok();
        }, true);
        server.addApi("/sdk/third_sdk/getKsPaySign", r -> {
            Order order = order(r);
            return order == null ? GameServer.fail(1, "订单不存在")
                    : GameServer.ok(Json.obj("orderid", order.id, "sign", GameServer.md5(order.id + order.price + server.appKey)));
        }, true);
        server.addApi("/sdk/coupon/getCouponPay", r -> {
            int price = r.getInt("price");
            Account.Coupon best = null;
            for (Account.Coupon c : r.session.coupons) {
                if (!c.used && c.min <= price && (best == null || c.off > best.off)) {
                    best = c;
                }
            }
            String myCoupons = server.baseUrl() + "/sdk/coupon/h5MyCoupon";
            if (best != null) {
                return GameServer.ok(Json.obj("status", "2", "coupon_id", best.id, "coupon_title", best.title,
                        "reality_pay", String.valueOf(price - best.off), "userCouponUrl", myCoupons));
            }
            return GameServer.ok(usableCoupons(r.session) > 0
                    ? Json.obj("status", "1", "userCouponUrl", myCoupons)
                    : Json.obj("status", "0"));
        }, true);
        server.addApi("/sdk/coupon/getPushCoupon", r -> {
            Account a = r.session;
            if (a.couponPushed) {
                return GameServer.ok(new ArrayList<>());
            }
            a.couponPushed = true;
            Account.Coupon c = new Account.Coupon("C" + (++couponSeq), "满6减1", 6, 1);
            a.coupons.add(c);
            return GameServer.ok(Json.obj("url", server.baseUrl() + "/sdk/coupon/h5Coupon?coupon_id=" + c.id));
        }, true);

        server.addPage("/sdk/coupon/h5Coupon", r -> GameServer.html("代金券", "<p>获得代金券 " + GameServer.escape(r.get("coupon_id")) + "</p>"));
        server.addPage("/sdk/coupon/h5MyCoupon", r -> {
            StringBuilder body = new StringBuilder("<ul>");
            if (r.session != null) {
                for (Account.Coupon c : r.session.coupons) {
                    body.append("<li>").append(GameServer.escape(c.title)).append(c.used ? "（已使用）" : "").append("</li>");
                }
            }
            return GameServer.html("我的代金券", body.append("</ul>").toString());
        });
        server.addPage("/sdk/pay/h5Pay", r -> {
            Order order = orders.get(r.get("orderid"));
            String way = r.get("way");
            if (order == null) {
                return GameServer.html("支付", "<p>订单不存在</p>");
            }
            if (order.paid) {
                return GameServer.html("支付", "<p>订单已支付</p>");
            }
            String scheme;
            if ("alipay".equals(way)) {
                scheme = "alipays://platformapi/startapp?appId=20000067&orderid=" + order.id;
            } else if ("weixin".equals(way)) {
                scheme = "weixin://wap/pay?prepayid=" + order.id;
            } else if ("lakala".equals(way)) {
                scheme = "alipays://platformapi/startapp?appId=20000067&orderid=" + order.id + "&channel=lakala";
            } else {
                return GameServer.html("支付", "<p>不支持的支付方式</p>");
            }
            order.way = way;
            return GameServer.html("支付", "<p>订单 " + order.id + " ￥" + order.price + "</p><a id=\"pay\" href=\""
                    + GameServer.escape(scheme) + "\">去支付</a><script>location.href='" + scheme + "';</script>");
        });
    }
}
