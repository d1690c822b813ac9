// Part of the backend stand-in for the agent app (see BackendServer): everything about jobs
// (/v5/agent/jobs/*, /v5/agent/btob/*, remarks, customisations, invoices). A job moves
// Available -> Assigned (accept) -> In Progress (start PIN, or B2B start) -> Completed (close).
// Reservice and follow-up visits are separate records whose jobID is their parent's.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.Store.*;

final class JobRoutes {

    private static final DateTimeFormatter SLOT_DATE = DateTimeFormatter.ofPattern("EEE-dd-MMM", Locale.ENGLISH);
    private static final Map<String, String> ACTIONS = Map.of(
            "customer-cancelled", "Our team will confirm the cancellation with the customer and call you back",
            "customer-unavailable", "We have informed the customer. Our team will call you shortly",
            "cannot-deliver-service", "Our team will reassign this job and call you shortly",
            "customer-rescheduled", "Our team will agree a new time with the customer and update the job");

    private final Store st;

    JobRoutes(Store store) {
        st = store;
    }

    void register(Map<String, BackendServer.Route> r) {
        r.put("GET /v5/agent/jobs/available", this::available);
        r.put("PUT /v5/agent/jobs/accept", this::accept);
        r.put("POST /v5/agent/jobs/reject", this::reject);
        r.put("GET /v5/agent/jobs/today", this::todayB2C);
        r.put("GET /v5/agent/jobs/scheduled", req -> list(req, false, j -> date(j).isAfter(today()) && open(j), "No scheduled jobs"));
        r.put("GET /v5/agent/jobs/completed", req -> list(req, false, j -> !open(j), "No completed jobs yet"));
        r.put("GET /v5/agent/btob/today", req -> list(req, true, j -> !date(j).isAfter(today()) && open(j), "No B2B jobs for today"));
        r.put("GET /v5/agent/btob/scheduled", req -> list(req, true, j -> date(j).isAfter(today()) && open(j), "No scheduled B2B jobs"));
        r.put("GET /v5/agent/btob/completed", req -> list(req, true, j -> !open(j), "No completed B2B jobs yet"));
        r.put("PUT /v5/agent/jobs/startpin", this::startPin);
        r.put("POST /v5/agent/jobs/verifypin", this::verifyPin);
        r.put("POST /v5/agent/jobs/notifyalternate", this::notifyAlternate);
        r.put("POST /v5/agent/jobs/updatejobcost", this::updateJobCost);
        r.put("GET /v5/agent/jobs/collectionDetails", this::collectionDetails);
        r.put("GET /v5/agent/jobs/collectionData", req -> collectionData(req, false));
        r.put("GET /v5/agent/jobs/checkPaymentStatus", req -> collectionData(req, true));
        r.put("POST /v5/agent/jobs/collection", this::collection);
        r.put("PUT /v5/agent/jobs/close", this::close);
        r.put("PUT /v5/agent/jobs/reserviceClose", req -> closeVisit(req, RESERVICE_JOB, "reserviceJobID"));
        r.put("PUT /v5/agent/jobs/followupClose", req -> closeVisit(req, FOLLOWUP_JOB, "followupJobID"));
        r.put("GET /v5/agent/jobs/followupServiceTimeslots", req -> slots(req.num("categoryID", 0), i(st.config, "followupFirstDay")));
        r.put("PUT /v5/agent/jobs/followup", this::scheduleNextService);
        r.put("PUT /v5/agent/jobs/reschedule", this::reschedule);
        r.put("PUT /v5/agent/btob/start", this::startB2B);
        r.put("PUT /v5/agent/btob/close", this::closeB2B);
        r.put("POST /v5/agent/jobs/beforeimage", req -> images(req, "before"));
        r.put("POST /v5/agent/jobs/afterimage", req -> images(req, "after"));
        r.put("GET /v5/agent/remarks/fetch", this::remarks);
        r.put("POST /v5/agent/remarks/add", this::addRemark);
        r.put("GET /v5/agent/customisations/fetch", this::customisations);
        r.put("GET /v5/agent/customisations/ratecard", this::rateCard);
        r.put("POST /v5/agent/customisations/add", this::addCustomisations);
        r.put("DELETE /v5/agent/customisations/remove", this::removeCustomisation);
        r.put("GET /v5/agent/jobs/call", this::call);
        r.put("POST /v5/agent/jobs/delay", this::delay);
        r.put("POST /v5/agent/jobs/action", this::action);
        r.put("POST /v5/agent/jobs/ontheway", req -> tellCustomer(req, "ontheway", "The customer has been told that you are on the way"));
        r.put("POST /v5/agent/jobs/reachedAddress", req -> tellCustomer(req, "reached", "The customer has been told that you have reached"));
        r.put("POST /v5/agent/jobs/forward", this::forward);
        r.put("GET /v5/invoices/orders/send", req -> invoice(req, false));
        r.put("GET /v5/invoices/orders/sendreceipt", req -> invoice(req, true));
    }

