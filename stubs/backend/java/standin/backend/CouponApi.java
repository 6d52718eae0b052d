package standin.backend;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend routes of coupons: the ones a user may claim, claiming a charging coupon
 * (type 1; a recharge gift, any other type, comes with a recharge, not by claiming), the user's
 * unused, used and expired ones, and one coupon's terms with its station. All on State.coupons and
 * their owners; a coupon is expired when its validEnd has passed.
 */
class CouponApi {

    private final StandInBackend backend;
    private final State state;

    CouponApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/app/app/coupon/getCoupon", this::claimable);
        backend.route("/app/app/coupon/getReceivedCoupon", this::received);
        backend.route("/app/app/coupon/bindCoupon", this::bind);
        backend.route("/app/app/coupon/getUnUsed", r -> mine(r, "unused", false));
        backend.route("/app/app/coupon/getUsed", r -> mine(r, "used", false));
        backend.route("/app/app/coupon/getExpired", r -> mine(r, "unused", true));
        backend.route("/app/app/coupon/getUnUsedInfo", this::info);
    }

    /**
     * APIForOkhttp.getCoupon: JSON {}, token header. JsonCoupon data[]: every coupon not expired
     * with some left, received or not (the app greys the received ones).
     */
    private Reply claimable(Request r) {
        r.requireUser();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Coupon c : state.coupons) {
            if (!expired(c) && c.owners.size() < c.quantity) list.add(coupon(c, 1));
        }
        return Reply.ok(list);
    }

    /** APIForOkhttp.getReceivedCoupon: JSON {}; JsonCouponId data: the ids of the user's coupons. */
    private Reply received(Request r) {
        State.User u = r.requireUser();
        List<Integer> ids = new ArrayList<Integer>();
        for (State.Coupon c : state.coupons) {
            if (count(c, u, null) > 0) ids.add(c.id);
        }
        return Reply.ok(ids);
    }

    /** APIForOkhttp.bindCoupon: form {id}, token header. One of a charging coupon for the user. */
    private Reply bind(Request r) {
        State.User u = r.requireUser();
        State.Coupon c = coupon(r.param("id"));
        if (c == null) return Reply.fail(44001, "优惠券不存在");
        if (expired(c)) return Reply.fail(40003, "优惠券已过期");
        if (c.type != 1) return Reply.fail(40003, "充值赠送券需充值后获得");
        if (count(c, u, null) > 0) return Reply.fail(44002, "您已领取过该优惠券");
        if (c.owners.size() >= c.quantity) return Reply.fail(44002, "优惠券已领完");
        State.Owner o = new State.Owner();
        o.userId = u.id;
        o.state = "unused";
        c.owners.add(o);
        r.note = u.phone + " claims coupon " + c.id;
        return Reply.ok(null);
    }

    /**
     * APIForOkhttp.getUnUsedCoupon / getUsedCoupon / getExpiredCoupon: JSON {}, token header.
     * JsonCoupon data[]: the user's coupons in that state, with their count.
     */
    private Reply mine(Request r, String ownerState, boolean expired) {
        State.User u = r.requireUser();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Coupon c : state.coupons) {
            int n = count(c, u, ownerState);
            boolean past = "unused".equals(ownerState) && expired(c);
            if (n > 0 && past == expired) list.add(coupon(c, n));
        }
        return Reply.ok(list);
    }

    /**
     * APIForOkhttp.getUnUsedInfo: form {id}, token header. JsonCouponDetail data: a coupon the user
     * holds unused, isBind 1 with its station in list when bound to one, isLimit 0 with the
     * minimum service fee in initialAmount when it has one.
     */
    private Reply info(Request r) {
        State.User u = r.requireUser();
        State.Coupon c = coupon(r.param("id"));
        if (c == null || count(c, u, "unused") == 0) return Reply.fail(44001, "优惠券不存在或已使用");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", c.id);
        data.put("couponAmount", c.amount);
        data.put("validEndTime", c.validEnd);
        data.put("type", c.type);
        data.put("isBind", c.stationId != 0 ? 1 : 0);
        data.put("isLimit", c.creditAmount > 0 ? 0 : 1);
        data.put("initialAmount", c.creditAmount);
        List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>();
        State.Station s = state.station(c.stationId);
        if (s != null) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("stationId", s.id);
            m.put("stationName", s.name);
            stations.add(m);
        }
        data.put("list", stations);
        return Reply.ok(data);
    }

    // ---- helpers ----

    private State.Coupon coupon(String id) {
        for (State.Coupon c : state.coupons) {
            if (id != null && String.valueOf(c.id).equals(id.trim())) return c;
        }
        return null;
    }

    /** How many of the coupon the user holds in that state (any state when null). */
    private static int count(State.Coupon c, State.User u, String ownerState) {
        int n = 0;
        for (State.Owner o : c.owners) {
            if (o.userId == u.id && (ownerState == null || ownerState.equals(o.state))) n++;
        }
        return n;
    }

    private boolean expired(State.Coupon c) {
        return LocalDateTime.parse(c.validEnd, WalletApi.TIME).isBefore(state.now());
    }

    /** A coupon as JsonCoupon.couponList reads it. */
    private static Map<String, Object> coupon(State.Coupon c, int count) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", c.id);
        m.put("name", c.name);
        m.put("validStartTime", c.validStart);
        m.put("validEndTime", c.validEnd);
        m.put("couponAmount", c.amount);
        m.put("initialAmount", c.creditAmount);
        m.put("creditAmount", c.creditAmount);
        m.put("quantity", c.quantity);
        m.put("count", count);
        m.put("type", c.type);
        m.put("isBind", c.stationId != 0 ? 1 : 0);
        return m;
    }
}
