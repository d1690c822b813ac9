// Part of the backend stand-in for the agent app (see BackendServer): the agent's account around
// the jobs: team, referrals, recharge and transactions, reviews and reports (computed from the
// completed jobs), notifications and the portfolio.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Store.*;

final class AgentRoutes {

    private final Store st;

    AgentRoutes(Store store) {
        st = store;
    }

    /**
     * A key already in the map is replaced. The three report routes share one handler with windows
     * of 7, 30 and 365 days, and tips ignores the request.
     */
    void register(Map<String, BackendServer.Route> r) {
        r.put("GET /v5/agent/team/fetch", this::team);
        r.put("POST /v5/agent/team/add", this::addMember);
        r.put("PUT /v5/agent/team/edit", this::editMember);
        r.put("PUT /v5/agent/team/delete", this::deleteMember);
        r.put("GET /v5/agent/referral/categories", this::categories);
        r.put("POST /v5/agent/referral/add", this::referAgent);
        r.put("POST /v5/agent/referral/customer", this::referCustomer);
        r.put("POST /v5/agent/recharge/transactionID", this::newTransaction);
        r.put("GET /v5/agent/recharge/rechargeTransactionDetails", this::rechargeSummary);
        r.put("GET /v5/agent/recharge/transactionsHistory", this::transactions);
        r.put("GET /v5/agent/reviews/details", this::reviewDetails);
        r.put("GET /v5/agent/reviews/history", this::reviewHistory);
        r.put("GET /v5/agent/report/tips", req -> tips());
        r.put("GET /v5/agent/report/weekly", req -> report(req, 7));
        r.put("GET /v5/agent/report/monthly", req -> report(req, 30));
        r.put("GET /v5/agent/report/yearly", req -> report(req, 365));
        r.put("GET /v5/agent/notifications/fetch", this::notifications);
        r.put("PUT /v5/agent/notifications/read", this::readNotifications);
        r.put("GET /v5/agent/portfolio/summary", this::portfolio);
        r.put("POST /v5/agent/portfolio/upload", this::uploadMedia);
        r.put("DELETE /v5/agent/portfolio/remove", this::removeMedia);
    }

    /**
     * Passes the English text through st.msg and wraps the result as {"message": ...}, the reply
     * of the routes that change state.
     */
    private JsonObject message(String english) {
        return o("message", st.msg(english));
    }

    /**
     * Closes the team routes to team members: the caller is returned only when isSubagent is
     * false, otherwise the handler stops with a failure.
     */
    private JsonObject mainAgent(Request r) {
        JsonObject agent = st.agent(r);
        if (isSubagent(agent)) throw fail("Only the main agent can do this");
        return agent;
    }

    // ---------------------------------------------------------------- team

    private JsonElement team(Request r) {
        // A member's avgRating is the rounded mean of that member's rated completed jobs.
        // "checked" is always false and "subagentVerified" always true.
        JsonObject agent = mainAgent(r);
        JsonArray list = new JsonArray();
        for (JsonObject m : st.team(agent)) {
            List<JsonObject> rated = rated(m);
            list.add(o("subagentID", i(m, "agentID"), "subagentName", s(m, "agentName"),
                    "subagentMobileNumber", s(m, "agentMobileNumber"), "checked", false,
                    "avgRating", average(rated), "subagentVerified", true));
        }
        // An empty team is answered with a failure, not with an empty list.
        if (list.size() == 0) throw fail("You have not added any team members yet");
        return list;
    }

