/*
 * Stand-in for the Mintegral SDK's bid answer (the real SDK, an ad service, is not served here).
 */
package com.mintegral.msdk.mtgbid.out;

public class BidResponsed {

    private final String price;
    private final String bidToken;

    public BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }
}
