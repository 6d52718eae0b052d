package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in backend routes of bookings: book a gun for some minutes, list my bookings (newest
 * first, paged), cancel the open one. A booking is a State.Order with orderType 0; it holds its
 * gun (State.gunIdle) until startedAt + minutes has passed on the clock or it is cancelled.
 */
class BookingApi {

    private final StandInBackend backend;
    private final State state;
    private final PileInfoApi piles;

    BookingApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
        this.piles = new PileInfoApi(backend);
    }

    void register() {
        backend.route("/app/app/order/startAppointment", this::book);
        backend.route("/app/app/order/appointment/list", this::list);
        backend.route("/app/app/order/cancleAppointment", this::cancel);
    }

    /**
     * APIForOkhttp.bespeakPile: ?gunId=&time=&pileId=, token header; JsonBase. Refuses an unknown
     * pile or gun, a gun that is not idle, a time outside 1..the tariff's maxTime, a station
     * without booking, and a second open booking.
     */
    private Reply book(Request r) {
        State.User u = r.requireUser();
        State.Pile pile = piles.pile(r.param("pileId"));
        State.Station s = piles.stationOf(pile);
        State.Gun gun = null;
        for (State.Gun g : pile.guns) {
            if (String.valueOf(PileInfoApi.gunId(pile, g)).equals(r.param("gunId"))) gun = g;
        }
        if (gun == null) throw new Request.Refusal(44001, "充电枪不存在");
        int minutes;
        try {
            minutes = Integer.parseInt(r.param("time").trim());
        } catch (NullPointerException | NumberFormatException e) {
            throw new Request.Refusal(40003, "不合法的参数time");
        }
        State.Tariff t = state.tariff(s.tariffId);
        if (!s.bookSupport || t == null || t.appointment == null) {
            throw new Request.Refusal(40005, "该电桩不支持预约");
        }
        if (minutes < 1 || minutes > t.appointment.maxTime) {
            throw new Request.Refusal(40003, "预约时长须在1到" + t.appointment.maxTime + "分钟之间");
        }
        for (State.Order o : state.openOrdersOf(u.id)) {
            if (o.orderType == 0) throw new Request.Refusal(44002, "您已有一个进行中的预约");
        }
        if (!state.gunIdle(pile, gun)) throw new Request.Refusal(40006, "该充电枪当前不可预约");

        State.Order o = new State.Order();
        o.orderNo = "B" + ChargeApi.format(state.clock.getAsLong(), "yyyyMMddHHmmss")
                + String.format(Locale.US, "%04d", state.orders.size() + 1);
        o.userId = u.id;
        o.orderType = 0;
        o.stationId = s.id;
        o.pileId = pile.id;
        o.gunNo = gun.no;
        o.startedAt = state.clock.getAsLong();
        o.minutes = minutes;
        o.amount = Math.ceil((double) minutes / t.appointment.unitTime) * t.appointment.unitPrice;
        state.orders.add(o);
        r.note = u.phone + " booked " + pile.sn + "#" + gun.no + " for " + minutes + " min: " + o.orderNo;
        return Reply.ok(null);
    }

    /** APIForOkhttp.getMyBespeak: JSON {current, size}, token header; JsonMyBooking data.records. */
    private Reply list(Request r) {
        State.User u = r.requireUser();
        List<State.Order> mine = new ArrayList<State.Order>();
        for (State.Order o : state.orders) {
            if (o.userId == u.id && o.orderType == 0) mine.add(0, o);
        }
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (State.Order o : mine) {
            State.Station s = state.station(o.stationId);
            State.Pile pile = piles.pile(String.valueOf(o.pileId));
            long end = o.cancelledAt > 0 ? o.cancelledAt : o.startedAt + o.minutes * 60000L;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("orderNo", o.orderNo);
            m.put("isOver", o.open(state.clock.getAsLong()) ? 0 : 1);
            m.put("bespeakStatue", o.open(state.clock.getAsLong()) ? 0 : 1);
            m.put("id", s.id);
            m.put("stationName", s.name);
            m.put("communicationSn", pile.sn);
            m.put("pileNum", pile.id);
            m.put("gunNo", o.gunNo);
            m.put("gunType", pile.isDc() ? 1 : 0);
            m.put("tcuSn", o.gunNo);
            m.put("startTime", ChargeApi.format(o.startedAt, "yyyy-MM-dd HH:mm:ss"));
            m.put("endTime", ChargeApi.format(end, "yyyy-MM-dd HH:mm:ss"));
            m.put("bespeakMoney", o.amount);
            m.put("appointmentFee", o.amount);
            m.put("actualAmount", o.amount);
            records.add(m);
        }
        r.note = u.phone + ": " + mine.size() + " bookings";
        return Reply.page(r, records);
    }

    /** APIForOkhttp.cancelOrder: ?orderNo=, token header; JsonBase. Only the user's open booking. */
    private Reply cancel(Request r) {
        State.User u = r.requireUser();
        String orderNo = r.param("orderNo");
        for (State.Order o : state.orders) {
            if (o.orderType == 0 && o.userId == u.id && o.orderNo.equals(orderNo)) {
                if (!o.open(state.clock.getAsLong())) throw new Request.Refusal(44002, "该预约已结束");
                o.over = true;
                o.cancelledAt = state.clock.getAsLong();
                r.note = u.phone + " cancelled " + orderNo;
                return Reply.ok(null);
            }
        }
        throw new Request.Refusal(44001, "预约不存在");
    }
}
