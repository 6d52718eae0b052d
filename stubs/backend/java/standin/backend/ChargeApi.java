package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in backend routes of charging: looking a pile up by its number with the state of its guns,
 * starting a charge on a gun (until full, or up to kWh, minutes or yuan), its live status, stopping
 * it, its bill, the user's and the enterprise's running charges, and lowering a parking lock.
 *
 * A charge is measured with State.clock: it is starting for START_MS, then charges at the pile's
 * power into a car battery of BATTERY_KWH that was at START_SOC %, priced by the station's tariff
 * periods (China time). It ends by itself when its limit (or a full battery) is reached; then it is
 * billed and the bill is debited from the user's balance. A gun must be plugged into a car (the
 * device's part: StandInBackend.plugIn) when the start phase ends, else the start times out;
 * unplugging stops a running charge.
 */
class ChargeApi {

    static final long START_MS = 10000;
    static final double BATTERY_KWH = 60;
    static final double START_SOC = 20;
    static final double FULL_KWH = BATTERY_KWH * (100 - START_SOC) / 100;
    static final TimeZone ZONE = TimeZone.getTimeZone(State.ZONE);

    private final StandInBackend backend;
    private final State state;

    ChargeApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/app/app/order/check", this::check);
        backend.route("/app/app/order/addChargerOrder", this::start);
        backend.route("/app/app/order/getChargingStatus", this::status);
        backend.route("/app/app/order/stopCharging", this::stop);
        backend.prefix("/finance/app/order/orderNo/", this::bill);
        backend.route("/app/app/order/charging/list", this::chargingList);
        backend.route("/app/app/order/company/charging/list/status", this::companyList);
        backend.route("/charge/groundlock.do", this::lowerLock);
    }

    /**
     * APIForOkhttp.getScanData: JSON {scanData}. JsonPileScan reads data.pileInfo (the pile and its
     * gunList with each gun's gunStatus: 1 fault, 3 free, 4 in use, 5 booked by another, 7 free and
     * plugged into a car) and data.orderInfo (the user's open order, when there is one).
     */
    private Reply check(Request r) {
        State.User u = r.requireUser();
        settle(state);
        String sn = r.param("scanData");
        if (sn == null || sn.trim().isEmpty()) return Reply.fail(40003, "请输入电桩编号");
        Located at = find(state, sn.trim());
        if (at == null) return Reply.fail(44001, "电桩不存在，请输入正确的序列号");
        if (!at.station.open) return Reply.fail(44002, "该电站暂停营业");

        List<Map<String, Object>> guns = new ArrayList<Map<String, Object>>();
        int free = 0;
        for (State.Gun g : at.pile.guns) {
            int status = gunStatus(state, at.pile, g, u);
            if (free == 0 && (status == 3 || status == 7)) free = g.no;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("gunNo", g.no);
            m.put("gunConn", status == 4 || status == 7 ? 1 : 0);
            m.put("gunStatus", status);
            m.put("gunType", at.pile.isDc() ? 1 : 0);
            m.put("tcu", 1);
            guns.add(m);
        }
        Map<String, Object> pile = new LinkedHashMap<String, Object>();
        pile.put("commSn", at.pile.sn);
        pile.put("pileName", at.pile.name);
        pile.put("tcu", 1);
        pile.put("gunNo", free > 0 ? free : 1);
        pile.put("stationName", at.station.name);
        pile.put("stationAddress", at.station.address);
        pile.put("pileStatus", free > 0 ? 4 : 5);
        pile.put("gunType", at.pile.isDc() ? 1 : 0);
        pile.put("gunList", guns);

        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("pileInfo", pile);
        List<State.Order> open = state.openOrdersOf(u.id);
        if (!open.isEmpty()) {
            State.Order o = open.get(0);
            Located of = located(state, o);
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("gunNo", o.gunNo);
            info.put("stationName", of.station.name);
            info.put("pileName", of.pile.name);
            info.put("stationAddress", of.station.address);
            data.put("orderInfo", info);
        }
        r.note = at.pile.sn + (open.isEmpty() ? "" : ", has an open order");
        return Reply.ok(data);
    }

    /**
     * APIForOkhttp.startCharge: JSON {commSn, gunNo, chargingType, tcu, chargingNumber (absent for
     * -1)}. JsonStartCharge reads data.orderNo.
     */
    private Reply start(Request r) {
        State.User u = r.requireUser();
        settle(state);
        String sn = r.param("commSn");
        if (sn == null || sn.isEmpty()) return Reply.fail(40003, "缺少电桩编号");
        Located at = find(state, sn);
        if (at == null) return Reply.fail(44001, "电桩不存在");
        int gunNo = intParam(r, "gunNo");
        State.Gun gun = at.gun(gunNo);
        if (gun == null) return Reply.fail(44001, "充电枪不存在");
        int type = intParam(r, "chargingType");
        int number = intParam(r, "chargingNumber");
        if (type < 1 || type > 4) return Reply.fail(40003, "不合法的充电方式");
        if (type != 4 && number <= 0) return Reply.fail(40003, "请设置大于0的充电" + (type == 1 ? "电量" : type == 2 ? "时间" : "金额"));
        if (!at.station.open) return Reply.fail(44002, "该电站暂停营业");
        int status = gunStatus(state, at.pile, gun, u);
        if (status == 1) return Reply.fail(44002, "充电枪故障，请换一把充电枪");
        if (status == 4 || status == 5) return Reply.fail(44002, "充电枪正在使用中");
        if (u.balance <= 0) return Reply.fail(44002, "账户余额不足，请先充值");
        for (State.Order b : state.orders) {
            // the user's own booking of this gun is used by the charge
            if (b.open(state.clock.getAsLong()) && b.orderType == 0 && b.userId == u.id && b.pileId == at.pile.id && b.gunNo == gunNo) b.over = true;
        }

        State.Order o = new State.Order();
        o.startedAt = state.clock.getAsLong();
        o.orderNo = "CD" + format(o.startedAt, "yyyyMMddHHmmss") + String.format(Locale.US, "%03d", state.orders.size() + 1);
        o.userId = u.id;
        o.orderType = 1;
        o.stationId = at.station.id;
        o.pileId = at.pile.id;
        o.gunNo = gunNo;
        o.chargingType = type;
        o.chargingNumber = type == 4 ? -1 : number;
        o.stopCode = String.format(Locale.US, "%06d", (o.orderNo.hashCode() & 0x7fffffff) % 1000000);
        state.orders.add(o);
        r.note = o.orderNo + " on " + sn + " gun " + gunNo + " type " + type + " limit " + o.chargingNumber;

        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderNo", o.orderNo);
        data.put("chargerNumber", o.chargingNumber);
        data.put("chargingTypeDesc", type == 1 ? "按电量" : type == 2 ? "按时间" : type == 3 ? "按金额" : "充满为止");
        return Reply.ok(data);
    }

    /**
     * APIForOkhttp.refreshCharge: ?orderNo= and JSON {orderNo, interconnectionFlag}. JsonChargeRefresh
     * reads data (orderStatus 0 starting, 1 charging, 2 ended, 4 start timed out; the meter) and the
     * station's tariff beside it.
     */
    private Reply status(Request r) {
        State.User u = r.requireUser();
        settle(state);
        State.Order o = own(state, u, r.param("orderNo"));
        Map<String, Object> data = live(state, o);
        r.note = o.orderNo + " status " + data.get("orderStatus") + ", " + data.get("yiChongDianLiang") + " kWh";
        Map<String, Object> map = Reply.base(0, "ok");
        map.put("data", data);
        map.put("tariff", tariff(state, state.tariff(located(state, o).station.tariffId)));
        return Reply.json(map);
    }

    /** APIForOkhttp.stopCharge: ?orderNo=, JSON {}. JsonBase. The charge ends now and is billed. */
    private Reply stop(Request r) {
        State.User u = r.requireUser();
        settle(state);
        State.Order o = own(state, u, r.param("orderNo"));
        if (o.over) return Reply.fail(34122, "没有充电或充电已完成");
        finish(state, o, state.clock.getAsLong(), 2);
        r.note = o.orderNo + " stopped, " + o.energy + " kWh";
        return Reply.json(Reply.base(0, "ok"));
    }

    /** APIForOkhttp.orderQuery: /finance/app/order/orderNo/{orderNo}, JSON {}. JsonOrder. */
    private Reply bill(Request r) {
        State.User u = r.requireUser();
        settle(state);
        State.Order o = own(state, u, r.tail);
        Located at = located(state, o);
        Meter m = o.over ? null : meter(state, o, state.clock.getAsLong());
        double elec = m == null ? o.elecFee : round2(m.elec);
        double service = m == null ? o.serviceFee : round2(m.service);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderNo", o.orderNo);
        data.put("stationName", at.station.name);
        data.put("pileSn", at.pile.sn);
        data.put("chargingType", o.chargingType);
        data.put("chargingNumber", o.chargingNumber);
        data.put("createTime", format(o.startedAt, "yyyy-MM-dd HH:mm:ss"));
        data.put("totalElec", m == null ? o.energy : round2(m.kwh));
        data.put("totalTime", (int) (chargedMs(state, o) / 1000));
        data.put("chargingFee", elec);
        data.put("serviceFee", service);
        data.put("totalAmount", round2(elec + service));
        data.put("actualAmount", round2(elec + service));
        data.put("receiveFlag", o.receiveFlag);
        r.note = o.orderNo + " receiveFlag " + o.receiveFlag;
        return Reply.ok(data);
    }

    /**
     * APIForOkhttp.getChargingList {isOver:0} and getCharglist {current, size, orderType:1}: the
     * user's charges, newest first. JsonOrderList reads data.records.
     */
    private Reply chargingList(Request r) {
        State.User u = r.requireUser();
        settle(state);
        String isOver = r.param("isOver");
        String type = r.param("orderType");
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        List<State.Order> mine = new ArrayList<State.Order>(state.orders);
        Collections.reverse(mine);
        for (State.Order o : mine) {
            if (o.userId != u.id || o.orderType != 1 || (type != null && !type.equals("1"))) continue;
            if (isOver != null && !isOver.equals(o.over ? "1" : "0")) continue;
            Located at = located(state, o);
            Map<String, Object> live = live(state, o);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("orderNo", o.orderNo);
            m.put("isOver", o.over ? 1 : 0);
            m.put("pileSn", at.pile.sn);
            m.put("gunNo", String.valueOf(o.gunNo));
            m.put("gunType", at.pile.isDc() ? 1 : 0);
            m.put("startTime", format(o.startedAt, "yyyy-MM-dd HH:mm:ss"));
            if (o.over) m.put("endTime", format(o.endedAt, "yyyy-MM-dd HH:mm:ss"));
            m.put("pileName", at.pile.name);
            m.put("stationName", at.station.name);
            State.Operator op = state.operator(at.station.agentId);
            m.put("operatorName", op != null ? op.name : "");
            m.put("chargingType", o.chargingType);
            m.put("chargingNumber", o.chargingNumber);
            m.put("totalTime", (int) (chargedMs(state, o) / 1000));
            m.put("totalElec", live.get("yiChongDianLiang"));
            m.put("chargingFee", live.get("yiChongDianFei"));
            m.put("serviceFee", live.get("yiChongDianFuWuFei"));
            double total = round2((Double) live.get("yiChongDianFei") + (Double) live.get("yiChongDianFuWuFei"));
            m.put("totalAmount", total);
            m.put("actualAmount", total);
            m.put("stopStatusDesc", !o.over ? "" : o.endStatus == 4 ? "启动超时" : "充电结束");
            // the bill detail's protocol, merge and discount fields: one gun, the new protocol, no discount (rates 1)
            m.put("protocolType", 0);
            m.put("mergeFlag", 0);
            m.put("discountFlag", 0);
            m.put("discountServiceAmount", 0.0);
            m.put("discountChargerAmount", 0.0);
            m.put("serviceDiscount", 1.0);
            m.put("elecDiscount", 1.0);
            records.add(m);
        }
        int current = intParam(r, "current"), size = intParam(r, "size");
        int total = records.size();
        if (current > 0 && size > 0) {
            int from = Math.min(total, (current - 1) * size);
            records = new ArrayList<Map<String, Object>>(records.subList(from, Math.min(total, from + size)));
        }
        r.note = records.size() + " of " + total + " charges";
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("records", records);
        data.put("total", total);
        return Reply.ok(data);
    }

    /**
     * APIForOkhttp.getCompanyCharge: JSON {}. JsonCompanyChargeList reads data as the enterprise
     * account's running charges; 34801 when there are none.
     */
    private Reply companyList(Request r) {
        State.User u = r.requireUser();
        settle(state);
        if (u.role != 1) return Reply.fail(40003, "不是企业账号");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Order o : state.openOrdersOf(u.id)) {
            if (o.orderType != 1) continue;
            Map<String, Object> m = live(state, o);
            long s = chargedMs(state, o) / 1000;
            m.put("hour", (int) (s / 3600));
            m.put("min", (int) (s / 60 % 60));
            m.put("sec", (int) (s % 60));
            m.put("currentDate", format(o.startedAt, "yyyy-MM-dd HH:mm:ss"));
            m.put("devVirtualNo", located(state, o).pile.sn);
            list.add(m);
        }
        r.note = list.size() + " running charges";
        if (list.isEmpty()) return Reply.fail(34801, "没有充电或充电已完成");
        return Reply.ok(list);
    }

    /** APIForCharge.lockRequest: form {model.pileSn, model.lockNo ("01" the lock of gun 1...), token}. */
    private Reply lowerLock(Request r) {
        r.requireUser();
        String sn = r.param("model.pileSn");
        String lockNo = r.param("model.lockNo");
        if (sn == null || sn.isEmpty() || lockNo == null || lockNo.isEmpty()) {
            return Reply.fail(40003, "缺少电桩编号或地锁编号");
        }
        Located at = find(state, sn);
        if (at == null) return Reply.fail(44001, "电桩不存在");
        State.Gun gun = lockNo.matches("\\d{1,2}") ? at.gun(Integer.parseInt(lockNo)) : null;
        if (gun == null) return Reply.fail(44001, "地锁不存在");
        gun.lockDown = true;
        r.note = "lock " + lockNo + " of " + sn + " lowered";
        return Reply.json(Reply.base(0, "ok"));
    }

    // ---- the device and the meter ----

    /** A gun is plugged into a car or hung back on the pile; unplugging stops a running charge and bills the parking (ParkingApi). */
    static void plug(State s, String pileSn, int gunNo, boolean in) {
        settle(s);
        Located at = find(s, pileSn);
        State.Gun gun = at == null ? null : at.gun(gunNo);
        if (gun == null) throw new IllegalArgumentException("no gun " + gunNo + " on pile " + pileSn);
        gun.plugged = in;
        long now = s.clock.getAsLong();
        for (State.Order o : s.orders) {
            if (!in && !o.over && o.orderType == 1 && o.pileId == at.pile.id && o.gunNo == gunNo
                    && now >= o.startedAt + START_MS) {
                finish(s, o, now, 2);
            }
        }
        if (!in) ParkingApi.leave(s, at.pile, gunNo, now);
    }

    /** Ends the charges due by the clock: a start with no car plugged in, or a limit reached. */
    static void settle(State s) {
        long now = s.clock.getAsLong();
        for (State.Order o : s.orders) {
            if (o.over || o.orderType != 1 || now < o.startedAt + START_MS) continue;
            Located at = located(s, o);
            if (!at.gun(o.gunNo).plugged) {
                finish(s, o, o.startedAt + START_MS, 4);
            } else {
                long end = limitTime(s, o);
                if (end <= now) finish(s, o, end, 2);
            }
        }
    }

    /** Ends a charge at time t with orderStatus 2 (billed, debited) or 4 (start timed out). */
    static void finish(State s, State.Order o, long t, int status) {
        Meter m = status == 2 ? meter(s, o, t) : new Meter();
        o.over = true;
        o.endedAt = t;
        o.endStatus = status;
        o.energy = round2(m.kwh);
        o.elecFee = round2(m.elec);
        o.serviceFee = round2(m.service);
        if (status == 2) {
            o.receiveFlag = 1;
            State.User u = s.userById(o.userId);
            u.balance = round2(u.balance - round2(o.elecFee + o.serviceFee));
        }
    }

    /** 1 for a gun out of order, 4 in use, 5 booked by another user, 7 free and plugged in, 3 free. */
    static int gunStatus(State s, State.Pile p, State.Gun g, State.User viewer) {
        if ("fault".equals(g.status)) return 1;
        if ("busy".equals(g.status)) return 4;
        for (State.Order o : s.orders) {
            if (o.open(s.clock.getAsLong()) && o.pileId == p.id && o.gunNo == g.no) {
                if (o.orderType == 1) return 4;
                if (viewer == null || o.userId != viewer.id) return 5;
            }
        }
        return g.plugged ? 7 : 3;
    }

    /** The live status of a charge as JsonChargeRefresh.data reads it. */
    static Map<String, Object> live(State s, State.Order o) {
        long now = s.clock.getAsLong();
        Located at = located(s, o);
        Meter m = meter(s, o, o.over ? o.endedAt : now);
        int status = o.over ? o.endStatus : now < o.startedAt + START_MS ? 0 : 1;
        double soc = Math.min(100, START_SOC + m.kwh / BATTERY_KWH * 100);
        double[] v = new double[3], a = new double[3];
        if (status == 1) {
            int phases = at.pile.isDc() || at.pile.power <= 7 ? 1 : 3;
            for (int i = 0; i < phases; i++) {
                v[i] = at.pile.isDc() ? 330 + soc : 220;
                a[i] = at.pile.power * 1000.0 / v[i] / phases;
            }
        }
        long left = o.over ? 0 : Math.max(0, limitTime(s, o) - Math.max(now, o.startedAt + START_MS));
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("orderNo", o.orderNo);
        d.put("orderStatus", status);
        d.put("gunType", at.pile.isDc() ? 1 : 0);
        d.put("gunNo", o.gunNo);
        d.put("voltageA", round1(v[0]));
        d.put("voltageB", round1(v[1]));
        d.put("voltageC", round1(v[2]));
        d.put("currentA", round2(a[0]));
        d.put("currentB", round2(a[1]));
        d.put("currentC", round2(a[2]));
        d.put("yiChongDianLiang", round2(m.kwh));
        d.put("yiChongDianFei", round2(m.elec));
        d.put("yiChongDianFuWuFei", round2(m.service));
        d.put("soc", (int) soc);
        d.put("min", (int) (m.ms / 60000));
        d.put("lastTime", (int) ((left + 59999) / 60000));
        d.put("stopCode", o.stopCode);
        return d;
    }

    /** What a charge has taken by time t. */
    static class Meter {
        long ms;
        double kwh, elec, service;
    }

    static Meter meter(State s, State.Order o, long t) {
        Meter m = new Meter();
        long from = o.startedAt + START_MS;
        if (t <= from) return m;
        Located at = located(s, o);
        State.Tariff tariff = s.tariff(at.station.tariffId);
        m.ms = t - from;
        Calendar c = Calendar.getInstance(ZONE);
        for (long x = from; x < t; ) {
            c.setTimeInMillis(x);
            int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            State.Period period = null;
            for (State.Period p : tariff.periods) {
                if (minutes(p.start) <= minute && minute < minutes(p.end)) period = p;
            }
            if (period == null) throw new IllegalStateException("tariff " + tariff.id + " has no price at minute " + minute);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long next = Math.min(t, c.getTimeInMillis() + minutes(period.end) * 60000L);
            double kwh = at.pile.power * (next - x) / 3600000.0;
            m.kwh += kwh;
            m.elec += kwh * period.elecPrice;
            m.service += kwh * period.servicePrice;
            x = next;
        }
        return m;
    }

    /** When the charge reaches its limit or fills the battery, if it runs on uninterrupted. */
    static long limitTime(State s, State.Order o) {
        long lo = o.startedAt + START_MS;
        long hi = lo + (long) Math.ceil(FULL_KWH / located(s, o).pile.power * 3600000);
        while (hi - lo > 1) {
            long mid = (lo + hi) >>> 1;
            Meter m = meter(s, o, mid);
            boolean reached = m.kwh >= FULL_KWH
                    || o.chargingType == 1 && m.kwh >= o.chargingNumber
                    || o.chargingType == 2 && m.ms >= o.chargingNumber * 60000L
                    || o.chargingType == 3 && m.elec + m.service >= o.chargingNumber;
            if (reached) hi = mid;
            else lo = mid;
        }
        return hi;
    }

    /** Milliseconds charged so far (or in all, once ended). */
    static long chargedMs(State s, State.Order o) {
        return meter(s, o, o.over ? o.endedAt : s.clock.getAsLong()).ms;
    }

    /** A tariff as JsonPileTariff reads it: up to 12 periods, each with a price code 1-4 (prices in fen). */
    static Map<String, Object> tariff(State s, State.Tariff t) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", t.id);
        m.put("agentId", t.agentId);
        m.put("priceName", t.name);
        m.put("serviceTypeEnum", 3);
        List<String> prices = new ArrayList<String>();
        String today = format(s.clock.getAsLong(), "yyyy-MM-dd ");
        for (int i = 0; i < t.periods.size(); i++) {
            State.Period p = t.periods.get(i);
            String price = Math.round(p.elecPrice * 100) + "/" + Math.round(p.servicePrice * 100);
            if (!prices.contains(price)) prices.add(price);
            m.put("time" + (i + 1) + "StartAt", today + p.start + ":00");
            m.put("time" + (i + 1) + "PriceCode", prices.indexOf(price) + 1);
        }
        for (int j = 0; j < prices.size(); j++) {
            String[] p = prices.get(j).split("/");
            m.put("price" + (j + 1), Integer.parseInt(p[0]));
            m.put("servicePrice" + (j + 1), Integer.parseInt(p[1]));
        }
        m.put("priceCommon", Math.round(t.periods.get(0).elecPrice * 100));
        m.put("servicePrice", Math.round(t.periods.get(0).servicePrice * 100));
        m.put("enableOnePrice", t.periods.size() == 1);
        return m;
    }

    // ---- look-ups ----

    /** A pile with its station. */
    static class Located {
        State.Station station;
        State.Pile pile;

        State.Gun gun(int no) {
            for (State.Gun g : pile.guns) {
                if (g.no == no) return g;
            }
            return null;
        }
    }

    static Located find(State s, String pileSn) {
        for (State.Station st : s.stations) {
            for (State.Pile p : st.piles) {
                if (p.sn.equals(pileSn)) {
                    Located at = new Located();
                    at.station = st;
                    at.pile = p;
                    return at;
                }
            }
        }
        return null;
    }

    static Located located(State s, State.Order o) {
        Located at = new Located();
        at.station = s.station(o.stationId);
        for (State.Pile p : at.station.piles) {
            if (p.id == o.pileId) at.pile = p;
        }
        return at;
    }

    /** The user's charge of that number, else the 40003/44001 refusal. */
    static State.Order own(State s, State.User u, String orderNo) {
        if (orderNo == null || orderNo.isEmpty()) throw new Request.Refusal(40003, "缺少订单号");
        for (State.Order o : s.orders) {
            if (orderNo.equals(o.orderNo) && o.userId == u.id && o.orderType == 1) return o;
        }
        throw new Request.Refusal(44001, "订单不存在");
    }

    private static int intParam(Request r, String name) {
        try {
            return Integer.parseInt(r.param(name).trim());
        } catch (NullPointerException | NumberFormatException e) {
            return -1;
        }
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static String format(long t, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(ZONE);
        return f.format(new Date(t));
    }

    static double round1(double x) {
        return Math.round(x * 10) / 10.0;
    }

    static double round2(double x) {
        return Math.round(x * 100) / 100.0;
    }
}
