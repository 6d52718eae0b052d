package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend routes of a user's favourite stations: add and remove (the JSON family's
 * /app/app/collection/add|del/{id} and the form family's /user/collection!undo.do), the paged
 * list, and the station list with each station's collectionFlag. All on User.favorites.
 */
class FavoriteApi {

    private final StandInBackend backend;
    private final State state;
    private final StationApi stations;

    FavoriteApi(StandInBackend backend, StationApi stations) {
        this.backend = backend;
        this.state = backend.data();
        this.stations = stations;
    }

    void register() {
        backend.prefix("/app/app/collection/add/", this::add);
        backend.prefix("/app/app/collection/del/", this::remove);
        backend.route("/user/collection!undo.do", this::undo);
        backend.route("/app/app/collection/list", this::list);
        backend.route("/app/app/V1.0/getStationListCollect", this::listWithFlags);
    }

    /** APIForOkhttp.collectPoint: the station id is the path's tail; token header. */
    private Reply add(Request r) {
        State.User u = r.requireUser();
        State.Station s = station(r.tail);
        if (!u.favorites.contains(s.id)) u.favorites.add(s.id);
        r.note = u.phone + " favourites " + u.favorites;
        return Reply.ok(null);
    }

    /** APIForOkhttp.cancelCollectPoint. */
    private Reply remove(Request r) {
        return removeFavorite(r, r.tail);
    }

    /** ChargeStationAPI.cancelCollectPoint: form {model.pointId, token}. */
    private Reply undo(Request r) {
        return removeFavorite(r, r.param("model.pointId"));
    }

    private Reply removeFavorite(Request r, String id) {
        State.User u = r.requireUser();
        State.Station s = station(id);
        if (!u.favorites.remove(Integer.valueOf(s.id))) {
            return Reply.fail(40004, "未收藏该充电点");
        }
        r.note = u.phone + " favourites " + u.favorites;
        return Reply.ok(null);
    }

    /** APIForOkhttp.getMyPointCollections: JSON {current, size}; JsonCollectStation data.records, total. */
    private Reply list(Request r) {
        State.User u = r.requireUser();
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (int id : u.favorites) {
            all.add(stations.overview(state.station(id), u));
        }
        return Reply.page(r, all);
    }

    /**
     * APIForOkhttp.getPointsCollect: JSON {latA, latB, lonA, lonB, current, size}; every station
     * of the box, a page of them, with collectionFlag for the user of the token.
     */
    private Reply listWithFlags(Request r) {
        State.User u = r.requireUser();
        List<Map<String, Object>> all = stations.inBox(r);
        r.note = u.phone + ": " + all.size() + " stations";
        return Reply.page(r, all);
    }

    private State.Station station(String id) {
        State.Station s = null;
        try {
            s = state.station(Integer.parseInt(id.trim()));
        } catch (NullPointerException | NumberFormatException e) {
            // no number: no station
        }
        if (s == null) throw new Request.Refusal(40004, "充电点不存在");
        return s;
    }
}
