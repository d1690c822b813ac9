/*
 * Shows the actions an agent can take on one job and carries out the one the agent picks. onCreate
 * reads the job from the fragment arguments and the city from shared preferences. onCreateView
 * binds each action container, lets setVisibility choose which ones appear from the job type,
 * status, date and agent type, and gives each container a click handler. Most handlers first ask
 * for confirmation in a dialog that cannot be cancelled, then start another activity, place a
 * phone call, or enqueue a Retrofit request whose callback toasts the server message. Rescheduling
 * is two requests in a fixed order: the first fetches dates and slots for a picker, and the
 * picker's choice is stored in fields that the second request reads.
 */
package com.norvevo.timesaverzagent.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.AssignToTeamActivity;
import com.norvevo.timesaverzagent.activity.MyJobsInnerActivity;
import com.norvevo.timesaverzagent.activity.UploadAfterJobPicturesActivity;
import com.norvevo.timesaverzagent.activity.UploadBeforeJobPicturesActivity;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntegerConstants;
import com.norvevo.timesaverzagent.constants.TimesaverzAgentIntentConstants;
import com.norvevo.timesaverzagent.dialogfragment.BookingDateTimeSelectionDialogFragment;
import com.norvevo.timesaverzagent.dialogfragment.OptionsDialogAlert;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.AvailableJobsActionResponse;
import com.norvevo.timesaverzagent.model.DateItem;
import com.norvevo.timesaverzagent.model.JobData;
import com.norvevo.timesaverzagent.model.RescheduleJobStepOneResponse;
import com.norvevo.timesaverzagent.model.RescheduleJobStepSecondResponse;
import com.norvevo.timesaverzagent.model.SendDetailsToSubagentResponse;
import com.norvevo.timesaverzagent.model.SlotItem;
import com.norvevo.timesaverzagent.sharedprefs.TimesaverzAgentSharedPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The job and its options are read once in onCreate, and every view field stays null until
 * onCreateView binds it, so nothing here may touch a container before the view exists.
 */
public class JobActionsFragment extends Fragment {

    /**
     * Log tag for the reschedule, call-customer, additional-action and delay failures and for date
     * parse errors; the on-the-way and reached-address callbacks log under their own literal tag
     * instead.
     */
    private static final String TAG = "JobActionsFragment";

    /**
     * Label sent with the Google Analytics screen hit in onCreate; CLEVERTAP_SCREEN_NAME is the
     * value put under "Screen Name" in the "Visited Screen" event, so either can change without
     * touching the other.
     */
    private static final String SCREEN_NAME = "Job Actions";

    private static final String CLEVERTAP_SCREEN_NAME = "Job Actions";

    /**
     * Action containers found in onCreateView. setVisibility shows or hides each one, and
     * onCreateView gives each a click listener; all of them are null before onCreateView runs.
     */
    LinearLayout callCustomerContainer, callHelplineContainer, delayContainer, reachedCustomerAddress,
            customerCancelled, customerRescheduled, customerUnavailable, cannotDeliverService;
    LinearLayout uploadBeforeJobPictureContainer, uploadAfterJobPictureContainer, onTheWayContainer;
    LinearLayout assignToTeamContainer, callSubagentContainer;
    TextView callSubAgentText;
    /**
     * Job this screen acts on, read from the arguments in onCreate. Its IDs, category, dates and
     * sub-agent contact feed the requests and intents below, and it is passed on as a parcelable
     * extra to the picture, team and job screens.
     */
    JobData jobData;
    int jobType;
    WebHelper webHelper;
    /**
     * Delay labels in a fixed order, filled in onCreate. The index the picker returns selects one
     * of them, and that label text itself is what delayJobTime sends.
     */
    String[] delayJobTimes;
    /**
     * jobDate, jobTime, jobFixedTime and jobFormattedSlot hold the reschedule picker's choice. The
     * picker callback in rescheduleJobStepOne writes all four and only then calls
     * rescheduleJobStepSecond, which sends them; before a pick they keep their defaults, null or
     * 0.
     */
    private String jobDate;
    int jobTime;
    private String jobFixedTime, jobFormattedSlot;
    boolean b2bJob;
    /**
     * Copied from jobData in onCreate. setVisibility applies the detailed rules only when it
     * equals "normalJob", ignoring case, and otherwise leaves only the helpline.
     */
    String b2cJobType;
    /**
     * Shared preferences instance from TimesaverzAgentSharedPrefs. It is read here for the city
     * and again in setVisibility for the agent type.
     */
    SharedPreferences preferences;
    int cityID;

