// Stand-in for the AnyThink ad SDK: the material of a self-rendered native ad (title "AD",
// description the placement id, call to action "Open").
package com.anythink.nativead.api;

public class ATNativeMaterial {

    private final String title;
    private final String descriptionText;
    private final String callToActionText;

    ATNativeMaterial(String title, String descriptionText, String callToActionText) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.callToActionText = callToActionText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getCallToActionText() {
        return callToActionText;
    }
}
