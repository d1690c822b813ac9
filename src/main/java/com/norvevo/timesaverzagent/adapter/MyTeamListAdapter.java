/*
 * Shows each team member as a list row and handles the actions a row offers. getView fills a row
 * from myTeamDataList and points the row's actions icon at showActionsDialog. That dialog offers
 * three choices. Edit opens AddNewTeamMemberActivity for a result. Delete asks for confirmation,
 * then deleteSubAgent calls the remote API and has MyTeamActivity refetch the list or hide its
 * loader. Call runs callSubagent, which asks for CALL_PHONE first when it is not granted. getCount
 * and getItem read the list passed in, not ArrayAdapter's own storage, which starts empty because
 * super gets no items.
 */
package com.norvevo.timesaverzagent.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.AddNewTeamMemberActivity;
import com.norvevo.timesaverzagent.activity.MyTeamActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.MyTeamData;
import com.norvevo.timesaverzagent.model.StatusResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTeamListAdapter extends ArrayAdapter<MyTeamData> {
    Context context;
    List<MyTeamData> myTeamDataList;
    int resource;
    WebHelper webHelper;
    /**
     * Host activity that owns the dialogs, the permission request, the edit result and the
     * refresh, loader and no-internet callbacks.
     */
    MyTeamActivity myTeamActivity;
    /**
     * One shared field, reassigned on every getView; it holds only the holder of the row currently
     * being bound.
     */
    ViewHolder viewHolder;

    /**
     * context is used for inflating rows and for strings, and resource is the row layout id.
     * WebHelper is created here so deleteSubAgent can check connectivity.
     */
    public MyTeamListAdapter(MyTeamActivity myTeamActivity, Context context, int resource, List<MyTeamData> myTeamDataList) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.myTeamDataList = myTeamDataList;
        this.myTeamActivity = myTeamActivity;
        webHelper = new WebHelper(context);
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means there is no recycled row to reuse. The layout is inflated and
        // its children are looked up once, then stored as the view's tag so later reuse skips
        // findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.agentName = (TextView) convertView.findViewById(R.id.agent_name);
            viewHolder.agentMobileNumber = (TextView) convertView.findViewById(R.id.agent_mobile_number);
            viewHolder.actions = (ImageView) convertView.findViewById(R.id.actions);
            viewHolder.initials = (ImageView) convertView.findViewById(R.id.initials_image);
            viewHolder.avgRatingValue = (TextView) convertView.findViewById(R.id.rating_value);
            viewHolder.starImage = (ImageView) convertView.findViewById(R.id.star);
            viewHolder.ratingContainer = (LinearLayout) convertView.findViewById(R.id.rating_badge_container);
            viewHolder.agentVerifiedImage = (ImageView) convertView.findViewById(R.id.verification_logo);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Initials are the first character plus the character after the first space. For example
        // "Ravi Kumar" gives "RK" and "Ravi" gives "R". Because the name is trimmed, a space is
        // never the last character, so indexOf + 1 stays in range. A name that is empty after
        // trimming makes charAt(0) throw. A double space, as in "Asha  Rao", yields "A " followed
        // by a space.
        String name = myTeamDataList.get(position).getSubagentName().trim();
        String initials = String.valueOf(name.charAt(0)) + (name.contains(" ") ? String.valueOf(name.charAt(name.indexOf(" ") + 1)) : "");
        // generate random color
        int color = ColorGenerator.DEFAULT.getRandomColor();

        // The colour is drawn at random on each bind, so the same member's circle can change
        // colour whenever the row is rebound while scrolling.
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(initials, color);
        viewHolder.initials.setImageDrawable(drawable);
        // The full name is shown untrimmed, unlike the initials above.
        viewHolder.agentName.setText(myTeamDataList.get(position).getSubagentName());
        viewHolder.agentMobileNumber.setText(String.valueOf(myTeamDataList.get(position).getSubagentMobileNumber()));
        // Both branches set visibility explicitly because a recycled row still carries the
        // previous member's state.
        if (myTeamDataList.get(position).isSubagentVerified())
            viewHolder.agentVerifiedImage.setVisibility(View.VISIBLE);
        else
            viewHolder.agentVerifiedImage.setVisibility(View.GONE);
        // An average of exactly 0.0 counts as unrated and gets the yellow badge, no star and the
        // new-agent text. Any other value is shown as-is, so 4.5 shows "4.5".
        if (myTeamDataList.get(position).getAvgRating() != 0.0) {
            viewHolder.ratingContainer.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rating_badge_background));
            viewHolder.starImage.setVisibility(View.VISIBLE);
            viewHolder.avgRatingValue.setText(String.valueOf(myTeamDataList.get(position).getAvgRating()));
        } else {
            viewHolder.ratingContainer.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rating_badge_bakground_yellow));
            viewHolder.starImage.setVisibility(View.GONE);
            viewHolder.avgRatingValue.setText(R.string.new_agent_text);
        }
        // The listener is replaced on every bind so it captures this row's position. Otherwise a
        // recycled row would act on the member it showed before.
        viewHolder.actions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionsDialog(position);
            }
        });
        return convertView;
    }

    /**
     * When CALL_PHONE is not granted, the permission is requested through the activity with
     * request code 1 and no call is placed; this method does not retry the call itself.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter's context is not an
     * Activity.
     */
    private void callSubagent(String subAgentMobileNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + subAgentMobileNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myTeamActivity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            getContext().startActivity(intent);
        }
    }

    /**
     * Builds a title-less dialog from dialog_my_team_actions, which must contain the three
     * buttons. Each handler reads myTeamDataList with the captured position at click time.
     */
    private void showActionsDialog(final int position) {
        final Dialog actionsDialog = new Dialog(myTeamActivity);
        actionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionsDialog.setContentView(R.layout.dialog_my_team_actions);

        Button editSubAgentBtn = (Button) actionsDialog.findViewById(R.id.btn_edit);
        Button deleteSubAgentBtn = (Button) actionsDialog.findViewById(R.id.btn_delete);
        Button callSubAgentBtn = (Button) actionsDialog.findViewById(R.id.btn_call_sub_agent);

        editSubAgentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTeamData myTeamData = myTeamDataList.get(position);
                String subAgentName = myTeamData.getSubagentName();
                String subAgentMobileNumber = myTeamData.getSubagentMobileNumber();
                // The sub-agent ID is sent as a String, and "mode" carries the edit string. The
                // result returns to MyTeamActivity under EDIT_NEW_TEAM_MEMBER.
                Intent editSubAgent = new Intent(myTeamActivity, AddNewTeamMemberActivity.class);
                editSubAgent.putExtra("subAgentName", subAgentName);
                editSubAgent.putExtra("subAgentMobileNumber", subAgentMobileNumber);
                editSubAgent.putExtra("subAgentID", String.valueOf(myTeamData.getSubagentID()));
                editSubAgent.putExtra("mode", getContext().getString(R.string.edit));
                myTeamActivity.startActivityForResult(editSubAgent, MyTeamActivity.EDIT_NEW_TEAM_MEMBER);
                actionsDialog.dismiss();
            }
        });

        deleteSubAgentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The actions dialog closes before the confirmation opens, so only one dialog is
                // on screen at a time.
                actionsDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(myTeamActivity);
                builder.setTitle(getContext().getString(R.string.confirm));
                // Not cancelable, so the user must choose OK or Cancel to leave it.
                builder.setCancelable(false);
                builder.setMessage(getContext().getString(R.string.delete_sub_agent));
                builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteSubAgent(position);
                    }
                });
                builder.setNegativeButton(myTeamActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        callSubAgentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSubagent(String.valueOf(myTeamDataList.get(position).getSubagentMobileNumber()));
                actionsDialog.dismiss();
            }
        });
        actionsDialog.setCancelable(true);
        actionsDialog.show();
    }

    /**
     * When offline, the activity shows its no-internet view and no request is made. Otherwise the
     * position is turned into a sub-agent ID now, and the delete is sent asynchronously with the
     * basic-auth credentials and the agent ID.
     */
    private void deleteSubAgent(int position) {
        if (webHelper.isConnected()) {
            TimesaverzAgentApplication.getV5ApiEndpointInterface()
                    .deleteSubAgent(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                            TimesaverzAgentApplication.getAgentID(), myTeamDataList.get(position).getSubagentID())
                    .enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                            // Retrofit gives a null body for unsuccessful HTTP responses. That
                            // case is handled like a failed delete: the loader is hidden and the
                            // failure toast is shown.
                            if (response.body() != null) {
                                StatusResponse statusResponse = response.body();
                                if (statusResponse.isStatus()) {
                                    Toast.makeText(myTeamActivity, getContext().getString(R.string.sub_agent_deleted_successfully), Toast.LENGTH_SHORT).show();
                                    // On success the list is not edited locally; the activity
                                    // refetches the team, so the rows reflect the server.
                                    myTeamActivity.fetchTeamMemberDetails();
                                } else {
                                    myTeamActivity.hideLoaderView();
                                    // The server's error message is mapped first. An empty mapped
                                    // message means no toast is shown.
                                    String errorMessage = TimesaverzAgentApplication.
                                            getErrorMessage(statusResponse.getError().getMessage());
                                    if (!errorMessage.equalsIgnoreCase(""))
                                        Toast.makeText(myTeamActivity, TimesaverzAgentApplication.
                                                getErrorMessage(statusResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                myTeamActivity.hideLoaderView();
                                Toast.makeText(myTeamActivity, getContext().getString(R.string.delete_sub_agent_failed), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable t) {
                            // A transport failure logs the message when there is one and shows the
                            // failed-delete toast.
                            if (t != null && t.getMessage() != null)
                                Log.e("Error Message", " " + t.getMessage());
                            Toast.makeText(myTeamActivity, getContext().getString(R.string.delete_sub_agent_failed), Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            myTeamActivity.noInternetView();
        }
    }

    /**
     * The count comes from myTeamDataList, since ArrayAdapter's internal list was never filled.
     */
    @Override
    public int getCount() {
        return myTeamDataList.size();
    }

    @Nullable
    @Override
    public MyTeamData getItem(int position) {
        return myTeamDataList.get(position);
    }

    /**
     * Caches one row's child views so rebinding avoids repeated view lookups.
     */
    private class ViewHolder {
        TextView agentName, agentMobileNumber, avgRatingValue;
        ImageView actions, initials, starImage, agentVerifiedImage;
        LinearLayout ratingContainer;
    }
}
