/*
 * Callbacks for each ad event, each receiving a WrapperData that describes the network, offer type
 * and ids involved.
 */
package com.mintegral.ad.wrapper.library;

public interface WrapperListener {

    void loadSuccess(WrapperData data);

    void loadFailure(WrapperData data);

    void showSuccess(WrapperData data);

    void showFailure(WrapperData data);

    void close(WrapperData data);

    void click(WrapperData data);

    void endCardShow(WrapperData data);

    void complete(WrapperData data);
}
