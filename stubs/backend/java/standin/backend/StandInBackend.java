/*
 * Stand-in for the charging-station backend, which commands charging piles and can't be had here:
 * a small HTTP server on the JDK's com.sun.net.httpserver that answers the paths the app calls
 * (JSON posts to /app/app/..., Volley form posts to *.do) in the shapes the app's beans parse,
 * computing each answer from the request and an in-memory state seeded from
 * stubs/backend/seed.json (or the file in system property standin.seed).
 * Tests start it in-process with StandInBackend.start(0); by hand: main [port] (default 8090).
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInBackend {

    /** One route: computes the answer to a request. */
    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    private final State state;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();
    private HttpServer server;
    private ExecutorService executor;
    private final Map<String, Integer> answered = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

    private StandInBackend(State state) {
        this.state = state;
        new AccountApi(this).register();
        StationApi stations = new StationApi(this);
        stations.register();
        new FavoriteApi(this, stations).register();
        new SearchApi(this, stations).register();
        new OrderApi(this).register();
        new CorrectionApi(this).register();
        new StationDetailApi(this, stations).register();
        new CommentApi(this).register();
        new AuthApi(this).register();
        new PileInfoApi(this).register();
        new BookingApi(this).register();
        new ChargeApi(this).register();
        new SettingsApi(this).register();
        new ProfileApi(this).register();
        new CarApi(this).register();
        new WalletApi(this).register();
        new CouponApi(this).register();
        new ParkingApi(this).register();
    }

    /** Starts a server with a fresh state from the seed on 127.0.0.1:port (0 = a free port). */
    public static StandInBackend start(int port) throws IOException {
        StandInBackend b = new StandInBackend(State.load());
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            }
        });
        b.server.setExecutor(b.executor);
        final StandInBackend self = b;
        b.server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                self.serve(ex);
            }
        });
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StandInBackend b = start(port);
        System.out.println("Stand-in backend listening on " + b.url() + " (port " + b.port() + ")");
    }

    // ---- for tests: the state a test checks ----

    /** The whole state (users, stations, comments, coupons, sessions, orders). */
    public State state() {
        return state;
    }

    /** The user record of a phone (with its token and balance), null when unknown. */
    public State.User user(String phone) {
        synchronized (state) {
            return state.userByPhone(phone);
        }
    }

    /** The SMS code last "sent" to a phone, null when none or used. */
    public String smsCode(String phone) {
        synchronized (state) {
            State.SmsCode sms = state.smsCodes.get(phone);
            return sms == null ? null : sms.code;
        }
    }

    /** The text of the captcha image last served for a randomStr, null when none or checked. */
    public String captcha(String randomStr) {
        synchronized (state) {
            return state.captchas.get(randomStr);
        }
    }

    /**
     * What the payment service would report for a recharge order: paid, its amount added to the
     * balance. False when no unpaid order has that number. Only tests call it.
     */
    public boolean markPaid(String orderNo) {
        synchronized (state) {
            return WalletApi.pay(state, orderNo);
        }
    }

    /** How many requests to that path the server has answered (sent, not yet handled by the app). */
    public int requests(String path) {
        Integer n = answered.get(path);
        return n == null ? 0 : n;
    }

    /** The device's part of charging, for tests: the pile's gun is plugged into a car (it can charge). */
    public void plugIn(String pileSn, int gunNo) {
        synchronized (state) {
            ChargeApi.plug(state, pileSn, gunNo, true);
        }
    }

    /** The gun is hung back on the pile; a running charge on it stops; the car leaves, its parking is billed. */
    public void unplug(String pileSn, int gunNo) {
        synchronized (state) {
            ChargeApi.plug(state, pileSn, gunNo, false);
        }
    }

    /** Everything is measured, priced and stamped with this clock (ms since the epoch), System.currentTimeMillis by default. */
    public void useClock(java.util.function.LongSupplier clock) {
        synchronized (state) {
            state.clock = clock;
        }
    }

    // ---- route table ----

    /** Answers one exact path. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** Answers every path under a prefix (e.g. "/app/app/collection/add/"); Request.tail holds the rest. */
    public void prefix(String prefix, Handler h) {
        prefixRoutes.put(prefix, h);
    }

    State data() {
        return state;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Request r = null;
        try {
            r = new Request(ex);
            Handler h = routes.get(r.path);
            if (h == null) {
                String best = null;
                for (String p : prefixRoutes.keySet()) {
                    if (r.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
                }
                if (best != null) {
                    h = prefixRoutes.get(best);
                    r.tail = r.path.substring(best.length());
                }
            }
            if (h == null) {
                reply = Reply.notFound();
            } else {
                synchronized (state) {
                    resolveToken(r);
                    try {
                        reply = h.handle(r);
                    } catch (Request.Refusal f) {
                        reply = Reply.fail(f.code, f.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> map = Reply.base(-1, "服务器未知错误: " + e);
            Reply j = Reply.json(map);
            reply = new Reply(500, j.contentType, j.body, -1);
        }

        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        } finally {
            ex.close();
        }
        log(ex, r, reply);
        answered.merge(r != null ? r.path : ex.getRequestURI().getPath(), 1, Integer::sum);
    }

    private void resolveToken(Request r) {
        String t = r.header("token");
        if (blank(t)) t = r.param("token");
        if (blank(t)) {
            r.tokenStatus = 440003;
            return;
        }
        r.token = t;
        State.Session s = state.sessions.get(t);
        if (s == null || s.expired(state.clock.getAsLong())) {
            r.tokenStatus = 440004;
            return;
        }
        r.user = state.userById(s.userId);
        r.tokenStatus = r.user == null ? 440004 : 0;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private void log(HttpExchange ex, Request r, Reply reply) {
        StringBuilder sb = new StringBuilder("[stand-in backend] ");
        sb.append(ex.getRequestMethod()).append(' ').append(ex.getRequestURI());
        if (r != null) {
            if (r.isJson()) sb.append(" json");
            else if (!r.form.isEmpty()) sb.append(" form");
            if (r.user != null) sb.append(" user=").append(r.user.phone);
            if (r.note != null) sb.append(" (").append(r.note).append(')');
        }
        sb.append(" -> ").append(reply.status);
        if (reply.status == 404) sb.append(" no such path");
        else if (reply.code != null) sb.append(" code=").append(reply.code);
        else sb.append(' ').append(reply.contentType).append(' ').append(reply.body.length).append(" bytes");
        System.out.println(sb);
    }
}
