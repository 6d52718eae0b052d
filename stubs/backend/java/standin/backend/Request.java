package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request as the handlers see it: method, path, query, headers, the body parsed as JSON
 * (okhttp posts, application/json) or as form fields (Volley and okhttp form posts, and the text
 * parts of a multipart/form-data post, whose file parts go to files), and the user resolved from
 * the token.
 */
public class Request {

    public final String method;
    public final String path;
    public final Map<String, String> query;
    /** header name in lower case -> first value. */
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public final String contentType;
    public final String body;
    /** the body as a JSON object, or null when it is a form or empty. */
    public final JsonObject json;
    /** the body's form fields (empty for a JSON body). */
    public final Map<String, String> form;
    /** the file parts of a multipart/form-data body: field name -> file (empty otherwise). */
    public final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();
    /** set by the server after the route is found: the rest of the path after a prefix route. */
    public String tail = "";

    /** set by a handler to add a note to the request's log line (e.g. who logged in). */
    public String note;

    /** the token sent (header, body field or query), null when none. */
    public String token;
    /** the user of a valid token, else null. */
    public State.User user;
    /** 0 when the token is valid, 440003 when none was sent, 440004 when unknown or expired. */
    public int tokenStatus;

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        java.net.URI uri = ex.getRequestURI();
        // a root joined with "/" to a path that starts with "/" ("//upload/...") reads as an authority
        String authority = uri.getScheme() == null && uri.getAuthority() != null ? "/" + uri.getAuthority() : "";
        path = (authority + uri.getPath()).replaceAll("/{2,}", "/");
        query = parsePairs(ex.getRequestURI().getRawQuery());
        for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        String type = headers.get("content-type");
        contentType = type == null ? "" : type.toLowerCase();
        byte[] raw = readAll(ex.getRequestBody());
        body = new String(raw, StandardCharsets.UTF_8);

        JsonObject parsed = null;
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (contentType.contains("json")) {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) parsed = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON after all: read it as a form below
            }
        }
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(raw, fields);
        } else if (parsed == null && body.length() > 0) {
            fields = parsePairs(body);
        }
        json = parsed;
        form = fields;
    }

    /** True for a JSON body (Content-Type application/json), false for a form body. */
    public boolean isJson() {
        return json != null;
    }

    /** A field of the JSON body or the form, else of the query; null when absent. */
    public String param(String name) {
        if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
            JsonElement e = json.get(name);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        if (form.containsKey(name)) return form.get(name);
        return query.get(name);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** http://host:port as the client addressed this server. */
    public String base(int port) {
        String host = header("host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port);
    }

    /** The parameter, trimmed; refuses 40003 "缺少参数<name>" when it is missing, empty or "null". */
    public String required(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty() || "null".equals(v)) {
            throw new Refusal(40003, "缺少参数" + name);
        }
        return v.trim();
    }

    /** The required parameter as a whole number, else 40003 "不合法的参数<name>". */
    public int integer(String name) {
        try {
            return Integer.parseInt(required(name));
        } catch (NumberFormatException e) {
            throw new Refusal(40003, "不合法的参数" + name);
        }
    }

    /**
     * The parameter as a whole number of at least 1 (a page, a page size, an id), else 40003
     * "不合法的参数<name without its model. part>".
     */
    public int positive(String name) {
        try {
            int n = Integer.parseInt(param(name).trim());
            if (n >= 1) return n;
        } catch (NullPointerException | NumberFormatException e) {
            // refused below
        }
        throw new Refusal(40003, "不合法的参数" + name.substring(name.lastIndexOf('.') + 1));
    }

    /** Logs in as the request's user or refuses with 440003/440004. */
    public State.User requireUser() {
        if (user == null) {
            throw new Refusal(tokenStatus == 0 ? 440004 : tokenStatus);
        }
        return user;
    }

    /** Thrown by handlers to answer a JSON refusal {code, msg}. */
    public static class Refusal extends RuntimeException {
        public final int code;

        public Refusal(int code) {
            this(code, Reply.message(code));
        }

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One uploaded file of a multipart/form-data body. */
    public static class FilePart {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Splits the body at the boundary of the Content-Type: text parts to fields, file parts to files. */
    private void parseMultipart(byte[] raw, Map<String, String> fields) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(headers.get("content-type"));
        if (!boundary.find()) return;
        // ISO-8859-1 keeps one char a byte, so the file parts come back byte for byte
        String latin = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : latin.split(Pattern.quote("--" + boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue; // the preamble and the closing "--"
            String head = new String(part.substring(0, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                files.put(name.group(1), new FilePart(file.group(1), type.find() ? type.group(1) : null, content));
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    static Map<String, String> parsePairs(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
