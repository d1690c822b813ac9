/*
 * Skips any broadcast that is not the SMS Retriever action or lacks a success status, then sends
 * on the first standalone four-digit match.
 */
package com.norvevo.timesaverzagent.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the 4-digit OTP out of the SMS that the SMS Retriever started by LoginActivity hands over,
 * and passes it on to LoginActivity as the local broadcast "receivedOtp".
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * The word boundaries keep the digits from being part of a longer number: "Code 1234 valid"
     * yields 1234, while "123456" yields no match.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\b(\\d{4})\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // With no extras bundle the status is null, so this return also keeps extras.getString
        // below from running on null.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        // A null message becomes the empty string, which never matches, so no broadcast is sent.
        Matcher matcher = OTP_PATTERN.matcher(message == null ? "" : message);
        if (matcher.find()) {
            Intent otpIntent = new Intent("receivedOtp");
            otpIntent.putExtra("otp", matcher.group(1));
            LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
        }
    }
}