    /**
     * Keeps only digits, then trims a longer number that starts with 91 to its last 10 digits:
     * "+91 98765-43210" becomes "919876543210", then "9876543210". Another agent holding the
     * number blocks it; self is compared by identity (!=), so an edit may keep a number only when
     * agentByMobile returns the same object as the member being edited.
     */
    private String checkedMobile(Request r, String param, JsonObject self) {
        String mobile = r.str(param, "").replaceAll("[^0-9]", "");
        if (mobile.length() > 10 && mobile.startsWith("91")) mobile = mobile.substring(mobile.length() - 10);
        if (!st.validMobile(mobile)) throw fail("Please enter a valid 10-digit mobile number");
        JsonObject other = st.agentByMobile(mobile);
        if (other != null && other != self) throw fail("This mobile number is already registered");
        return mobile;
    }

    private JsonElement addMember(Request r) {
        JsonObject agent = mainAgent(r);
        String name = r.str("subagentName", "");
        if (name.isEmpty()) throw fail("Please enter the team member's name");
        // With null as self, any agent already holding the number blocks the new member.
        String mobile = checkedMobile(r, "subagentMobileNumber", null);
        // The new member points to its main agent through parentAgentID, which member later
        // checks, and takes its city and language from the main agent.
        JsonObject m = st.newAgent(mobile);
        m.addProperty("agentType", "subagent");
        m.addProperty("parentAgentID", i(agent, "agentID"));
        m.addProperty("agentName", name);
        m.addProperty("agentCity", i(agent, "agentCity"));
        m.addProperty("agentLanguage", i(agent, "agentLanguage"));
        m.addProperty("registrationStep", 5);
        m.addProperty("blockedStatus", 0);
        m.addProperty("registeredAt", now());
        return message(name + " added to your team");
    }

    /**
     * A missing id, a soft-deleted agent, a main agent and another agent's member all fail with
     * the same message, so edits and removals reach only the caller's own current members.
     */
    private JsonObject member(JsonObject agent, int id) {
        JsonObject m = st.agents.get(id);
        if (m == null || b(m, "deleted") || !isSubagent(m) || i(m, "parentAgentID") != i(agent, "agentID")) {
            throw fail("This team member was not found");
        }
        return m;
    }

    private JsonElement editMember(Request r) {
        JsonObject agent = mainAgent(r);
        JsonObject m = member(agent, r.num("subagentID", 0));
        String name = r.str("subagentName", "");
        if (name.isEmpty()) throw fail("Please enter the team member's name");
        // The mobile is checked before anything is written, so a rejected number leaves the name
        // unchanged as well.
        String mobile = checkedMobile(r, "subagentMobileNumber", m);
        m.addProperty("agentName", name);
        m.addProperty("agentMobileNumber", mobile);
        return message("Team member updated");
    }

    private JsonElement deleteMember(Request r) {
        JsonObject agent = mainAgent(r);
        JsonObject m = member(agent, r.num("subagentID", 0));
        // Only flagged as deleted: the record stays, and member skips it from now on.
        m.addProperty("deleted", true);
        // Unfinished jobs of the member lose their subagentID, while completed ones keep it so
        // their history still points at the member.
        for (JsonObject j : st.jobs.values()) {
            if (i(j, "subagentID") == i(m, "agentID") && !COMPLETED.equals(s(j, "status"))) j.remove("subagentID");
        }
        return message(s(m, "agentName") + " removed from your team");
    }

    // ---------------------------------------------------------------- referrals

    private JsonElement categories(Request r) {
        // cityID 0, or a missing one, means all cities.
        int city = r.num("cityID", 0);
        // Keyed by categoryID, so several subcategories of one category give one entry, placed
        // where the first appeared; a later name for the same id replaces the name but not the
        // position.
        Map<Integer, String> cats = new LinkedHashMap<>();
        for (JsonObject info : st.allSubcategories()) {
            if (city == 0 || contains(info.getAsJsonArray("cities"), city)) cats.put(i(info, "categoryID"), s(info, "categoryName"));
        }
        if (cats.isEmpty()) throw fail("No services are offered in this city yet");
        JsonArray list = new JsonArray();
        cats.forEach((id, name) -> list.add(o("categoryID", id, "categoryName", name)));
        return list;
    }

