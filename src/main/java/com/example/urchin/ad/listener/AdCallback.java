/*
 * Declares the shared events an ad reports: shown, clicked, closed, or failed with a code and
 * message.
 */
package com.example.urchin.ad.listener;

public interface AdCallback {
    void onShow();

    void onClick();

    void onClose();

    void onError(int code, String errMsg, String rit);
}
