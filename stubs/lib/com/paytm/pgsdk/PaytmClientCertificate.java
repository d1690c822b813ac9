// Stand-in for Paytm PG's PaytmClientCertificate in this project: an empty type (callers pass null).
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
