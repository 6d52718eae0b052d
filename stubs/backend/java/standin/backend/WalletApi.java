package standin.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in backend routes of the wallet: recharge orders for Alipay and WeChat (created unpaid:
 * this server is no payment service, only StandInBackend.markPaid, which tests call, marks one
 * paid and adds its amount to the balance), their list and detail, the old cancel path
 * /pay/alipay!revoke.do, and refunds of the whole balance (held in the refund until it is
 * cancelled). All on State.recharges, State.refunds and User.balance.
 */
class WalletApi {

    /** the merchant's WeChat app id the orders are signed for (the app's weixin_app_id). */
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WECHAT_PARTNER_ID = "1900000109";
    static final String ALIPAY_APP_ID = "2021000000000000";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private final StandInBackend backend;
    private final State state;

    WalletApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/app/app/recharge/aliAppPay", r -> order(r, 1));
        backend.route("/app/app/recharge/wxAppPay", r -> order(r, 0));
        backend.route("/app/app/recharge/list", this::rechargeList);
        backend.prefix("/app/app/recharge/info/", this::rechargeInfo);
        backend.route("/pay/alipay!revoke.do", this::revoke);
        backend.route("/app/app/refund/applyRefund", this::applyRefund);
        backend.route("/app/app/refund/list", this::refundList);
        backend.prefix("/app/app/refund/cancelRefund/", this::cancelRefund);
    }

    /**
     * APIForOkhttp.payWithAli / payWithWeixin: JSON {rechargeSource, rechargeType, chargerAmount},
     * token header. A new unpaid order; Alipay: JsonAlipay reads "data" (the order string the SDK
     * is given) and tradingNo; WeChat: JsonWxPay reads data.appid ... data.sign and data.tradingNo.
     * The tradingNo is the order's id, which the cancel path sends back.
     */
    private Reply order(Request r, int type) {
        State.User u = r.requireUser();
        if (!String.valueOf(type).equals(r.param("rechargeType"))) {
            throw new Request.Refusal(40003, "不合法的参数rechargeType");
        }
        double amount;
        try {
            amount = Double.parseDouble(r.param("chargerAmount").trim());
        } catch (NullPointerException | NumberFormatException e) {
            throw new Request.Refusal(40003, "不合法的参数chargerAmount");
        }
        if (!(amount >= 0.01) || amount > 999999.99) {
            throw new Request.Refusal(40003, "最低充值金额为0.01元");
        }
        if (pendingRefund(u) != null) {
            throw new Request.Refusal(44002, "退款处理中，账户已锁定");
        }
        State.Recharge o = new State.Recharge();
        o.id = 7001 + state.recharges.size();
        LocalDateTime now = state.now();
        o.orderNo = "CZ" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
        o.userId = u.id;
        o.rechargeType = type;
        o.amount = Math.round(amount * 100) / 100.0;
        o.createTime = now.format(TIME);
        state.recharges.add(o);
        r.note = u.phone + " order " + o.orderNo + " " + o.amount;

        String money = String.format(Locale.US, "%.2f", o.amount);
        if (type == 1) {
            String content = "app_id=" + ALIPAY_APP_ID
                    + "&biz_content={\"out_trade_no\":\"" + o.orderNo + "\",\"total_amount\":\"" + money
                    + "\",\"subject\":\"账户充值\",\"product_code\":\"QUICK_MSECURITY_PAY\"}"
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + o.createTime + "&version=1.0";
            Map<String, Object> map = Reply.base(0, "ok");
            map.put("data", content + "&sign=" + digest(content));
            map.put("payType", 1);
            map.put("tradingNo", o.id);
            return Reply.json(map);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("appid", WECHAT_APP_ID);
        data.put("partnerid", WECHAT_PARTNER_ID);
        data.put("prepayid", "wx" + o.orderNo);
        data.put("noncestr", digest(o.orderNo).substring(0, 16));
        data.put("timestamp", String.valueOf(state.clock.getAsLong() / 1000));
        data.put("sign", digest(data.toString()));
        data.put("tradingNo", o.id);
        return Reply.ok(data);
    }

    /** APIForOkhttp.getReChargeList: JSON {current, size}; JsonReChargeList data.records, the newest first. */
    private Reply rechargeList(Request r) {
        State.User u = r.requireUser();
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (int i = state.recharges.size() - 1; i >= 0; i--) {
            State.Recharge o = state.recharges.get(i);
            if (o.userId == u.id && o.orderStatus != 2) all.add(recharge(o)); // cancelled ones are gone
        }
        return Reply.page(r, all);
    }

    /** APIForOkhttp.getReChargeInfo: the id is the path's tail; JsonReCharge data. */
    private Reply rechargeInfo(Request r) {
        State.User u = r.requireUser();
        State.Recharge o = rechargeById(u, r.tail);
        if (o == null) return Reply.fail(44001, "充值记录不存在");
        return Reply.ok(recharge(o));
    }

    /**
     * ChargeStationAPI.cancelRecharge (the pay screen on a cancelled payment): form
     * {model.tradingNo, token}. The user's unpaid order is cancelled.
     */
    private Reply revoke(Request r) {
        State.User u = r.requireUser();
        State.Recharge o = rechargeById(u, r.param("model.tradingNo"));
        if (o == null) return Reply.fail(44001, "充值订单不存在");
        if (o.orderStatus != 0) return Reply.fail(44002, "订单已支付或已取消");
        o.orderStatus = 2;
        r.note = "order " + o.orderNo + " cancelled";
        return Reply.ok(null);
    }

    /**
     * APIForOkhttp.applyRefund: JSON {}, token header. The whole balance goes into a refund,
     * pending review; the account is locked (no new one, no recharge) until it ends.
     */
    private Reply applyRefund(Request r) {
        State.User u = r.requireUser();
        if (pendingRefund(u) != null) return Reply.fail(44002, "已有退款申请正在处理中");
        if (u.balance <= 0) return Reply.fail(40003, "账户余额为0，无可退款金额");
        State.Refund f = new State.Refund();
        f.id = 8001 + state.refunds.size();
        LocalDateTime now = state.now();
        f.refundNo = "TK" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + f.id;
        f.userId = u.id;
        f.amount = u.balance;
        f.createTime = now.format(TIME);
        state.refunds.add(f);
        u.balance = 0;
        r.note = u.phone + " refund " + f.refundNo + " " + f.amount;
        return Reply.ok(null);
    }

    /** APIForOkhttp.getRefundList: JSON {current, size}; JsonRefundRecord data.records, the newest first. */
    private Reply refundList(Request r) {
        State.User u = r.requireUser();
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (int i = state.refunds.size() - 1; i >= 0; i--) {
            State.Refund f = state.refunds.get(i);
            if (f.userId != u.id) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", f.id);
            m.put("refundNo", f.refundNo);
            m.put("refundAmount", f.amount);
            m.put("realRefundAmount", f.status == 4 ? f.amount : 0.0);
            m.put("userName", u.realName);
            m.put("createTime", f.createTime);
            m.put("refundStatus", f.status);
            all.add(m);
        }
        return Reply.page(r, all);
    }

    /** APIForOkhttp.cancelRefund: the id is the path's tail. Only a pending one; the balance comes back. */
    private Reply cancelRefund(Request r) {
        State.User u = r.requireUser();
        State.Refund f = null;
        for (State.Refund x : state.refunds) {
            if (x.userId == u.id && String.valueOf(x.id).equals(r.tail.trim())) f = x;
        }
        if (f == null) return Reply.fail(44001, "退款申请不存在");
        if (f.status != 0) return Reply.fail(44002, "退款申请已审核，无法取消");
        f.status = 5;
        u.balance += f.amount;
        r.note = u.phone + " refund " + f.refundNo + " cancelled";
        return Reply.ok(null);
    }

    // ---- for StandInBackend.markPaid ----

    /** The payment service's notice: the unpaid order is paid and its amount added to the balance. */
    static boolean pay(State state, String orderNo) {
        for (State.Recharge o : state.recharges) {
            if (o.orderNo.equals(orderNo) && o.orderStatus == 0) {
                o.orderStatus = 1;
                o.confirmTime = state.time();
                State.User u = state.userById(o.userId);
                u.balance = Math.round((u.balance + o.amount) * 100) / 100.0;
                return true;
            }
        }
        return false;
    }

    // ---- helpers ----

    private State.Refund pendingRefund(State.User u) {
        for (State.Refund f : state.refunds) {
            if (f.userId == u.id && f.status == 0) return f;
        }
        return null;
    }

    private State.Recharge rechargeById(State.User u, String id) {
        for (State.Recharge o : state.recharges) {
            if (o.userId == u.id && id != null && String.valueOf(o.id).equals(id.trim())) return o;
        }
        return null;
    }

    private static Map<String, Object> recharge(State.Recharge o) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", o.id);
        m.put("orderNo", o.orderNo);
        m.put("rechargeType", o.rechargeType);
        m.put("rechargeAmount", o.amount);
        m.put("orderStatus", o.orderStatus);
        m.put("createTime", o.createTime);
        m.put("confirmTime", o.confirmTime);
        return m;
    }

    /** The stand-in's signature of an order: a SHA-256 of its content, Base64. */
    private static String digest(String content) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d).replaceAll("[^A-Za-z0-9]", "");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
