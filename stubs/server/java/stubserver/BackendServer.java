// Backend stand-in for the agent app (com.norvevo.timesaverzagent), used by the tests (started
// in-process) and by the README's start command (main). It answers every path of the app's
// APIEndpointInterface on 127.0.0.1 from in-memory state seeded from stubs/server/seed.json
// (class path /seed.json as fallback): login makes OTPs and agents, registration steps are
// stored, jobs move between available / assigned / in progress / completed, collections and
// customisations change balances, uploads are kept and served back under /uploads/. Replies use
// the envelope {"status":..,"data":..,"error":{"message":{"english":..,"hindi":..}}}. It never
// credits a recharge and never completes an online payment by itself (see markCustomerPaid).
// Only the JDK's com.sun.net.httpserver and Gson are used.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** The port the app's base_url names. */
    public static final int DEFAULT_PORT = 8787;

    /** One endpoint: returns the reply's data (may be null) or throws Store.Fail. */
    interface Route {
        JsonElement handle(Request r);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile boolean verbose;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        new StartRoutes(store).register(routes);
        new JobRoutes(store).register(routes);
        new AgentRoutes(store).register(routes);
    }

    /** Starts on 127.0.0.1:8787 with fresh state from the seed. */
    public static BackendServer start() {
        return start(DEFAULT_PORT);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with fresh state from the seed. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return store.baseUrl;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port);
        server.verbose = true;
        System.out.println("Backend stand-in listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- test hooks

    /** The last OTP made for a mobile number (login or resendOTP), or null. */
    public String otpFor(String mobile) {
        synchronized (store) {
            return store.otps.get(mobile);
        }
    }

    /** The start PIN made for a job (or for the open visit of that jobID), or null. */
    public String startPinFor(int jobID) {
        synchronized (store) {
            JsonObject job = store.jobs.get(jobID);
            if (job != null && job.has("startPin")) return Store.s(job, "startPin");
            for (JsonObject j : store.jobs.values()) {
                if (Store.isVisit(j) && Store.i(j, "jobID") == jobID && j.has("startPin")
                        && !Store.COMPLETED.equals(Store.s(j, "status"))) return Store.s(j, "startPin");
            }
            return null;
        }
    }

    /**
     * The customer's online payment: pending online collections of the job become paid; with none
     * pending, the whole balance is paid online.
     */
    public void markCustomerPaid(int jobID) {
        synchronized (store) {
            JsonObject job = store.mainJob(jobID);
            boolean any = false;
            for (JsonElement e : Store.arr(job, "payments")) {
                JsonObject p = e.getAsJsonObject();
                if ("pending".equals(Store.s(p, "state"))) {
                    p.addProperty("state", "paid");
                    p.addProperty("at", Store.now());
                    any = true;
                }
            }
            int balance = store.balance(job);
            if (!any && balance > 0) {
                Store.arr(job, "payments").add(Store.o("method", "online", "amount", balance, "state", "paid", "at", Store.now()));
            }
        }
    }

    /** A customer's rating of a job (what the customer app would send). */
    public void rateJob(int jobID, int stars, String comment) {
        synchronized (store) {
            JsonObject job = store.mainJob(jobID);
            job.addProperty("rating", Math.max(1, Math.min(5, stars)));
            job.addProperty("review", comment == null ? "" : comment);
        }
    }

    /** A copy of the stored agent, with its team and referrals. Null when unknown. */
    public JsonObject agent(int agentID) {
        synchronized (store) {
            JsonObject a = store.agents.get(agentID);
            if (a == null) return null;
            JsonObject copy = a.deepCopy();
            copy.add("team", Store.ints(store.team(a).stream().map(t -> Store.i(t, "agentID")).toList()));
            copy.addProperty("otp", store.otps.get(Store.s(a, "agentMobileNumber")));
            return copy;
        }
    }

    /** A copy of the stored job record (by its own id: main jobs and visits). Null when unknown. */
    public JsonObject job(int jobID) {
        synchronized (store) {
            JsonObject j = store.jobs.get(jobID);
            return j == null ? null : j.deepCopy();
        }
    }

    public void setAgentState(int agentID, int registrationStep, int blockedStatus, float rechargeAmount) {
        synchronized (store) {
            JsonObject a = store.agents.get(agentID);
            if (a == null) throw new IllegalArgumentException("no agent " + agentID);
            a.addProperty("registrationStep", registrationStep);
            a.addProperty("blockedStatus", blockedStatus);
            a.addProperty("rechargeAmount", rechargeAmount);
            a.addProperty("stateFixed", true);
            if (registrationStep >= 5 && Store.l(a, "registeredAt") == 0) a.addProperty("registeredAt", Store.now());
        }
    }

    /** A new agent at registration step 0 (as a first login would make); returns its id. */
    public int createAgent(String mobile) {
        synchronized (store) {
            JsonObject existing = store.agentByMobile(mobile);
            return Store.i(existing != null ? existing : store.newAgent(mobile), "agentID");
        }
    }

    public void setLatestVersion(int latest, int minimum) {
        synchronized (store) {
            store.latestVersion = latest;
            store.minimumVersion = minimum;
        }
    }

    /** The bytes served at an upload URL (or its path), or null. */
    public byte[] uploaded(String urlOrPath) {
        synchronized (store) {
            Store.Blob blob = findBlob(urlOrPath);
            return blob == null ? null : blob.bytes().clone();
        }
    }

    // ---------------------------------------------------------------- http

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Request r;
            try {
                r = new Request(ex);
            } catch (RuntimeException e) {
                send(ex, 400, envelope(false, null, "Bad request"));
                return;
            }
            String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
            synchronized (store) {
                Route route = routes.get(r.method + " " + path);
                if (route != null) {
                    JsonObject reply;
                    try {
                        reply = envelope(true, route.handle(r), "");
                    } catch (Store.Fail f) {
                        reply = envelope(false, null, f.getMessage());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        reply = envelope(false, null, "Something went wrong. Please try again.");
                    }
                    if (verbose) System.out.println(r.method + " " + path + " -> " + reply.get("status"));
                    send(ex, 200, reply);
                    return;
                }
                if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
                    Store.Blob blob = findBlob(path);
                    if (blob != null) {
                        ex.getResponseHeaders().set("Content-Type", blob.contentType());
                        ex.sendResponseHeaders(200, "HEAD".equals(r.method) ? -1 : blob.bytes().length);
                        if (!"HEAD".equals(r.method)) {
                            try (OutputStream out = ex.getResponseBody()) {
                                out.write(blob.bytes());
                            }
                        }
                        return;
                    }
                }
                if (verbose) System.out.println(r.method + " " + path + " -> 404");
                send(ex, 404, envelope(false, null, "Not found: " + r.method + " " + path));
            }
        }
    }

    /** Uploads are stored under keys like "before/2001before1.png"; any path ending in /key serves them. */
    private Store.Blob findBlob(String path) {
        if (path == null) return null;
        String p = path.replaceFirst("^https?://[^/]+", "");
        for (Map.Entry<String, Store.Blob> e : store.blobs.entrySet()) {
            if (p.equals("/uploads/" + e.getKey()) || p.endsWith("/" + e.getKey()) || p.equals(e.getKey())) return e.getValue();
        }
        return null;
    }

    private JsonObject envelope(boolean status, JsonElement data, String message) {
        JsonObject env = new JsonObject();
        env.addProperty("status", status);
        if (data != null) env.add("data", data);
        JsonObject error = new JsonObject();
        error.add("message", store.msg(message == null ? "" : message));
        env.add("error", error);
        env.addProperty("timestamp", Store.now());
        return env;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