    private static boolean open(JsonObject job) {
        return !COMPLETED.equals(s(job, "status"));
    }

    private JsonObject message(String english) {
        return o("message", st.msg(english));
    }

    private void log(JsonObject job, String action, String detail) {
        arr(job, "actions").add(o("action", action, "detail", detail, "at", now()));
    }

    // ---------------------------------------------------------------- available jobs

    /** Open jobs nobody has taken, in the agent's city and skills, not rejected by the agent. */
    static List<JsonObject> availableFor(Store st, JsonObject agent) {
        List<JsonObject> list = new ArrayList<>();
        int city = i(agent, "agentCity"), id = i(agent, "agentID");
        JsonArray skills = arr(agent, "skills");
        for (JsonObject j : st.jobs.values()) {
            if (!AVAILABLE.equals(s(j, "status")) || isVisit(j) || date(j).isBefore(today())) continue;
            if (city != 0 && i(j, "cityID") != city) continue;
            if (skills.size() > 0 && !contains(skills, i(j, "subcategoryID"))) continue;
            if (contains(arr(j, "rejectedBy"), id)) continue;
            list.add(j);
        }
        list.sort(Comparator.comparing((JsonObject j) -> s(j, "date")).thenComparingInt(j -> i(j, "hour")));
        return list;
    }

    private JsonElement available(Request r) {
        JsonObject agent = st.agent(r);
        if (isSubagent(agent)) throw fail("Only the main agent can take new jobs");
        if (i(agent, "blockedStatus") != 0) throw fail("Your account is not active yet");
        List<JsonObject> jobs = availableFor(st, agent);
        if (jobs.isEmpty()) throw fail("No new jobs right now. Pull down to refresh.");
        JsonArray list = new JsonArray();
        for (JsonObject j : jobs) {
            JsonObject d = st.jobData(j);
            JsonObject a = new JsonObject();
            for (String k : new String[]{"jobID", "jobPaymentType", "totalCost", "jobStatus", "jobQuantity", "supercategoryID",
                    "supercategoryName", "categoryName", "categoryID", "categoryIcon", "variableID", "variableName", "subcategoryID",
                    "subcategoryName", "formattedDate", "jobDate", "jobTime", "jobAddress", "areaPinCode", "areaName", "cityID",
                    "cityName", "jobFormattedTime", "serviceName", "agentEarnings"}) {
                if (d.has(k)) a.add(k, d.get(k));
            }
            list.add(a);
        }
        boolean low = d(agent, "rechargeAmount") < i(st.config, "lowBalanceAmount");
        return o("jobsData", list, "showRibbon", low,
                "message", st.msg(low ? "Your recharge balance is low. Recharge now to keep getting jobs." : ""),
                "deepLink", low ? "/agent/recharge" : "");
    }

    private JsonElement accept(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject job = st.jobs.get(r.num("jobID", 0));
        if (isSubagent(agent)) throw fail("Only the main agent can accept jobs");
        if (job == null || isVisit(job) || !AVAILABLE.equals(s(job, "status")) || date(job).isBefore(today())) {
            throw fail("Sorry, this job is no longer available");
        }
        if (i(agent, "blockedStatus") != 0) throw fail("Your account is not active yet");
        if (d(agent, "rechargeAmount") <= 0) throw fail("Please recharge your account to accept jobs");
        job.addProperty("agentID", i(agent, "agentID"));
        job.addProperty("status", ASSIGNED);
        job.addProperty("acceptedAt", now());
        boolean today = !date(job).isAfter(today());
        st.notify(i(agent, "agentID"), "You accepted job " + i(job, "id") + " (" + s(st.sub(i(job, "subcategoryID")), "serviceName", "")
                + ") for " + PRETTY_DATE.format(date(job)) + ".");
        return message(today ? "Job accepted. You will find it in today's jobs."
                : "Job accepted. You will find it in your scheduled jobs.");
    }

