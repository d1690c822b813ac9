// Stand-in for Paytm PG's PaytmMerchant in this project: holds the two checksum URLs, only for
// logging; they are never called.
package com.paytm.pgsdk;

public class PaytmMerchant {

    private final String generateChecksumUrl;
    private final String verifyChecksumUrl;

    public PaytmMerchant(String generateChecksumUrl, String verifyChecksumUrl) {
        this.generateChecksumUrl = generateChecksumUrl;
        this.verifyChecksumUrl = verifyChecksumUrl;
    }

    @Override
    public String toString() {
        return "merchant(" + generateChecksumUrl + ", " + verifyChecksumUrl + ")";
    }
}
