package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One answer of the stand-in backend: HTTP status, content type and body. JSON answers carry the
 * app's JsonBase fields "code" and "msg" (codes as in the app's util/GlobalResult).
 */
public class Reply {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int status;
    public final String contentType;
    public final byte[] body;
    /** the "code" of a JSON answer, for the log; null for other answers. */
    public final Integer code;

    public Reply(int status, String contentType, byte[] body, Integer code) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.code = code;
    }

    /** {"code":0,"msg":"ok","data":data} */
    public static Reply ok(Object data) {
        Map<String, Object> map = base(0, "ok");
        map.put("data", data);
        return json(map);
    }

    /** {"code":code,"msg":msg} */
    public static Reply fail(int code, String msg) {
        return json(base(code, msg));
    }

    /** A map starting with code and msg, for answers with fields beside them. */
    /**
     * One page of a list as the app's paged beans read it: data {records, total, current, size};
     * current and size must be whole numbers of at least 1.
     */
    public static Reply page(Request r, List<Map<String, Object>> all) {
        int current = r.positive("current");
        int size = r.positive("size");
        int from = (int) Math.min(all.size(), (long) (current - 1) * size);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("records", all.subList(from, Math.min(all.size(), from + size)));
        data.put("total", all.size());
        data.put("current", current);
        data.put("size", size);
        return ok(data);
    }

    public static Map<String, Object> base(int code, String msg) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }

    public static Reply json(Map<String, Object> map) {
        Object code = map.get("code");
        return new Reply(200, "application/json;charset=UTF-8",
                GSON.toJson(map).getBytes(StandardCharsets.UTF_8),
                code instanceof Integer ? (Integer) code : null);
    }

    public static Reply png(byte[] png) {
        return new Reply(200, "image/png", png, null);
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    public static Reply notFound() {
        Map<String, Object> map = base(404, "no such path");
        return new Reply(404, "application/json;charset=UTF-8",
                GSON.toJson(map).getBytes(StandardCharsets.UTF_8), 404);
    }

    /** The messages of the app's GlobalResult for the codes this server answers. */
    public static String message(int code) {
        switch (code) {
            case 0: return "ok";
            case 440004: return "不合法的token，请确认token的有效性或未超时";
            case 440003: return "缺少token";
            case 40002: return "不合法的用户名或密码";
            case 40003: return "不合法的参数";
            case 44001: return "对象不存在";
            case 44002: return "无效的重复操作";
            default: return "服务器未知错误";
        }
    }
}
