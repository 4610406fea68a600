// Stand-in for the AnyThink ad SDK: the description of a served ad (which network filled it),
// written from the project's callers.
package com.anythink.core.api;

public class ATAdInfo {

    private final String placementId;
    private final int networkFirmId;

    ATAdInfo(String placementId, int networkFirmId) {
        this.placementId = placementId;
        this.networkFirmId = networkFirmId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", networkFirmId=" + networkFirmId + "}";
    }
}
