package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend routes of one pile and its fees: the pile with its guns (bean/JsonPileInfor),
 * the tariff's time bands, booking terms and parking fee, and a station's piles for the booking
 * list (/station/pile!details.do, bean/JsonPoint). Gun states come from the seed and the open
 * orders of the state; a gun's id is its pile's id times ten plus its number.
 */
class PileInfoApi {

    private final StandInBackend backend;
    private final State state;

    PileInfoApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/app/app/V1.0/pile/info", this::pileInfo);
        backend.prefix("/app/app/V1.0/serviceFee/", this::serviceFee);
        backend.route("/app/app/V1.0/appointmentInfo", this::appointmentInfo);
        backend.route("/app/app/V1.0/parkingInfo", this::parkingInfo);
        backend.route("/station/pile!details.do", this::stationPiles);
    }

    /** The id the app sends for a gun (JsonGunInfor.id). */
    static int gunId(State.Pile pile, State.Gun gun) {
        return pile.id * 10 + gun.no;
    }

    /** APIForOkhttp.getPileIdInfor: ?id= the pile's id; JsonPileIdInfor reads "data" as JsonPileInfor. */
    private Reply pileInfo(Request r) {
        State.Pile pile = pile(r.param("id"));
        return Reply.ok(pileInfor(stationOf(pile), pile));
    }

    /** APIForOkhttp.getServiceFee: the tariff id is the path's tail; JsonServiceFee data.list[]. */
    private Reply serviceFee(Request r) {
        State.Tariff t = tariff(r.tail, null);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Period p : t.periods) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("startTime", p.start);
            m.put("endTime", p.end);
            m.put("elecPrice", p.elecPrice);
            m.put("servicePrice", p.servicePrice);
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("list", list);
        return Reply.ok(data);
    }

    /** APIForOkhttp.getUnitFee: ?id= the tariff, &agentId= the operator; JsonOrderFee data. */
    private Reply appointmentInfo(Request r) {
        State.Tariff t = tariff(r.param("id"), agentOf(r));
        if (t.appointment == null) throw new Request.Refusal(44001, "该电桩没有预约费用信息");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("appTime", t.appointment.maxTime);
        data.put("appUnitPrice", t.appointment.unitPrice);
        data.put("appUnitTime", t.appointment.unitTime);
        return Reply.ok(data);
    }

    /** APIForOkhttp.getParkFee: ?id= the tariff, &agentId= the operator; JsonParkFee data. */
    private Reply parkingInfo(Request r) {
        State.Tariff t = tariff(r.param("id"), agentOf(r));
        if (t.parking == null) throw new Request.Refusal(44001, "该电桩没有停车费用信息");
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("chargingFree", t.parking.chargingFree);
        data.put("freeTime", t.parking.freeTime);
        data.put("parkingFeeUnitPrice", t.parking.unitPrice);
        data.put("parkingFeeUnitTime", t.parking.unitTime);
        return Reply.ok(data);
    }

    /**
     * ChargeStationAPI.getPointDetail: form {model.pointId, token (when logged in)}. JsonPoint at
     * the top level; each of pointDetails carries the fields of bean/JsonPointPile (the booking
     * list's filter) and those of bean/JsonPileInfor (what the booking screen reads).
     */
    private Reply stationPiles(Request r) {
        State.Station s = null;
        try {
            s = state.station(Integer.parseInt(r.param("model.pointId").trim()));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Request.Refusal(40003, "不合法的参数model.pointId");
        }
        if (s == null) throw new Request.Refusal(44001, "充电站不存在");
        List<Map<String, Object>> piles = new ArrayList<Map<String, Object>>();
        int idle = 0;
        for (State.Pile p : s.piles) {
            Map<String, Object> m = pileInfor(s, p);
            boolean working = false;
            int idleGuns = 0;
            for (State.Gun g : p.guns) {
                if (!"fault".equals(g.status)) working = true;
                if (state.gunIdle(p, g)) idleGuns++;
            }
            idle += idleGuns;
            m.put("pileNum", p.id);
            m.put("pileType", pointPileType(p));
            m.put("pileStatue", m.get("status"));
            m.put("isEnabled", s.open && working);
            m.put("bookAvailable", s.bookSupport);
            m.put("gunInfos", m.get("list"));
            piles.add(m);
        }
        State.Operator op = state.operator(s.agentId);
        State.Tariff t = state.tariff(s.tariffId);
        Map<String, Object> map = Reply.base(0, "ok");
        map.put("id", s.id);
        map.put("name", s.name);
        map.put("address", s.address);
        map.put("lat", s.lat);
        map.put("lng", s.lng);
        map.put("isCollection", r.user != null && r.user.favorites.contains(s.id));
        map.put("isOpening", s.open);
        map.put("isFree", t != null && t.parking != null && t.parking.chargingFree == 1);
        map.put("idleNum", idle);
        map.put("operatorId", s.agentId);
        map.put("operatorName", op != null ? op.name : "");
        map.put("servicePhone", s.servicePhone);
        map.put("pointDetails", piles);
        map.put("total", piles.size());
        r.note = s.id + ": " + piles.size() + " piles";
        return Reply.json(map);
    }

    /** A pile as bean/JsonPileInfor reads it. */
    Map<String, Object> pileInfor(State.Station s, State.Pile p) {
        List<Map<String, Object>> guns = new ArrayList<Map<String, Object>>();
        boolean anyIdle = false, anyUsed = false;
        for (State.Gun g : p.guns) {
            int status = gunStatus(p, g);
            anyIdle |= status == 3;
            anyUsed |= status == 4 || status == 6;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", gunId(p, g));
            m.put("pileId", p.id);
            m.put("gunNo", g.no);
            m.put("gunType", p.isDc() ? 1 : 0);
            m.put("BMSVoltage", "");
            m.put("isLock", 0);
            m.put("TCUSn", g.no);
            m.put("status", status);
            guns.add(m);
        }
        return StationDetailApi.pileFields(state, s, p, guns, anyIdle ? 3 : anyUsed ? 4 : 1, s.bookSupport);
    }

    /** JsonGunInfor.status: 3 idle, 4 in use (outside or by a charge here), 6 booked, 1 fault. */
    private int gunStatus(State.Pile p, State.Gun g) {
        if ("fault".equals(g.status)) return 1;
        if (state.gunIdle(p, g)) return 3;
        for (State.Order o : state.orders) {
            if (o.open(state.clock.getAsLong()) && o.orderType == 0 && o.pileId == p.id && o.gunNo == g.no) return 6;
        }
        return 4;
    }

    /** JsonPointPile.pileType: 1 DC, 5 two-gun DC, 8 multi-gun DC, 2 AC, 6 two-gun AC, 9 multi-gun AC. */
    private static int pointPileType(State.Pile p) {
        int guns = p.guns.size();
        if (p.isDc()) return guns == 1 ? 1 : guns == 2 ? 5 : 8;
        return guns == 1 ? 2 : guns == 2 ? 6 : 9;
    }

    /** A pile by its id, with 40003 for no number and 44001 for none such. */
    State.Pile pile(String id) {
        int n;
        try {
            n = Integer.parseInt(id.trim());
        } catch (NullPointerException | NumberFormatException e) {
            throw new Request.Refusal(40003, "不合法的参数id");
        }
        for (State.Station s : state.stations) {
            for (State.Pile p : s.piles) {
                if (p.id == n) return p;
            }
        }
        throw new Request.Refusal(44001, "电桩不存在");
    }

    State.Station stationOf(State.Pile pile) {
        for (State.Station s : state.stations) {
            if (s.piles.contains(pile)) return s;
        }
        return null;
    }

    private static String agentOf(Request r) {
        String agent = r.param("agentId");
        if (agent == null || agent.trim().isEmpty()) throw new Request.Refusal(40003, "不合法的参数agentId");
        return agent;
    }

    /** The tariff of an id; with an agent id, only when a station of that operator uses it. */
    private State.Tariff tariff(String id, String agentId) {
        State.Tariff t = null;
        try {
            t = state.tariff(Integer.parseInt(id.trim()));
            if (t != null && agentId != null) {
                int agent = Integer.parseInt(agentId.trim());
                boolean used = false;
                for (State.Station s : state.stations) {
                    used |= s.agentId == agent && s.tariffId == t.id;
                }
                if (!used) t = null;
            }
        } catch (NullPointerException | NumberFormatException e) {
            throw new Request.Refusal(40003, "不合法的参数id");
        }
        if (t == null) throw new Request.Refusal(44001, "费用方案不存在");
        return t;
    }
}
