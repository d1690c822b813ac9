/*
 * Adds a sub-agent to the team or edits an existing one, using a name and a 10-digit mobile
 * number, either of which can be filled in from a picked phone contact. onCreate reads the "mode"
 * extra and writes the button label from it; the click handler later checks that label to choose
 * editTeamDetails or saveTeamDetails. The label therefore carries the mode between the two steps.
 * Both network methods show a non-cancelable progress dialog, and on success they set RESULT_OK
 * and finish so the calling screen learns that the team changed. onActivityResult handles the
 * contact picker, cleaning the number before placing it in the mobile field.
 */
package com.norvevo.timesaverzagent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.StatusResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewTeamMemberActivity extends AppCompatActivity {

    /**
     * Log tag used when a network call fails.
     */
    private static final String TAG = AddNewTeamMemberActivity.class.getSimpleName();

    private static final String CLEVERTAP_SCREEN_NAME = "Add Team Member";

    private static final String SCREEN_NAME = "Add New Team Member";

    EditText agentNameEt;
    EditText agentMobileEt;
    TextInputLayout agentNameWrapper, agentMobileWrapper;
    String mode;
    WebHelper webHelper;
    Button saveBtn;
    FloatingActionButton addFromContacts;
    /**
     * Request code passed to the contact picker and matched again in onActivityResult.
     */
    final int PICK_CONTACT = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_team);
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        Map<String, Object> properties = new HashMap<>();
        properties.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", properties);
        webHelper = new WebHelper(this);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(getString(R.string.my_team));
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        agentNameEt = (EditText) findViewById(R.id.agent_name);
        agentMobileEt = (EditText) findViewById(R.id.agent_mobile_number);
        agentNameWrapper = (TextInputLayout) findViewById(R.id.name_wrapper);
        agentMobileWrapper = (TextInputLayout) findViewById(R.id.mobile_wrapper);
        addFromContacts = (FloatingActionButton) findViewById(R.id.add_from_contacts_fab);

        addFromContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking from the phone-number table returns a URI to a single number row, so
                // both the display name and the number can be read from it.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(contactPickerIntent, PICK_CONTACT);
            }
        });
        saveBtn = (Button) findViewById(R.id.save_team_details);
        // The "mode" extra must be supplied by the caller; matching the edit_caps string selects
        // edit mode, and any other value means add.
        mode = getIntent().getStringExtra("mode");
        String subAgentName = getIntent().getStringExtra("subAgentName");
        String subAgentMobileNumber = getIntent().getStringExtra("subAgentMobileNumber");
        // In edit mode the fields are prefilled from the "subAgentName" and "subAgentMobileNumber"
        // extras, and the button reads "edit"; otherwise both fields start empty.
        if (mode.equalsIgnoreCase(getString(R.string.edit_caps))) {
            saveBtn.setText(getString(R.string.edit));
            agentNameEt.setText(subAgentName);
            agentMobileEt.setText(subAgentMobileNumber);
        } else {
            saveBtn.setText(getString(R.string.save));
            agentNameEt.setText("");
            agentMobileEt.setText("");
        }
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is checked first, and only one wrapper shows an error at a time; the other
                // wrapper is cleared.
                if (agentNameEt.getText().toString().toLowerCase().equalsIgnoreCase("")) {
                    agentNameWrapper.setError(getString(R.string.please_enter_sub_agent_name));
                    agentMobileWrapper.setError(null);
                    requestFocus(agentNameEt);
                } else if (agentMobileEt.getText().toString().toLowerCase().equalsIgnoreCase("") ||
                        agentMobileEt.getText().length() != 10) {
                    agentMobileWrapper.setError(getString(R.string.please_enter_valid_mobile_number));
                    agentNameWrapper.setError(null);
                    requestFocus(agentMobileEt);
                } else {
                    // The button label set in onCreate decides which request is sent. A label
                    // matching the edit string updates the existing sub-agent, and anything else
                    // creates a new one.
                    if (saveBtn.getText().toString().toLowerCase().equalsIgnoreCase(
                            getString(R.string.edit))) {
                        editTeamDetails();
                    } else {
                        saveTeamDetails();
                    }
                }
            }
        });
    }

    /**
     * Sends the edited name and mobile number for the sub-agent identified by the "subAgentID"
     * extra.
     */
    private void editTeamDetails() {
        if (webHelper.isConnected()) {
            // The dialog cannot be dismissed by the user, which blocks further taps until a
            // callback dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            String name = agentNameEt.getText().toString();
            String mobile = agentMobileEt.getText().toString();
            String subAgentID = getIntent().getStringExtra("subAgentID");
            TimesaverzAgentApplication.getV5ApiEndpointInterface().editTeamDetails(
                    TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(),
                    subAgentID,
                    name,
                    mobile)
                    .enqueue(
                            new Callback<StatusResponse>() {
                                @Override
                                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                    if (response.body() != null) {
                                        StatusResponse statusResponse = response.body();
                                        // Every branch below dismisses the dialog before doing
                                        // anything else, so the screen never stays blocked after a
                                        // response.
                                        if (statusResponse.isStatus()) {
                                            progressDialog.dismiss();
                                            // RESULT_OK tells the activity that started this one
                                            // for a result that the edit was stored.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            progressDialog.dismiss();
                                            // The server error is mapped through getErrorMessage,
                                            // and a toast appears only when the mapped text is
                                            // non-empty; otherwise the dialog just closes.
                                            if (!TimesaverzAgentApplication.getErrorMessage(
                                                    response.body().getError().getMessage()).equalsIgnoreCase(""))
                                                Toast.makeText(AddNewTeamMemberActivity.this,
                                                        TimesaverzAgentApplication.getErrorMessage(
                                                                response.body().getError().getMessage()),
                                                        Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // A null body is treated as a failed edit and gets the
                                        // generic edit-failed message.
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), getString(R.string.edit_agent_failed),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<StatusResponse> call, Throwable t) {
                                    // On a transport failure the dialog is dismissed, the
                                    // throwable's message is logged if present, and a generic
                                    // failure toast is shown.
                                    progressDialog.dismiss();
                                    if (t != null && t.getMessage() != null) {
                                        Log.e(TAG, " " + t.getMessage());
                                    }
                                    Toast.makeText(getApplicationContext(), getString(R.string.edit_agent_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        } else {
            // With no connection, no dialog is shown and no request is made.
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forces the soft keyboard visible only when the view accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Same flow as editTeamDetails, but no sub-agent ID is sent, so the server creates a new team
     * member. Failures use the save_failed message instead of edit_agent_failed.
     */
    private void saveTeamDetails() {
        if (webHelper.isConnected()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            String name = agentNameEt.getText().toString();
            String mobile = agentMobileEt.getText().toString();
            TimesaverzAgentApplication.getV5ApiEndpointInterface().saveTeamDetails(
                    TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(),
                    name,
                    mobile)
                    .enqueue(
                            new Callback<StatusResponse>() {
                                @Override
                                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                    if (response.body() != null) {
                                        StatusResponse statusResponse = response.body();
                                        if (statusResponse.isStatus()) {
                                            progressDialog.dismiss();
                                            // Success closes the screen with RESULT_OK, matching
                                            // the edit path, so the caller can react the same way
                                            // to both.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            progressDialog.dismiss();
                                            if (!TimesaverzAgentApplication.getErrorMessage(
                                                    response.body().getError().getMessage()).equalsIgnoreCase(""))
                                                Toast.makeText(AddNewTeamMemberActivity.this,
                                                        TimesaverzAgentApplication.getErrorMessage(
                                                                response.body().getError().getMessage()),
                                                        Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), getString(R.string.save_failed),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<StatusResponse> call, Throwable t) {
                                    progressDialog.dismiss();
                                    if (t != null && t.getMessage() != null) {
                                        Log.e(TAG, " " + t.getMessage());
                                    }
                                    Toast.makeText(getApplicationContext(), getString(R.string.save_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker's result is handled, and only when the user actually chose a
        // contact; a cancelled pick leaves both fields unchanged.
        if (requestCode == PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                // A null projection returns every column of the picked row, which includes the
                // display name and number read below.
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                // Only the first row is used, which for a single picked number is the whole
                // result.
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // The contact's display name replaces whatever name was typed before.
                    agentNameEt.setText(name);
                    // Strip formatting and the country or trunk prefix from the picked number
                    String temp = phone.replaceAll(" ", "");
                    temp = temp.replaceAll("-", "");
                    // Only spaces and hyphens are removed before the prefix checks, so other
                    // characters stay. Example: "+91 98765-43210" becomes "+919876543210" after
                    // stripping, then "9876543210" once "+91" is removed.
                    if (temp.startsWith("+91")) {
                        temp = temp.replace(temp.substring(0, 3), "");
                    } else if (temp.startsWith("0")) {
                        temp = temp.replaceFirst("0", "");
                    }
                    // The cleaned number is not validated here; the 10-character check runs when
                    // the save button is pressed.
                    agentMobileEt.setText(temp);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
    }
}
