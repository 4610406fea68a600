/*
 * Holds an ad's ID, scene and tip text as strings that default to empty rather than null; setExtra
 * discards its argument.
 */
package com.example.urchin.ad.model;

public class AdInfo {

    private String adId = "";
    private String scene = "";
    private String tips = "";


    public String getAdId() {
        return adId;
    }

    public String getScene() {
        return scene;
    }

    public String getTips() {
        return tips;
    }

    public void setExtra(String s) {

    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
