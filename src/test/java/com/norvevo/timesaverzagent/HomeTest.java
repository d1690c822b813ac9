/*
 * Exercises HomeActivity through its side menu, toolbar, section tabs, job lists, search, accept
 * and reject flows, deep links and language choice, all against the stub BackendServer. home()
 * reaches the screen as the app does: it signs in, runs DataLoadingActivity and builds
 * HomeActivity from the intent that loading starts. The static helpers read the UI as text. texts
 * flattens visible TextViews, rows draws each adapter row through getView, and rowWith, tapRow,
 * rowButton, section, page and pageRows build on these to find and act on rows in the current
 * section. Several tests change server state; one replaces the server with bare HttpServers and
 * starts a new BackendServer afterwards.
 */
package com.norvevo.timesaverzagent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.activity.AgentDigitalIdentity;
import com.norvevo.timesaverzagent.activity.AwaitingApprovalActivity;
import com.norvevo.timesaverzagent.activity.DataLoadingActivity;
import com.norvevo.timesaverzagent.activity.HomeActivity;
import com.norvevo.timesaverzagent.activity.MyJobsInnerActivity;
import com.norvevo.timesaverzagent.activity.MyPortfolioActivity;
import com.norvevo.timesaverzagent.activity.MyTeamActivity;
import com.norvevo.timesaverzagent.activity.NotificationActivity;
import com.norvevo.timesaverzagent.activity.ReferAgentActivity;
import com.norvevo.timesaverzagent.activity.ReferCustomerActivity;
import com.norvevo.timesaverzagent.activity.ReportActivity;
import com.norvevo.timesaverzagent.activity.SingleSelectionListActivity;
import com.norvevo.timesaverzagent.activity.SplashActivity;
import com.norvevo.timesaverzagent.fragment.MyJobsFragment;
import com.norvevo.timesaverzagent.fragment.RechargeFragment;
import com.norvevo.timesaverzagent.model.JobData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /** Signs the agent in, lets data loading run and opens HomeActivity as it hands over. */
    static ActivityController<HomeActivity> home(int agentID, float rechargeAmount) {
        // Passes 5 and 0 as the fixed middle arguments, so only the agent and the recharge amount
        // vary between callers.
        signIn(agentID, 5, 0, rechargeAmount);
        DataLoadingActivity loading = Robolectric.buildActivity(DataLoadingActivity.class).setup().get();
        // The HomeActivity is built from the intent loading started, so it receives the menu and
        // count extras exactly as in the app. Returning the controller lets tests send new intents
        // to the same activity.
        return Robolectric.buildActivity(HomeActivity.class, nextStarted(loading)).setup();
    }

    /** The texts a view shows, joined by " | ". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Walks the views depth first. A view that is not VISIBLE adds nothing, and neither does
        // anything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so " | " appears only between shown texts: a title followed by
        // a "New" badge gives "Refer an Agent | New".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** What each row of the list shows, as its adapter draws it. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row is drawn afresh from the adapter with no recycled view, so rows scrolled off
        // screen are included. A hidden list, or one with no adapter, gives an empty list rather
        // than an error.
        if (list.getVisibility() == View.VISIBLE && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.add(texts(list.getAdapter().getView(i, null, list)));
            }
        }
        return rows;
    }

    /** The position of the first row showing the text. */
    static int rowWith(ListView list, String text) {
        List<String> rows = rows(list);
        // Matches on a substring of the joined row text, so "1001" finds the row that shows that
        // job ID. The first match wins, and no match fails with every row's text in the message.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + rows);
    }

    static void tapRow(ListView list, String text) {
        int position = rowWith(list, text);
        // Clicks a freshly drawn view of that row and passes the position as both the position and
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens the side menu with the toolbar's menu button and returns its list. */
    static ListView openDrawer(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Clicks each ImageButton among the toolbar's direct children, not only the first one
        // found.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The host draws no frames by itself; drawing the window moves the drawer's slide on.
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        View window = home.getWindow().getDecorView();
        // The canvas matches the decor view's size. Each pass advances the looper by 16 ms and
        // draws the window once, until the drawer reports open at START and its list shows.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
            return drawerLayout.isDrawerOpen(GravityCompat.START) && home.findViewById(R.id.drawer_list).isShown();
        });
        return home.findViewById(R.id.drawer_list);
    }

    static void selectSection(HomeActivity home, String title) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Compares by prefix because a tab's joined text can carry its count after the title,
            // as in "B2C Jobs | 5". The first matching tab is selected and the looper idles so the
            // section switches.
            if (texts(tabs.getTabAt(i).getCustomView()).startsWith(title)) {
                tabs.getTabAt(i).select();
                idle();
                return;
            }
        }
        throw new AssertionError("no section " + title);
    }

    static String sectionBadge(HomeActivity home, String title) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            // Unlike selectSection, this compares the title view exactly. A count whose visibility
            // is not VISIBLE gives "", which the tests expect when a section has no jobs.
            if (((TextView) tab.findViewById(R.id.tv_title)).getText().equals(title)) {
                TextView count = tab.findViewById(R.id.tv_count);
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
            }
        }
        throw new AssertionError("no section " + title);
    }

    static Fragment section(HomeActivity home) {
        // The section on screen is whichever fragment sits in home_container, so callers check its
        // type, such as MyJobsFragment or RechargeFragment.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** The view of page 0 (today), 1 (scheduled) or 2 (completed) of the B2C or B2B section. */
    static View page(HomeActivity home, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position. Pages are looked up in the section's child fragment manager by that tag.
        Fragment page = section(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return page.getView();
    }

    static ListView pageList(HomeActivity home, int position) {
        return page(home, position).findViewById(R.id.list_view_jobs);
    }

    /** Waits until the page lists jobs and returns what its rows show. */
    static List<String> pageRows(HomeActivity home, int position) {
        // Waits for a list that is not empty, so a page expected to stay empty must be read with
        // rows directly.
        waitFor(() -> page(home, position) != null && !rows(pageList(home, position)).isEmpty());
        return rows(pageList(home, position));
    }

    private static String joined(List<String> rows) {
        return String.join("\n", rows);
    }

    private static void clickDialogButton(int which) {
        // Presses one button of the most recent AlertDialog, for example BUTTON_POSITIVE to
        // confirm an accept, and then idles so its effects run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    private static void waitForToast(String text) {
        // The toast text must equal the given text exactly, so a different wording keeps the wait
        // going.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void drawerOpensEachScreenOfTheServerMenuAndToolbarActs() {
        HomeActivity home = home(1, 1500f).get();

        // A LinkedHashMap keeps the menu order for the taps below; each title maps to the activity
        // its row must start.
        Map<String, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put("My Portfolio", MyPortfolioActivity.class);
        screens.put("Agent Digital ID", AgentDigitalIdentity.class);
        screens.put("Refer an Agent", ReferAgentActivity.class);
        screens.put("Refer Customer", ReferCustomerActivity.class);
        screens.put("My Team", MyTeamActivity.class);
        screens.put("My Report", ReportActivity.class);
        screens.put("Language Preference", SingleSelectionListActivity.class);
        ListView drawer = openDrawer(home);
        List<String> menu = rows(drawer);
        assertEquals(screens.size(), menu.size());
        // The third row carries a "New" label after its title, which is why rows are matched by
        // substring in tapRow.
        assertEquals("Refer an Agent | New", menu.get(2));
        for (Map.Entry<String, Class<? extends Activity>> item : screens.entrySet()) {
            // The drawer is opened again through the toolbar for every entry, and each tap must
            // start the mapped activity, named in the failure message.
            tapRow(openDrawer(home), item.getKey());
            assertEquals(item.getKey(), item.getValue().getName(), nextStarted(home).getComponent().getClassName());
        }

        // The server's counts: three open jobs in the agent's city and skills, five due today.
        assertEquals("3", sectionBadge(home, "Available Jobs"));
        assertEquals("5", sectionBadge(home, "B2C Jobs"));
        TextView notifications = home.findViewById(R.id.notifications_badge);
        // The notification badge shows the stored notificationsCount, which must not be 0 here,
        // and clicking it opens NotificationActivity.
        assertEquals(String.valueOf(prefs().getInt("notificationsCount", -1)), notifications.getText().toString());
        assertFalse("0".equals(notifications.getText().toString()));
        notifications.performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // With CALL_PHONE granted, the call button must start ACTION_CALL to the contact number
        // string.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.call_us).performClick();
        Intent call = nextStarted(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + home.getString(R.string.timesaverz_contact_number), call.getDataString());
    }

    /** Replies that succeed without jobs show the no-jobs cards with a zero count, not a spinner. */
    @Test
    public void repliesWithoutJobsShowTheNoJobsCards() throws IOException {
        HomeActivity home = home(1, 1500f).get();
        idle();
        // Both bare replies carry this error object, whose English and Hindi messages are empty.
        String error = "\"error\":{\"message\":{\"english\":\"\",\"hindi\":\"\"}}";
        // The first reply has status true and an empty data object. With it, Available Jobs shows
        // the could-not-load text and its badge is hidden.
        HttpServer bare = replyToAll("{\"status\":true,\"data\":{}," + error + "}");
        try {
            selectSection(home, "Available Jobs");
            assertTrue(shows(home, home.getString(R.string.could_not_load_jobs)));
            assertEquals("", sectionBadge(home, "Available Jobs"));
            bare.stop(0);
            // The second reply has no data field at all. Each of the three B2C pages then shows
            // the no-jobs layout, whose button reads the accept-jobs text.
            bare = replyToAll("{\"status\":true," + error + "}");
            selectSection(home, "B2C Jobs");
            for (int position = 0; position < 3; position++) {
                View page = page(home, position);
                assertTrue(page.findViewById(R.id.no_jobs_layout).isShown());
                assertEquals(home.getString(R.string.accept_jobs), ((TextView) page.findViewById(R.id.retry_button)).getText().toString());
            }
            assertEquals("", sectionBadge(home, "B2C Jobs"));
        } finally {
            // finally stops whichever bare server is current, the first one if the test failed
            // early, and starts a new BackendServer in server so later tests find it running.
            bare.stop(0);
            server = BackendServer.start();
        }
    }

    @Test
    public void acceptedJobsMoveToTodayOrScheduledAndRejectedOnesLeave() {
        // The server and signIn both get a recharge amount of 100, and with that low balance the
        // Available Jobs section shows the ribbon checked below.
        server.setAgentState(1, 5, 0, 100f);
        HomeActivity home = home(1, 100f).get();
        selectSection(home, "Available Jobs");
        ListView available = section(home).getView().findViewById(R.id.list_view_jobs);
        waitFor(() -> rows(available).size() == 3);

        // A low balance shows the server's recharge ribbon, which opens the recharge section.
        TextView ribbon = section(home).getView().findViewById(R.id.recharge_now_badge);
        assertTrue(ribbon.isShown());
        assertEquals("Your recharge balance is low. Recharge now to keep getting jobs.", ribbon.getText().toString());
        ribbon.performClick();
        idle();
        assertTrue(section(home) instanceof RechargeFragment);
        selectSection(home, "Available Jobs");
        // The list is looked up again from the new section's view, since the section shown before
        // the ribbon click has been replaced.
        ListView list = section(home).getView().findViewById(R.id.list_view_jobs);
        waitFor(() -> rows(list).size() == 3);

        // Accepting 1001 and confirming it gives the today's-jobs toast. The server then has 1001
        // Assigned to agent 1, and the list drops to two rows.
        rowButton(list, "1001", R.id.accept_job_btn).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForToast("Job accepted. You will find it in today's jobs.");
        assertEquals("Assigned", server.job(1001).get("status").getAsString());
        assertEquals(1, server.job(1001).get("agentID").getAsInt());
        waitFor(() -> rows(list).size() == 2);

        // Accepting 1004 gives the scheduled-jobs toast instead, and 1004 appears later on the
        // scheduled page.
        rowButton(list, "1004", R.id.accept_job_btn).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForToast("Job accepted. You will find it in your scheduled jobs.");
        waitFor(() -> rows(list).size() == 1);

        // Cancelling the confirmation leaves the job; confirming rejects it for this agent.
        rowButton(list, "1002", R.id.reject_job_btn).performClick();
        // Pressing the negative button sends no rejection, so rejectedBy stays empty.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, server.job(1002).getAsJsonArray("rejectedBy").size());
        rowButton(list, "1002", R.id.reject_job_btn).performClick();
        // A confirmed rejection adds agent 1 to rejectedBy while the job's status stays Available.
        // The list empties, shows the no-jobs text and its badge goes.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForToast("Job rejected");
        assertEquals(1, server.job(1002).getAsJsonArray("rejectedBy").get(0).getAsInt());
        assertEquals("Available", server.job(1002).get("status").getAsString());
        waitFor(() -> shows(home, "No new jobs right now. Pull down to refresh."));
        assertTrue(rows(list).isEmpty());
        assertEquals("", sectionBadge(home, "Available Jobs"));

        selectSection(home, "B2C Jobs");
        assertTrue(joined(pageRows(home, 0)).contains("Full Home Deep Cleaning"));
        assertTrue(joined(pageRows(home, 1)).contains("1004"));
        assertFalse(joined(pageRows(home, 1)).contains("1002"));
        // The B2C badge was 5 after loading; it reads 6 now that 1001 was accepted for today.
        assertEquals("6", sectionBadge(home, "B2C Jobs"));
    }

    private static View rowButton(ListView list, String text, int button) {
        // Returns the button from a freshly drawn view of the first row showing the text, not from
        // the row on screen.
        return list.getAdapter().getView(rowWith(list, text), null, list).findViewById(button);
    }

    @Test
    public void eachJobListShowsItsJobsAndSearchNarrowsIt() {
        HomeActivity home = home(1, 1500f).get();
        // After loading, the section shown by default is MyJobsFragment.
        assertTrue(section(home) instanceof MyJobsFragment);

        // Today has five rows: the first is Sofa Shampooing, job 2002 in progress, and one row
        // shows reservice job 9001. Scheduled has only 2003, and the four completed rows show no
        // amount to collect.
        List<String> today = pageRows(home, 0);
        assertEquals(5, today.size());
        assertTrue(today.get(0), today.get(0).startsWith("Sofa Shampooing"));
        assertTrue(today.get(0), today.get(0).contains("Job ID | 2002 | Status | In Progress"));
        assertTrue(joined(today), joined(today).contains("Reservice job ID | 9001"));
        List<String> scheduled = pageRows(home, 1);
        assertEquals(1, scheduled.size());
        assertTrue(scheduled.get(0).contains("2003"));
        List<String> completed = pageRows(home, 2);
        assertEquals(4, completed.size());
        assertFalse(joined(completed).contains("Amount to be collected"));

        // Search by area, service or id; a search matching nothing says so; clearing restores.
        EditText search = page(home, 0).findViewById(R.id.search_text);
        ListView todayList = pageList(home, 0);
        // "andheri" leaves 3 rows, including 2002 and 2008, and "bed bug" leaves only 2008. "zzz"
        // leaves none and shows the no-jobs text, and the clear icon brings back all 5.
        search.setText("andheri");
        waitFor(() -> rows(todayList).size() == 3);
        assertTrue(joined(rows(todayList)).contains("2002") && joined(rows(todayList)).contains("2008"));
        search.setText("bed bug");
        waitFor(() -> rows(todayList).size() == 1);
        assertTrue(rows(todayList).get(0).contains("2008"));
        search.setText("zzz");
        waitFor(() -> rows(todayList).isEmpty() && page(home, 0).findViewById(R.id.no_jobs_text).isShown());
        page(home, 0).findViewById(R.id.clear_icon).performClick();
        waitFor(() -> rows(todayList).size() == 5);
        assertFalse(page(home, 0).findViewById(R.id.no_jobs_text).isShown());

        // Tapping 2008 starts MyJobsInnerActivity with that job in the jobData extra.
        tapRow(todayList, "2008");
        Intent open = nextStarted(home);
        assertEquals(MyJobsInnerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2008, ((JobData) open.getParcelableExtra("jobData")).getJobID());

        selectSection(home, "B2B Jobs");
        // The B2B pages are compared by order ID, one order per page, and only today's page counts
        // toward the badge of 1.
        assertEquals(Arrays.asList("HM-50231"), orderIDs(pageRows(home, 0)));
        assertEquals(Arrays.asList("HM-50240"), orderIDs(pageRows(home, 1)));
        assertEquals(Arrays.asList("HM-50198"), orderIDs(pageRows(home, 2)));
        assertTrue(pageRows(home, 0).get(0).startsWith("HomeMart Installation | Assemble a queen size bed"));
        assertEquals("1", sectionBadge(home, "B2B Jobs"));
    }

    private static List<String> orderIDs(List<String> rows) {
        List<String> ids = new ArrayList<>();
        for (String row : rows) {
            // Takes the text after "Order ID | ", which is 11 characters, up to the next " | ".
            // For example, "Order ID | HM-50231 | Date" gives HM-50231.
            int at = row.indexOf("Order ID | ");
            ids.add(row.substring(at + 11).split(" \\| ")[0]);
        }
        return ids;
    }

    /** A link as a browser sends it. */
    private static Intent link(String url) {
        // The intent carries CATEGORY_BROWSABLE, as a browser's link does, so it only resolves to
        // activities whose intent filters declare that category.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void deepLinksReachTheirSections() {
        for (String url : Arrays.asList("timesaverz://agent/portfolio", "timesaverz://agent/jobs/today", "timesaverz://agent/team",
                "https://www.timesaverz.com/agent/recharge", "https://www.timesaverz.com/quick-book/agent/team")) {
            // Each custom-scheme and https URL must resolve to SplashActivity. A URL that resolves
            // to nothing gives null and fails, with the URL as the message.
            ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link(url), PackageManager.MATCH_DEFAULT_ONLY);
            assertEquals(url, SplashActivity.class.getName(), app == null ? null : app.activityInfo.name);
        }

        // A link that reaches a running HomeActivity opens its section there.
        ActivityController<HomeActivity> controller = home(1, 1500f);
        HomeActivity home = controller.get();
        // newIntent delivers a link to the running HomeActivity. The scheduled link must show
        // MyJobsFragment with the pager on page 1 listing 2003, and the recharge link, even with a
        // query string, must show RechargeFragment.
        controller.newIntent(link("timesaverz://agent/jobs/scheduled"));
        waitFor(() -> section(home) instanceof MyJobsFragment && page(home, 1) != null
                && ((ViewPager) section(home).getView().findViewById(R.id.view_pager)).getCurrentItem() == 1);
        assertTrue(pageRows(home, 1).get(0).contains("2003"));
        controller.newIntent(link("https://www.timesaverz.com/agent/recharge?utm=sms"));
        waitFor(() -> section(home) instanceof RechargeFragment);

        // A link that starts the app goes through the start's checks and data loading first.
        Intent loading = nextStarted(Robolectric.buildActivity(SplashActivity.class, link("timesaverz://agent/team")).setup().get());
        assertEquals(DataLoadingActivity.class.getName(), loading.getComponent().getClassName());
        Intent linked = nextStarted(launch(delivered(loading)));
        HomeActivity started = launch(delivered(linked));
        assertFalse(rows(openDrawer(started)).isEmpty());
        assertEquals(MyTeamActivity.class.getName(), nextStarted(started).getComponent().getClassName());

        // Agent 2, signed in with 1 in the third place, is sent by the splash screen to
        // AwaitingApprovalActivity, and that screen starts nothing for the team link.
        signIn(2, 5, 1, 500f);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link("timesaverz://agent/team")).setup().get();
        Intent waiting = nextStarted(splash);
        assertEquals(AwaitingApprovalActivity.class.getName(), waiting.getComponent().getClassName());
        Activity awaiting = launch(delivered(waiting));
        idle();
        assertNull(shadowOf(awaiting).getNextStartedActivity());
    }

    /** Chooses a language from the side menu, as the agent does. */
    private static void chooseLanguage(HomeActivity home, String language) {
        // The result goes back to HomeActivity through receiveResult, with the same intent that
        // was started and the list's OK result intent.
        tapRow(openDrawer(home), "Language Preference");
        Intent choose = nextStarted(home);
        SingleSelectionListActivity languages = launch(delivered(choose));
        tapRow(languages.findViewById(R.id.lv_selection), language);
        assertEquals(Activity.RESULT_OK, shadowOf(languages).getResultCode());
        shadowOf(home).receiveResult(choose, Activity.RESULT_OK, shadowOf(languages).getResultIntent());
        idle();
    }

    @Test
    public void hindiChosenFromTheMenuIsStoredAndServerErrorsComeInHindi() {
        ActivityController<HomeActivity> controller = home(1, 1500f);
        chooseLanguage(controller.get(), "हिंदी");
        // Choosing हिंदी stores agentLanguage 2, and the controller's activity then has the hi
        // locale.
        assertEquals(2, prefs().getInt("agentLanguage", 1));
        HomeActivity recreated = controller.get();
        assertEquals("hi", recreated.getResources().getConfiguration().locale.getLanguage());

        // Setting the fourth server value to 0 makes the server refuse the accept below. The
        // refusal toast is in Hindi and 1001 stays Available.
        server.setAgentState(1, 5, 0, 0f);
        // The section tabs are in Hindi now.
        selectSection(recreated, "उपलब्ध जॉब");
        ListView list = section(recreated).getView().findViewById(R.id.list_view_jobs);
        waitFor(() -> rows(list).size() == 3);
        // With nothing left to spend, the server refuses the job.
        rowButton(list, "1001", R.id.accept_job_btn).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitForToast("जॉब लेने के लिए कृपया अपना खाता रिचार्ज करें");
        assertEquals("Available", server.job(1001).get("status").getAsString());

        chooseLanguage(recreated, "English");
        // selectSection fails when no tab starts with the title, so this checks that the tabs read
        // English again after switching back.
        selectSection(controller.get(), "Available Jobs");
    }
}
