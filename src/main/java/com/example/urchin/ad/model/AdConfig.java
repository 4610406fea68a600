/*
 * Holds the tip settings as plain strings: an on/off switch, three tip texts and a duration.
 * Fields absent from the JSON stay null, and callers convert numbers themselves.
 */
package com.example.urchin.ad.model;

/**
 * The tip config that Dart sends with initAdpop, parsed with Gson.
 */
public class AdConfig {

    private String tipSwitch;
    private String firstTip;
    private String secondTip;
    private String thirdTip;
    private String tipDuration;

    public String getTipSwitch() {
        return tipSwitch;
    }

    public String getFirstTip() {
        return firstTip;
    }

    public String getSecondTip() {
        return secondTip;
    }

    public String getThirdTip() {
        return thirdTip;
    }

    public String getTipDuration() {
        return tipDuration;
    }
}
