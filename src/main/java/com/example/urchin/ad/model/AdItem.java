/*
 * Carries an ad result's source ID and eCPM string. getEcpm turns a null or empty value into "0"
 * and stores it, so callers can parse it without a null check. The request ID and token setters
 * discard their values.
 */
package com.example.urchin.ad.model;

import android.text.TextUtils;

public class AdItem {
    private String sourceId;
    private String ecpm;

    public String getSourceId() {
        return sourceId;
    }

    public String getEcpm() {
        if (TextUtils.isEmpty(ecpm)) {
            ecpm = "0";
        }
        return ecpm;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setRequestId(String requestId) {
    }

    public void setToken(String token) {
    }
}