    private JsonElement reject(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject job = st.jobs.get(r.num("jobID", 0));
        if (job == null || isVisit(job) || !AVAILABLE.equals(s(job, "status"))) throw fail("Sorry, this job is no longer available");
        if (!contains(arr(job, "rejectedBy"), i(agent, "agentID"))) arr(job, "rejectedBy").add(i(agent, "agentID"));
        return message("Job rejected");
    }

    // ---------------------------------------------------------------- my jobs

    private JsonArray jobList(JsonObject agent, boolean b2b, Predicate<JsonObject> filter) {
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonObject j : st.jobs.values()) {
            if (st.visibleTo(j, agent) && b(j, "b2b") == b2b && !AVAILABLE.equals(s(j, "status")) && filter.test(j)) jobs.add(j);
        }
        Comparator<JsonObject> byTime = Comparator.comparing((JsonObject j) -> s(j, "date")).thenComparingInt(j -> i(j, "hour"));
        jobs.sort(jobs.stream().allMatch(j -> !open(j)) ? Comparator.comparingLong((JsonObject j) -> -l(j, "endedAt")) : byTime);
        JsonArray list = new JsonArray();
        for (JsonObject j : jobs) list.add(st.jobData(j));
        return list;
    }

    private JsonElement list(Request r, boolean b2b, Predicate<JsonObject> filter, String none) {
        JsonArray list = jobList(st.agent(r), b2b, filter);
        if (list.size() == 0) throw fail(none);
        return list;
    }

    private JsonElement todayB2C(Request r) {
        JsonObject agent = st.agent(r);
        JsonArray list = jobList(agent, false, j -> !date(j).isAfter(today()) && open(j));
        if (list.size() == 0) throw fail("No jobs for today");
        long interval = i(st.config, "locationUpdateIntervalSeconds");
        return o("jobs", list, "nextLocationUpdateTime", now() / 1000 + interval,
                "locationUpdateExpiryDuration", i(st.config, "locationUpdateExpirySeconds"),
                "nextLocationUpdateInterval", interval);
    }

    // ---------------------------------------------------------------- start

    private JsonElement startPin(Request r) {
        JsonObject job = st.ownedRecord(r, ASSIGNED);
        if (IN_PROGRESS.equals(s(job, "status"))) throw fail("This job has already started");
        if (!ASSIGNED.equals(s(job, "status"))) throw fail("This job is already completed");
        if (date(job).isAfter(today())) throw fail("You can start this job on " + PRETTY_DATE.format(date(job)));
        if (!job.has("startPin")) job.addProperty("startPin", String.format("%04d", st.random.nextInt(10000)));
        log(job, "startpin", "sent to " + s(job, "userMobileNumber"));
        return message("Start PIN sent to the customer");
    }

    private JsonElement verifyPin(Request r) {
        JsonObject job = st.ownedRecord(r, ASSIGNED);
        if (!ASSIGNED.equals(s(job, "status"))) throw fail("This job has already started");
        if (!job.has("startPin")) throw fail("Please ask for a start PIN first");
        if (!s(job, "startPin").equals(r.str("jobStartPin", ""))) throw fail("Wrong PIN. Please check the PIN with the customer.");
        job.addProperty("status", IN_PROGRESS);
        job.addProperty("startedAt", now());
        boolean pending = !isVisit(job) && i(job, "followupServices") > 0;
        job.addProperty("nextServicePending", pending);
        return o("showEndButton", !pending, "showScheduleButton", pending);
    }

    private JsonElement notifyAlternate(Request r) {
        JsonObject job = st.ownedRecord(r, ASSIGNED);
        String number = r.str("alternateNumber", "");
        if (!st.validMobile(number)) throw fail("Please enter a valid 10-digit mobile number");
        if (!ASSIGNED.equals(s(job, "status"))) throw fail("This job has already started");
        if (!job.has("startPin")) job.addProperty("startPin", String.format("%04d", st.random.nextInt(10000)));
        arr(job, "alternateNumbers").add(number);
        log(job, "startpin", "sent to " + number);
        return message("Start PIN sent to " + number);
    }

    private JsonElement startB2B(Request r) {
        JsonObject job = b2bJob(r);
        if (!ASSIGNED.equals(s(job, "status"))) {
            throw fail(IN_PROGRESS.equals(s(job, "status")) ? "This job has already started" : "This job is already completed");
        }
        if (date(job).isAfter(today())) throw fail("You can start this job on " + PRETTY_DATE.format(date(job)));
        job.addProperty("status", IN_PROGRESS);
        job.addProperty("startedAt", now());
        return message("Job started");
    }

    private JsonObject b2bJob(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject job = st.mainJob(r.num("jobID", 0));
        if (!b(job, "b2b")) throw fail("This is not a B2B job");
        if (!st.visibleTo(job, agent)) throw fail("This job is not assigned to you");
        return job;
    }

    private JsonElement closeB2B(Request r) {
        JsonObject job = b2bJob(r);
        String option = r.str("optionName", "");
        if (!IN_PROGRESS.equals(s(job, "status"))) {
            throw fail(COMPLETED.equals(s(job, "status")) ? "This job is already completed" : "Please start the job first");
        }
        if (option.isEmpty()) throw fail("Please choose how the job ended");
        job.addProperty("status", COMPLETED);
        job.addProperty("endedAt", now());
        job.addProperty("closingStatus", option);
        return message("Job closed");
    }

    // ---------------------------------------------------------------- money

    private JsonElement updateJobCost(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject job = st.mainJob(r.num("jobID", 0));
        if (!st.visibleTo(job, agent)) throw fail("This job is not assigned to you");
        if (!IN_PROGRESS.equals(s(job, "status"))) throw fail("The cost can be changed only while the job is in progress");
        if (st.paid(job) > 0) throw fail("The cost cannot be changed after a payment");
        int newTotal = r.num("additionalJobCost", 0);
        int extras = st.customisationTotal(job);
        if (newTotal <= 0) throw fail("Please enter the job cost");
        if (newTotal < extras) throw fail("The total cannot be less than the customisations (Rs " + extras + ")");
        arr(job, "costUpdates").add(o("from", st.totalCost(job), "to", newTotal, "at", now()));
        job.addProperty("baseCost", newTotal - extras);
        return message("Job cost updated to Rs " + newTotal);
    }

    private JsonElement collectionDetails(Request r) {
        JsonObject job = st.mainJob(r.num("jobID", 0));
        return o("collectedAmount", st.paid(job), "agentEarnings", st.earnings(job));
    }

    private JsonArray paymentOptions() {
        JsonArray options = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("paymentOptions")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("checked", false);
            options.add(p);
        }
        return options;
    }

    private JsonElement collectionData(Request r, boolean polling) {
        JsonObject agent = st.agent(r);
        JsonObject job = st.mainJob(r.num("jobID", 0));
        if (!st.visibleTo(job, agent)) throw fail("This job is not assigned to you");
        if (ASSIGNED.equals(s(job, "status"))) throw fail("Please start the job first");
        int balance = st.balance(job);
        boolean waiting = false;
        for (JsonElement p : arr(job, "payments")) waiting |= "pending".equals(s(p.getAsJsonObject(), "state"));
        String text = balance == 0 ? "Payment received. Nothing more to collect."
                : polling && waiting ? "Waiting for the customer to pay Rs " + balance + " online"
                : "Collect Rs " + balance + " from the customer";
        double hours = 0;
        if (job.has("startedAt")) {
            long end = job.has("endedAt") ? l(job, "endedAt") : now();
            hours = Math.round((end - l(job, "startedAt")) / 1_800_000.0) / 2.0;
        }
        return o("message", st.msg(text), "balanceAmount", balance, "jobDurationHours", hours,
                "paymentOptions", balance == 0 ? new JsonArray() : paymentOptions());
    }

    private JsonElement collection(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject job = st.mainJob(r.num("jobID", 0));
        if (!st.visibleTo(job, agent)) throw fail("This job is not assigned to you");
        if (!IN_PROGRESS.equals(s(job, "status"))) {
            throw fail(COMPLETED.equals(s(job, "status")) ? "This job is already closed" : "Please start the job first");
        }
        String method = r.str("collectionMethod", "");
        int amount = r.num("collectionAmount", 0);
        int balance = st.balance(job);
        boolean known = false;
        for (JsonElement e : st.seed.getAsJsonArray("paymentOptions")) known |= method.equals(s(e.getAsJsonObject(), "type"));
        if (!known) throw fail("Please choose how the customer is paying");
        if (amount <= 0) throw fail("Please enter the amount collected");
        if (amount > balance) throw fail("The amount is more than the balance of Rs " + balance);
        boolean online = !"cash".equals(method);
        JsonArray payments = arr(job, "payments");
        if (online) {
            for (int k = payments.size() - 1; k >= 0; k--) {
                if ("pending".equals(s(payments.get(k).getAsJsonObject(), "state"))) payments.remove(k);
            }
        }
        payments.add(o("method", method, "amount", amount, "state", online ? "pending" : "paid", "at", now()));
        return o("showWaitScreen", online, "message", st.msg(online
                ? "Payment request of Rs " + amount + " sent to the customer. Waiting for the payment."
                : "Rs " + amount + " collected in cash"));
    }

    private JsonElement close(Request r) {
        JsonObject job = st.ownedRecord(r, IN_PROGRESS);
        if (isVisit(job) || b(job, "b2b")) throw fail("Please close this job from its own screen");
        if (COMPLETED.equals(s(job, "status"))) throw fail("This job is already closed");
        if (!IN_PROGRESS.equals(s(job, "status"))) throw fail("Please start the job first");
        if (b(job, "nextServicePending")) throw fail("Please schedule the next service first");
        int balance = st.balance(job);
        if (balance > 0) throw fail("Please collect the balance of Rs " + balance + " before closing the job");
        job.addProperty("status", COMPLETED);
        job.addProperty("endedAt", now());
        JsonObject owner = st.owner(st.agents.get(i(job, "agentID")));
        int fee = st.totalCost(job) - st.earnings(job);
        if (owner != null && fee > 0) {
            owner.addProperty("rechargeAmount", d(owner, "rechargeAmount") - fee);
            arr(owner, "transactions").add(o("transactionID", st.nextTransactionID++, "kind", "fee", "state", "completed",
                    "type", "debit", "amount", fee, "jobID", i(job, "id"), "at", now(),
                    "title", "Service fee for job " + i(job, "id"), "subtitle", s(st.sub(i(job, "subcategoryID")), "serviceName", "")));
        }
        return message("Job closed");
    }

    private JsonElement closeVisit(Request r, String type, String idParam) {
        JsonObject agent = st.agent(r);
        JsonObject visit = st.jobs.get(r.num(idParam, 0));
        if (visit == null || !type.equals(s(visit, "jobType")) || i(visit, "jobID") != r.num("jobID", -1)) throw fail("Job not found");
        if (!st.visibleTo(visit, agent)) throw fail("This job is not assigned to you");
        if (COMPLETED.equals(s(visit, "status"))) throw fail("This job is already closed");
        if (!IN_PROGRESS.equals(s(visit, "status"))) throw fail("Please start the job first");
        visit.addProperty("status", COMPLETED);
        visit.addProperty("endedAt", now());
        return message("Job closed");
    }

    // ---------------------------------------------------------------- dates and slots

    /** DateData: the next seven days from `firstDay` days ahead, each with the seed's slot hours. */
    private JsonElement slots(int categoryID, int firstDay) {
        if (categoryID != 0 && !knownCategory(categoryID)) {
            throw fail("No slots are available for this service");
        }
        JsonArray dates = new JsonArray();
        for (int k = 0; k < 7; k++) {
            LocalDate date = today().plusDays(Math.max(1, firstDay) + k);
            JsonArray slots = new JsonArray();
            for (JsonElement h : st.config.getAsJsonArray("slotHours")) {
                int hour = h.getAsInt();
                slots.add(o("formattedSlot", hourText(hour), "actualSlot", hour, "actualFixedTime", String.format("%02d:00:00", hour)));
            }
            String human = k == 0 && firstDay <= 1 ? "Tomorrow" : PRETTY_DATE.format(date);
            dates.add(o("formattedDate", SLOT_DATE.format(date), "actualDate", DATE.format(date), "humanizedDate", human,
                    "surgeFactor", 1.0, "slots", slots));
        }
        return o("dates", dates);
    }

    private boolean knownCategory(int categoryID) {
        for (JsonObject info : st.allSubcategories()) if (i(info, "categoryID") == categoryID) return true;
        return false;
    }

    private LocalDate chosenDate(Request r) {
        try {
            LocalDate date = LocalDate.parse(r.str("jobDate", ""), DATE);
            if (!date.isAfter(today())) throw fail("Please choose a date after today");
            return date;
        } catch (DateTimeParseException e) {
            throw fail("Please choose a date");
        }
    }

    private int chosenHour(Request r) {
        int hour = r.num("jobTime", -1);
        if (hour < 0 || hour > 23) throw fail("Please choose a time slot");
        return hour;
    }

    private JsonObject rescheduleReply(LocalDate date, int hour, String slot, String text) {
        return o("jobDate", DATE.format(date), "formattedDate", PRETTY_DATE.format(date), "message", st.msg(text),
                "jobTimeHours", hourText(hour), "formattedSlot", slot);
    }

    private JsonElement reschedule(Request r) {
        if (r.num("step", 0) == 1) return slots(r.num("categoryID", 0), 1);
        if (r.num("step", 0) != 2) throw fail("Unknown reschedule step");
        JsonObject job = st.ownedRecord(r, ASSIGNED);
        if (!ASSIGNED.equals(s(job, "status"))) throw fail("A job can be rescheduled only before it starts");
        LocalDate date = chosenDate(r);
        int hour = chosenHour(r);
        String slot = r.str("formattedSlot", "").isEmpty() ? hourText(hour) : r.str("formattedSlot", "");
        log(job, "reschedule", r.str("previousJobDateTime", s(job, "date")) + " -> " + DATE.format(date) + " " + slot);
        job.addProperty("date", DATE.format(date));
        job.addProperty("hour", hour);
        job.addProperty("formattedSlot", slot);
        job.remove("startPin");
        return rescheduleReply(date, hour, slot, "Job rescheduled");
    }

    private JsonElement scheduleNextService(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject main = st.mainJob(r.num("jobID", 0));
        if (!st.visibleTo(main, agent)) throw fail("This job is not assigned to you");
        if (!IN_PROGRESS.equals(s(main, "status")) || !b(main, "nextServicePending")) throw fail("No next service is due for this job");
        LocalDate date = chosenDate(r);
        int hour = chosenHour(r);
        String slot = r.str("formattedSlot", "").isEmpty() ? hourText(hour) : r.str("formattedSlot", "");
        JsonObject visit = new JsonObject();
        int id = st.nextVisitID++;
        visit.addProperty("id", id);
        visit.addProperty("parentJobID", i(main, "id"));
        visit.addProperty("jobID", i(main, "id"));
        visit.addProperty("jobType", FOLLOWUP_JOB);
        visit.addProperty("status", ASSIGNED);
        visit.addProperty("date", DATE.format(date));
        visit.addProperty("hour", hour);
        visit.addProperty("formattedSlot", slot);
        visit.addProperty("baseCost", 0);
        for (String k : new String[]{"subcategoryID", "variableID", "variableName", "jobQuantity", "cityID", "areaID", "jobAddress",
                "userID", "userFullName", "userMobileNumber", "agentID", "subagentID", "b2b", "jobPaymentType"}) {
            if (main.has(k)) visit.add(k, main.get(k).deepCopy());
        }
        for (String list : new String[]{"rejectedBy", "customisations", "payments", "remarks", "actions"}) arr(visit, list);
        obj(visit, "images");
        st.jobs.put(id, visit);
        main.addProperty("nextServicePending", false);
        main.addProperty("followupServices", Math.max(0, i(main, "followupServices") - 1));
        return rescheduleReply(date, hour, slot, "Next service scheduled for " + PRETTY_DATE.format(date));
    }

    // ---------------------------------------------------------------- pictures

    private JsonElement images(Request r, String kind) {
        JsonObject agent = st.agent(r);
        int jobID = r.num("jobID", 0);
        JsonObject job = st.mainJob(jobID);
        if (!st.visibleTo(job, agent) && st.jobs.values().stream().noneMatch(j -> i(j, "jobID") == jobID && st.visibleTo(j, agent))) {
            throw fail("This job is not assigned to you");
        }
        int stored = 0;
        JsonObject urls = obj(obj(job, "images"), kind);
        for (Request.FilePart f : r.files) {
            String digits = f.name().replaceAll("[^0-9]", "");
            int n = digits.isEmpty() ? stored + 1 : Integer.parseInt(digits);
            if (f.bytes().length == 0 || n < 1 || n > 3) continue;
            String key = kind + "/" + jobID + kind + n + ".png";
            st.blobs.put(key, new Store.Blob(StartRoutes.contentType(f, StartRoutes.extension(f, "jpg")), f.bytes()));
            urls.addProperty(String.valueOf(n), st.url(key));
            stored++;
        }
        if (stored == 0) throw fail("Please add at least one picture");
        return message(stored == 1 ? "Picture uploaded" : stored + " pictures uploaded");
    }

    // ---------------------------------------------------------------- remarks

    private JsonElement remarks(Request r) {
        JsonObject job = st.mainJob(r.num("jobID", 0));
        JsonArray list = new JsonArray();
        List<JsonObject> remarks = new ArrayList<>();
        for (JsonElement e : arr(job, "remarks")) remarks.add(e.getAsJsonObject());
        remarks.sort(Comparator.comparingLong((JsonObject x) -> -l(x, "at")));
        for (JsonObject x : remarks) {
            list.add(o("jobRemarks", s(x, "remark"), "userName", s(x, "userName"), "timeStamp", stamp(l(x, "at"))));
        }
        if (list.size() == 0) throw fail("No remarks added yet");
        return list;
    }

    private JsonElement addRemark(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject job = st.mainJob(r.num("jobID", 0));
        String remark = r.str("remark", "");
        if (remark.isEmpty()) throw fail("Please write a remark");
        arr(job, "remarks").add(o("remark", remark, "userName", s(agent, "agentName", "Agent"), "agentID", i(agent, "agentID"), "at", now()));
        return message("Remark added");
    }

    // ---------------------------------------------------------------- customisations

    private JsonElement customisations(Request r) {
        JsonObject job = st.mainJob(r.num("jobID", 0));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(job, "customisations")) {
            JsonObject c = e.getAsJsonObject();
            list.add(o("customisationName", s(c, "customisationName"), "customisationType", s(c, "customisationType"),
                    "customisationTypeID", i(c, "customisationTypeID"), "customisationQuantity", i(c, "customisationQuantity"),
                    "customisationPrice", i(c, "customisationPrice"), "customisationAddedTimestamp", String.valueOf(l(c, "addedAt")),
                    "formattedTimestamp", stamp(l(c, "addedAt"))));
        }
        if (list.size() == 0) throw fail("No customisations added yet");
        return list;
    }

    private JsonElement rateCard(Request r) {
        JsonObject card = st.rateCard(r.num("categoryID", 0));
        if (card == null) throw fail("There is no rate card for this service");
        JsonArray groups = new JsonArray();
        for (JsonElement g : card.getAsJsonArray("groups")) {
            JsonArray items = new JsonArray();
            for (JsonElement it : g.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = it.getAsJsonObject();
                items.add(o("itemID", i(item, "itemID"), "itemName", s(item, "itemName"), "itemCost", i(item, "itemCost"),
                        "customisationQuantity", 0));
            }
            groups.add(o("groupName", s(g.getAsJsonObject(), "groupName"), "items", items));
        }
        return groups;
    }

    private JsonObject rateCardItem(JsonObject job, int itemID) {
        JsonObject card = st.rateCard(i(st.sub(i(job, "subcategoryID")), "categoryID"));
        if (card == null) return null;
        for (JsonElement g : card.getAsJsonArray("groups")) {
            for (JsonElement it : g.getAsJsonObject().getAsJsonArray("items")) {
                if (i(it.getAsJsonObject(), "itemID") == itemID) return it.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement addCustomisations(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject job = st.mainJob(r.num("jobID", 0));
        if (!st.visibleTo(job, agent)) throw fail("This job is not assigned to you");
        if (COMPLETED.equals(s(job, "status"))) throw fail("This job is already closed");
        JsonArray items;
        try {
            items = JsonParser.parseString(r.str("customisationData", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw fail("Could not read the customisations");
        }
        List<JsonObject> added = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject c = e.getAsJsonObject();
            String name = s(c, "customisationName", "").trim();
            int quantity = i(c, "customisationQuantity");
            int price = i(c, "customisationPrice");
            int typeID = i(c, "customisationTypeID");
            if (typeID != 0) {
                JsonObject item = rateCardItem(job, typeID);
                if (item == null) throw fail("This rate card item is not offered for this service");
                name = s(item, "itemName");
                price = i(item, "itemCost") * Math.max(1, quantity);
            }
            if (name.isEmpty()) throw fail("Please enter a name for the customisation");
            if (quantity < 1) throw fail("Please enter a quantity of at least 1");
            if (price < 0) throw fail("Please enter a valid price");
            added.add(o("customisationName", name, "customisationType", s(c, "customisationType", typeID != 0 ? "Rate card" : "Custom"),
                    "customisationTypeID", typeID, "customisationQuantity", quantity, "customisationPrice", price,
                    "addedAt", st.uniqueStamp()));
        }
        if (added.isEmpty()) throw fail("Please add at least one customisation");
        for (JsonObject c : added) arr(job, "customisations").add(c);
        return message(added.size() == 1 ? "Customisation added" : added.size() + " customisations added");
    }

    private JsonElement removeCustomisation(Request r) {
        JsonObject agent = st.agent(r);
        JsonObject job = st.mainJob(r.num("jobID", 0));
        if (!st.visibleTo(job, agent)) throw fail("This job is not assigned to you");
        if (COMPLETED.equals(s(job, "status"))) throw fail("This job is already closed");
        String stampText = r.str("customisationTimestamp", "");
        JsonArray list = arr(job, "customisations");
        for (int k = 0; k < list.size(); k++) {
            JsonObject c = list.get(k).getAsJsonObject();
            if (String.valueOf(l(c, "addedAt")).equals(stampText)
                    && (!r.has("customisationPrice") || i(c, "customisationPrice") == r.num("customisationPrice", -1))) {
                list.remove(k);
                return message("Customisation removed");
            }
        }
        throw fail("This customisation was not found");
    }

    // ---------------------------------------------------------------- customer contact and actions

    private JsonObject contactableJob(Request r) {
        JsonObject job = r.has("agentID") ? st.ownedRecord(r, ASSIGNED) : st.workRecord(r.num("jobID", 0), ASSIGNED);
        if (COMPLETED.equals(s(job, "status"))) throw fail("This job is already completed");
        return job;
    }

    private JsonElement call(Request r) {
        JsonObject job = contactableJob(r);
        log(job, "call", s(job, "userMobileNumber"));
        return message("Connecting you to " + s(job, "userFullName", "the customer") + ". You will get a call shortly.");
    }

    private JsonElement delay(Request r) {
        JsonObject job = contactableJob(r);
        String delay = r.str("delayMinutes", "");
        if (delay.isEmpty()) throw fail("Please choose the delay");
        log(job, "delay", delay);
        return message("The customer has been told that you are running " + delay + " late");
    }

    private JsonElement action(Request r) {
        JsonObject job = contactableJob(r);
        String action = r.str("action", "");
        String text = ACTIONS.get(action);
        if (text == null) throw fail("Unknown action");
        log(job, action, "");
        job.addProperty("pendingAction", action);
        return message(text);
    }

    private JsonElement tellCustomer(Request r, String action, String text) {
        JsonObject job = contactableJob(r);
        log(job, action, "");
        return message(text);
    }

    private JsonElement forward(Request r) {
        JsonObject agent = st.agent(r);
        if (isSubagent(agent)) throw fail("Only the main agent can assign jobs");
        JsonObject job = st.mainJob(r.num("jobID", 0));
        if (!st.visibleTo(job, agent)) throw fail("This job is not assigned to you");
        JsonObject member = st.agents.get(r.num("subagentID", 0));
        if (member == null || b(member, "deleted") || !isSubagent(member) || i(member, "parentAgentID") != i(agent, "agentID")) {
            throw fail("Please choose a member of your team");
        }
        if (!ASSIGNED.equals(s(job, "status"))) throw fail("A job can be assigned only before it starts");
        for (JsonObject j : st.jobs.values()) {
            if (i(j, "jobID") == i(job, "id") && open(j)) j.addProperty("subagentID", i(member, "agentID"));
        }
        st.notify(i(member, "agentID"), "Job " + i(job, "id") + " has been assigned to you for " + PRETTY_DATE.format(date(job)) + ".");
        return message("Job assigned to " + s(member, "agentName"));
    }

    private JsonElement invoice(Request r, boolean receipt) {
        JsonObject job = st.mainJob(r.num("jobID", 0));
        if (receipt && st.paid(job) == 0) throw fail("No payment has been received for this job yet");
        log(job, receipt ? "receipt" : "invoice", s(job, "userMobileNumber"));
        return message((receipt ? "Receipt" : "Invoice") + " sent to " + s(job, "userFullName", "the customer"));
    }
}
