/*
 * Copies the ad material's title, description and call-to-action texts into three text views of
 * the given layout. It then passes those same three views to the prepare info as its click view
 * list.
 */
package com.example.urchin.ad.core.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.pretenses.urchin.propulsion.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts a self-rendered native ad's texts into view_native and registers those views for clicks.
 */
public final class NativeAdBinder {

    private NativeAdBinder() {
    }

    public static void bind(Context context, ATNativeMaterial material, View view, ATNativePrepareExInfo prepareInfo) {
        // The layout must contain native_title, native_desc and native_cta; findViewById returns
        // null for a missing id, and the setText calls below would then throw
        // NullPointerException.
        TextView title = view.findViewById(R.id.native_title);
        TextView desc = view.findViewById(R.id.native_desc);
        TextView cta = view.findViewById(R.id.native_cta);
        title.setText(material.getTitle());
        desc.setText(material.getDescriptionText());
        cta.setText(material.getCallToActionText());

        List<View> clickViews = new ArrayList<>();
        clickViews.add(title);
        clickViews.add(desc);
        clickViews.add(cta);
        prepareInfo.setClickViewList(clickViews);
    }
}
