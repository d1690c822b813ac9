// Stand-in for Paytm PG's PaytmPaymentTransactionCallback in this project: how
// PaytmPGService.startPaymentTransaction reports its result.
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    void onTransactionSuccess(Bundle response);

    void onTransactionFailure(String errorMessage, Bundle response);

    void networkNotAvailable();

    void clientAuthenticationFailed(String errorMessage);

    void someUIErrorOccurred(String errorMessage);

    void onErrorLoadingWebPage(int errorCode, String errorMessage, String failingUrl);

    void onBackPressedCancelTransaction();
}