    /**
     * Scans every referral, comparing type and the exact mobile string as sent; unlike
     * checkedMobile, nothing is normalized.
     */
    private boolean referred(String type, String mobile) {
        for (JsonObject ref : st.referrals) {
            if (type.equals(s(ref, "type")) && mobile.equals(s(ref, "mobile"))) return true;
        }
        return false;
    }

    private JsonElement referAgent(Request r) {
        JsonObject agent = st.agent(r);
        int category = r.num("categoryID", 0);
        String name = r.str("referredAgentName", "");
        String mobile = r.str("referredAgentMobileNumber", "");
        boolean knownCategory = false;
        // A missing categoryID reads as 0 and passes only when some subcategory has categoryID 0.
        for (JsonObject info : st.allSubcategories()) knownCategory |= i(info, "categoryID") == category;
        if (!knownCategory) throw fail("Please select a category");
        if (name.isEmpty()) throw fail("Please enter the agent's name");
        if (!st.validMobile(mobile)) throw fail("Please enter a valid 10-digit mobile number");
        // The checks run in the order written, so the first one to fail decides the message.
        if (st.agentByMobile(mobile) != null) throw fail("This person is already registered with us");
        if (referred("agent", mobile)) throw fail("This person has already been referred");
        JsonObject ref = o("type", "agent", "by", i(agent, "agentID"), "name", name, "mobile", mobile, "categoryID", category, "at", now());
        st.referrals.add(ref);
        // The shared list and the agent's own list get separate copies, so a later change to one
        // does not show in the other.
        arr(agent, "referredAgents").add(ref.deepCopy());
        return message("Thank you! We will get in touch with " + name + ".");
    }

    /**
     * Unlike referAgent, there is no category and no check against registered agents, only against
     * earlier customer referrals.
     */
    private JsonElement referCustomer(Request r) {
        JsonObject agent = st.agent(r);
        String name = r.str("referredCustomerName", "");
        String mobile = r.str("referredCustomerMobileNumber", "");
        if (name.isEmpty()) throw fail("Please enter the customer's name");
        if (!st.validMobile(mobile)) throw fail("Please enter a valid 10-digit mobile number");
        if (referred("customer", mobile)) throw fail("This customer has already been referred");
        JsonObject ref = o("type", "customer", "by", i(agent, "agentID"), "name", name, "mobile", mobile, "at", now());
        st.referrals.add(ref);
        arr(agent, "referredCustomers").add(ref.deepCopy());
        return message("Thank you! We will get in touch with " + name + ".");
    }

    // ---------------------------------------------------------------- recharge

    private JsonElement newTransaction(Request r) {
        // Recorded on the account that st.owner gives for the caller, so recharge, history and
        // portfolio routes all act on that account.
        JsonObject agent = st.owner(st.agent(r));
        int amount = r.num("rechargeAmount", 0);
        int min = i(st.config, "minimumRechargeAmount");
        // The floor is the configured minimum but never below 1: with minimumRechargeAmount 100,
        // 99 fails and 100 passes; with 0 or less, 1 is the floor.
        if (amount < Math.max(1, min)) throw fail("Please recharge with at least Rs " + Math.max(1, min));
        // The counter lives in the Store, so ids are unique across all agents.
        int id = st.nextTransactionID++;
        // Each new recharge starts as a pending credit; nothing in this class changes its state
        // later.
        arr(agent, "transactions").add(o("transactionID", id, "kind", "recharge", "state", "pending", "type", "credit",
                "amount", amount, "at", now(), "title", "Recharge", "subtitle", "Payment pending"));
        return o("transactionAmount", amount, "transactionID", id);
    }

