/*
 * Stand-in backend routes of the settings side: the home-charger request (ChargeStationAPI's
 * Volley form, kept in State under the user of the token), the update file named by the version
 * answer (a small zip made here for the version: the stand-in is no APK store) and the app's page
 * that the QR code links to.
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SettingsApi {

    private final StandInBackend backend;
    private final State state;

    SettingsApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/other/buildpile.do", this::buildPile);
        backend.prefix("/download/", this::download);
        backend.route("/appinfos.do", this::appInfo);
    }

    /**
     * ChargeStationAPI.buildMyPile: form {model.customerName, model.Email, model.phoneNum,
     * model.remark, token}. JsonBase.
     */
    private Reply buildPile(Request r) {
        State.User u = r.requireUser();
        State.PileRequest p = new State.PileRequest();
        p.name = r.required("model.customerName");
        p.email = r.required("model.Email");
        p.phone = r.required("model.phoneNum");
        if (!p.phone.matches("\\d{11}")) {
            return Reply.fail(40003, "不合法的参数model.phoneNum");
        }
        p.remark = r.required("model.remark");
        if (p.remark.length() > 300) {
            return Reply.fail(40003, "附加信息长度不能超过300");
        }
        p.userId = u.id;
        p.time = state.time();
        state.pileRequests.add(p);
        r.note = "home charger request " + state.pileRequests.size();
        return Reply.json(Reply.base(0, "提交成功"));
    }

    /** The file of the current version's path: a zip holding the version's code and name. */
    private Reply download(Request r) throws IOException {
        State.Version v = state.version;
        if (v == null || !("/download/" + r.tail).equals(v.path)) {
            return Reply.notFound();
        }
        return new Reply(200, "application/vnd.android.package-archive", versionFile(v), null);
    }

    /** What /download/ serves for a version. */
    private static byte[] versionFile(State.Version v) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("version.properties");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("versionCode=" + v.code + "\nversionName=" + v.name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** ActivityQrCode's link /appinfos.do?sn=...: a page naming the current version and its download. */
    private Reply appInfo(Request r) {
        String sn = r.required("sn");
        State.Version v = state.version;
        if (v == null) {
            return Reply.fail(44001, "没有可下载的版本");
        }
        r.note = "app page sn=" + sn;
        return Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>下载应用</title></head>\n<body>"
                + "<h2>充电桩 V" + v.name + "</h2>\n"
                + "<p><a href=\"" + v.path + "\">下载安卓版</a></p></body></html>\n");
    }
}
