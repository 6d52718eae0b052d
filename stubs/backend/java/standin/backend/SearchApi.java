package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend route of the keyword search of stations (the station list's keyword mode):
 * every word of the query must be found in a station's name, address or city.
 */
class SearchApi {

    private final StandInBackend backend;
    private final State state;
    private final StationApi stations;

    SearchApi(StandInBackend backend, StationApi stations) {
        this.backend = backend;
        this.state = backend.data();
        this.stations = stations;
    }

    void register() {
        backend.route("/app/app/V1.0/getAppQueryStation", this::query);
    }

    /**
     * APIForOkhttp.keywordSearch: JSON {stationName}, no token; the app sends "<city> <keyword>".
     * JsonSearchStation reads data.records; the stations matching every word of the query.
     */
    private Reply query(Request r) {
        String query = r.param("stationName");
        String[] words = query == null ? new String[0] : query.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            throw new Request.Refusal(40003, "不合法的参数stationName");
        }
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (State.Station s : state.stations) {
            if (matches(s, words)) {
                records.add(stations.overview(s, r.user));
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("records", records);
        data.put("total", records.size());
        r.note = "\"" + query + "\": " + records.size() + " stations";
        return Reply.ok(data);
    }

    private static boolean matches(State.Station s, String[] words) {
        for (String w : words) {
            if (!(contains(s.name, w) || contains(s.address, w) || contains(s.city, w))) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(String field, String word) {
        return field != null && field.contains(word);
    }
}
