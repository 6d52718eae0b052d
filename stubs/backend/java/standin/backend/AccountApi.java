package standin.backend;

import com.lanmevia.chargestation.util.AES;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in backend routes of the account and the app shell: login (JSON with an AES password, or
 * a Volley form with a plain one), user info, version check, the welcome ad with its image and
 * page, and the images under /upload/.
 */
class AccountApi {

    /** seconds a login token lasts (the app reads it as JsonLogin "expire"). */
    static final int TOKEN_SECONDS = 7200;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final StandInBackend backend;
    private final State state;

    AccountApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/app/app/V1.0/login", this::login);
        backend.route("/app/app/V1.0/userInfo", this::userInfo);
        backend.route("/app/app/V1.0/getVersion", this::version);
        backend.route("/homepageadv.do", this::welcomeAd);
        backend.prefix("/ad/", this::adFile);
        backend.prefix("/upload/", this::uploadImage);
    }

    /**
     * Both families on one path: APIForOkhttp.login posts JSON {userName, companyFlag, password
     * (AES), code, randomStr}; ChargeStationAPI.login posts a form {loginSource, userName, password
     * (plain), companyFlag, randomStr}. JsonLogin reads data.token and data.expire.
     */
    private Reply login(Request r) {
        String userName = r.param("userName");
        String password = r.param("password");
        String flag = r.param("companyFlag");
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            return Reply.fail(40003, "请输入用户名和密码");
        }
        if (r.isJson()) {
            try {
                password = AES.getInstance().decrypt(password);
            } catch (RuntimeException e) {
                password = null; // not a ciphertext of the app's key
            }
        }
        int companyFlag;
        try {
            companyFlag = flag == null || flag.isEmpty() ? 0 : Integer.parseInt(flag.trim());
        } catch (NumberFormatException e) {
            return Reply.fail(40003, "不合法的参数companyFlag");
        }
        State.User u = state.userByPhone(userName);
        if (u == null || password == null || !u.password.equals(password)) {
            r.note = "login " + userName + " refused";
            return Reply.fail(40002, "用户名或密码错误");
        }
        if (companyFlag != u.role) {
            r.note = "login " + userName + " refused: companyFlag " + companyFlag + ", role " + u.role;
            return Reply.fail(40002, u.role == 1 ? "企业账号请从企业登录入口登录" : "该账号不是企业账号");
        }

        r.note = "login " + userName + " ok";
        return Reply.ok(openSession(state, u));
    }

    /** A new login of the user (password, SMS code or registration): JsonLogin's data {token, expire}. */
    static Map<String, Object> openSession(State state, State.User u) {
        State.Session s = new State.Session();
        s.token = newToken();
        s.userId = u.id;
        s.issuedAt = state.clock.getAsLong();
        s.expiresAt = s.issuedAt + TOKEN_SECONDS * 1000L;
        state.sessions.put(s.token, s);
        u.token = s.token;
        u.lastLoginTime = ChargeApi.format(s.issuedAt, "yyyy-MM-dd HH:mm:ss");

        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("token", s.token);
        data.put("expire", TOKEN_SECONDS);
        return data;
    }

    /** APIForOkhttp.getUserInfo: GET ?token=...; also the Volley form with a token field. JsonUser. */
    private Reply userInfo(Request r) {
        return Reply.ok(userData(r.requireUser()));
    }

    /** The user as JsonUser.UserData reads it. */
    static Map<String, Object> userData(State.User u) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", u.id);
        data.put("userName", u.phone);
        data.put("lastLoginTime", u.lastLoginTime);
        data.put("nickname", u.realName);
        data.put("headImg", "/" + u.headImg); // the app joins it to the root with or without a "/"
        data.put("phone", u.mobile != null ? u.mobile : u.phone); // a changed or bound mobile, else the login phone
        data.put("email", u.email);
        data.put("accountBalance", String.format(Locale.US, "%.2f", u.balance));
        data.put("remark", u.signature);
        data.put("cartFlag", u.carCertified);
        return data;
    }

    /** APIForOkhttp.getVersion: form {type}; ManagerUpdate reads JsonUpdate data path/code/name/forceFlag. */
    private Reply version(Request r) {
        String type = r.param("type");
        if (type == null || type.isEmpty()) {
            return Reply.fail(40003, "缺少参数type");
        }
        State.Version v = state.version;
        if (v == null || !type.trim().equals(String.valueOf(v.type))) {
            return Reply.fail(44001, "没有该类型客户端的版本");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("path", v.path);
        data.put("code", v.code);
        data.put("name", v.name);
        data.put("forceFlag", v.forceFlag);
        return Reply.ok(data);
    }

    /**
     * ChargeStationAPI.getWelcomeADsInfo: form {model.id: the ad the app holds}. JsonADsWelcome
     * reads top-level id, imageURL, linkURL, isShow, isRefreshed (true when the ad differs from
     * the one held).
     */
    private Reply welcomeAd(Request r) {
        int held = 0;
        try {
            String id = r.param("model.id");
            if (id != null && !id.isEmpty()) held = Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return Reply.fail(40003, "不合法的参数model.id");
        }
        State.Ad ad = state.ad;
        Map<String, Object> map = Reply.base(0, "ok");
        if (ad == null) {
            map.put("id", 0);
            map.put("isShow", false);
            map.put("isRefreshed", held != 0);
            return Reply.json(map);
        }
        String today = ChargeApi.format(state.clock.getAsLong(), "yyyy-MM-dd");
        boolean current = today.compareTo(ad.start) >= 0 && today.compareTo(ad.end) <= 0;
        String base = r.base(backend.port());
        map.put("id", ad.id);
        map.put("imageURL", base + "/ad/" + ad.image);
        map.put("linkURL", base + "/ad/" + ad.page);
        map.put("isShow", ad.isShow && current);
        map.put("isRefreshed", held != ad.id);
        return Reply.json(map);
    }

    /** The ad's image (a PNG made here) and its page. */
    private Reply adFile(Request r) {
        State.Ad ad = state.ad;
        if (ad != null && r.tail.equals(ad.image)) {
            return Reply.png(Png.gradient(360, 640, 0x1a9e5c, 0x0b3d6e));
        }
        if (ad != null && r.tail.equals(ad.page)) {
            return Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + escape(ad.title) + "</title></head>\n<body>"
                    + "<h2>" + escape(ad.title) + "</h2>\n<p>" + escape(ad.text) + "</p>\n"
                    + "<p>活动时间：" + escape(ad.start) + " 至 " + escape(ad.end) + "</p>\n"
                    + "<img src=\"/ad/" + escape(ad.image) + "\" width=\"180\"></body></html>\n");
        }
        return Reply.notFound();
    }

    /** Avatars, station photos and comment images named in the seed, as PNGs made here. */
    private Reply uploadImage(Request r) {
        String path = "upload/" + r.tail;
        if (!state.knownImage(path)) {
            return Reply.notFound();
        }
        int colour = Png.colourOf(path);
        if (path.startsWith("upload/head/")) {
            return Reply.png(Png.gradient(120, 120, colour, 0xffffff));
        }
        return Reply.png(Png.gradient(320, 200, colour, 0x202020));
    }

    private static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
