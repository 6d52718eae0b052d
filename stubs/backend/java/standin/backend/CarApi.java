/*
 * Stand-in backend routes of the vehicle-owner certification: the car brands and types to pick
 * from (ChargeStationAPI.getCarMessage), the user's certifications (getCertification), adding or
 * changing one with its driving-licence photo (APIForFile.addCarMessage/modifyCarMessage, multipart;
 * modifyCarMessageNoPic, a form), deleting one, and the brand logos and photos. Only a refused
 * certification may be changed; a new or changed one waits in review (nothing here reviews it).
 */
package standin.backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CarApi {

    /** the port names of the certification screen, by the index it sends. */
    private static final String[] PORTS = {"通用", "直流", "单相交流", "三相交流"};
    private static final String PHOTOS = "upload/vehicle/";
    private static final int MAX = 20;

    private final StandInBackend backend;
    private final State state;

    CarApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/user/vehicleowner!vehicleInfos.do", this::brandsAndTypes);
        backend.route("/user/vehicleowner.do", this::list);
        backend.route("/user/vehicleowner!addInfo.do", this::addOrChange);
        backend.route("/user/vehicleowner!delete.do", this::delete);
        backend.prefix("/upload/brand/", this::logo);
        backend.prefix("/" + PHOTOS, this::photo);
    }

    /** Form {token}. JsonCarMsgList: vehicleBrands (id, brandName, logoURL), vehicleTypes (id, typeName, vehicleBrandId). */
    private Reply brandsAndTypes(Request r) {
        r.requireUser();
        List<Map<String, Object>> brands = new ArrayList<Map<String, Object>>();
        for (State.Brand b : state.vehicleBrands) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", b.id);
            m.put("brandName", b.brandName);
            m.put("logoURL", "/" + b.logo);
            brands.add(m);
        }
        List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
        for (State.CarType t : state.vehicleTypes) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", t.id);
            m.put("typeName", t.typeName);
            m.put("vehicleBrandId", t.brandId);
            types.add(m);
        }
        Map<String, Object> map = Reply.base(0, "ok");
        map.put("vehicleBrands", brands);
        map.put("vehicleTypes", types);
        return Reply.json(map);
    }

    /** Form {token}. JsonCertificationList owenerInfos, newest first; 44001 when the user has none. */
    private Reply list(Request r) {
        State.User u = r.requireUser();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Certification c : state.certifications) {
            if (c.userId == u.id) list.add(0, certification(c));
        }
        r.note = list.size() + " certifications";
        if (list.isEmpty()) {
            return Reply.fail(44001, "暂无认证信息");
        }
        Map<String, Object> map = Reply.base(0, "ok");
        map.put("owenerInfos", list);
        return Reply.json(map);
    }

    /** A certification as JsonCertification reads it. */
    private Map<String, Object> certification(State.Certification c) {
        State.Brand b = brand(c.brandId);
        State.CarType t = type(c.typeId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", c.id);
        m.put("vehicleBrandId", c.brandId);
        m.put("vehicleTypeId", c.typeId);
        m.put("vehicleNum", c.vehicleNum);
        m.put("chassisNum", c.chassisNum);
        m.put("engineNum", c.engineNum);
        m.put("brandName", b == null ? "" : b.brandName);
        m.put("typeName", t == null ? "" : t.typeName);
        m.put("photoURL", "/" + c.photo);
        m.put("chargePort", PORTS[c.chargePortType]);
        m.put("logoURL", b == null ? "" : "/" + b.logo);
        m.put("checkStatus", c.checkStatus);
        m.put("createTime", c.time);
        return m;
    }

    /**
     * Multipart (or a form when no new photo) {model.id (to change one), model.vehicleBrandId,
     * vehicleTypeId, vehicleNum, engineNum, chassisNum, chargePortType, token} and the file
     * "upload", which a new certification needs. JsonBase.
     */
    private Reply addOrChange(Request r) {
        State.User u = r.requireUser();
        String idText = r.param("model.id");
        State.Certification old = null;
        if (idText != null) {
            old = mine(u, r.integer("model.id"));
            if (old.checkStatus != 1) {
                return Reply.fail(40003, "只能修改审核失败的认证信息");
            }
        } else if (count(u) >= MAX) {
            return Reply.fail(40003, "最多只能上传" + MAX + "条认证信息");
        }
        State.Certification c = new State.Certification();
        c.brandId = r.integer("model.vehicleBrandId");
        c.typeId = r.integer("model.vehicleTypeId");
        State.CarType t = type(c.typeId);
        if (brand(c.brandId) == null || t == null || t.brandId != c.brandId) {
            return Reply.fail(44001, "品牌或车型不存在");
        }
        c.vehicleNum = r.required("model.vehicleNum");
        c.engineNum = r.required("model.engineNum");
        c.chassisNum = r.required("model.chassisNum");
        if (c.vehicleNum.length() < 2 || c.engineNum.length() < 6 || c.chassisNum.length() < 6) {
            return Reply.fail(40003, "车牌号、发动机号或车架号不正确");
        }
        c.chargePortType = r.integer("model.chargePortType");
        if (c.chargePortType < 0 || c.chargePortType >= PORTS.length) {
            return Reply.fail(40003, "不合法的参数model.chargePortType");
        }
        Request.FilePart f = r.files.get("upload");
        if (old == null && (f == null || f.bytes.length == 0)) {
            return Reply.fail(40003, "请上传行驶证照片");
        }
        c.userId = u.id;
        c.checkStatus = 2;
        c.time = state.time();
        if (old == null) {
            for (State.Certification other : state.certifications) {
                c.id = Math.max(c.id, other.id);
            }
            c.id++;
            state.certifications.add(c);
        } else {
            c.id = old.id;
            c.photo = old.photo; // kept unless a new one comes
            state.certifications.set(state.certifications.indexOf(old), c);
        }
        if (f != null) {
            state.uploads.remove(c.photo);
            c.photo = PHOTOS + c.id + "_" + System.currentTimeMillis() + ".jpg";
            state.uploads.put(c.photo, f.bytes);
        }
        r.note = (old == null ? "new" : "changed") + " certification " + c.id + " " + c.vehicleNum;
        return Reply.json(Reply.base(0, "提交成功"));
    }

    /** Form {model.id, token}; one in review can't be deleted. JsonBase. */
    private Reply delete(Request r) {
        State.Certification c = mine(r.requireUser(), r.integer("model.id"));
        if (c.checkStatus == 2) {
            return Reply.fail(40003, "审核中的数据不能删除");
        }
        state.certifications.remove(c);
        state.uploads.remove(c.photo);
        r.note = "certification " + c.id;
        return Reply.json(Reply.base(0, "删除成功"));
    }

    /** The brand logos, as PNGs made here. */
    private Reply logo(Request r) {
        for (State.Brand b : state.vehicleBrands) {
            if (b.logo.equals("upload/brand/" + r.tail)) {
                return Reply.png(Png.gradient(64, 64, Png.colourOf(b.brandName), 0xffffff));
            }
        }
        return Reply.notFound();
    }

    /** The driving-licence photos: as uploaded, or made here for the seed's. */
    private Reply photo(Request r) throws IOException {
        String path = PHOTOS + r.tail;
        byte[] bytes = state.uploads.get(path);
        if (bytes != null) {
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
            return new Reply(200, type != null ? type : "application/octet-stream", bytes, null);
        }
        for (State.Certification c : state.certifications) {
            if (path.equals(c.photo)) return Reply.png(Png.gradient(320, 200, Png.colourOf(path), 0x202020));
        }
        return Reply.notFound();
    }

    // ---- helpers ----

    private State.Brand brand(int id) {
        for (State.Brand b : state.vehicleBrands) {
            if (b.id == id) return b;
        }
        return null;
    }

    private State.CarType type(int id) {
        for (State.CarType t : state.vehicleTypes) {
            if (t.id == id) return t;
        }
        return null;
    }

    private int count(State.User u) {
        int n = 0;
        for (State.Certification c : state.certifications) {
            if (c.userId == u.id) n++;
        }
        return n;
    }

    private State.Certification mine(State.User u, int id) {
        for (State.Certification c : state.certifications) {
            if (c.id == id && c.userId == u.id) return c;
        }
        throw new Request.Refusal(44001, "认证信息不存在");
    }
}
