/*
 * Declares the Retrofit contract for every backend call the agent client makes, one method per
 * HTTP request under the /v5 path, with Retrofit generating the implementation at runtime from the
 * annotations. Every method takes the Authorization header value as its first argument and returns
 * an unexecuted Call, so no request is sent until the caller runs execute() or enqueue() on it.
 * Reads pass identifiers as URL query parameters, while writes send form-encoded or multipart
 * bodies. Several write methods take strings the caller must serialise beforehand, because the
 * interface only form-encodes them.
 */
package com.norvevo.timesaverzagent.interfaces;

import com.norvevo.timesaverzagent.model.AgentPortfolioResponse;
import com.norvevo.timesaverzagent.model.AgentVerificationResponse;
import com.norvevo.timesaverzagent.model.AllReviewsResponse;
import com.norvevo.timesaverzagent.model.AllTransactionsResponse;
import com.norvevo.timesaverzagent.model.ApprovalDataResponse;
import com.norvevo.timesaverzagent.model.AssignToTeamResponse;
import com.norvevo.timesaverzagent.model.AvailableJobsActionResponse;
import com.norvevo.timesaverzagent.model.AvailableJobsResponse;
import com.norvevo.timesaverzagent.model.BankDetailsResponse;
import com.norvevo.timesaverzagent.model.CategoryDataResponse;
import com.norvevo.timesaverzagent.model.CollectionUpdatePostResponse;
import com.norvevo.timesaverzagent.model.CollectionUpdateResponse;
import com.norvevo.timesaverzagent.model.CustomisationDataResponse;
import com.norvevo.timesaverzagent.model.DocumentDetailsResponse;
import com.norvevo.timesaverzagent.model.IFSCDetailsResponse;
import com.norvevo.timesaverzagent.model.ImproveRatingsResponse;
import com.norvevo.timesaverzagent.model.InitAgentResponse;
import com.norvevo.timesaverzagent.model.JobCollectedAmountResponse;
import com.norvevo.timesaverzagent.model.JobDataResponse;
import com.norvevo.timesaverzagent.model.JobRemarksResponse;
import com.norvevo.timesaverzagent.model.LoginResponse;
import com.norvevo.timesaverzagent.model.MediaUploadPostResponse;
import com.norvevo.timesaverzagent.model.MyTeamDataResponse;
import com.norvevo.timesaverzagent.model.NotificationDataDetailsResponse;
import com.norvevo.timesaverzagent.model.PersonalDataResponse;
import com.norvevo.timesaverzagent.model.RateCardCustomisationResponse;
import com.norvevo.timesaverzagent.model.RechargeSummaryResponse;
import com.norvevo.timesaverzagent.model.ReportDataResponse;
import com.norvevo.timesaverzagent.model.RescheduleJobStepOneResponse;
import com.norvevo.timesaverzagent.model.RescheduleJobStepSecondResponse;
import com.norvevo.timesaverzagent.model.ResendOTPResponse;
import com.norvevo.timesaverzagent.model.ReviewsAndRatingsResponse;
import com.norvevo.timesaverzagent.model.SendDetailsToSubagentResponse;
import com.norvevo.timesaverzagent.model.SendPinToAlternateNumberResponse;
import com.norvevo.timesaverzagent.model.SkillsDataResponse;
import com.norvevo.timesaverzagent.model.StatusResponse;
import com.norvevo.timesaverzagent.model.TodaysJobResponse;
import com.norvevo.timesaverzagent.model.TransactionDetailsResponse;
import com.norvevo.timesaverzagent.model.UpdateAppInfoResponse;
import com.norvevo.timesaverzagent.model.UpdateJobCostResponse;
import com.norvevo.timesaverzagent.model.VerifyStartPinResponse;
import com.norvevo.timesaverzagent.model.WorkingDetailsResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the configured base
 * URL and drops any path segment that base URL carries instead of prefixing it. Each returned Call
 * can run only once, so a retry needs clone(). A null header or String argument is left out of the
 * request rather than sent empty. Primitive int, long, boolean and double arguments can never be
 * null, so they are always sent, zero included.
 */
