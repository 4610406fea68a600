/*
 * A CountdownLayout that inflates view_bottom_layout and shows the text after AdHelper.formatText
 * in its window_text view. Its init hook does nothing.
 */
package com.example.urchin.java.expand.widgets;

import android.content.Context;
import android.widget.TextView;

import com.example.urchin.ad.core.util.AdHelper;
import com.pretenses.urchin.propulsion.R;

public class BottomWindowView extends CountdownLayout {

    public BottomWindowView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bottom_layout;
    }

    @Override
    public void setText(String text) {
        // The parent receives the raw text, while the visible TextView receives the formatted
        // version.
        super.setText(text);
        ((TextView) findViewById(R.id.window_text)).setText(AdHelper.getInstance().formatText(text));
    }

}
