package standin.backend;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend routes of one station's detail screen: the station itself (StationApi's
 * JsonPointsOverview shape) and its piles in the shape of bean/JsonPileInfor, each pile's state
 * computed from its guns and the open orders, its price from the station's tariff at this hour.
 */
class StationDetailApi {

    /** JsonPileInfor.pileStatue / JsonGunInfor.status codes. */
    static final int FAULT = 1, IDLE = 3, CHARGING = 4;

    private final StandInBackend backend;
    private final State state;
    private final StationApi stations;

    StationDetailApi(StandInBackend backend, StationApi stations) {
        this.backend = backend;
        this.state = backend.data();
        this.stations = stations;
    }

    void register() {
        backend.route("/app/app/V1.0/station/info", this::info);
        backend.route("/app/app/V1.0/getPileInfo", this::piles);
    }

    /** APIForOkhttp.getPointDetail: ?id= with a JSON {}; JsonIdPoint reads "data" as the station. */
    private Reply info(Request r) {
        State.Station s = station(r.param("id"));
        r.note = s.name;
        return Reply.ok(stations.overview(s, r.user));
    }

    /** APIForOkhttp.getPileList: ?stationId= with a JSON {}; JsonPile reads data.pileList. */
    private Reply piles(Request r) {
        State.Station s = station(r.param("stationId"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Pile p : s.piles) {
            list.add(pile(s, p));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("pileList", list);
        r.note = list.size() + " piles";
        return Reply.ok(data);
    }

    /** One pile as JsonPileInfor reads it, with its guns as JsonGunInfor. */
    Map<String, Object> pile(State.Station s, State.Pile p) {
        boolean idle = false, working = false;
        List<Map<String, Object>> guns = new ArrayList<Map<String, Object>>();
        for (State.Gun g : p.guns) {
            int status = state.gunIdle(p, g) ? IDLE : "fault".equals(g.status) ? FAULT : CHARGING;
            idle |= status == IDLE;
            working |= status != FAULT;
            Map<String, Object> gun = new LinkedHashMap<String, Object>();
            gun.put("id", p.id * 10 + g.no);
            gun.put("pileId", p.id);
            gun.put("gunNo", g.no);
            gun.put("gunType", p.isDc() ? 1 : 0);
            gun.put("status", status);
            guns.add(gun);
        }
        return pileFields(state, s, p, guns, idle ? IDLE : working ? CHARGING : FAULT, s.bookSupport && idle);
    }

    /**
     * A pile's fields as JsonPileInfor reads them, here and on a pile's screen (PileInfoApi); its
     * guns, its status and whether it can be booked are worked out by the caller.
     */
    static Map<String, Object> pileFields(State state, State.Station s, State.Pile p,
                                          List<Map<String, Object>> guns, int status, boolean bookable) {
        State.Operator op = state.operator(s.agentId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", p.id);
        m.put("name", p.name);
        m.put("pileSn", p.sn);
        m.put("stationName", s.name);
        m.put("current", p.current);
        m.put("power", p.power);
        m.put("minVoltage", p.minVoltage);
        m.put("maxVoltage", p.maxVoltage);
        m.put("currentPrice", priceNow(state, state.tariff(s.tariffId)));
        m.put("deviceType", p.isDc() ? 1 : 0);
        m.put("status", status);
        m.put("agentId", s.agentId);
        m.put("vendorName", op != null ? op.name : "");
        m.put("list", guns);
        m.put("appointmentId", s.tariffId);
        m.put("appointmentFlag", bookable ? 1 : 0);
        m.put("feeId", s.tariffId);
        return m;
    }

    /** Energy plus service price (yuan/kWh) of the tariff period holding the present time. */
    static double priceNow(State state, State.Tariff t) {
        if (t == null) return 0;
        String now = state.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        for (State.Period p : t.periods) {
            if (now.compareTo(p.start) >= 0 && now.compareTo(p.end) < 0) {
                return Math.round((p.elecPrice + p.servicePrice) * 100) / 100.0;
            }
        }
        return 0;
    }

    private State.Station station(String id) {
        State.Station s = null;
        try {
            s = state.station(Integer.parseInt(id.trim()));
        } catch (NullPointerException | NumberFormatException e) {
            // no number: no station
        }
        if (s == null) throw new Request.Refusal(44001, "充电点不存在");
        return s;
    }
}