public interface APIEndpointInterface {

  /**
   * Both values travel in the URL query rather than a body. For example, mode "sms" produces
   * "?agentMobileNumber=<number>&mode=sms" appended to the login path.
   */
  @GET("/v5/agent/start/login")
  Call<LoginResponse> getLoginData(@Header("Authorization") String token,
      @Query("agentMobileNumber") String agentPhoneNumber, @Query("mode") String mode);

  /**
   * Takes the same two query parameters as getLoginData, so the two requests differ only in their
   * final path segment and their response type.
   */
  @GET("/v5/agent/start/resendOTP")
  Call<ResendOTPResponse> resendOTP(@Header("Authorization") String token,
      @Query("agentMobileNumber") String agentPhoneNumber, @Query("mode") String mode);

  /**
   * Form-encoded PUT to the bare start path. appVersion is a long written with its decimal
   * toString, so 1024 becomes version=1024, while getTodayJobs sends its version as an int query
   * parameter.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/start")
  Call<UpdateAppInfoResponse> updatePushIDAndCheckUpdates(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("agentDevice") String agentDevice, @Field("agentPushNotifID") String agentPushNotifID,
      @Field("version") long appVersion);

  /**
   * Takes only the agent ID, and since a GET carries no body here, that ID always goes in the URL.
   */
  @GET("/v5/agent/start/daysleft")
  Call<ApprovalDataResponse> getApprovalData(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * Each of the stepone to stepfive GETs shares its exact path with a form-encoded PUT further
   * down; the pair differs only by HTTP method, so changing one path means the other no longer
   * hits the same resource.
   */
  @GET("/v5/agent/start/stepone")
  Call<PersonalDataResponse> getPersonalData(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * Sends the same agentID, agentDevice and agentPushNotifID fields as
   * updatePushIDAndCheckUpdates, but without a version, to the init sub-path.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/start/init")
  Call<InitAgentResponse> initAgentData(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("agentDevice") String agentDevice, @Field("agentPushNotifID") String agentPushNotifID);

  /**
   * cityID is a primitive int, so it is always present in the query; an unset value goes out as
   * cityID=0 rather than being omitted.
   */
  @GET("/v5/agent/start/steptwo")
  Call<SkillsDataResponse> getSkillsData(@Header("Authorization") String token,
      @Query("agentID") String agentID, @Query("cityID") int cityID);

  @GET("/v5/agent/start/stepthree")
  Call<WorkingDetailsResponse> getWorkingDetails(@Header("Authorization") String token,
      @Query("agentID") String agentID, @Query("cityID") int cityID);

  @GET("/v5/agent/start/stepfour")
  Call<DocumentDetailsResponse> getDocumentDetails(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  @GET("/v5/agent/start/stepfive")
  Call<BankDetailsResponse> getBankDetails(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * Six form fields make up the body; any null String among them is silently dropped from the form
   * instead of failing the call.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/start/stepfive")
  Call<StatusResponse> updateBankDetails(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("bankName") String bankName, @Field("accountName") String accountName,
      @Field("accountNumber") String accountNumber,
      @Field("branchName") String branchName, @Field("ifscCode") String ifscCode);

  /**
   * Sends no agentID, only the code. The query key "ifscCode" is what reaches the server, whatever
   * the Java parameter is named.
   */
  @GET("/v5/agent/start/ifsc")
  Call<IFSCDetailsResponse> getDetailsFromIFSCCode(@Header("Authorization") String token,
      @Query("ifscCode") String IFSCCode);


  /**
   * All fifteen values after the token are positional, and many adjacent ones are Strings, so
   * swapping two String arguments at a call site still compiles and puts data under the wrong key.
   * The int fields for city, pin code, language and start year are always sent, so 0 goes out when
   * the caller has nothing.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/start/stepone")
  Call<StatusResponse> updatePersonalDetails(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("agentDevice") String agentDevice, @Field("agentPushNotifID") String agentPushNotifID,
      @Field("agentName") String agentName, @Field("agentAddress") String agentAddress,
      @Field("agentAlternateNumber") String agentAlternateNumber,
      @Field("agentEmailAddress") String agentEmailAddress, @Field("agentCity") int agentCity,
      @Field("agentPinCode") int agentPinCode, @Field("agentLanguage") int agentLanguage,
      @Field("agentType") String agentType, @Field("agentsPANNumber") String agentsPANNumber,
      @Field("agentGSTNumber") String agentGSTNumber,
      @Field("agentsInvoiceName") String agentsInvoiceName,
      @Field("agentStartYear") int agentStartYear);

  /**
   * jsonData is sent as one opaque form value; the caller builds the text, and Retrofit only
   * URL-encodes it.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/start/steptwo")
  Call<StatusResponse> updateSkills(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jsonData") String jsonData);

  /**
   * Booleans are written with toString, so optionNone true becomes optionNone=true. dayDataObject
   * and areaDataObject are pre-serialised strings that the caller assembles.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/start/stepthree")
  Call<StatusResponse> updateWorkingDetails(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("optionNone") boolean optionNone,
      @Field("optionAll") boolean optionAll, @Field("dayDataObject") String dayDataObject,
      @Field("areaDataObject") String areaDataObject);

  /**
   * The body carries only agentID; no file data travels with this request.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/start/stepfour")
  Call<StatusResponse> updateDocumentDetails(@Header("Authorization") String token,
      @Field("agentID") String agentID);

  /**
   * Each map key becomes a multipart part name, so the caller's map fully defines what is
   * uploaded. Retrofit rejects a null map, or a null key or value inside it, with an exception
   * when the request is built.
   */
  @Multipart
  @POST("/v5/agent/start/upload")
  Call<StatusResponse> uploadDocumentData(
      @Header("Authorization") String token, @PartMap Map<String, RequestBody> data);

  /**
   * Unlike submitCustomerReference, this also sends a categoryID, which is an int and therefore
   * always present.
   */
  @FormUrlEncoded
  @POST("/v5/agent/referral/add")
  Call<StatusResponse> submitAgentReference(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("categoryID") int categoryID, @Field("referredAgentName") String referredAgentName,
      @Field("referredAgentMobileNumber") String referredAgentMobileNumber);

  /**
   * Carries only the customer's name and number plus agentID, with no category.
   */
  @FormUrlEncoded
  @POST("/v5/agent/referral/customer")
  Call<StatusResponse> submitCustomerReference(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("referredCustomerName") String referredCustomerName,
      @Field("referredCustomerMobileNumber") String referredCustomerMobileNumber);

  /**
   * The version here is an int query parameter, unlike the long form field used by
   * updatePushIDAndCheckUpdates.
   */
  @GET("/v5/agent/jobs/today")
  Call<TodaysJobResponse> getTodayJobs(@Header("Authorization") String token,
      @Query("agentID") String agentID, @Query("version") int appVersion);

  /**
   * Returns JobDataResponse, the same type as the completed and scheduled lists, rather than the
   * TodaysJobResponse used by getTodayJobs.
   */
  @GET("/v5/agent/btob/today")
  Call<JobDataResponse> getB2BTodayJobs(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  @GET("/v5/agent/jobs/available")
  Call<AvailableJobsResponse> getAvailableJobs(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * The logout PUT sends the mobile number alongside agentID in the form body.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/start/logout")
  Call<StatusResponse> callSignout(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("agentMobileNumber") String agentMobileNumber);

  /**
   * Sends only agentID and jobID; the pin is checked later by a separate call that carries it as a
   * String.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/jobs/startpin")
  Call<StatusResponse> generateStartPin(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID);

  /**
   * Identifies the job by jobID alone with no agentID, and shares its response type with
   * reachedCustomerAddress.
   */
  @FormUrlEncoded
  @POST("/v5/agent/jobs/ontheway")
  Call<SendDetailsToSubagentResponse> onTheWay(@Header("Authorization") String token,
      @Field("jobID") int jobID);

  /**
   * acceptJob uses PUT while rejectJob below uses POST, but both send the same two fields and
   * return the same response type.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/jobs/accept")
  Call<AvailableJobsActionResponse> acceptJob(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID);

  @FormUrlEncoded
  @POST("/v5/agent/jobs/reject")
  Call<AvailableJobsActionResponse> rejectJob(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID);

  /**
   * A GET that still returns the shared job-action response, with both identifiers in the query
   * string.
   */
  @GET("/v5/agent/jobs/call")
  Call<AvailableJobsActionResponse> callCustomer(@Header("Authorization") String token,
      @Query("agentID") String agentID,
      @Query("jobID") int jobID);

  /**
   * Lives under /v5/invoices rather than /v5/agent; it and sendReceipt identify the job by jobID
   * alone.
   */
  @GET("/v5/invoices/orders/send")
  Call<AvailableJobsActionResponse> sendInvoice(@Header("Authorization") String token,
      @Query("jobID") int jobID);

  @GET("/v5/invoices/orders/sendreceipt")
  Call<AvailableJobsActionResponse> sendReceipt(@Header("Authorization") String token,
      @Query("jobID") int jobID);

  /**
   * delayMinutes is a String, so the caller formats the number itself; the server receives exactly
   * that text.
   */
  @FormUrlEncoded
  @POST("/v5/agent/jobs/delay")
  Call<AvailableJobsActionResponse> delayJobTime(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID, @Field("delayMinutes") String delayMinutes);

  /**
   * The action name is free text chosen by the caller and sent verbatim as a form field next to
   * jobID.
   */
  @FormUrlEncoded
  @POST("/v5/agent/jobs/action")
  Call<AvailableJobsActionResponse> additionalAction(@Header("Authorization") String token,
      @Field("action") String action,
      @Field("jobID") int jobID);

  @GET("/v5/agent/report/tips")
  Call<ImproveRatingsResponse> getImproveRatingsData(@Header("Authorization") String token,
      @Query("agentID") String agentID);


  /**
   * Same single-field body as onTheWay, posted to a different path.
   */
  @FormUrlEncoded
  @POST("/v5/agent/jobs/reachedAddress")
  Call<SendDetailsToSubagentResponse> reachedCustomerAddress(@Header("Authorization") String token,
      @Field("jobID") int jobID);

  /**
   * Same multipart shape as uploadAfterImage; only the path differs, and the map supplies every
   * part.
   */
  @Multipart
  @POST("/v5/agent/jobs/beforeimage")
  Call<StatusResponse> uploadBeforeImage(
      @Header("Authorization") String token, @PartMap Map<String, RequestBody> data);

  /**
   * jobStartPin is a String, so leading zeros survive, for example "0042" is sent as typed instead
   * of becoming 42.
   */
  @FormUrlEncoded
  @POST("/v5/agent/jobs/verifypin")
  Call<VerifyStartPinResponse> verifyStartPin(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID, @Field("jobStartPin") String jobStartPin);

  /**
   * alternateNumber is free text passed straight into the form body.
   */
  @FormUrlEncoded
  @POST("/v5/agent/jobs/notifyalternate")
  Call<SendPinToAlternateNumberResponse> sendPinToAlternateNumber(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID, @Field("alternateNumber") String alternateNumber);

  @FormUrlEncoded
  @PUT("/v5/agent/jobs/close")
  Call<StatusResponse> closeJob(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID);

  /**
   * The yearly, monthly and weekly reports all take only agentID and return the same
   * ReportDataResponse, differing only in path.
   */
  @GET("/v5/agent/report/yearly")
  Call<ReportDataResponse> getYearlyReport(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  @GET("/v5/agent/report/monthly")
  Call<ReportDataResponse> getMonthlyReport(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  @GET("/v5/agent/report/weekly")
  Call<ReportDataResponse> getWeeklyReport(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  @Multipart
  @POST("/v5/agent/jobs/afterimage")
  Call<StatusResponse> uploadAfterImage(
      @Header("Authorization") String token, @PartMap Map<String, RequestBody> data);

  /**
   * Shares the reschedule path with putRescheduledDatesAndTime; the step field and the set of
   * fields sent decide which response type the caller expects to parse.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/jobs/reschedule")
  Call<RescheduleJobStepOneResponse> getRescheduledDatesAndTime(@Header("Authorization") String token,
      @Field("step") int step,
      @Field("categoryID") int categoryID, @Field("cityID") int cityID);


  /**
   * A GET with only categoryID that reuses the step-one reschedule response type for follow-up
   * time slots.
   */
  @GET("/v5/agent/jobs/followupServiceTimeslots")
  Call<RescheduleJobStepOneResponse> getRescheduledDatesAndTimeForFollowUp(@Header("Authorization") String token,
      @Query("categoryID") int categoryID);

  /**
   * Here jobID is a String while most methods send it as an int. jobTime is an int sent alongside
   * the String jobFixedTime and formattedSlot.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/jobs/reschedule")
  Call<RescheduleJobStepSecondResponse> putRescheduledDatesAndTime(@Header("Authorization") String token,
      @Field("step") int step,
      @Field("agentID") String agentID, @Field("userID") String userID,
      @Field("jobID") String jobID, @Field("jobDate") String jobDate,
      @Field("jobTime") int jobTime, @Field("jobFixedTime") String jobFixedTime,
      @Field("formattedSlot") String formattedSlot,
      @Field("previousJobDateTime") String previousJobDateTime);

  /**
   * Takes only agentID and returns the portfolio summary used by the upload and remove calls that
   * follow.
   */
  @GET("/v5/agent/portfolio/summary")
  Call<AgentPortfolioResponse> getPortfolioSummary(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * This overload lets the caller name every part through the map; the next overload posts to the
   * same path with fixed part names.
   */
  @Multipart
  @POST("/v5/agent/portfolio/upload")
  Call<MediaUploadPostResponse> uploadPortfolioMedia(
      @Header("Authorization") String token, @PartMap Map<String, RequestBody> body);

  @Multipart
  @POST("/v5/agent/portfolio/upload")
  Call<MediaUploadPostResponse> uploadPortfolioMedia(
      @Header("Authorization") String token,
      @Part("agentID") RequestBody agentID,
      @Part("mediaType") RequestBody mediaType,
      @Part("agentType") RequestBody agentType,
      @Part MultipartBody.Part file,
      @Part MultipartBody.Part thumbnail);

  /**
   * Sends both followupJobID and jobID as ints in the form, so neither can be omitted.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/jobs/followupClose")
  Call<StatusResponse> closeFollowupJob(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("followupJobID") int followupJobID,
      @Field("jobID") int jobID);

  /**
   * Completed and scheduled lists share JobDataResponse and differ only in path.
   */
  @GET("/v5/agent/jobs/completed")
  Call<JobDataResponse> getCompletedJobs(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  @GET("/v5/agent/jobs/scheduled")
  Call<JobDataResponse> getScheduledJobs(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * The type argument goes out under the query key agentType.
   */
  @GET("/v5/agent/reviews/details")
  Call<ReviewsAndRatingsResponse> getReviewAndRatingData(@Header("Authorization") String token,
      @Query("agentID") String agentID, @Query("agentType") String type);

  @GET("/v5/agent/reviews/history")
  Call<AllReviewsResponse> getAllReviews(@Header("Authorization") String token,
      @Query("agentID") String agentID, @Query("agentType") String type);


  /**
   * Same shape as closeFollowupJob, with reserviceJobID in place of followupJobID.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/jobs/reserviceClose")
  Call<StatusResponse> closeReserviceJob(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("reserviceJobID") int reserviceJobID,
      @Field("jobID") int jobID);

  /**
   * optionName is a free-text form value, dropped from the body if null.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/btob/close")
  Call<StatusResponse> closeB2BJob(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID, @Field("optionName") String optionName);

  @FormUrlEncoded
  @PUT("/v5/agent/btob/start")
  Call<StatusResponse> startB2BJob(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID);

  /**
   * Both the agent and the category go in the query; categoryID is always sent because it is an
   * int.
   */
  @GET("/v5/agent/customisations/ratecard")
  Call<RateCardCustomisationResponse> getRateCardCustomisation(@Header("Authorization") String token,
      @Query("agentID") String agentID,
      @Query("categoryID") int categoryID);

  @GET("/v5/agent/customisations/fetch")
  Call<CustomisationDataResponse> getCustomisation(@Header("Authorization") String token,
      @Query("agentID") String agentID,
      @Query("jobID") int jobID);

  /**
   * fetchCollectionUpdate and checkCollectionUpdate send identical queries and parse the same
   * type, differing only in path.
   */
  @GET("/v5/agent/jobs/collectionData")
  Call<CollectionUpdateResponse> fetchCollectionUpdate(@Header("Authorization") String token,
      @Query("agentID") String agentID,
      @Query("jobID") int jobID);

  @GET("/v5/agent/jobs/checkPaymentStatus")
  Call<CollectionUpdateResponse> checkCollectionUpdate(@Header("Authorization") String token,
      @Query("agentID") String agentID,
      @Query("jobID") int jobID);

  /**
   * collectionAmount is an int, so only whole amounts can be sent; 250 becomes
   * collectionAmount=250.
   */
  @FormUrlEncoded
  @POST("/v5/agent/jobs/collection")
  Call<CollectionUpdatePostResponse> addCollectionUpdate(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID, @Field("collectionMethod") String collectionMethod,
      @Field("collectionAmount") int collectionAmount);

  @FormUrlEncoded
  @HTTP(method = "DELETE", path = "/v5/agent/customisations/remove", hasBody = true)
  Call<StatusResponse> deleteCustomisation(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID, @Field("customisationPrice") int customisationPrice,
      @Field("customisationTimestamp") String customisationTimestamp);

  @GET("/v5/agent/notifications/fetch")
  Call<NotificationDataDetailsResponse> getNotifications(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * timestamp is sent as the caller's text, so its format is whatever the caller produces.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/notifications/read")
  Call<StatusResponse> readNotifications(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("timestamp") String timestamp);

  @GET("/v5/agent/recharge/transactionsHistory")
  Call<AllTransactionsResponse> getAllTransactions(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  @GET("/v5/agent/recharge/rechargeTransactionDetails")
  Call<RechargeSummaryResponse> getRechargeSummary(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * rechargeAmount is an int, so it cannot carry fractional values; the POST returns the
   * transaction details object.
   */
  @FormUrlEncoded
  @POST("/v5/agent/recharge/transactionID")
  Call<TransactionDetailsResponse> getTransactionID(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("rechargeAmount") int rechargeAmount);

  @GET("/v5/agent/remarks/fetch")
  Call<JobRemarksResponse> getRemarks(@Header("Authorization") String token,
      @Query("jobID") int jobID);

  /**
   * Parameter order here differs from most methods, but only the field keys reach the server, so
   * that order matters only to callers.
   */
  @FormUrlEncoded
  @POST("/v5/agent/remarks/add")
  Call<StatusResponse> addRemarks(@Header("Authorization") String token,
      @Field("jobID") int jobID, @Field("remark") String remark, @Field("agentID") String agentID);

  /**
   * The form key is customisationData even though the Java parameter is named customisationList;
   * the value is a pre-built string.
   */
  @FormUrlEncoded
  @POST("/v5/agent/customisations/add")
  Call<StatusResponse> saveCustomisations(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID, @Field("customisationData") String customisationList);

  @GET("/v5/agent/team/fetch")
  Call<MyTeamDataResponse> fetchTeamMembersDetails(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * subagentID is a String here, while assignJobToTeam and deleteSubAgent send it as an int.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/team/edit")
  Call<StatusResponse> editTeamDetails(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("subagentID") String subagentID,
      @Field("subagentName") String subagentName,
      @Field("subagentMobileNumber") String subagentMobileNumber);

  /**
   * Has no subagentID, unlike editTeamDetails, and carries only the name and number for the new
   * member.
   */
  @FormUrlEncoded
  @POST("/v5/agent/team/add")
  Call<StatusResponse> saveTeamDetails(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("subagentName") String subagentName,
      @Field("subagentMobileNumber") String subagentMobileNumber);

  /**
   * Both jobID and subagentID are ints, so neither can be left out of the body.
   */
  @FormUrlEncoded
  @POST("/v5/agent/jobs/forward")
  Call<AssignToTeamResponse> assignJobToTeam(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("jobID") int jobID, @Field("subagentID") int subagentID);

  @GET("/v5/agent/btob/scheduled")
  Call<JobDataResponse> getB2BScheduledJobs(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  @GET("/v5/agent/btob/completed")
  Call<JobDataResponse> getB2BCompletedJobs(@Header("Authorization") String token,
      @Query("agentID") String agentID);

  /**
   * Identifies the job by jobID alone and sends no agentID.
   */
  @GET("/v5/agent/jobs/collectionDetails")
  Call<JobCollectedAmountResponse> getCollectedAmount(@Header("Authorization") String token,
      @Query("jobID") int jobID);

  /**
   * Scoped by city only; cityID 0 is still sent because it is an int.
   */
  @GET("/v5/agent/referral/categories")
  Call<CategoryDataResponse> getCategories(@Header("Authorization") String token,
      @Query("cityID") int cityID);

  /**
   * A PUT rather than a DELETE, carrying agentID and an int subagentID in the form body.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/team/delete")
  Call<StatusResponse> deleteSubAgent(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("subagentID") int subagentID);


  /**
   * setting is an int written in decimal, so 1 becomes setting=1.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/notifications/settings")
  Call<AgentVerificationResponse> updateNotificationToggle(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("setting") int setting);


  /**
   * Unlike most methods here, agentID is an int; callers holding the String ID must convert it.
   * Every cost field is a whole-number int.
   */
  @FormUrlEncoded
  @POST("/v5/agent/jobs/updatejobcost")
  Call<UpdateJobCostResponse> updateJobCost(@Header("Authorization") String token,
      @Field("jobID") int jobID,
      @Field("agentID") int agentID, @Field("agentType") String agentType,
      @Field("additionalJobCost") int additionalJobCost,
      @Field("totalCost") int totalCost,
      @Field("supercategoryID") int supercategoryID);

  /**
   * Uses the same DELETE-with-body pattern as deleteCustomisation; entryData is a string the
   * caller serialises.
   */
  @FormUrlEncoded
  @HTTP(method = "DELETE", path = "/v5/agent/portfolio/remove", hasBody = true)
  Call<StatusResponse> deleteMedia(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("entryData") String entry);

  /**
   * Doubles are written with Double.toString, so 12.97 becomes latitude=12.97, but magnitudes
   * below 0.001 switch to exponent form, so 0.0001 is sent as 1.0E-4.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/location/update")
  Call<StatusResponse> updateAgentLocation(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("latitude") double docLat,
      @Field("longitude") double docLng);

  /**
   * Mirrors putRescheduledDatesAndTime's fields without step or previousJobDateTime, adds
   * agentType, and goes to the followup path with the same response type.
   */
  @FormUrlEncoded
  @PUT("/v5/agent/jobs/followup")
  Call<RescheduleJobStepSecondResponse> scheduleNextService(@Header("Authorization") String token,
      @Field("agentID") String agentID,
      @Field("userID") String userID, @Field("jobID") String jobID,
      @Field("jobDate") String jobDate,
      @Field("jobTime") int jobTime,
      @Field("jobFixedTime") String jobFixedTime, @Field("formattedSlot") String formattedSlot,
      @Field("agentType") String agentType);

}
