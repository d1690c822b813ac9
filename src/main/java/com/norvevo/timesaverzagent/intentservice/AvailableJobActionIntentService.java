/*
 * Handles an Accept or Reject tap on a job notification. onHandleIntent reads the job id, the
 * action and the notification id from the intent extras, cancels that notification and parses the
 * id. It then hands the id to acceptJob or rejectJob. Each of these enqueues a Retrofit call when
 * the device is online and shows the server's outcome as a toast. The context field is set at the
 * start of each intent and read by the asynchronous callbacks later.
 */
package com.norvevo.timesaverzagent.intentservice;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AvailableJobsActionResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * When click on Reject or Accept button, this service will make API Call to reject, accept the available job and cancel the Notification
 */

public class AvailableJobActionIntentService extends IntentService {

    /**
     * Serves as the worker thread name passed to super and as the log tag.
     */
    private static final String TAG = "AvailableJobActionIntentService";

    /**
     * Assigned to the service itself at the start of every onHandleIntent. The catch block and
     * both network callbacks read it, so it must be set before acceptJob or rejectJob runs.
     */
    private Context context;

    //default constructor. This calls IntentService's constructor with an name for the worker thread.
    public AvailableJobActionIntentService() {
        super(TAG);
    }

    /**
     * This method must implement by the service to perform work for each intent delivered in job Intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Set first, because every later failure path shows a toast through this field.
        context = this;

        String jobID = intent.getStringExtra("jobID");
        String availableJobActionValue = intent.getStringExtra("availableJobAction");

        // A missing extra yields 0, so notification 0 is the one cancelled.
        int jobNotificationID = intent.getIntExtra("notificationID",0);

        //cancel the jobs notification
        NotificationManager mNotifyMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // The cancel happens before the job id is checked, so the notification is dismissed even
        // when no request is sent.
        mNotifyMgr.cancel(jobNotificationID);

        try{

            // A null or empty job id sends nothing and shows no message.
            if(jobID!=null && !jobID.isEmpty()){

                // A non-numeric id such as "12a" throws NumberFormatException, which the catch
                // below turns into the "sorry" toast.
                int jobIDInteger = Integer.parseInt(jobID);

                // To Accept Jobs, API Call
                if(availableJobActionValue.equals("Accept")){
                    // Matching is case-sensitive, so "accept" fits neither branch and nothing is
                    // sent. A missing action makes equals throw, which the catch reports.
                    acceptJob(jobIDInteger);
                }else if(availableJobActionValue.equals("Reject")){
                    rejectJob(jobIDInteger);
                }
            }

        }catch (Exception e){

            // Concatenating with "" turns a null exception message into the text "null".
            Log.e(TAG, ""+e.getMessage(), e);
            Toast.makeText(context, getString(R.string.sorry_could_not_process_your_request_at_this_moment), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * method to call accept job web api
     */
    private void acceptJob(int jobID) {

        //check for internet connection
        WebHelper webHelper = new WebHelper(this);
        // When offline, no request is made and no toast is shown, though the notification is
        // already gone.
        if(webHelper.isConnected()){

            // Credentials and agent id are read from the application object at the moment of the
            // call.
            Call<AvailableJobsActionResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().acceptJob(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(), jobID);
            // enqueue returns at once; the outcome arrives later in the callback, and
            // onHandleIntent does not wait for it.
            call.enqueue(new Callback<AvailableJobsActionResponse>() {
                @Override
                public void onResponse(Call<AvailableJobsActionResponse> call, Response<AvailableJobsActionResponse> response) {

                    // With no parsed body, for example on an unsuccessful HTTP status, the generic
                    // accept_job string is shown instead.
                    if(response.body()!= null){

                        AvailableJobsActionResponse availableJobsActionResponse = response.body();
                        // The status flag chooses the message source: getData when true, getError
                        // when false.
                        if(availableJobsActionResponse.isStatus()){

                            String message = TimesaverzAgentApplication.getErrorMessage(availableJobsActionResponse.getData().getMessage());
                            // An empty string from getErrorMessage suppresses the toast. Otherwise
                            // getErrorMessage is called a second time to build the toast text.
                            if(!message.equalsIgnoreCase(""))
                                Toast.makeText(AvailableJobActionIntentService.this, TimesaverzAgentApplication.getErrorMessage(availableJobsActionResponse.getData().getMessage()), Toast.LENGTH_SHORT).show();

                        }else{

                            String message = TimesaverzAgentApplication.getErrorMessage(availableJobsActionResponse.getError().getMessage());
                            if(!message.equalsIgnoreCase(""))
                                Toast.makeText(AvailableJobActionIntentService.this.context, TimesaverzAgentApplication.getErrorMessage(availableJobsActionResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();

                        }

                    }else{
                        Toast.makeText(AvailableJobActionIntentService.this.context, getString(R.string.accept_job), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<AvailableJobsActionResponse> call, Throwable t) {

                    // The failure message is logged only when present, but the toast on the next
                    // step is shown in every failure case.
                    if(t!= null && t.getMessage()!= null){

                        Log.e("Error Message", " " + t.getMessage());

                    }

                    Toast.makeText(AvailableJobActionIntentService.this.context, context.getString(R.string.accept_job), Toast.LENGTH_SHORT).show();

                }
            });

        }
    }


    /**
     * method to call reject job web api
     */
    private void rejectJob(int jobID) {

        //check for internet connection
        WebHelper webHelper = new WebHelper(context);
        // Same flow as acceptJob, except WebHelper is built from the context field, which
        // onHandleIntent has already set.
        if(webHelper.isConnected()){

            Call<AvailableJobsActionResponse> call = TimesaverzAgentApplication.getV5ApiEndpointInterface().rejectJob(TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    TimesaverzAgentApplication.getAgentID(), jobID);
            call.enqueue(new Callback<AvailableJobsActionResponse>() {
                @Override
                public void onResponse(Call<AvailableJobsActionResponse> call, Response<AvailableJobsActionResponse> response) {

                    if(response.body()!= null){

                        AvailableJobsActionResponse availableJobsActionResponse = response.body();
                        if(availableJobsActionResponse.isStatus()){

                            String message = TimesaverzAgentApplication.getErrorMessage(availableJobsActionResponse.getData().getMessage());
                            if(!message.equalsIgnoreCase(""))
                                Toast.makeText(AvailableJobActionIntentService.this.context, TimesaverzAgentApplication.getErrorMessage(availableJobsActionResponse.getData().getMessage()), Toast.LENGTH_SHORT).show();

                        }else{

                            String message = TimesaverzAgentApplication.getErrorMessage(availableJobsActionResponse.getError().getMessage());
                            if(!message.equalsIgnoreCase(""))
                                Toast.makeText(AvailableJobActionIntentService.this.context, TimesaverzAgentApplication.getErrorMessage(availableJobsActionResponse.getError().getMessage()), Toast.LENGTH_SHORT).show();

                        }

                    }else{
                        // A missing body falls back to the reject_job string.
                        Toast.makeText(AvailableJobActionIntentService.this.context, context.getString(R.string.reject_job), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<AvailableJobsActionResponse> call, Throwable t) {

                    if(t!= null && t.getMessage()!= null){

                        Log.e("Error Message", " " + t.getMessage());

                    }

                    // A transport failure shows the same reject_job string as a missing body.
                    Toast.makeText(AvailableJobActionIntentService.this.context, context.getString(R.string.reject_job), Toast.LENGTH_SHORT).show();

                }
            });

        }
    }


}