    /**
     * Runs before onCreateView, so the job, the job type taken from it and the delay labels are
     * all set by the time the views are bound and setVisibility reads b2cJobType.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both the screen hit and the "Visited Screen" event fire on every onCreate, so a
        // re-created fragment is counted as a new visit.
        TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(SCREEN_NAME);
        preferences = TimesaverzAgentSharedPrefs.getInstance();
        // Falls back to city 1 when no "cityID" is stored. The value is sent only with the
        // reschedule date request.
        cityID=preferences.getInt("cityID", 1);
        //Clever-Tap event for Job Actions Screen visit
        Map<String, Object> screenEventAttr = new HashMap<String, Object>();
        screenEventAttr.put("Screen Name", CLEVERTAP_SCREEN_NAME);
        TimesaverzAgentApplication.sendCleverTapEvent("Visited Screen", screenEventAttr);


        // Used only for its isConnected check, which each action repeats at the moment it runs
        // rather than once here.
        webHelper = new WebHelper(getContext());
        // The arguments must be set and must carry the parcelable under "jobData"; otherwise this
        // call, or the getJobType call below, fails before any view exists.
        jobData = getArguments().getParcelable("jobData");
        jobType = getArguments().getInt("jobType");
        b2bJob = getArguments().getBoolean("b2bJob", false);
        b2cJobType=jobData.getJobType();

        // The order of these five labels is the order the delay picker shows, and delayJob maps
        // the picked position back into this same array.
        delayJobTimes = new String[]{getString(R.string.fifteen_minutes), getString(R.string.twenty_minutes), getString(R.string.thirty_minutes),
                getString(R.string.forty_five_minutes), getString(R.string.sixty_minutes)};
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false, as a fragment view must be; the fragment manager adds
        // the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_job_actions, container, false);
        callCustomerContainer = (LinearLayout) view.findViewById(R.id.call_customer_container);
        callHelplineContainer = (LinearLayout) view.findViewById(R.id.call_helpline_container);
        delayContainer = (LinearLayout) view.findViewById(R.id.delay_container);
        reachedCustomerAddress = (LinearLayout) view.findViewById(R.id.reached_customer_address_container);
        customerCancelled = (LinearLayout) view.findViewById(R.id.customer_cancelled);
        customerRescheduled = (LinearLayout) view.findViewById(R.id.customer_rescheduled);
        customerUnavailable = (LinearLayout) view.findViewById(R.id.customer_unavailable);
        cannotDeliverService = (LinearLayout) view.findViewById(R.id.cannot_deliver_service);
        uploadBeforeJobPictureContainer = (LinearLayout) view.findViewById(R.id.upload_before_job_pictures_container);
        uploadAfterJobPictureContainer = (LinearLayout) view.findViewById(R.id.upload_after_job_pictures_container);
        onTheWayContainer = (LinearLayout) view.findViewById(R.id.on_the_way_container);
        assignToTeamContainer = (LinearLayout) view.findViewById(R.id.assign_to_team_container);
        callSubagentContainer = (LinearLayout) view.findViewById(R.id.call_sub_agent_container);
        callSubAgentText = (TextView) view.findViewById(R.id.call_sub_agent_button);
        // Called only after every findViewById above, because it sets the visibility of all the
        // containers and would hit a null field if it ran earlier.
        setVisibility(jobData);

        // Like most handlers below, the click only opens a confirmation dialog.
        // setCancelable(false) means back or an outside touch cannot close it, so only OK, which
        // dismisses it and then acts, or Cancel, which only dismisses it, ends it. The analytics
        // hit is sent on the first click, before the agent confirms.
        callHelplineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Call Helpline");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_call_helpline));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callHelpline();
                    }
                });
                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // After OK, callCustomer does not dial from the device; it sends a request to the
        // call-customer endpoint and shows the reply.
        callCustomerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Call Customer");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_call_customer));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callCustomer();
                    }
                });
                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });

        // No confirmation here: delayJob first opens the list of delay times, and the confirmation
        // dialog only appears after a time is picked.
        delayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Delay");
                delayJob();
            }
        });

        // Unlike most handlers above, this click sends no analytics hit; performAdditionalAction
        // records both events only after OK, so an aborted confirmation is not counted.
        customerCancelled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_customer_cancelled));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        performAdditionalAction("customer-cancelled");
                    }
                });

                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // OK starts the two-step reschedule. Step one fetches dates and slots, and step two runs
        // only from the picker's selection callback, never straight from here.
        customerRescheduled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_customer_rescheduled));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        rescheduleJobStepOne();
                    }
                });

                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // Same pattern as the cancel handler, with the "customer-unavailable" type sent after OK.
        customerUnavailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_customer_unavailable));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        performAdditionalAction("customer-unavailable");
                    }
                });

                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // Same pattern again, with the "cannot-deliver-service" type.
        cannotDeliverService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_cannot_deliver_service));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        performAdditionalAction("cannot-deliver-service");
                    }
                });

                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // Opens the before-pictures screen at once, without any confirmation.
        uploadBeforeJobPictureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Upload Before Picture");
                uploadBeforePicture();
            }
        });

        uploadAfterJobPictureContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Upload After Picture");
                uploadAfterPicture();
            }
        });


        // After OK the team screen is started through the activity, so its result is delivered to
        // the activity and not to this fragment.
        assignToTeamContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Assign To Team");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_assign_to_team));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAssignToTeamActivity();
                    }
                });
                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });


        // After OK, onTheWayForJob sends the job ID to the on-the-way endpoint under a blocking
        // progress dialog.
        onTheWayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "I am on the way");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_on_the_way));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onTheWayForJob();
                    }
                });
                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // The container field and the method share the name reachedCustomerAddress; Java tells
        // them apart by the call parentheses, so the OK handler below runs the method.
        reachedCustomerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Reached Customer Address");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_reached_customer_address));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reachedCustomerAddress();
                    }
                });
                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // The container is visible only when the job has both a sub-agent number and name, so
        // callSubAgent always has a number to dial when reached from here.
        callSubagentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Call Subagent");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_call_sub_agent));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callSubAgent();
                    }
                });
                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });

        // The returned view already holds the visibility set above; nothing calls setVisibility
        // again later in this class.
        return view;
    }

    /**
     * Step one of rescheduling: fetches the offered dates and slots and shows them in a picker.
     * Nothing is changed on the server here; only the picker's selection callback moves on to step
     * two.
     */
    private void rescheduleJobStepOne() {
        // Offline, the request is skipped and only a toast is shown, so the agent can retry from
        // the same button.
        if (webHelper.isConnected()) {
            // Non-cancelable, so the agent cannot act again until the reply or failure closes it.
            final ProgressDialog pd = new ProgressDialog(getContext());
            pd.setMessage(getContext().getResources().getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
            // Sends basic-auth credentials from the application class, the literal 1, the job's
            // category ID and cityID. enqueue runs the call in the background and delivers the
            // callback on the main thread.
            TimesaverzAgentApplication.getV5ApiEndpointInterface().getRescheduledDatesAndTime(TimesaverzAgentApplication.
                    getEncodedCredentialsForBasicAuthorization(), 1, jobData.getCategoryID(),cityID).enqueue(new Callback<RescheduleJobStepOneResponse>() {
                @Override
                public void onResponse(Call<RescheduleJobStepOneResponse> call, Response<RescheduleJobStepOneResponse> response) {
                    // The fragment may be detached while the request runs. Its context and child
                    // fragment manager are only usable while it is added, so a late reply is
                    // dropped here.
                    if (isAdded()) {
                        // Retrofit leaves body() null for a non-2xx reply or one it could not
                        // convert. The progress dialog is dismissed on both branches before any
                        // toast or picker appears.
                        if (response.body() != null) {
                            pd.dismiss();
                            // This reply reports success through isSuccess, while step two and the
                            // other calls read isStatus; the reply types use different flags.
                            if (response.body().isSuccess()) {
                                List<DateItem> jobDatesList = response.body().getData().getDates();
                                // The first date and that date's first slot become the picker's
                                // initial selection, so the reply must hold at least one date with
                                // at least one slot; with an empty list, get(0) throws
                                // IndexOutOfBoundsException inside this callback.
                                DateItem selectedDate = jobDatesList.get(0);
                                SlotItem selectedSlot = selectedDate.getSlots().get(0);

                                // The callback is the only link from step one to step two: it
                                // copies the picked date, slot number, fixed time and formatted
                                // slot into the fields and then calls rescheduleJobStepSecond.
                                // isDateChanged is not read, so picking only a new slot on the
                                // same date also reschedules.
                                BookingDateTimeSelectionDialogFragment jobDateTimeSelectionDialogFragment = new
                                        BookingDateTimeSelectionDialogFragment(jobDatesList, selectedDate, selectedSlot,
                                        new BookingDateTimeSelectionDialogFragment.DateTimeSlotChangeInterface() {
                                            @Override
                                            public void onDateTimeChanged(DateItem dateItem, SlotItem slotItem, boolean isDateChanged) {
                                                jobDate = dateItem.getActualDate();
                                                jobTime = slotItem.getActualSlot();
                                                jobFixedTime = slotItem.getActualFixedTime();
                                                jobFormattedSlot = slotItem.getFormattedSlot();
                                                rescheduleJobStepSecond();
                                            }
                                        });

                                // Cancelable, so back or an outside touch closes the picker
                                // without calling onDateTimeChanged, and then no second request is
                                // sent.
                                jobDateTimeSelectionDialogFragment.setCancelable(true);
                                jobDateTimeSelectionDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogBottomSlideAnimation);
                                // Added on the child fragment manager, so the picker belongs to
                                // this fragment. commitAllowingStateLoss is used because the reply
                                // can arrive after the activity saved its state, when a plain
                                // commit throws IllegalStateException; a dialog added then is not
                                // restored after re-creation.
                                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                                ft.add(jobDateTimeSelectionDialogFragment,"Date and Time Selection Popup");
                                ft.commitAllowingStateLoss();
                            } else {
                                // The server error text goes through getErrorMessage; when that
                                // returns an empty string a generic message is shown instead, with
                                // a shorter duration than the server text.
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()), Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            pd.dismiss();
                            Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RescheduleJobStepOneResponse> call, Throwable t) {
                    // Network and conversion failures arrive here. The throwable's message is only
                    // logged, and the agent sees the generic message.
                    if (isAdded()) {
                        pd.dismiss();
                        if (t != null) {
                            if (t.getMessage() != null) {
                                Log.e(TAG, " " + t.getMessage());
                            }
                        }
                        Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Step two of rescheduling: sends the picked date and slot for this job and, when the server
     * accepts, returns to the job screen with the new date and slot. It reads the four fields set
     * by the picker callback, so it must only run after that callback.
     */
    private void rescheduleJobStepSecond() {
        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(getContext());
            pd.setMessage(getString(R.string.rescheduling));
            pd.setCancelable(false);
            pd.show();

            // Old schedule as shown to the agent, the formatted date and time joined with " - "; a
            // date D and time T are sent as "D - T" beside the new values.
            String previousJobDateTime = jobData.getFormattedDate() + " - " + jobData.getJobFormattedTime();

            // Sends the literal 2, the agent ID, the customer's user ID, the job ID as a string,
            // the four picked values and the old schedule text.
            TimesaverzAgentApplication.getV5ApiEndpointInterface().putRescheduledDatesAndTime(TimesaverzAgentApplication.
                    getEncodedCredentialsForBasicAuthorization(), 2, TimesaverzAgentApplication.getAgentID(), jobData.getUserID(), String.valueOf(jobData.getJobID()),
                    jobDate, jobTime, jobFixedTime, jobFormattedSlot,previousJobDateTime).enqueue(new Callback<RescheduleJobStepSecondResponse>() {
                @Override
                public void onResponse(Call<RescheduleJobStepSecondResponse> call, Response<RescheduleJobStepSecondResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            pd.dismiss();
                            RescheduleJobStepSecondResponse rescheduleJobStepSecondResponse = response.body();
                            // Only an accepted reschedule navigates away; a refused one stays on
                            // this screen and at most shows the server error.
                            if (response.body().isStatus()) {
                                // Both dates are parsed with the "yyyy-MM-dd" pattern. A value in
                                // another form throws ParseException, the catch below logs it, and
                                // then no navigation happens.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    // At this point jobDate is still the field holding the picked
                                    // date; the local variable declared two lines down hides the
                                    // field only from its declaration onwards.
                                    Date myNewSelectedDate = simpleDateFormat.parse(jobDate); // my selected date (past, present or future)
                                    String formattedNewDateString = new SimpleDateFormat("yyyy-MM-dd").format(myNewSelectedDate);
                                    // This local jobDate is the job's current date, parsed from
                                    // jobData, and hides the field for the rest of the try block.
                                    Date jobDate = simpleDateFormat.parse(jobData.getJobDate());

                                    // Whole days between the two midnights, truncated toward zero:
                                    // dates three days apart give 259,200,000 / 86,400,000 = 3,
                                    // and a new date earlier than the old one gives a negative
                                    // count.
                                    long rescheduleDays = (myNewSelectedDate.getTime() - jobDate.getTime()) / (24 * 60 * 60 * 1000);

                                    // jobData still carries the old schedule; the new formatted
                                    // date and slot come from the reply and travel as separate
                                    // extras beside the rescheduleJobFlag value.
                                    Intent intent = new Intent(getActivity(), MyJobsInnerActivity.class);
                                    // With CLEAR_TOP and SINGLE_TOP, if a job screen is already in
                                    // the task, the activities above it are finished and that
                                    // instance receives the intent through onNewIntent instead of
                                    // a new one being created.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("rescheduleJobFlag", TimesaverzAgentIntentConstants.FLAG_RESCHEDULE_JOB_SUCCESSFULLY);
                                    intent.putExtra("jobData", jobData);
                                    intent.putExtra("formattedDate", rescheduleJobStepSecondResponse.getData().getFormattedDate());
                                    intent.putExtra("formattedSlot", rescheduleJobStepSecondResponse.getData().getFormattedSlot());
                                    startActivity(intent);
                                    // The one toast for the success follows the navigation, so a
                                    // reply without the job time loses only the toast.
                                    Toast.makeText(getContext(),TimesaverzAgentApplication.getErrorMessage(rescheduleJobStepSecondResponse.getData().getMessage())+
                                              " to "+  rescheduleJobStepSecondResponse.getData().getJobTimeHours().trim(), Toast.LENGTH_SHORT).show();
                                }
                                catch (Exception e){
                                    // Any exception while parsing, building the intent or reading
                                    // the reply lands here and is only logged. The progress dialog
                                    // was dismissed before the try, so nothing else needs closing.
                                    Log.e(TAG, e.getMessage(), e);
                                }
                            }
                            else{
                                // A refused reschedule shows a toast only when the reply has an
                                // error object with a message; otherwise the agent sees no text
                                // beyond the closed progress dialog.
                                if (response.body().getError()!=null)
                                {
                                    if (response.body().getError().getMessage()!=null)
                                    Toast.makeText(getContext(),TimesaverzAgentApplication.getErrorMessage(rescheduleJobStepSecondResponse.getError().getMessage()), Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            // A null body means an error status or a reply that could not be read;
                            // the generic message is shown and the job keeps its old schedule on
                            // this screen.
                            pd.dismiss();
                            Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RescheduleJobStepSecondResponse> call, Throwable t) {
                    // Like every callback here, the isAdded guard comes first; the dialog is
                    // dismissed and the generic message shown only while the fragment is still
                    // attached.
                    if (isAdded()) {
                        pd.dismiss();
                        if (t != null) {
                            if (t.getMessage() != null) {
                                Log.e(TAG, " " + t.getMessage());
                            }
                        }
                        Toast.makeText(getContext(), getString(R.string.sorry_could_not_process_your_request_at_this_moment), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dials the sub-agent stored on the job with ACTION_CALL, which places the call directly
     * instead of opening the dialer. It is only reached from the confirmation dialog of a
     * container that setVisibility shows when the sub-agent's number and name are both present.
     */
    private void callSubAgent() {

        //Clever Tap analytics event for call sub agent button click
        Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
        buttonEventAttributes.put("Button Name", "Call Sub Agent");

        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);

        // The number is taken from jobData as it stands and prefixed with "tel:";
        // FLAG_ACTIVITY_NEW_TASK lets the call screen start as its own task.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + jobData.getSubagentMobileNumber()));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // ACTION_CALL needs the CALL_PHONE runtime permission. Without it, this only asks for the
        // permission. ActivityCompat.requestPermissions delivers the result to the activity, not
        // to this fragment; code 2 has the activity call the sub-agent once granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 2);
        } else {
            startActivity(callIntent);
        }
    }

    /**
     * Sets each action container's visibility from the job type, job status, the job date compared
     * with today, and the stored agent type. Later blocks override earlier ones for the same
     * container, so their order matters. It is public but needs the views that onCreateView binds.
     */
    public void setVisibility(JobData data) {

        try {
            // Locale.ENGLISH keeps the digits ASCII on every device locale, so the formatted
            // "today" string parses back with the same pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Formatting today and parsing it back drops the time of day, so the comparisons below
            // work by calendar day: at any hour, a job dated today parses to the same midnight as
            // this value.
            String currentDateString = sdf.format(Calendar.getInstance().getTime());
            // Day before the job date. If the job date does not parse, convertStringToDate falls
            // back to yesterday, and the parse of the same date further down then throws and ends
            // this method.
            String previousDateString = convertStringToDate(data.getJobDate());

            // Only "normalJob", in any letter case, reaches the detailed rules; every other job
            // type goes to the final else branch, which keeps only the helpline.
            if(b2cJobType.equalsIgnoreCase("normalJob")) {

                // Calling the customer and the day-of actions need a status equal, ignoring case,
                // to the assigned or in-progress string resource; a null status skips this block
                // and hides them all.
                if (data.getJobStatus() != null && (data.getJobStatus().equalsIgnoreCase(getString(R.string.assigned))
                        || data.getJobStatus().equalsIgnoreCase(getString(R.string.in_progress)))) {
                    callCustomerContainer.setVisibility(View.VISIBLE);
                    // True when the job is today or already past. Example: a job dated today
                    // parses to the same midnight as today, equals holds, and the day-of actions
                    // show; a job dated tomorrow makes both tests false, and they are hidden.
                    if (sdf.parse(currentDateString).after(sdf.parse(data.getJobDate()))
                            || sdf.parse(currentDateString).equals(sdf.parse(data.getJobDate()))) {
                        onTheWayContainer.setVisibility(View.VISIBLE);
                        reachedCustomerAddress.setVisibility(View.VISIBLE);
                        delayContainer.setVisibility(View.VISIBLE);
                        customerCancelled.setVisibility(View.VISIBLE);
                        customerRescheduled.setVisibility(View.VISIBLE);
                        customerUnavailable.setVisibility(View.VISIBLE);
                        cannotDeliverService.setVisibility(View.VISIBLE);
                    } else {
                        onTheWayContainer.setVisibility(View.GONE);
                        reachedCustomerAddress.setVisibility(View.GONE);
                        delayContainer.setVisibility(View.GONE);
                        customerCancelled.setVisibility(View.GONE);
                        customerRescheduled.setVisibility(View.GONE);
                        customerUnavailable.setVisibility(View.GONE);
                        cannotDeliverService.setVisibility(View.GONE);
                    }
                } else {
                    callCustomerContainer.setVisibility(View.GONE);
                    onTheWayContainer.setVisibility(View.GONE);
                    reachedCustomerAddress.setVisibility(View.GONE);
                    delayContainer.setVisibility(View.GONE);
                    customerCancelled.setVisibility(View.GONE);
                    customerRescheduled.setVisibility(View.GONE);
                    customerUnavailable.setVisibility(View.GONE);
                    cannotDeliverService.setVisibility(View.GONE);
                }

                // Picture uploads depend only on the date, not on the status: they appear from the
                // job day onwards, even for a completed job.
                if (sdf.parse(currentDateString).after(sdf.parse(data.getJobDate()))
                        || sdf.parse(currentDateString).equals(sdf.parse(data.getJobDate()))) {
                    uploadAfterJobPictureContainer.setVisibility(View.VISIBLE);
                    uploadBeforeJobPictureContainer.setVisibility(View.VISIBLE);
                } else {
                    uploadAfterJobPictureContainer.setVisibility(View.GONE);
                    uploadBeforeJobPictureContainer.setVisibility(View.GONE);

                }
                // The stored "agentType" defaults to "agent" when missing. Only that exact value
                // can assign the job or call a sub-agent; any other type loses both buttons.
                if (TimesaverzAgentSharedPrefs.getInstance().getString("agentType", "agent").equals("agent")) {
                    // The resource string is the receiver of equalsIgnoreCase, so a null status
                    // compares false and keeps the assign button visible.
                    if (getString(R.string.completed).equalsIgnoreCase(data.getJobStatus()) ||
                            getString(R.string.in_progress).equalsIgnoreCase(data.getJobStatus())) {
                        assignToTeamContainer.setVisibility(View.GONE);
                    } else {
                        assignToTeamContainer.setVisibility(View.VISIBLE);
                    }
                    // The label is set before the check below; when either contact field is
                    // missing the container is hidden, so the label is not seen then.
                    callSubAgentText.setText(getString(R.string.call) + " " + data.getSubagentName());
                    if (data.getSubagentMobileNumber() != null && !data.getSubagentMobileNumber().isEmpty() &&
                            data.getSubagentName() != null && !data.getSubagentName().isEmpty()) {
                        callSubagentContainer.setVisibility(View.VISIBLE);
                    } else {
                        callSubagentContainer.setVisibility(View.GONE);
                    }
                } else {
                    assignToTeamContainer.setVisibility(View.GONE);
                    callSubagentContainer.setVisibility(View.GONE);
                }

                // Overrides the day-of block above for the reschedule button alone, so it is shown
                // only for an assigned job, on any date. Example: an in-progress job dated today
                // was made visible above and is hidden here; an assigned job dated next week was
                // hidden above and is shown here.
                if (getString(R.string.assigned).equalsIgnoreCase(data.getJobStatus())) {
                    customerRescheduled.setVisibility(View.VISIBLE);
                } else {
                    customerRescheduled.setVisibility(View.GONE);
                }
                // The helpline is the one action every normal job keeps, whatever its status, date
                // or agent type.
                callHelplineContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                // For any other job type only the helpline stays. Every other container is hidden
                // explicitly, so the result does not depend on the layout's defaults.
                callHelplineContainer.setVisibility(View.VISIBLE);
                callCustomerContainer.setVisibility(View.GONE);
                callSubagentContainer.setVisibility(View.GONE);
                assignToTeamContainer.setVisibility(View.GONE);
                uploadAfterJobPictureContainer.setVisibility(View.GONE);
                uploadBeforeJobPictureContainer.setVisibility(View.GONE);
                onTheWayContainer.setVisibility(View.GONE);
                reachedCustomerAddress.setVisibility(View.GONE);
                delayContainer.setVisibility(View.GONE);
                customerCancelled.setVisibility(View.GONE);
                customerRescheduled.setVisibility(View.GONE);
                customerUnavailable.setVisibility(View.GONE);
                cannotDeliverService.setVisibility(View.GONE);
            }
        }
        catch (ParseException e) {
            // A parse failure ends the method at the failing step; containers not yet reached keep
            // the visibility from the layout or from an earlier call.
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Returns the day before a "yyyy-MM-dd" date, in the same format. Calendar.add rolls over
     * months and years, so a month's first day gives the previous month's last day, and a year's
     * first day gives the previous year's last day.
     */
    private String convertStringToDate(String jobDate) {

        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time, so the result is yesterday
            // rather than the day before the job.
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(jobDate));
        } catch (ParseException e) {
            Log.e(TAG, "" + e.getMessage());
        }
        // A negative amount on Calendar.DATE moves back one calendar day and adjusts month and
        // year as needed.
        cal.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(cal.getTime());
    }

    /**
     * Sends the job ID to the on-the-way endpoint and toasts the reply message. The analytics
     * event is sent before the connection check, so it is recorded even when the agent is offline
     * and no request goes out.
     */
    private void onTheWayForJob() {
        //Clever tap analytics event for onTheWay button click
        Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
        buttonEventAttributes.put("Button Name", "I Am On The Way");

        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);

        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(getContext());
            pd.setMessage(getString(R.string.notify_customer));
            pd.setCancelable(false);
            pd.show();

            // Takes only the credentials and job ID; the reply type is
            // SendDetailsToSubagentResponse, shared with reachedCustomerAddress.
            TimesaverzAgentApplication.getV5ApiEndpointInterface().onTheWay(TimesaverzAgentApplication.
                    getEncodedCredentialsForBasicAuthorization(), jobData.getJobID()).enqueue(new Callback<SendDetailsToSubagentResponse>() {
                @Override
                public void onResponse(Call<SendDetailsToSubagentResponse> call, Response<SendDetailsToSubagentResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            // The progress dialog is dismissed in each branch before any toast. A
                            // success whose mapped message is empty closes the dialog and shows
                            // nothing.
                            if (response.body().isStatus()) {
                                pd.dismiss();

                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()).equalsIgnoreCase("")) {

                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                pd.dismiss();
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A null body shows we_could_not_process_your_request, a different
                            // text from the one the reschedule calls use.
                            pd.dismiss();
                            Toast.makeText(getContext(), getContext().getString(R.string.we_could_not_process_your_request), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendDetailsToSubagentResponse> call, Throwable t) {
                    if (isAdded()) {
                        pd.dismiss();
                        if (t != null) {
                            if (t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                        }
                        Toast.makeText(getContext(), getContext().getString(R.string.we_could_not_process_your_request), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            // Checks isAdded before building the toast, so no toast is built once the fragment has
            // been detached.
            if (isAdded()) {
                Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Same flow as onTheWayForJob, against the reached-address endpoint: the event is sent first,
     * then the request goes out when online, with the progress dialog closed on every reply and
     * failure.
     */
    private void reachedCustomerAddress() {
        //Clever tap analytics for reached customer address button click
        Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
        buttonEventAttributes.put("Button Name", "Reached Customer Address");

        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);

        if (webHelper.isConnected()) {
            final ProgressDialog pd = new ProgressDialog(getContext());
            pd.setMessage(getString(R.string.notify_customer));
            pd.setCancelable(false);
            pd.show();

            TimesaverzAgentApplication.getV5ApiEndpointInterface().reachedCustomerAddress(TimesaverzAgentApplication.
                    getEncodedCredentialsForBasicAuthorization(), jobData.getJobID()).enqueue(new Callback<SendDetailsToSubagentResponse>() {
                @Override
                public void onResponse(Call<SendDetailsToSubagentResponse> call, Response<SendDetailsToSubagentResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                pd.dismiss();

                                // On success the reply's data message, not its error, is shown; an
                                // empty mapped message shows nothing.
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                pd.dismiss();
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            pd.dismiss();
                            Toast.makeText(getContext(), getContext().getString(R.string.we_could_not_process_your_request), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendDetailsToSubagentResponse> call, Throwable t) {
                    if (isAdded()) {
                        pd.dismiss();
                        if (t != null) {
                            if (t.getMessage() != null) {
                                Log.e("Error Message", " " + t.getMessage());
                            }
                        }
                        Toast.makeText(getContext(), getContext().getString(R.string.we_could_not_process_your_request), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (isAdded()) {
                Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Started from the activity, not the fragment, so the result for REQUEST_CODE_ASSIGN_TO_TEAM
     * arrives in the activity's onActivityResult and this fragment never receives it.
     */
    private void openAssignToTeamActivity() {
        //Clever tap event for assign to team button click
        Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
        buttonEventAttributes.put("Button Name", "Assign To Team");

        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);

        Intent intent = new Intent(getContext(), AssignToTeamActivity.class);
        intent.putExtra("jobData", jobData);
        getActivity().startActivityForResult(intent, TimesaverzAgentIntegerConstants.REQUEST_CODE_ASSIGN_TO_TEAM);
    }

    /**
     * Opens the after-pictures screen with the job and showSkipButton false; unlike the assign
     * flow, no result is awaited.
     */
    private void uploadAfterPicture() {
        //Clever-Tap analytics event for UploadAfterJobImages button click
        Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
        buttonEventAttributes.put("Button Name", "Upload After Job Images");

        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);

        Intent intent = new Intent(getContext(), UploadAfterJobPicturesActivity.class);
        intent.putExtra("showSkipButton", false);
        intent.putExtra("jobData", jobData);
        startActivity(intent);

    }

    /**
     * Mirrors uploadAfterPicture for the before-pictures screen, with the same extras.
     */
    private void uploadBeforePicture() {

        //Clever-Tap analytics event for UploadBeforeJobImages button click
        Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
        buttonEventAttributes.put("Button Name", "Upload Before Job Images");

        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);

        Intent intent = new Intent(getContext(), UploadBeforeJobPicturesActivity.class);
        intent.putExtra("showSkipButton", false);
        intent.putExtra("jobData", jobData);
        startActivity(intent);
    }

    /**
     * Dials the helpline number from a string resource with ACTION_CALL. Unlike the other call
     * helpers it is public, so code outside this class can trigger the call.
     */
    public void callHelpline() {
        //Clever tap analytics event for CallHelpline button click
        Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
        buttonEventAttributes.put("Button Name", "Call Helpline");

        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + getString(R.string.timesaverz_contact_number)));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Without CALL_PHONE this only asks for the permission, under the request code from the
        // constants class, and places no call; the grant result is delivered to the activity, not
        // to this fragment.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, TimesaverzAgentIntegerConstants.PERMISSION_CALL_PHONE);
        } else {
            startActivity(callIntent);
        }

    }

    /**
     * Unlike the sub-agent and helpline calls, no phone intent is started here: it sends the agent
     * ID and job ID to the call-customer endpoint and toasts the reply, with no progress dialog
     * while the request runs.
     */
    private void callCustomer() {
        //Clever tap analytics event for CallCustomer button click
        Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
        buttonEventAttributes.put("Button Name", "Call Customer");

        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);

        if (webHelper.isConnected()) {
            TimesaverzAgentApplication.getV5ApiEndpointInterface().callCustomer(TimesaverzAgentApplication.
                    getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), jobData.getJobID()).enqueue(new Callback<AvailableJobsActionResponse>() {
                @Override
                public void onResponse(Call<AvailableJobsActionResponse> call, Response<AvailableJobsActionResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            // The data message is shown on success and the error message
                            // otherwise, each only when getErrorMessage returns a non-empty
                            // string.
                            if (response.body().isStatus()) {
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A null body and a failure both show call_connection_failed.
                            Toast.makeText(getContext(), getContext().getString(R.string.call_connection_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<AvailableJobsActionResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null) {
                            if (t.getMessage() != null) {
                                Log.e(TAG, " " + t.getMessage());
                            }
                        }
                        Toast.makeText(getContext(), getContext().getString(R.string.call_connection_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (isAdded()) {
                Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the type string, one of the three literals passed by the confirmation handlers, to the
     * additional-action endpoint with the job ID. The switch only records analytics; a type it
     * does not list would send no events but would still be sent unchanged.
     */
    private void performAdditionalAction(final String type) {

        // Each case sends both analytics events for its button after the agent has confirmed; the
        // break after each block stops fall-through into the next case.
        switch (type) {
            case "customer-cancelled": {
                //Clever tap analytics event for CustomerWantsToCancel button click
                Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
                buttonEventAttributes.put("Button Name", "Customer wants to Cancel");

                TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Customer wants to Cancel");

            }
            break;
            case "customer-unavailable": {

                //Clever tap analytics event for CustomerIsUnavailable button click
                Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
                buttonEventAttributes.put("Button Name", "Customer is Unavailable");

                TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Customer is Unavailable");

            }
            break;
            case "cannot-deliver-service": {
                //Clever tap analytics event for CannotDeliverService button click
                Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
                buttonEventAttributes.put("Button Name", "Cannot Deliver Service");

                TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);
                TimesaverzAgentApplication.sendGoogleAnalyticsEventHit("UI Actions", "Button Clicked", "Cannot Deliver Service");


            }
            break;
        }

        // No progress dialog is shown, so the agent can tap other actions while this request is
        // pending; the reply is shown only as a toast.
        if (webHelper.isConnected()) {
            TimesaverzAgentApplication.getV5ApiEndpointInterface().additionalAction(
                    TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(),
                    type, jobData.getJobID()).enqueue(new Callback<AvailableJobsActionResponse>() {
                @Override
                public void onResponse(Call<AvailableJobsActionResponse> call, Response<AvailableJobsActionResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A null body and a failure both show the same generic message as the
                            // reschedule calls.
                            Toast.makeText(getContext(), getContext().getString(R.string.sorry_could_not_process_your_request_at_this_moment), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<AvailableJobsActionResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null) {
                            if (t.getMessage() != null) {
                                Log.e(TAG, " " + t.getMessage());
                            }
                        }
                        Toast.makeText(getContext(), getContext().getString(R.string.sorry_could_not_process_your_request_at_this_moment), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (isAdded())
                Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows the delay picker, then a confirmation, then calls delayJobTime with the chosen label.
     * Cancelling either dialog sends nothing.
     */
    private void delayJob() {
        // The picker receives the title and the same delayJobTimes array that the OK handler
        // indexes, so a position always maps back to the label the agent saw.
        OptionsDialogAlert optionsDialogAlert = new OptionsDialogAlert(getString(R.string.delayed_by), delayJobTimes, new OptionsDialogAlert.OptionsInterface() {
            @Override
            public void onPositiveClick(final int position) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getContext().getString(R.string.confirm));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getContext().getString(R.string.confirm_delay));
                alertDialogBuilder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delayJobTime(delayJobTimes[position]);
                    }
                });

                alertDialogBuilder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            @Override
            public void onCancelClick() {

            }
        });
        // Shown on getFragmentManager, the manager that holds this fragment, not on the child
        // manager that the reschedule picker uses.
        optionsDialogAlert.show(getFragmentManager(), "Delay Job Time");

    }

    /**
     * Sends the agent ID, the job ID and the picked delay label exactly as displayed, then toasts
     * the reply; like callCustomer it shows no progress dialog.
     */
    private void delayJobTime(String delayTime) {
        //Clever tap analytics event for button click
        Map<String, Object> buttonEventAttributes = new HashMap<String, Object>();
        buttonEventAttributes.put("Button Name", "Delay");

        TimesaverzAgentApplication.sendCleverTapEvent("Button Clicked", buttonEventAttributes);

        // Offline, the analytics event above has already been sent, but no delay request goes out.
        if (webHelper.isConnected()) {
            TimesaverzAgentApplication.getV5ApiEndpointInterface().delayJobTime
                    (TimesaverzAgentApplication.getEncodedCredentialsForBasicAuthorization(), TimesaverzAgentApplication.getAgentID(), jobData.getJobID(), delayTime).enqueue(new Callback<AvailableJobsActionResponse>() {
                @Override
                public void onResponse(Call<AvailableJobsActionResponse> call, Response<AvailableJobsActionResponse> response) {
                    if (isAdded()) {
                        if (response.body() != null) {
                            if (response.body().isStatus()) {
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getData().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (!TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()).equalsIgnoreCase("")) {
                                    Toast.makeText(getContext(), TimesaverzAgentApplication.getErrorMessage(response.body().getError().getMessage()), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // delay_job_failed is shown for a null body and for a failure alike.
                            Toast.makeText(getContext(), getContext().getString(R.string.delay_job_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<AvailableJobsActionResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (t != null) {
                            if (t.getMessage() != null) {
                                Log.e(TAG, " " + t.getMessage());
                            }
                        }
                        Toast.makeText(getContext(), getContext().getString(R.string.delay_job_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            if (isAdded()) {
                Toast.makeText(getContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