    private List<JsonObject> transactionsOf(JsonObject agent) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(agent, "transactions")) list.add(e.getAsJsonObject());
        // Negating the time sorts newest first.
        list.sort(Comparator.comparingLong((JsonObject t) -> -l(t, "at")));
        return list;
    }

    private static int signed(JsonObject t) {
        // Debits count as negative: a 500 credit and a 200 debit tally to 300.
        return "debit".equals(s(t, "type")) ? -i(t, "amount") : i(t, "amount");
    }

    private JsonElement rechargeSummary(Request r) {
        JsonObject agent = st.owner(st.agent(r));
        int completed = 0, pending = 0;
        for (JsonObject t : transactionsOf(agent)) {
            // Any state other than "pending" counts toward the completed tally.
            if ("pending".equals(s(t, "state"))) pending += signed(t);
            else completed += signed(t);
        }
        // The stored balance is floored, so 249.75 is reported as 249.
        return o("agentRechargeAmount", (int) Math.floor(d(agent, "rechargeAmount")),
                "completedTransactionsTallyAmount", completed, "pendingTransactionsTallyAmount", pending);
    }

    private JsonElement transactions(Request r) {
        JsonObject agent = st.owner(st.agent(r));
        JsonArray added = new JsonArray(), pending = new JsonArray(), completed = new JsonArray(), penalty = new JsonArray();
        for (JsonObject t : transactionsOf(agent)) {
            JsonObject d = o("transactionTitle", s(t, "title"), "transactionSubtitle", s(t, "subtitle", ""),
                    "transactionDate", stamp(l(t, "at")), "transactionTimestamp", String.valueOf(l(t, "at")),
                    "transactionType", s(t, "type"), "transactionAmount", i(t, "amount"), "transactionID", i(t, "transactionID"));
            // Pending wins over kind; of the rest, recharges go to added, penalties to penalty and
            // everything else to completed. Each list keeps the newest-first order.
            if ("pending".equals(s(t, "state"))) pending.add(d);
            else if ("recharge".equals(s(t, "kind"))) added.add(d);
            else if ("penalty".equals(s(t, "kind"))) penalty.add(d);
            else completed.add(d);
        }
        if (added.size() + pending.size() + completed.size() + penalty.size() == 0) throw fail("No transactions yet");
        return o("rechargeAddedTransactions", added, "pendingRechargeTransactions", pending,
                "completedRechargeTransactions", completed, "penaltyRechargeTransactions", penalty);
    }

    // ---------------------------------------------------------------- reviews and reports

    /** Completed main jobs of the agent (or the team member), newest first. */
    private List<JsonObject> completed(JsonObject agent, long since) {
        // since is a lower bound in milliseconds on endedAt, and 0 takes every completed job.
        // Visits are left out, and st.visibleTo decides which jobs count for the agent.
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject j : st.jobs.values()) {
            if (!isVisit(j) && COMPLETED.equals(s(j, "status")) && st.visibleTo(j, agent) && l(j, "endedAt") >= since) list.add(j);
        }
        list.sort(Comparator.comparingLong((JsonObject j) -> -l(j, "endedAt")));
        return list;
    }

    private List<JsonObject> rated(JsonObject agent) {
        List<JsonObject> list = new ArrayList<>();
        // A rating of 0, or a missing one, counts as unrated. The newest-first order of completed
        // is kept.
        for (JsonObject j : completed(agent, 0)) if (i(j, "rating") > 0) list.add(j);
        return list;
    }

    private static float average(List<JsonObject> rated) {
        // No rated jobs give 0, not a division by zero.
        if (rated.isEmpty()) return 0;
        double sum = 0;
        for (JsonObject j : rated) sum += i(j, "rating");
        // Rounds to one decimal: ratings 5, 4 and 4 give 13 / 3 = 4.333, times 10 is 43.33,
        // rounded to 43, divided by 10 is 4.3.
        return (float) (Math.round(sum / rated.size() * 10) / 10.0);
    }

    private JsonArray breakdown(List<JsonObject> jobs) {
        // Indexed by star count 1 to 5, with index 0 unused; ratings outside that range are
        // ignored.
        int[] counts = new int[6];
        for (JsonObject j : jobs) {
            int stars = i(j, "rating");
            if (stars >= 1 && stars <= 5) counts[stars]++;
        }
        JsonArray list = new JsonArray();
        // Always five entries, from 5 stars down to 1, including zero counts.
        for (int stars = 5; stars >= 1; stars--) list.add(o("starRating", stars, "totalRatings", counts[stars]));
        return list;
    }

    private JsonObject summary(List<JsonObject> jobs) {
        Set<String> customers = new HashSet<>();
        List<JsonObject> rated = new ArrayList<>();
        int earnings = 0;
        for (JsonObject j : jobs) {
            // Customers are counted by userID. A job without one gets a key made from the mobile
            // and the job id, which keeps such jobs apart from one another.
            customers.add(s(j, "userID", s(j, "userMobileNumber", "") + i(j, "id")));
            if (i(j, "rating") > 0) rated.add(j);
            // Earnings per job come from st.earnings and are summed over every job in the list,
            // rated or not.
            earnings += st.earnings(j);
        }
        return o("totalCustomerServed", customers.size(), "totalOrders", jobs.size(),
                "agentRating", average(rated), "totalEarnings", earnings);
    }

    private JsonObject review(JsonObject j) {
        // The service name comes from the job's subcategory, or is "" when it has none.
        return o("jobRating", i(j, "rating"), "additionalComments", s(j, "review", ""),
                "serviceName", s(st.sub(i(j, "subcategoryID")), "serviceName", ""), "userFullName", s(j, "userFullName", ""));
    }

    private JsonElement reviewDetails(Request r) {
        JsonObject agent = st.agent(r);
        List<JsonObject> done = completed(agent, 0);
        List<JsonObject> rated = rated(agent);
        JsonArray reviews = new JsonArray();
        for (JsonObject j : rated) {
            // Takes at most three reviews: the newest rated jobs that have comment text.
            if (reviews.size() < 3 && !s(j, "review", "").isEmpty()) reviews.add(review(j));
        }
        // The breakdown covers only rated jobs, while the summary covers every completed job. The
        // button shows whenever more jobs are rated than reviews shown, including rated jobs
        // without text.
        return o("reviews", reviews, "ratingBreakdown", breakdown(rated), "ratingSummary", summary(done),
                "showViewAllReviewsButton", rated.size() > reviews.size());
    }

    private JsonElement reviewHistory(Request r) {
        JsonArray list = new JsonArray();
        // Unlike reviewDetails, this lists every rated job, including those with empty comments.
        for (JsonObject j : rated(st.agent(r))) list.add(review(j));
        if (list.size() == 0) throw fail("No reviews yet");
        return list;
    }

    private JsonElement tips() {
        JsonObject t = st.seed.getAsJsonObject("improveRatingTips");
        // The seed's arrays are deep-copied, so nothing done to the reply can reach the seed.
        return o("title", s(t, "title"), "body", s(t, "body"), "dos", t.get("dos").deepCopy(), "donts", t.get("donts").deepCopy());
    }

    private JsonElement report(Request r, int days) {
        // The window reaches back days × 86,400,000 ms: 30 days is 2,592,000,000, beyond the int
        // range, hence the long literal; 365 days is 31,536,000,000.
        List<JsonObject> jobs = completed(st.agent(r), now() - days * 86_400_000L);
        // Both parts cover every completed job in the window; breakdown skips the unrated ones by
        // itself.
        return o("ratingBreakdown", breakdown(jobs), "ratingSummary", summary(jobs));
    }

    // ---------------------------------------------------------------- notifications

    private JsonElement notifications(Request r) {
        JsonObject agent = st.agent(r);
        long read = l(agent, "lastNotificationRead");
        JsonArray newer = new JsonArray(), older = new JsonArray();
        for (JsonObject n : st.notificationsFor(agent)) {
            // Only notifications strictly later than lastNotificationRead count as new and unread.
            boolean isNew = l(n, "at") > read;
            (isNew ? newer : older).add(o("notificationID", i(n, "notificationID"), "notificationText", s(n, "text"),
                    "notificationDate", stamp(l(n, "at")), "notificationReadStatus", !isNew));
        }
        if (newer.size() + older.size() == 0) throw fail("No notifications yet");
        // The client can send currentTimestamp back to the read route, which marks everything up
        // to that moment as read.
        return o("newerNotifications", newer, "olderNotifications", older, "currentTimestamp", String.valueOf(now()));
    }

    private JsonElement readNotifications(Request r) {
        JsonObject agent = st.agent(r);
        long at;
        try {
            at = Long.parseLong(r.str("timestamp", ""));
        } catch (NumberFormatException e) {
            // Text that is not a number, including an empty value, marks everything up to now as
            // read.
            at = now();
        }
        // The mark never goes back and never goes past now: with 1000 stored, 500 sent leaves
        // 1000, and a future time is cut to now.
        agent.addProperty("lastNotificationRead", Math.max(l(agent, "lastNotificationRead"), Math.min(at, now())));
        return message("Notifications marked as read");
    }

    // ---------------------------------------------------------------- portfolio

    private static JsonObject media(JsonObject entry) {
        // uploading is always false, since every entry here is already stored.
        return o("entryID", i(entry, "entryID"), "mediaType", s(entry, "mediaType"), "mediaURL", s(entry, "mediaURL"),
                "thumbnailURL", s(entry, "thumbnailURL"), "uploading", false);
    }

    private JsonElement portfolio(Request r) {
        JsonObject agent = st.owner(st.agent(r));
        List<JsonObject> rated = rated(agent);
        int fullRatings = 0;
        // totalFullRatings counts the 5-star jobs among the rated ones.
        for (JsonObject j : rated) if (i(j, "rating") == 5) fullRatings++;
        JsonArray media = new JsonArray();
        for (JsonElement e : arr(agent, "portfolio")) media.add(media(e.getAsJsonObject()));
        JsonArray feedback = new JsonArray();
        // Unlike reviewDetails, this lists every rated job with comment text, with no limit of
        // three.
        for (JsonObject j : rated) {
            if (!s(j, "review", "").isEmpty()) {
                feedback.add(o("jobRating", i(j, "rating"), "userFullName", s(j, "userFullName", ""), "additionalComments", s(j, "review")));
            }
        }
        JsonObject agentData = o("agentName", s(agent, "agentName", ""), "agentBio", s(agent, "agentBio", ""),
                "averageRating", average(rated), "totalFullRatings", fullRatings,
                "totalOrders", completed(agent, 0).size());
        return o("agentData", agentData, "mediaData", o("count", media.size(), "media", media), "feedbackData", feedback);
    }

    private JsonElement uploadMedia(Request r) {
        JsonObject agent = st.owner(st.agent(r));
        Request.FilePart file = null, thumb = null;
        // Any part whose name contains "thumb", in any case, is the thumbnail, and the last such
        // part wins. The first other part is the media file; further parts are ignored.
        for (Request.FilePart f : r.files) {
            if (f.name().toLowerCase().contains("thumb")) thumb = f;
            else if (file == null) file = f;
        }
        // Fails before anything is stored or numbered when no file part is left or it is empty.
        if (file == null || file.bytes().length == 0) throw fail("Please choose a photo or video to upload");
        String type = r.str("mediaType", "");
        // A mediaType of "image" or "video" is taken as sent; anything else is decided by the
        // file's content type, with "video..." giving video and all else image.
        if (!type.equals("image") && !type.equals("video")) {
            type = file.contentType() != null && file.contentType().startsWith("video") ? "video" : "image";
        }
        int limit = i(st.config, "portfolioLimit");
        // A limit of 0 or less means no limit. The check runs before an id is taken, so a refused
        // upload uses no id.
        if (limit > 0 && arr(agent, "portfolio").size() >= limit) throw fail("Your portfolio can hold " + limit + " items. Please remove one first.");
        int id = st.nextEntryID++;
        String ext = StartRoutes.extension(file, type.equals("video") ? "mp4" : "jpg");
        // Not ".../<id>.jpg": the profile picture <agentID>.jpg is found by its path's end.
        String key = "portfolio/" + i(agent, "agentID") + "/media" + id + "." + ext;
        st.blobs.put(key, new Store.Blob(StartRoutes.contentType(file, ext), file.bytes()));
        // Without a non-empty thumbnail part, the thumbnail URL is the media's own URL.
        String thumbUrl = st.url(key);
        if (thumb != null && thumb.bytes().length > 0) {
            String thumbExt = StartRoutes.extension(thumb, "jpg");
            String thumbKey = "portfolio/" + i(agent, "agentID") + "/media" + id + "_thumb." + thumbExt;
            st.blobs.put(thumbKey, new Store.Blob(StartRoutes.contentType(thumb, thumbExt), thumb.bytes()));
            thumbUrl = st.url(thumbKey);
        }
        JsonObject entry = o("entryID", id, "mediaType", type, "mediaURL", st.url(key), "thumbnailURL", thumbUrl, "at", now());
        arr(agent, "portfolio").add(entry);
        return o("count", arr(agent, "portfolio").size(), "media", media(entry));
    }

    /** entryData as the gallery sends it: a JSON list of ids or of media, one id, or ids in text. */
    private static Set<Integer> entryIDs(String data) {
        Set<Integer> ids = new LinkedHashSet<>();
        try {
            // A single JSON value is handled as a one-item list. Numbers are read as ids, objects
            // by their entryID, and other items are skipped: "[3,5]" gives {3, 5}, and "7" gives
            // {7}.
            JsonElement e = JsonParser.parseString(data);
            JsonArray items = new JsonArray();
            if (e.isJsonArray()) items = e.getAsJsonArray();
            else items.add(e);
            for (JsonElement item : items) {
                if (item.isJsonPrimitive()) ids.add(item.getAsInt());
                else if (item.isJsonObject()) ids.add(i(item.getAsJsonObject(), "entryID"));
            }
            return ids;
        } catch (RuntimeException ignored) {
            // When parsing or reading an item throws, every run of digits in the text is taken as
            // an id. ids keeps insertion order and drops duplicates.
            for (String part : data.split("[^0-9]+")) if (!part.isEmpty()) ids.add(Integer.parseInt(part));
            return ids;
        }
    }

    private JsonElement removeMedia(Request r) {
        JsonObject agent = st.owner(st.agent(r));
        Set<Integer> ids = entryIDs(r.str("entryData", ""));
        JsonArray kept = new JsonArray();
        int removed = 0;
        for (JsonElement e : arr(agent, "portfolio")) {
            JsonObject entry = e.getAsJsonObject();
            // Entries not named in the request are kept; ids that match no entry are ignored as
            // long as at least one matches.
            if (ids.contains(i(entry, "entryID"))) {
                removed++;
                String prefix = "portfolio/" + i(agent, "agentID") + "/media" + i(entry, "entryID");
                // The "." and "_thumb." after the prefix keep the removal of entry 1
                // (".../media1") from taking media12.jpg.
                st.blobs.keySet().removeIf(k -> k.startsWith(prefix + ".") || k.startsWith(prefix + "_thumb."));
            } else {
                kept.add(entry);
            }
        }
        // Nothing matched, so the portfolio list is left as it was.
        if (removed == 0) throw fail("This media was not found");
        // The list is rebuilt from the kept entries and replaces the old one in place, keeping
        // their order.
        agent.add("portfolio", kept);
        return message(removed == 1 ? "Media removed" : removed + " items removed");
    }
}
