/*
 * Stand-in backend routes of what users send about stations and of new charging points: the
 * corrections of a station's position and phone and the complaints (ChargeStationAPI's Volley
 * forms), new points with up to 3 photos (APIForFile.chargeCollection's multipart post), the user's
 * list of them, the deletion of one photo (APIForUser) and the photos themselves. Everything is
 * kept in State under the user of the token.
 */
package standin.backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CorrectionApi {

    private static final String[] GROUPS = {"Slow", "Fast", "Super"};
    private static final String PHOTOS = "upload/otherpile/";

    private final StandInBackend backend;
    private final State state;

    CorrectionApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/other/correct.do", this::correctPosition);
        backend.route("/other/correct!phone.do", this::correctPhone);
        backend.route("/other/correct!complaint.do", this::complain);
        backend.route("/other/otherpile.do", this::submitPoint);
        backend.route("/other/otherpile!list.do", this::myPoints);
        backend.route("/other/otherpile!delete.do", this::deletePhoto);
        backend.prefix("/" + PHOTOS, this::photo);
    }

    /**
     * ChargeStationAPI.correctPointGeography: form {model.chargePointId, model.lat, model.lng,
     * model.provinceName, model.cityName, model.countryName (the district), model.address, token}.
     * JsonBase.
     */
    private Reply correctPosition(Request r) {
        State.Correction c = correction(r);
        c.lat = number(r, "model.lat");
        c.lng = number(r, "model.lng");
        c.province = r.required("model.provinceName");
        c.city = r.required("model.cityName");
        c.district = r.required("model.countryName");
        c.address = r.required("model.address");
        state.corrections.add(c);
        r.note = "position of station " + c.stationId;
        return done();
    }

    /** ChargeStationAPI.correctPointContact: form {model.chargePointId, model.contactNum, token}. JsonBase. */
    private Reply correctPhone(Request r) {
        State.Correction c = correction(r);
        c.phone = r.required("model.contactNum");
        state.corrections.add(c);
        r.note = "phone of station " + c.stationId;
        return done();
    }

    /**
     * ChargeStationAPI.complain: form {model.complaintItem (1-5), model.complaintInfo (when the
     * user wrote one; item 5 "其他" needs it), model.chargePointId, token}. JsonBase.
     */
    private Reply complain(Request r) {
        State.User u = r.requireUser();
        State.Complaint c = new State.Complaint();
        c.stationId = station(r).id;
        c.item = r.integer("model.complaintItem");
        if (c.item < 1 || c.item > 5) {
            return Reply.fail(40003, "不合法的参数model.complaintItem");
        }
        c.info = r.param("model.complaintInfo");
        if (c.item == 5 && (c.info == null || c.info.trim().isEmpty())) {
            return Reply.fail(40003, "请填写投诉描述");
        }
        c.userId = u.id;
        c.time = state.time();
        state.complaints.add(c);
        r.note = "complaint " + c.item + " about station " + c.stationId;
        return done();
    }

    /**
     * APIForFile.chargeCollection: multipart {token, model.id (0 for a new point, else one of the
     * user's to change), model.pointName, lng, lat, provinceName, cityName, countyName, address,
     * isOpening, parkingType, isFree, chargeMethod, operatorId, isEnable, per group present
     * count4X, chargeModel_X, power_X, electricityPriceInfo_X (X = Slow, Fast, Super), contactNum,
     * notes} and the files image1..3. JsonBase.
     */
    private Reply submitPoint(Request r) {
        State.User u = r.requireUser();
        String idText = r.param("model.id");
        int id = idText == null || idText.isEmpty() ? 0 : r.integer("model.id");
        State.NewPoint old = id == 0 ? null : pointOf(u, id);
        State.NewPoint p = new State.NewPoint();
        p.name = r.required("model.pointName");
        p.lng = number(r, "model.lng");
        p.lat = number(r, "model.lat");
        p.province = r.required("model.provinceName");
        p.city = r.required("model.cityName");
        p.county = r.required("model.countyName");
        p.address = r.required("model.address");
        p.isOpening = Boolean.parseBoolean(r.required("model.isOpening"));
        p.parkingType = r.integer("model.parkingType");
        p.isFree = Boolean.parseBoolean(r.required("model.isFree"));
        p.chargeMethod = r.integer("model.chargeMethod");
        p.operatorId = r.integer("model.operatorId");
        p.isEnable = Boolean.parseBoolean(r.param("model.isEnable"));
        int piles = 0;
        for (int g = 0; g < 3; g++) {
            String x = GROUPS[g];
            p.counts[g] = r.param("model.count4" + x) == null ? 0 : r.integer("model.count4" + x);
            if (p.counts[g] > 0) {
                p.chargeModels[g] = r.integer("model.chargeModel_" + x);
                p.powers[g] = r.integer("model.power_" + x);
                p.prices[g] = r.param("model.electricityPriceInfo_" + x);
                piles += p.counts[g];
            }
        }
        if (piles == 0) {
            return Reply.fail(40003, "至少需要一项桩位信息");
        }
        p.contactNum = r.param("model.contactNum");
        p.notes = r.param("model.notes");
        p.userId = u.id;
        p.time = state.time();
        if (old == null) {
            p.id = 1;
            for (State.NewPoint other : state.newPoints) {
                p.id = Math.max(p.id, other.id + 1);
            }
            state.newPoints.add(p);
        } else {
            p.id = old.id;
            p.images = old.images; // the photos stay unless a slot brings a new one
            state.newPoints.set(state.newPoints.indexOf(old), p);
        }
        for (int n = 1; n <= 3; n++) {
            Request.FilePart f = r.files.get("image" + n);
            if (f != null) {
                if (p.images[n - 1] != null) state.uploads.remove(p.images[n - 1]);
                p.images[n - 1] = PHOTOS + p.id + "/" + n + "_" + f.filename;
                state.uploads.put(p.images[n - 1], f.bytes);
            }
        }
        r.note = "point " + p.id + " \"" + p.name + "\" with " + r.files.size() + " photos";
        return done();
    }

    /**
     * ChargeStationAPI.getMyUploadPoints: form {token}. JsonHistoryList reads total and otherPiles
     * (JsonHistory); otherPiles is left out when the user has sent none, which the screen shows as
     * its empty view.
     */
    private Reply myPoints(Request r) {
        State.User u = r.requireUser();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.NewPoint p : state.newPoints) {
            if (p.userId == u.id) list.add(0, history(p)); // newest first
        }
        Map<String, Object> map = Reply.base(0, "ok");
        map.put("total", list.size());
        if (!list.isEmpty()) map.put("otherPiles", list);
        r.note = list.size() + " points";
        return Reply.json(map);
    }

    /** A point as JsonHistory reads it. */
    private static Map<String, Object> history(State.NewPoint p) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", p.id);
        m.put("pointName", p.name);
        m.put("lat", p.lat);
        m.put("lng", p.lng);
        m.put("provinceName", p.province);
        m.put("cityName", p.city);
        m.put("countyName", p.county);
        m.put("address", p.address);
        m.put("parkingType", p.parkingType);
        m.put("chargeMethod", p.chargeMethod);
        for (int g = 0; g < 3; g++) {
            m.put("count4" + GROUPS[g], p.counts[g]);
            m.put("chargeModel_" + GROUPS[g], p.chargeModels[g]);
            m.put("electricityPriceInfo_" + GROUPS[g], p.prices[g]);
            m.put("power_" + GROUPS[g], p.powers[g]);
        }
        m.put("contactNum", p.contactNum);
        m.put("notes", p.notes);
        m.put("operatorId", p.operatorId);
        m.put("isOpening", p.isOpening);
        m.put("isEnable", p.isEnable);
        m.put("isFree", p.isFree);
        List<String> images = new ArrayList<String>();
        for (String image : p.images) {
            images.add(image == null ? "" : "/" + image); // one a slot: the app reads slot i at index i
        }
        m.put("imageURLs", images);
        m.put("time", p.time);
        m.put("checkStatus", p.checkStatus);
        return m;
    }

    /** APIForUser.deletePointCollectionImage: form {model.id, model.imageN_Delete=true, token}. */
    private Reply deletePhoto(Request r) {
        State.NewPoint p = pointOf(r.requireUser(), r.integer("model.id"));
        for (int n = 1; n <= 3; n++) {
            if ("true".equals(r.param("model.image" + n + "_Delete"))) {
                if (p.images[n - 1] == null) {
                    return Reply.fail(44001, "该图片不存在");
                }
                state.uploads.remove(p.images[n - 1]);
                p.images[n - 1] = null;
                r.note = "photo " + n + " of point " + p.id;
                return done();
            }
        }
        return Reply.fail(40003, "缺少参数model.imageN_Delete");
    }

    /** The photos sent with the points, as they were uploaded. */
    private Reply photo(Request r) throws IOException {
        byte[] bytes = state.uploads.get(PHOTOS + r.tail);
        if (bytes == null) {
            return Reply.notFound();
        }
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        return new Reply(200, type != null ? type : "application/octet-stream", bytes, null);
    }

    // ---- helpers ----

    /** A correction by the user of the token of the station in model.chargePointId. */
    private State.Correction correction(Request r) {
        State.Correction c = new State.Correction();
        c.userId = r.requireUser().id;
        c.stationId = station(r).id;
        c.time = state.time();
        return c;
    }

    private State.Station station(Request r) {
        int id = r.integer("model.chargePointId");
        for (State.Station s : state.stations) {
            if (s.id == id) return s;
        }
        throw new Request.Refusal(44001, "充电点不存在");
    }

    private State.NewPoint pointOf(State.User u, int id) {
        for (State.NewPoint p : state.newPoints) {
            if (p.id == id && p.userId == u.id) return p;
        }
        throw new Request.Refusal(44001, "充电点不存在");
    }

    private static double number(Request r, String name) {
        try {
            return Double.parseDouble(r.required(name));
        } catch (NumberFormatException e) {
            throw new Request.Refusal(40003, "不合法的参数" + name);
        }
    }

    private static Reply done() {
        return Reply.json(Reply.base(0, "提交成功"));
    }
}
