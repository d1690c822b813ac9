// Stand-in for Razorpay's Checkout in this project: no gateway is opened. open() answers on the
// main looper through the Activity, when it is a PaymentResultListener: unpaid by default
// (onPaymentError), paid (onPaymentSuccess with a made-up "pay_..." id) when a test sets
// testPaid.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class Checkout {

    private static final String TAG = "RazorpayStandIn";

    private static final int PAYMENT_NOT_COMPLETED = 0;
    private static final String NOT_COMPLETED_DESCRIPTION = "Payment was not completed";

    /** A test sets this to make the next payments succeed. */
    public static boolean testPaid = false;

    public Checkout() {
    }

    public void open(final Activity activity, JSONObject options) {
        final boolean paid = testPaid;
        Log.i(TAG, "checkout opened (" + (paid ? "paid" : "unpaid") + "): " + options);
        if (!(activity instanceof PaymentResultListener)) {
            Log.w(TAG, "activity is not a PaymentResultListener; no result is delivered");
            return;
        }
        final PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
                } else {
                    listener.onPaymentError(PAYMENT_NOT_COMPLETED, NOT_COMPLETED_DESCRIPTION);
                }
            }
        });
    }
}
