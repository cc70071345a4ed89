/*
 * Stand-in for the Mintegral SDK's bid listener (the real SDK, an ad service, is not served here).
 */
package com.mintegral.msdk.mtgbid.out;

public interface BidListennning {

    void onFailed(String errorInfo);

    void onSuccessed(BidResponsed bidResponse);
}
