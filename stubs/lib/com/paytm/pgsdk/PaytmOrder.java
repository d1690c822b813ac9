// Stand-in for Paytm PG's PaytmOrder in this project: a copy of the order's request parameters
// (ORDER_ID, TXN_AMOUNT, ...).
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    String get(String key) {
        return params.get(key);
    }
}
