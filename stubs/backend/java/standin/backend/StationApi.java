package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in backend routes of stations: the map's station list, each station in the shape of
 * bean/JsonPointsOverview with its counts computed from the piles, guns, open orders, comments
 * and favourites of the state.
 */
class StationApi {

    private final StandInBackend backend;
    private final State state;

    StationApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/app/app/V1.0/getStationList", this::stationList);
    }

    /**
     * APIForOkhttp.getPointsOverview: JSON {latA, latB, lonA, lonB} (strings), the token header
     * when logged in. JsonPointsList reads "data" as a list of stations; the stations inside the
     * box, collectionFlag for the user of the token.
     */
    private Reply stationList(Request r) {
        List<Map<String, Object>> list = inBox(r);
        r.note = list.size() + " stations";
        return Reply.ok(list);
    }

    /** The stations inside the request's box {latA, latB, lonA, lonB}, as the user of the token sees them. */
    List<Map<String, Object>> inBox(Request r) {
        double latA, latB, lonA, lonB;
        try {
            latA = Double.parseDouble(r.param("latA"));
            latB = Double.parseDouble(r.param("latB"));
            lonA = Double.parseDouble(r.param("lonA"));
            lonB = Double.parseDouble(r.param("lonB"));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Request.Refusal(40003, "不合法的参数：需要latA, latB, lonA, lonB");
        }
        double latMin = Math.min(latA, latB), latMax = Math.max(latA, latB);
        double lonMin = Math.min(lonA, lonB), lonMax = Math.max(lonA, lonB);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Station s : state.stations) {
            if (s.lat >= latMin && s.lat <= latMax && s.lng >= lonMin && s.lng <= lonMax) {
                list.add(overview(s, r.user));
            }
        }
        return list;
    }

    /** A station as JsonPointsOverview reads it; viewer (may be null) decides collectionFlag. */
    Map<String, Object> overview(State.Station s, State.User viewer) {
        int acGuns = 0, dcGuns = 0, acIdle = 0, dcIdle = 0, working = 0;
        boolean slow = false, fast = false, superFast = false;
        for (State.Pile p : s.piles) {
            if (p.isDc()) {
                if (p.power >= 120) superFast = true;
                else fast = true;
            } else {
                slow = true;
            }
            for (State.Gun g : p.guns) {
                boolean idle = state.gunIdle(p, g);
                if (p.isDc()) {
                    dcGuns++;
                    if (idle) dcIdle++;
                } else {
                    acGuns++;
                    if (idle) acIdle++;
                }
                if (!"fault".equals(g.status)) working++;
            }
        }
        List<State.Comment> comments = state.commentsOf(s.id);
        int praises = 0, markSum = 0;
        for (State.Comment c : comments) {
            praises += c.praisedBy.size();
            markSum += c.mark;
        }
        State.Operator op = state.operator(s.agentId);
        State.Tariff tariff = state.tariff(s.tariffId);

        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", s.id);
        m.put("name", s.name);
        m.put("latitude", s.lat);
        m.put("longitude", s.lng);
        m.put("detailsAddress", s.address);
        m.put("collectionFlag", viewer != null && viewer.favorites.contains(s.id));
        m.put("count4Favorite", state.favoriteCount(s.id));
        m.put("count4Comment", comments.size());
        m.put("isPraise", false);
        m.put("count4Praise", praises);
        m.put("count4Pile", s.piles.size());
        m.put("stationPileNum", s.piles.size());
        m.put("idleNum", acIdle + dcIdle);
        m.put("available", working > 0 ? 1 : 0);
        m.put("isFree", tariff != null && tariff.parking != null && tariff.parking.chargingFree == 1);
        m.put("isOpening", s.open);
        m.put("bookSupport", s.bookSupport);
        m.put("pointType", "站");
        m.put("agentId", s.agentId);
        m.put("agentName", op != null ? op.name : "");
        m.put("slowCharge", slow);
        m.put("fastCharge", fast);
        m.put("superCharge", superFast);
        m.put("flag4Confirm", 1);
        m.put("isOnline", working > 0);
        if (!comments.isEmpty()) {
            m.put("mark", String.format(Locale.US, "%.1f", (double) markSum / comments.size()));
        }
        m.put("status", s.open ? 1 : 0);
        m.put("type", s.type);
        m.put("servicePhone", s.servicePhone);
        m.put("chargerPonitFlag", 0);
        m.put("acGunIdleCount", acIdle);
        m.put("dcGunIdleCount", dcIdle);
        m.put("acGunCount", acGuns);
        m.put("dcGunCount", dcGuns);
        List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
        for (String photo : s.photos) {
            Map<String, Object> img = new LinkedHashMap<String, Object>();
            img.put("imgPath", "/" + photo); // the app prepends the root URL
            images.add(img);
        }
        m.put("list", images);
        return m;
    }
}
