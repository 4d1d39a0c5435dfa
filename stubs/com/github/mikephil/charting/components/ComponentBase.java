/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: a part
 * of a chart that can be switched off and has a text colour. Also used for the description and
 * the legend.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
