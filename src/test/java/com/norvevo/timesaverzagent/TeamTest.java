/*
 * Drives the team screen and its add / edit form against the server's team data for agent 1. It
 * covers adding, editing and deleting a member, filling the form from a picked contact, the form's
 * input checks, calling a member and the empty-team state. openTeam launches MyTeamActivity
 * directly after signing in. row, openActions and fillForm are the shared steps, and final team
 * sizes are read back from the server. Contacts is registered as the contacts provider so the
 * form's contact pick has rows to read.
 */
package com.norvevo.timesaverzagent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.norvevo.timesaverzagent.activity.AddNewTeamMemberActivity;
import com.norvevo.timesaverzagent.activity.MyTeamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TeamTest extends AppTestCase {

    private MyTeamActivity openTeam() {
        signIn(1, 5, 0, 1500f);
        return launch(new Intent(RuntimeEnvironment.getApplication(), MyTeamActivity.class));
    }

    /** The shown list row with the given name, or null. */
    private static View row(Activity team, String name) {
        ListView list = team.findViewById(R.id.list_view);
        // Only the list's laid-out children are searched, and a hidden list yields null. A null
        // result can therefore also mean the list is reloading, which is why
        // memberAddedEditedAndDeleted also waits for Suresh Patil to reappear.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.agent_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    /** Fills and saves the add / edit form the team screen opened, and hands its result back. */
    private static void fillForm(MyTeamActivity team, Intent form, AddNewTeamMemberActivity add, String name, String mobile) {
        ((EditText) add.findViewById(R.id.agent_name)).setText(name);
        ((EditText) add.findViewById(R.id.agent_mobile_number)).setText(mobile);
        add.findViewById(R.id.save_team_details).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The form's result is handed to the team screen with the intent it started, which the
        // shadow matches to the pending request. The test then waits for the list to show the
        // change.
        shadowOf(team).receiveResult(form, Activity.RESULT_OK, null);
    }

    private static Dialog openActions(Activity team, String name) {
        row(team, name).findViewById(R.id.actions).performClick();
        // The returned dialog holds the edit, delete and call buttons that the tests look up on
        // it.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void memberAddedEditedAndDeleted() {
        MyTeamActivity team = openTeam();
        waitFor(() -> row(team, "Suresh Patil") != null);

        team.findViewById(R.id.add_team_new_member_fab).performClick();
        Intent add = nextStarted(team);
        fillForm(team, add, launch(add), "Deepak Rao", "9812345678");
        waitFor(() -> row(team, "Deepak Rao") != null);
        View added = row(team, "Deepak Rao");
        assertEquals("9812345678", ((TextView) added.findViewById(R.id.agent_mobile_number)).getText().toString());
        // The row's avatar carries the initials: Deepak Rao gives DR.
        assertEquals("DR", ((TextDrawable) ((ImageView) added.findViewById(R.id.initials_image)).getDrawable()).getText());

        openActions(team, "Deepak Rao").findViewById(R.id.btn_edit).performClick();
        Intent edit = nextStarted(team);
        AddNewTeamMemberActivity form = launch(edit);
        assertEquals("Deepak Rao", ((EditText) form.findViewById(R.id.agent_name)).getText().toString());
        assertEquals("9812345678", ((EditText) form.findViewById(R.id.agent_mobile_number)).getText().toString());
        fillForm(team, edit, form, "Deepak Rao Jr", "9812345679");
        waitFor(() -> row(team, "Deepak Rao Jr") != null);
        assertEquals("9812345679", ((TextView) row(team, "Deepak Rao Jr").findViewById(R.id.agent_mobile_number)).getText().toString());

        openActions(team, "Deepak Rao Jr").findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for Suresh Patil as well keeps a list hidden during reload from passing the
        // first condition.
        waitFor(() -> row(team, "Deepak Rao Jr") == null && row(team, "Suresh Patil") != null);
        // The server team started with two members, gained one and lost it again, so it ends at 2.
        assertEquals(2, server.agent(1).getAsJsonArray("team").size());
    }

    /** The phone's contacts as the picker's data rows: one number per row. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows are indexed by the id at the end of the picked URI, so ids 0 and 1 select the two
         * entries.
         */
        static final String[][] ROWS = {{"Meena Joshi", "+91 98123-45670"}, {"Kiran Das", "098123 45671"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query returns one row with display name and number, whatever projection or
            // selection is asked for. An id outside 0 and 1 throws.
            String[] row = ROWS[(int) ContentUris.parseId(uri)];
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(row);
            return cursor;
        }

        /**
         * The other operations are no-ops that report nothing inserted, deleted or updated.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedContactIsStrippedOfPrefixes() {
        // Registering under ContactsContract.AUTHORITY makes URIs under Phone.CONTENT_URI resolve
        // to Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        MyTeamActivity team = openTeam();
        waitFor(() -> row(team, "Suresh Patil") != null);
        team.findViewById(R.id.add_team_new_member_fab).performClick();
        AddNewTeamMemberActivity add = launch(nextStarted(team));
        EditText name = add.findViewById(R.id.agent_name), mobile = add.findViewById(R.id.agent_mobile_number);
        // Each pick replaces the form fields, with the country code, leading zero, spaces and
        // dashes removed. For example, +91 98123-45670 becomes 9812345670 and 098123 45671 becomes
        // 9812345671.
        for (int i = 0; i < 2; i++) {
            add.findViewById(R.id.add_from_contacts_fab).performClick();
            Intent pick = shadowOf(add).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, i)));
            assertEquals(Contacts.ROWS[i][0], name.getText().toString());
            assertEquals("981234567" + i, mobile.getText().toString());
        }
        add.findViewById(R.id.save_team_details).performClick();
        waitFor(add::isFinishing);
        // Only the last pick is saved, so the team grows from 2 to 3.
        assertEquals(3, server.agent(1).getAsJsonArray("team").size());
    }

    @Test
    public void formRefusesBadInputAndRegisteredNumbers() {
        MyTeamActivity team = openTeam();
        waitFor(() -> row(team, "Suresh Patil") != null);
        team.findViewById(R.id.add_team_new_member_fab).performClick();
        AddNewTeamMemberActivity add = launch(nextStarted(team));
        TextInputLayout nameWrapper = add.findViewById(R.id.name_wrapper), mobileWrapper = add.findViewById(R.id.mobile_wrapper);
        EditText name = add.findViewById(R.id.agent_name), mobile = add.findViewById(R.id.agent_mobile_number);
        View save = add.findViewById(R.id.save_team_details);

        // With both fields empty, the name error is the one shown.
        save.performClick();
        assertEquals(add.getString(R.string.please_enter_sub_agent_name), String.valueOf(nameWrapper.getError()));
        name.setText("Asha Nair");
        // Nine digits fail the mobile check, and filling in the name clears its error.
        mobile.setText("981234567");
        save.performClick();
        assertEquals(add.getString(R.string.please_enter_valid_mobile_number), String.valueOf(mobileWrapper.getError()));
        assertNull(nameWrapper.getError());

        // A well-formed number the server already knows is refused with a toast, leaving the form
        // open and the team at 2.
        mobile.setText("9876500002");
        save.performClick();
        waitFor(() -> "This mobile number is already registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(add.isFinishing());
        assertEquals(2, server.agent(1).getAsJsonArray("team").size());
    }

    @Test
    public void callAsksForThePermissionFirst() {
        MyTeamActivity team = openTeam();
        waitFor(() -> row(team, "Suresh Patil") != null);
        openActions(team, "Suresh Patil").findViewById(R.id.btn_call_sub_agent).performClick();
        // Without CALL_PHONE granted, the click requests the permission and no call intent is
        // started.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(team).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(team).getNextStartedActivity().getAction());

        shadowOf(team.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        openActions(team, "Suresh Patil").findViewById(R.id.btn_call_sub_agent).performClick();
        // Once granted, the call intent is read from the application's started activities and
        // dials Suresh Patil's number.
        Intent call = shadowOf(team.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876500101", call.getDataString());
    }

    @Test
    public void emptyTeamOffersToAddAMember() {
        MyTeamActivity team = openTeam();
        // Both members are deleted in turn, each time waiting for the row to appear and then to
        // vanish.
        for (String member : new String[]{"Suresh Patil", "Imran Shaikh"}) {
            waitFor(() -> row(team, member) != null);
            openActions(team, member).findViewById(R.id.btn_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> row(team, member) == null);
        }
        waitFor(() -> shows(team, "You have not added any team members yet"));
        // In the empty state the retry button is relabelled to add a member, and it opens the form
        // in add mode.
        Button add = team.findViewById(R.id.retry_button);
        assertEquals(team.getString(R.string.add_new_team_member), add.getText().toString());
        add.performClick();
        Intent form = shadowOf(team).getNextStartedActivity();
        assertEquals(AddNewTeamMemberActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(team.getString(R.string.add), form.getStringExtra("mode"));
    }
}
