// Part of the backend stand-in for the agent app (see BackendServer): /v5/agent/start/* (login,
// OTP, update check, approval days, the five registration steps, document upload, IFSC look-up,
// init, logout) plus location updates, the notification setting and the digital-ID page.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static stubserver.Store.*;

final class StartRoutes {

    /** documentType sent by the upload -> key of DocumentDetails. */
    private static final Map<String, String> DOCUMENTS = Map.of(
            "agentPhoto", "photo", "agentAddressProof", "address", "agentIDProof", "id",
            "agentCheque", "cheque", "agentGSTCertificate", "gstcertificate");
    private static final List<String> REQUIRED_DOCUMENTS = List.of("photo", "address", "id", "cheque");

    private final Store st;

    StartRoutes(Store store) {
        st = store;
    }

    void register(Map<String, BackendServer.Route> r) {
        r.put("GET /v5/agent/start/login", this::login);
        r.put("GET /v5/agent/start/resendOTP", this::resendOtp);
        r.put("PUT /v5/agent/start", this::checkUpdates);
        r.put("GET /v5/agent/start/daysleft", this::daysLeft);
        r.put("GET /v5/agent/start/stepone", this::personalData);
        r.put("PUT /v5/agent/start/stepone", this::updatePersonal);
        r.put("GET /v5/agent/start/steptwo", this::skills);
        r.put("PUT /v5/agent/start/steptwo", this::updateSkills);
        r.put("GET /v5/agent/start/stepthree", this::workingDetails);
        r.put("PUT /v5/agent/start/stepthree", this::updateWorking);
        r.put("GET /v5/agent/start/stepfour", this::documents);
        r.put("PUT /v5/agent/start/stepfour", this::updateDocuments);
        r.put("POST /v5/agent/start/upload", this::uploadDocument);
        r.put("GET /v5/agent/start/stepfive", this::bankDetails);
        r.put("PUT /v5/agent/start/stepfive", this::updateBank);
        r.put("GET /v5/agent/start/ifsc", this::ifsc);
        r.put("PUT /v5/agent/start/init", this::init);
        r.put("PUT /v5/agent/start/logout", this::logout);
        r.put("PUT /v5/agent/location/update", this::location);
        r.put("PUT /v5/agent/notifications/settings", this::notificationSetting);
        r.put("GET /v5/agent/verification", this::verification);
    }

    // ---------------------------------------------------------------- login

    private JsonElement login(Request r) {
        String mobile = r.str("agentMobileNumber", "");
        if (!st.validMobile(mobile)) throw fail("Please enter a valid 10-digit mobile number");
        JsonObject agent = st.agentByMobile(mobile);
        if (agent == null) agent = st.newAgent(mobile);
        st.applyApproval(agent);
        if (i(agent, "blockedStatus") == 2) throw fail("Your account has been deactivated. Please call us.");
        String otp = newOtp(mobile);
        JsonObject owner = st.owner(agent);
        boolean sub = isSubagent(agent);
        return o("agentID", i(agent, "agentID"),
                "agentName", s(agent, "agentName"),
                "agentEmailAddress", s(agent, "agentEmailAddress"),
                "agentLanguage", i(agent, "agentLanguage"),
                "agentRechargeAmount", d(owner, "rechargeAmount"),
                "agentBlockedStatus", sub ? 0 : i(agent, "blockedStatus"),
                "agentRegistrationStep", sub ? 5 : i(agent, "registrationStep"),
                "agentSentOTP", Integer.parseInt(otp),
                "isRegistered", sub || i(agent, "registrationStep") >= 5,
                "agentCity", sub ? i(owner, "agentCity") : i(agent, "agentCity"),
                "agentType", sub ? "subagent" : "agent");
    }

    private JsonElement resendOtp(Request r) {
        String mobile = r.str("agentMobileNumber", "");
        if (!st.validMobile(mobile)) throw fail("Please enter a valid 10-digit mobile number");
        if (!st.otps.containsKey(mobile) || st.agentByMobile(mobile) == null) {
            throw fail("Please request an OTP first");
        }
        return o("agentSentOTP", Integer.parseInt(newOtp(mobile)));
    }

