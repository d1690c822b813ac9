// Stand-in for Razorpay's PaymentResultListener in this project: the Activity passed to
// Checkout.open gets the result through it.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String description);
}
