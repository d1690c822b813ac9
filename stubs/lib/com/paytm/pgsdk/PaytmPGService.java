// Stand-in for Paytm PG's PaytmPGService in this project: no gateway is opened.
// startPaymentTransaction answers on the main looper: unpaid by default (onTransactionFailure),
// paid (onTransactionSuccess) when a test sets testPaid. The bundle holds the order's ORDER_ID,
// TXNAMOUNT and STATUS.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps one service per environment: startPaymentTransaction builds a response bundle from the
 * order last given to initialize, then posts the paid or unpaid callback to the main looper
 * without opening any payment page.
 */
public class PaytmPGService {

    private static final String TAG = "PaytmStandIn";

    private static final String NOT_COMPLETED_MESSAGE = "Transaction was not completed";

    /** A test sets this to make the next transactions succeed. */
    public static boolean testPaid = false;

    private static PaytmPGService stagingService;
    private static PaytmPGService productionService;

    private final String environment;
    private PaytmOrder order;
    private PaytmMerchant merchant;

    private PaytmPGService(String environment) {
        this.environment = environment;
    }

    public static synchronized PaytmPGService getStagingService() {
        if (stagingService == null) {
            stagingService = new PaytmPGService("staging");
        }
        return stagingService;
    }

    public static synchronized PaytmPGService getProductionService() {
        if (productionService == null) {
            productionService = new PaytmPGService("production");
        }
        return productionService;
    }

    public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
        this.order = order;
        this.merchant = merchant;
    }

    public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                                     final PaytmPaymentTransactionCallback callback) {
        // testPaid is read when the call starts, so changing it before the posted callback runs
        // does not change this result.
        final boolean paid = testPaid;
        final Bundle response = new Bundle();
        String orderId = order == null ? null : order.get("ORDER_ID");
        String amount = order == null ? null : order.get("TXN_AMOUNT");
        response.putString("ORDER_ID", orderId);
        response.putString("TXNAMOUNT", amount);
        response.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        if (!paid) {
            response.putString("RESPMSG", NOT_COMPLETED_MESSAGE);
        }
        Log.i(TAG, environment + " transaction for order " + orderId + ", amount " + amount
                + ", " + merchant + (paid ? ": paid" : ": unpaid"));
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onTransactionSuccess(response);
                } else {
                    callback.onTransactionFailure(NOT_COMPLETED_MESSAGE, response);
                }
            }
        });
    }
}
