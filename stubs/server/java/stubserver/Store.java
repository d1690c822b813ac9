// Part of the backend stand-in for the agent app (see BackendServer): the in-memory state.
// Built fresh from seed.json on every start; agents and jobs are kept as JsonObjects so the
// test hooks can hand out copies. Also holds the lookups and derived values (balances,
// earnings, the JobData shape) that several route classes share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class Store {

    /** Thrown by a route to answer status false with this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    record Blob(String contentType, byte[] bytes) {}

    static final String ASSIGNED = "Assigned", IN_PROGRESS = "In Progress", COMPLETED = "Completed",
            AVAILABLE = "Available";
    static final String NORMAL_JOB = "normalJob", RESERVICE_JOB = "reserviceJob", FOLLOWUP_JOB = "followupJob";

    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    static final DateTimeFormatter PRETTY_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);

    final JsonObject seed;
    final JsonObject config;
    final Map<Integer, JsonObject> agents = new LinkedHashMap<>();
    final Map<Integer, JsonObject> jobs = new LinkedHashMap<>();       // by own id
    final Map<String, String> otps = new HashMap<>();                  // mobile -> last OTP
    final Map<String, Blob> blobs = new LinkedHashMap<>();             // "before/2001before1.png" -> file
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> referrals = new ArrayList<>();
    private final Map<Integer, JsonObject> subcategories = new LinkedHashMap<>();
    final Random random = new Random();
    String baseUrl = "http://127.0.0.1:8787";
    int latestVersion, minimumVersion;
    int nextAgentID, nextVisitID, nextTransactionID, nextEntryID, nextNotificationID;
    private long lastStamp;

    Store() {
        seed = loadSeed();
        config = seed.getAsJsonObject("config");
        JsonObject versions = seed.getAsJsonObject("appVersions");
        latestVersion = i(versions, "latest");
        minimumVersion = i(versions, "minimum");
        indexCategories();
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("agents")) loadAgent(e.getAsJsonObject().deepCopy(), now);
        for (JsonElement e : seed.getAsJsonArray("jobs")) loadJob(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("at", now - l(n, "minutesAgo") * 60_000L);
            n.remove("minutesAgo");
            notifications.add(n);
            nextNotificationID = Math.max(nextNotificationID, i(n, "notificationID") + 1);
        }
        nextAgentID = Math.max(nextAgentID, 1000);
        nextVisitID = Math.max(nextVisitID, 9100);
        nextTransactionID = Math.max(nextTransactionID, 50001);
        nextEntryID = Math.max(nextEntryID, 1);
    }

    private static JsonObject loadSeed() {
        Path file = Path.of("stubs/server/seed.json");
        try {
            if (Files.isRegularFile(file)) {
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r).getAsJsonObject();
                }
            }
            InputStream in = Store.class.getResourceAsStream("/seed.json");
            if (in == null) throw new IllegalStateException("seed.json not found (stubs/server/seed.json or class path /seed.json)");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private void indexCategories() {
        for (JsonElement se : seed.getAsJsonArray("supercategories")) {
            JsonObject sup = se.getAsJsonObject();
            for (JsonElement ce : sup.getAsJsonArray("categories")) {
                JsonObject cat = ce.getAsJsonObject();
                for (JsonElement sube : cat.getAsJsonArray("subcategories")) {
                    JsonObject sub = sube.getAsJsonObject();
                    JsonObject info = new JsonObject();
                    info.addProperty("subcategoryID", i(sub, "subcategoryID"));
                    info.addProperty("serviceName", s(sub, "serviceName"));
                    info.addProperty("subcategoryName", s(sub, "serviceName"));
                    info.addProperty("categoryID", i(cat, "categoryID"));
                    info.addProperty("categoryName", s(cat, "categoryName"));
                    info.addProperty("categoryIcon", i(cat, "categoryIcon"));
                    info.addProperty("supercategoryID", i(sup, "supercategoryID"));
                    info.addProperty("supercategoryName", s(sup, "supercategoryName"));
                    info.add("cities", cat.getAsJsonArray("cities").deepCopy());
                    subcategories.put(i(sub, "subcategoryID"), info);
                }
            }
        }
    }

    private void loadAgent(JsonObject a, long now) {
        int id = i(a, "agentID");
        long registered = a.has("registeredDayOffset") ? now + l(a, "registeredDayOffset") * 86_400_000L : 0;
        a.remove("registeredDayOffset");
        a.addProperty("registeredAt", registered);
        a.addProperty("createdAt", registered == 0 ? now : registered);
        long read = a.has("lastReadMinutesAgo") ? now - l(a, "lastReadMinutesAgo") * 60_000L : 0;
        a.remove("lastReadMinutesAgo");
        a.addProperty("lastNotificationRead", read);
        for (String list : new String[]{"skills", "days", "areas", "portfolio", "transactions", "referredAgents", "referredCustomers"}) {
            arr(a, list);
        }
        obj(a, "documents");
        JsonArray txns = new JsonArray();
        for (JsonElement e : arr(a, "transactions")) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("at", now + l(t, "dayOffset") * 86_400_000L);
            t.remove("dayOffset");
            if (!t.has("transactionID")) t.addProperty("transactionID", nextTransactionID++);
            nextTransactionID = Math.max(nextTransactionID, i(t, "transactionID") + 1);
            txns.add(t);
        }
        a.add("transactions", txns);
        if (!a.has("agentType")) a.addProperty("agentType", "agent");
        if (!a.has("notificationsEnabled")) a.addProperty("notificationsEnabled", true);
        agents.put(id, a);
        nextAgentID = Math.max(nextAgentID, id + 1);
    }

    private void loadJob(JsonObject j) {
        int id = i(j, "id");
        LocalDate date = today().plusDays(l(j, "dayOffset"));
        j.remove("dayOffset");
        j.addProperty("date", DATE.format(date));
        if (j.has("parentJobID")) {
            JsonObject parent = jobs.get(i(j, "parentJobID"));
            for (String k : new String[]{"subcategoryID", "variableID", "variableName", "jobQuantity", "cityID", "areaID",
                    "jobAddress", "userID", "userFullName", "userMobileNumber", "agentID", "subagentID", "b2b"}) {
                if (!j.has(k) && parent.has(k)) j.add(k, parent.get(k).deepCopy());
            }
            j.addProperty("jobID", i(parent, "id"));
            j.addProperty("baseCost", 0);
            j.addProperty("jobPaymentType", s(parent, "jobPaymentType"));
        } else {
            j.addProperty("jobID", id);
        }
        if (!j.has("jobType")) j.addProperty("jobType", NORMAL_JOB);
        long start = millis(date, i(j, "hour")) + 15 * 60_000L;
        String status = s(j, "status");
        if (IN_PROGRESS.equals(status) || COMPLETED.equals(status)) j.addProperty("startedAt", start);
        if (COMPLETED.equals(status)) j.addProperty("endedAt", start + 2 * 3_600_000L);
        for (String list : new String[]{"rejectedBy", "customisations", "payments", "remarks", "actions"}) arr(j, list);
        long stamp = start;
        for (JsonElement e : arr(j, "customisations")) {
            e.getAsJsonObject().addProperty("addedAt", ++stamp);
        }
        for (JsonElement e : arr(j, "payments")) {
            e.getAsJsonObject().addProperty("at", start + 7_000_000L);
        }
        for (JsonElement e : arr(j, "remarks")) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("at", now() - l(r, "minutesAgo") * 60_000L);
            r.remove("minutesAgo");
        }
        obj(j, "images");
        jobs.put(id, j);
        if (j.has("parentJobID")) nextVisitID = Math.max(nextVisitID, id + 1);
    }

    // ---------------------------------------------------------------- time

    static long now() {
        return System.currentTimeMillis();
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static long millis(LocalDate date, int hour) {
        return date.atTime(Math.max(0, Math.min(23, hour)), 0).atZone(ZONE).toInstant().toEpochMilli();
    }

    static LocalDateTime at(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZONE);
    }

    static String stamp(long millis) {
        return STAMP.format(at(millis));
    }

    static String hourText(int hour) {
        return TIME.format(LocalDate.now().atTime(Math.max(0, Math.min(23, hour)), 0));
    }

    /** Strictly increasing millisecond stamps, used as ids for customisations. */
    long uniqueStamp() {
        lastStamp = Math.max(now(), lastStamp + 1);
        return lastStamp;
    }

    // ---------------------------------------------------------------- json helpers

    static int i(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String s(JsonObject o, String k, String def) {
        String v = s(o, k);
        return v == null ? def : v;
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    static boolean contains(JsonArray a, int value) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsInt() == value) return true;
        return false;
    }

    static JsonArray ints(Iterable<Integer> values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        return a;
    }

    static JsonObject o(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keyValues.length; k += 2) {
            Object v = keyValues[k + 1];
            String key = (String) keyValues[k];
            if (v == null) continue;
            if (v instanceof JsonElement je) o.add(key, je);
            else if (v instanceof Boolean bo) o.addProperty(key, bo);
            else if (v instanceof Number n) o.addProperty(key, n);
            else o.add(key, new JsonPrimitive(v.toString()));
        }
        return o;
    }

    // ---------------------------------------------------------------- messages

    /** {english, hindi}; the Hindi text comes from the seed's translation table when it has one. */
    JsonObject msg(String english) {
        JsonObject hindi = seed.getAsJsonObject("hindi");
        String hi = hindi != null && hindi.has(english) ? s(hindi, english) : english;
        return o("english", english, "hindi", hi);
    }

    static Fail fail(String message) {
        return new Fail(message);
    }

    // ---------------------------------------------------------------- reference data

    JsonObject find(String list, String idKey, int id) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (i(e.getAsJsonObject(), idKey) == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject city(int id) {
        return find("cities", "cityID", id);
    }

    JsonObject area(int id) {
        return find("areas", "areaID", id);
    }

    JsonObject sub(int subcategoryID) {
        JsonObject info = subcategories.get(subcategoryID);
        return info == null ? new JsonObject() : info;
    }

    Iterable<JsonObject> allSubcategories() {
        return subcategories.values();
    }

    JsonObject rateCard(int categoryID) {
        return find("rateCards", "categoryID", categoryID);
    }

    boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("[6-9][0-9]{9}");
    }

    String url(String key) {
        return baseUrl + "/uploads/" + key;
    }

    // ---------------------------------------------------------------- agents

    /** The agent named by the request's agentID, or a Fail. */
    JsonObject agent(Request r) {
        JsonObject a = agents.get(r.num("agentID", 0));
        if (a == null || b(a, "deleted")) throw fail("Agent not found. Please log in again.");
        applyApproval(a);
        return a;
    }

    /**
     * An agent waiting for approval (blocked 1 after step five) is approved approvalDays after
     * registering, unless a test fixed the state with setAgentState.
     */
    void applyApproval(JsonObject a) {
        long registered = l(a, "registeredAt");
        if (registered != 0 && !b(a, "stateFixed") && i(a, "blockedStatus") == 1 && i(a, "registrationStep") >= 5
                && now() >= registered + i(config, "approvalDays") * 86_400_000L) {
            a.addProperty("blockedStatus", 0);
            a.addProperty("approvedAt", now());
        }
    }

    JsonObject agentByMobile(String mobile) {
        for (JsonObject a : agents.values()) {
            if (!b(a, "deleted") && mobile.equals(s(a, "agentMobileNumber"))) return a;
        }
        return null;
    }

    static boolean isSubagent(JsonObject a) {
        return "subagent".equals(s(a, "agentType"));
    }

    /** The agent whose account (recharge, team, portfolio) a request works on. */
    JsonObject owner(JsonObject a) {
        return isSubagent(a) ? agents.getOrDefault(i(a, "parentAgentID"), a) : a;
    }

    List<JsonObject> team(JsonObject agent) {
        List<JsonObject> team = new ArrayList<>();
        for (JsonObject a : agents.values()) {
            if (isSubagent(a) && !b(a, "deleted") && i(a, "parentAgentID") == i(agent, "agentID")) team.add(a);
        }
        return team;
    }

    JsonObject newAgent(String mobile) {
        int id = nextAgentID++;
        JsonObject a = o("agentID", id, "agentMobileNumber", mobile, "agentType", "agent",
                "registrationStep", 0, "blockedStatus", 1, "rechargeAmount", 0, "registeredAt", 0,
                "createdAt", now(), "agentLanguage", 1, "agentCity", 0, "lastNotificationRead", now(),
                "notificationsEnabled", true);
        for (String list : new String[]{"skills", "days", "areas", "portfolio", "transactions", "referredAgents", "referredCustomers"}) {
            arr(a, list);
        }
        obj(a, "documents");
        agents.put(id, a);
        return a;
    }

    // ---------------------------------------------------------------- jobs

    static LocalDate date(JsonObject job) {
        return LocalDate.parse(s(job, "date"), DATE);
    }

    static boolean isVisit(JsonObject job) {
        return job.has("parentJobID");
    }

    /** The main job record for a jobID as the app sends it (a visit's jobID is its parent's). */
    JsonObject mainJob(int jobID) {
        JsonObject j = jobs.get(jobID);
        if (j == null || isVisit(j)) throw fail("Job not found");
        return j;
    }

    /**
     * The record a job action means. The app names follow-up and reservice visits by their parent's
     * jobID, so among the records carrying that jobID the one in the wanted state is taken.
     */
    JsonObject workRecord(int jobID, String wantedStatus) {
        JsonObject main = jobs.get(jobID);
        if (main == null || isVisit(main)) throw fail("Job not found");
        if (wantedStatus.equals(s(main, "status"))) return main;
        JsonObject best = null;
        for (JsonObject j : jobs.values()) {
            if (isVisit(j) && i(j, "jobID") == jobID && wantedStatus.equals(s(j, "status"))
                    && (best == null || date(j).isBefore(date(best)))) best = j;
        }
        return best != null ? best : main;
    }

    boolean visibleTo(JsonObject job, JsonObject agent) {
        int id = i(agent, "agentID");
        return isSubagent(agent) ? i(job, "subagentID") == id : i(job, "agentID") == id;
    }

    /** The record for a job action, checked to belong to the requesting agent. */
    JsonObject ownedRecord(Request r, String wantedStatus) {
        JsonObject agent = agent(r);
        JsonObject job = workRecord(r.num("jobID", 0), wantedStatus);
        if (!visibleTo(job, agent)) throw fail("This job is not assigned to you");
        return job;
    }

    int customisationTotal(JsonObject main) {
        int sum = 0;
        for (JsonElement e : arr(main, "customisations")) sum += i(e.getAsJsonObject(), "customisationPrice");
        return sum;
    }

    int totalCost(JsonObject main) {
        return i(main, "baseCost") + customisationTotal(main);
    }

    int paid(JsonObject main) {
        int sum = 0;
        for (JsonElement e : arr(main, "payments")) {
            JsonObject p = e.getAsJsonObject();
            if ("paid".equals(s(p, "state"))) sum += i(p, "amount");
        }
        return sum;
    }

    int collectedByAgent(JsonObject main) {
        int sum = 0;
        for (JsonElement e : arr(main, "payments")) {
            JsonObject p = e.getAsJsonObject();
            if ("paid".equals(s(p, "state")) && "cash".equals(s(p, "method"))) sum += i(p, "amount");
        }
        return sum;
    }

    int balance(JsonObject main) {
        return Math.max(0, totalCost(main) - paid(main));
    }

    int earnings(int total) {
        return Math.round(total * (100 - i(config, "commissionPercent")) / 100f);
    }

    int earnings(JsonObject job) {
        return isVisit(job) ? 0 : earnings(totalCost(job));
    }

    /** The JobData shape the app's lists and job screens read. */
    JsonObject jobData(JsonObject job) {
        JsonObject main = isVisit(job) ? jobs.get(i(job, "jobID")) : job;
        JsonObject info = sub(i(job, "subcategoryID"));
        JsonObject area = area(i(job, "areaID"));
        JsonObject city = city(i(job, "cityID"));
        String status = s(job, "status");
        LocalDate date = date(job);
        boolean dueNow = !date.isAfter(today());
        boolean inProgress = IN_PROGRESS.equals(status);
        boolean completed = COMPLETED.equals(status);
        boolean visit = isVisit(job);
        JsonObject subagent = agents.get(i(job, "subagentID"));
        int hour = i(job, "hour");
        JsonObject d = new JsonObject();
        d.addProperty("jobID", i(job, "jobID"));
        d.addProperty("jobPaymentType", s(main, "jobPaymentType", "cash"));
        d.addProperty("totalCost", visit ? 0 : totalCost(main));
        d.addProperty("jobStatus", status);
        d.addProperty("jobQuantity", Math.max(1, i(job, "jobQuantity")));
        for (String k : new String[]{"supercategoryID", "categoryID", "subcategoryID", "categoryIcon"}) d.addProperty(k, i(info, k));
        for (String k : new String[]{"supercategoryName", "categoryName", "subcategoryName", "serviceName"}) d.addProperty(k, s(info, k, ""));
        d.addProperty("variableID", i(job, "variableID"));
        d.addProperty("variableName", s(job, "variableName", ""));
        d.addProperty("formattedDate", PRETTY_DATE.format(date));
        d.addProperty("jobDate", DATE.format(date));
        d.addProperty("jobTime", hour);
        d.addProperty("jobFormattedTime", s(job, "formattedSlot", hourText(hour)));
        d.addProperty("userFullName", s(job, "userFullName", ""));
        d.addProperty("userMobileNumber", s(job, "userMobileNumber", ""));
        d.addProperty("userID", s(job, "userID", ""));
        d.addProperty("jobAddress", s(job, "jobAddress", ""));
        d.addProperty("areaName", s(area, "areaName", ""));
        d.addProperty("areaPinCode", i(area, "areaPinCode"));
        d.addProperty("cityID", i(job, "cityID"));
        d.addProperty("cityName", s(city, "cityName", ""));
        d.addProperty("jobRating", visit ? 0 : i(job, "rating"));
        d.addProperty("totalRemarks", arr(main, "remarks").size());
        d.addProperty("customisationCount", arr(main, "customisations").size());
        d.addProperty("agentEarnings", earnings(job));
        for (String k : new String[]{"orderID", "orderDescription", "orderType", "orderPartner"}) {
            if (job.has(k)) d.addProperty(k, s(job, k));
        }
        if (subagent != null && !b(subagent, "deleted")) {
            d.addProperty("subagentName", s(subagent, "agentName"));
            d.addProperty("subagentMobileNumber", s(subagent, "agentMobileNumber"));
        }
        d.addProperty("jobType", s(job, "jobType", NORMAL_JOB));
        d.addProperty("rateCardAvailable", rateCard(i(info, "categoryID")) != null);
        d.addProperty("showStartButton", ASSIGNED.equals(status) && dueNow);
        d.addProperty("showEndButton", inProgress && !b(job, "nextServicePending"));
        d.addProperty("showScheduleButton", inProgress && b(job, "nextServicePending"));
        d.addProperty("showMobileNumber", !completed);
        d.addProperty("balanceAmount", visit ? 0 : balance(main));
        if (job.has("startedAt")) d.addProperty("jobStartTime", stamp(l(job, "startedAt")));
        if (job.has("endedAt")) d.addProperty("jobEndTime", stamp(l(job, "endedAt")));
        d.addProperty("canUpdateJobCost", !visit && !b(job, "b2b") && !completed && paid(main) == 0);
        d.addProperty("reserviceJobID", RESERVICE_JOB.equals(s(job, "jobType")) ? i(job, "id") : 0);
        d.addProperty("followupJobID", FOLLOWUP_JOB.equals(s(job, "jobType")) ? i(job, "id") : 0);
        return d;
    }

    // ---------------------------------------------------------------- notifications

    void notify(int agentID, String text) {
        notifications.add(o("notificationID", nextNotificationID++, "agentID", agentID, "text", text, "at", now()));
    }

    List<JsonObject> notificationsFor(JsonObject agent) {
        List<JsonObject> list = new ArrayList<>();
        int id = i(agent, "agentID");
        for (JsonObject n : notifications) {
            if (i(n, "agentID") == 0 || i(n, "agentID") == id) list.add(n);
        }
        list.sort((x, y) -> Long.compare(l(y, "at"), l(x, "at")));
        return list;
    }

    int unreadNotifications(JsonObject agent) {
        int count = 0;
        for (JsonObject n : notificationsFor(agent)) if (l(n, "at") > l(agent, "lastNotificationRead")) count++;
        return count;
    }
}