    /** Four digits, never starting with 0: the app compares it as an int with what was typed. */
    private String newOtp(String mobile) {
        String otp = String.valueOf(1000 + st.random.nextInt(9000));
        st.otps.put(mobile, otp);
        return otp;
    }

    /** Stores the push id and tells SplashActivity whether an update exists and is forced. */
    private JsonElement checkUpdates(Request r) {
        long version = (long) r.dbl("version", 0);
        JsonObject agent = st.agents.get(r.num("agentID", 0));
        String push = r.get("agentPushNotifID");
        boolean pushUpdated = false;
        if (agent != null && push != null && !push.isBlank()) {
            pushUpdated = !push.equals(s(agent, "pushID"));
            agent.addProperty("pushID", push);
            agent.addProperty("device", r.str("agentDevice", "android"));
        }
        JsonObject updateStatus = o("ifUpdateAvailable", version < st.latestVersion,
                "ifForcedUpdate", version < st.minimumVersion,
                "updateVersionAvailable", st.latestVersion);
        return o("ifPushIDUpdated", pushUpdated, "currentAppVersion", version, "updateStatus", updateStatus);
    }

    /** Approval comes approvalDays after registration (step five); blocked 1 until then. */
    private JsonElement daysLeft(Request r) {
        JsonObject agent = st.agent(r);
        long registered = l(agent, "registeredAt");
        long due = registered + i(st.config, "approvalDays") * 86_400_000L;
        long left = registered == 0 ? i(st.config, "approvalDays") * 86_400_000L : Math.max(0, due - now());
        long minutes = (left + 59_999) / 60_000;
        return o("Days", (int) Math.ceil(left / 86_400_000.0),
                "Hours", (int) (minutes / 60),
                "Minutes", (int) (minutes % 60),
                "agentBlockedStatus", i(agent, "blockedStatus"),
                "officeAddress", s(st.config, "officeAddress"),
                "onlineRechargeNote", s(st.config, "onlineRechargeNote"),
                "agentRechargeAmount", d(agent, "rechargeAmount"));
    }

    // ---------------------------------------------------------------- step one: personal details

