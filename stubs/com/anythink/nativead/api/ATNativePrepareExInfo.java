// Stand-in for the AnyThink ad SDK: what NativeAd.prepare needs from the app (the clickable views).
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareExInfo {

    private List<View> clickViewList = new ArrayList<>();

    public ATNativePrepareExInfo() {
    }

    public void setClickViewList(List<View> clickViewList) {
        this.clickViewList = clickViewList;
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }
}