    private JsonElement personalData(Request r) {
        JsonObject a = st.agent(r);
        JsonArray cities = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            cities.add(o("cityID", i(c, "cityID"), "cityName", s(c, "cityName"), "label", s(c, "cityName"),
                    "selected", i(c, "cityID") == i(a, "agentCity")));
        }
        JsonArray languages = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("languages")) {
            JsonObject lang = e.getAsJsonObject().deepCopy();
            lang.addProperty("label", s(lang, "language"));
            languages.add(lang);
        }
        return o("agentName", s(a, "agentName"), "agentAddress", s(a, "agentAddress"),
                "agentMobileNumber", s(a, "agentMobileNumber"), "agentAlternateNumber", s(a, "agentAlternateNumber"),
                "agentEmailAddress", s(a, "agentEmailAddress"), "agentCity", i(a, "agentCity"),
                "agentPinCode", i(a, "agentPinCode"), "agentLanguage", i(a, "agentLanguage"),
                "agentBlockedStatus", i(a, "blockedStatus"), "agentRechargeAmount", (int) d(a, "rechargeAmount"),
                "agentType", s(a, "businessType"), "agentsPANNumber", s(a, "agentsPANNumber"),
                "agentsInvoiceName", s(a, "agentsInvoiceName"), "agentRegistrationStep", i(a, "registrationStep"),
                "agentStartYear", s(a, "agentStartYear"), "agentGSTNumber", s(a, "agentGSTNumber"),
                "cities", cities, "languages", languages);
    }

    private JsonElement updatePersonal(Request r) {
        JsonObject a = st.agent(r);
        String name = r.str("agentName", "");
        if (name.isEmpty()) throw fail("Please enter your full name");
        if (st.city(r.num("agentCity", 0)) == null) throw fail("Please select your city");
        String alternate = r.str("agentAlternateNumber", "");
        if (!alternate.isEmpty() && !alternate.equals("0") && !st.validMobile(alternate)) {
            throw fail("Please enter a valid alternate mobile number");
        }
        // agentType arrives twice: the business type from the form, then the app's "agent".
        String business = s(a, "businessType", "individual");
        for (String v : r.all("agentType")) {
            if (!v.equals("agent") && !v.equals("subagent") && !v.isBlank()) {
                business = v;
                break;
            }
        }
        int oldCity = i(a, "agentCity");
        a.addProperty("agentName", name);
        a.addProperty("agentAddress", r.str("agentAddress", ""));
        a.addProperty("agentAlternateNumber", alternate);
        a.addProperty("agentEmailAddress", r.str("agentEmailAddress", ""));
        a.addProperty("agentCity", r.num("agentCity", 0));
        a.addProperty("agentPinCode", r.num("agentPinCode", 0));
        a.addProperty("agentLanguage", r.num("agentLanguage", 1));
        a.addProperty("businessType", business);
        a.addProperty("agentsPANNumber", r.str("agentsPANNumber", "").toUpperCase(Locale.ROOT));
        a.addProperty("agentGSTNumber", r.str("agentGSTNumber", "").toUpperCase(Locale.ROOT));
        a.addProperty("agentsInvoiceName", r.str("agentsInvoiceName", ""));
        a.addProperty("agentStartYear", r.str("agentStartYear", ""));
        a.addProperty("device", r.str("agentDevice", "android"));
        if (r.has("agentPushNotifID")) a.addProperty("pushID", r.get("agentPushNotifID"));
        if (oldCity != 0 && oldCity != i(a, "agentCity")) a.add("areas", new JsonArray());
        advance(a, 1);
        return null;
    }

    private static void advance(JsonObject agent, int step) {
        if (i(agent, "registrationStep") < step) agent.addProperty("registrationStep", step);
    }

    private int cityOf(Request r, JsonObject agent) {
        int city = r.num("cityID", 0);
        return city != 0 ? city : i(agent, "agentCity");
    }

    // ---------------------------------------------------------------- step two: skills

    private JsonElement skills(Request r) {
        JsonObject a = st.agent(r);
        int city = cityOf(r, a);
        JsonArray skills = arr(a, "skills");
        JsonArray list = new JsonArray();
        for (JsonElement se : st.seed.getAsJsonArray("supercategories")) {
            JsonObject sup = se.getAsJsonObject();
            JsonArray subs = new JsonArray();
            for (JsonElement ce : sup.getAsJsonArray("categories")) {
                JsonObject cat = ce.getAsJsonObject();
                if (city != 0 && !contains(cat.getAsJsonArray("cities"), city)) continue;
                for (JsonElement sube : cat.getAsJsonArray("subcategories")) {
                    JsonObject sub = sube.getAsJsonObject();
                    boolean chosen = contains(skills, i(sub, "subcategoryID"));
                    subs.add(o("subcategoryID", i(sub, "subcategoryID"), "serviceName", s(sub, "serviceName"),
                            "isSelected", chosen, "label", s(sub, "serviceName"), "selected", chosen));
                }
            }
            if (subs.size() > 0) {
                list.add(o("supercategoryID", i(sup, "supercategoryID"),
                        "supercategoryName", s(sup, "supercategoryName"), "subcategories", subs));
            }
        }
        if (list.size() == 0) throw fail("No services are offered in your city yet");
        return list;
    }

    private JsonElement updateSkills(Request r) {
        JsonObject a = st.agent(r);
        Set<Integer> chosen = new TreeSet<>();
        for (JsonElement se : parseArray(r.get("jsonData"), "jsonData")) {
            JsonObject sup = se.getAsJsonObject();
            for (JsonElement sube : arr(sup, "subcategories")) {
                JsonObject sub = sube.getAsJsonObject();
                if ((b(sub, "isSelected") || b(sub, "selected")) && !st.sub(i(sub, "subcategoryID")).entrySet().isEmpty()) {
                    chosen.add(i(sub, "subcategoryID"));
                }
            }
        }
        if (chosen.isEmpty()) throw fail("Please select at least one skill");
        a.add("skills", ints(chosen));
        advance(a, 2);
        return null;
    }

    // ---------------------------------------------------------------- step three: days and areas

    private JsonElement workingDetails(Request r) {
        JsonObject a = st.agent(r);
        int city = cityOf(r, a);
        JsonArray days = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("days")) {
            JsonObject day = e.getAsJsonObject();
            boolean chosen = contains(arr(a, "days"), i(day, "availableDay"));
            days.add(o("availableDay", i(day, "availableDay"), "availableDayName", s(day, "availableDayName"),
                    "startTime", s(day, "startTime"), "endTime", s(day, "endTime"),
                    "isSelected", chosen, "label", s(day, "availableDayName"), "selected", chosen));
        }
        JsonArray areas = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("areas")) {
            JsonObject area = e.getAsJsonObject();
            if (city != 0 && i(area, "cityID") != city) continue;
            boolean chosen = contains(arr(a, "areas"), i(area, "areaID"));
            String label = s(area, "areaName") + " (" + i(area, "areaPinCode") + ")";
            areas.add(o("areaID", i(area, "areaID"), "areaName", s(area, "areaName"), "areaPinCode", i(area, "areaPinCode"),
                    "isSelected", chosen, "label", label, "selected", chosen));
        }
        if (areas.size() == 0) throw fail("No service areas are set up for your city yet");
        return o("dayDataObject", days, "areaDataObject", areas);
    }

    private JsonElement updateWorking(Request r) {
        JsonObject a = st.agent(r);
        Set<Integer> days = selected(r.get("dayDataObject"), "availableDay");
        Set<Integer> areas = selected(r.get("areaDataObject"), "areaID");
        if ("true".equals(r.get("optionAll"))) {
            for (JsonElement e : st.seed.getAsJsonArray("days")) days.add(i(e.getAsJsonObject(), "availableDay"));
        }
        if (days.isEmpty()) throw fail("Please select the days you are available");
        if (areas.isEmpty()) throw fail("Please select the areas you work in");
        a.add("days", ints(days));
        a.add("areas", ints(areas));
        advance(a, 3);
        return null;
    }

    private Set<Integer> selected(String json, String idKey) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement e : parseArray(json, idKey)) {
            JsonObject item = e.getAsJsonObject();
            if (b(item, "isSelected") || b(item, "selected")) ids.add(i(item, idKey));
        }
        return ids;
    }

    private static JsonArray parseArray(String json, String what) {
        try {
            JsonElement e = JsonParser.parseString(json == null ? "" : json);
            if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw fail("Could not read " + what);
    }

    // ---------------------------------------------------------------- step four: documents

    private JsonElement documents(Request r) {
        JsonObject docs = obj(st.agent(r), "documents");
        JsonObject out = new JsonObject();
        for (String key : DOCUMENTS.values()) {
            JsonObject doc = docs.has(key) ? docs.getAsJsonObject(key) : o("status", false);
            out.add(key, o("status", b(doc, "status"), "url", s(doc, "url")));
        }
        return out;
    }

    private JsonElement uploadDocument(Request r) {
        JsonObject a = st.agent(r);
        String type = r.str("documentType", "");
        String key = DOCUMENTS.get(type);
        if (key == null) throw fail("Unknown document type");
        Request.FilePart file = null;
        for (Request.FilePart f : r.files) {
            if (f.name().equals(type) || file == null) file = f;
        }
        if (file == null || file.bytes().length == 0) throw fail("Please attach the document");
        String ext = extension(file, type.equals("agentAddressProof") || type.equals("agentIDProof") ? "pdf" : "jpg");
        String blobKey = "documents/" + i(a, "agentID") + "/" + type + "." + ext;
        st.blobs.put(blobKey, new Store.Blob(contentType(file, ext), file.bytes()));
        // The photo is also the profile picture, served at /uploads/<agentID>.jpg.
        if (type.equals("agentPhoto")) st.blobs.put(i(a, "agentID") + ".jpg", st.blobs.get(blobKey));
        obj(a, "documents").add(key, o("status", true, "url", st.url(blobKey)));
        return null;
    }

    static String extension(Request.FilePart f, String def) {
        String name = f.filename();
        if (name != null && name.lastIndexOf('.') > 0) return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = f.contentType() == null ? "" : f.contentType();
        if (type.contains("pdf")) return "pdf";
        if (type.contains("png")) return "png";
        if (type.contains("mp4") || type.startsWith("video")) return "mp4";
        return def;
    }

    static String contentType(Request.FilePart f, String ext) {
        return switch (ext) {
            case "pdf" -> "application/pdf";
            case "png" -> "image/png";
            case "mp4", "3gp" -> "video/mp4";
            case "jpg", "jpeg" -> "image/jpeg";
            default -> f.contentType() != null && !f.contentType().contains("*") ? f.contentType() : "application/octet-stream";
        };
    }

    private JsonElement updateDocuments(Request r) {
        JsonObject a = st.agent(r);
        JsonObject docs = obj(a, "documents");
        List<String> missing = new ArrayList<>();
        for (String key : REQUIRED_DOCUMENTS) {
            if (!docs.has(key) || !b(docs.getAsJsonObject(key), "status")) missing.add(key);
        }
        if (!missing.isEmpty()) throw fail("Please upload your photo, address proof, PAN card and cancelled cheque");
        advance(a, 4);
        return null;
    }

    // ---------------------------------------------------------------- step five: bank

    private JsonElement bankDetails(Request r) {
        JsonObject a = st.agent(r);
        return a.has("bank") ? a.getAsJsonObject("bank").deepCopy() : null;
    }

    private JsonObject ifscEntry(String code) {
        for (JsonElement e : st.seed.getAsJsonArray("ifscCodes")) {
            if (s(e.getAsJsonObject(), "ifscCode").equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonElement ifsc(Request r) {
        JsonObject entry = ifscEntry(r.str("ifscCode", ""));
        if (entry == null) throw fail("Invalid IFSC code. Please check and try again.");
        return o("BANK", s(entry, "bank"), "BRANCH", s(entry, "branch"), "IFSC", s(entry, "ifscCode"));
    }

    private JsonElement updateBank(Request r) {
        JsonObject a = st.agent(r);
        String accountName = r.str("accountName", "");
        String accountNumber = r.str("accountNumber", "");
        JsonObject entry = ifscEntry(r.str("ifscCode", ""));
        if (accountName.isEmpty()) throw fail("Please enter the account holder's name");
        if (!accountNumber.matches("[0-9]{6,18}")) throw fail("Please enter a valid account number");
        if (entry == null) throw fail("Invalid IFSC code. Please check and try again.");
        a.add("bank", o("accountName", accountName, "accountNumber", accountNumber,
                "ifscCode", s(entry, "ifscCode"), "bankName", r.str("bankName", s(entry, "bank")),
                "branchName", r.str("branchName", s(entry, "branch"))));
        if (i(a, "registrationStep") < 5) {
            a.addProperty("registrationStep", 5);
            a.addProperty("registeredAt", now());
            a.addProperty("blockedStatus", 1);
        }
        return null;
    }

    // ---------------------------------------------------------------- init and the rest

    private JsonElement init(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject owner = st.owner(agent);
        boolean sub = isSubagent(agent);
        if (r.has("agentPushNotifID")) agent.addProperty("pushID", r.get("agentPushNotifID"));
        agent.addProperty("device", r.str("agentDevice", "android"));

        String type = sub ? "subagent" : "agent";
        JsonArray menu = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("sidebarMenu")) {
            JsonObject item = e.getAsJsonObject();
            boolean shown = !item.has("agentTypes");
            if (!shown) for (JsonElement t : item.getAsJsonArray("agentTypes")) shown |= t.getAsString().equals(type);
            if (shown) menu.add(o("displayTitle", s(item, "displayTitle"), "intent", s(item, "intent", ""), "url", s(item, "url", "")));
        }

        int today = 0, b2b = 0, ratings = 0;
        for (JsonObject j : st.jobs.values()) {
            if (!st.visibleTo(j, agent)) continue;
            if (b(j, "b2b")) b2b++;
            boolean open = !COMPLETED.equals(s(j, "status"));
            if (open && !b(j, "b2b") && !date(j).isAfter(today())) today++;
            if (!isVisit(j) && i(j, "rating") > 0) ratings++;
        }
        int available = sub ? 0 : JobRoutes.availableFor(st, agent).size();

        JsonObject city = st.city(i(owner, "agentCity"));
        Set<String> supers = new LinkedHashSet<>(), cats = new LinkedHashSet<>(), subs = new LinkedHashSet<>();
        for (JsonElement e : arr(owner, "skills")) {
            JsonObject info = st.sub(e.getAsInt());
            supers.add(s(info, "supercategoryName", ""));
            cats.add(s(info, "categoryName", ""));
            subs.add(s(info, "subcategoryName", ""));
        }
        JsonObject details = o("agentID", i(agent, "agentID"), "agentName", s(agent, "agentName"),
                "agentMobileNumber", s(agent, "agentMobileNumber"), "emailID", s(agent, "agentEmailAddress"),
                "agentDevice", s(agent, "device", "android"), "agentLanguage", i(agent, "agentLanguage"),
                "agentRechargeAmount", d(owner, "rechargeAmount"), "cityID", i(owner, "agentCity"),
                "cityName", s(city, "cityName", ""));
        JsonObject skills = o("supercategories", strings(supers), "categories", strings(cats),
                "subcategories", strings(subs), "serviceName", strings(subs));

        return o("notificationCount", st.unreadNotifications(agent),
                "availableJobsCount", available,
                "todayJobsCount", today,
                "jobRatingCount", ratings,
                "showB2BSection", b2b > 0 || b(owner, "b2b"),
                "showB2CSection", true,
                "notificationsEnabled", b(agent, "notificationsEnabled"),
                "sidebarMenu", menu,
                "identity", o("agentBio", s(owner, "agentBio", ""),
                        "url", st.baseUrl + "/v5/agent/verification?agentID=" + i(agent, "agentID")),
                "agentDetailsForCleverTap", o("agentDetails", details, "skillDetails", skills));
    }

    private static JsonArray strings(Set<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) if (!v.isEmpty()) a.add(v);
        return a;
    }

    private JsonElement logout(Request r) {
        JsonObject agent = st.agent(r);
        agent.remove("pushID");
        agent.addProperty("loggedOutAt", now());
        return o("message", st.msg("You have been logged out"));
    }

    private JsonElement location(Request r) {
        JsonObject agent = st.agent(r);
        double lat = r.dbl("latitude", Double.NaN), lng = r.dbl("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            throw fail("Invalid location");
        }
        agent.add("location", o("latitude", lat, "longitude", lng, "at", now()));
        long interval = i(st.config, "locationUpdateIntervalSeconds");
        return o("nextUpdateInterval", interval, "nextUpdateTime", now() / 1000 + interval);
    }

    private JsonElement notificationSetting(Request r) {
        JsonObject agent = st.agent(r);
        boolean enabled = r.num("setting", 1) != 0;
        agent.addProperty("notificationsEnabled", enabled);
        return o("notificationsEnabled", enabled,
                "message", st.msg(enabled ? "Notifications turned on" : "Notifications turned off"));
    }

    /** What the digital ID's QR code opens: who the agent is and whether they are verified. */
    private JsonElement verification(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject owner = st.owner(agent);
        JsonObject photo = obj(owner, "documents").getAsJsonObject("photo");
        return o("agentID", i(agent, "agentID"), "agentName", s(agent, "agentName"),
                "agentType", isSubagent(agent) ? "subagent" : "agent",
                "agentVerified", i(owner, "blockedStatus") == 0 && i(owner, "registrationStep") >= 5,
                "agentBio", s(owner, "agentBio", ""), "agentPhoto", photo == null ? null : s(photo, "url"),
                "cityName", s(st.city(i(owner, "agentCity")), "cityName", ""));
    }
}
