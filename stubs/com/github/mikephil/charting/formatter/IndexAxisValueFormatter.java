/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting): labels the axis value k with the
 * k-th of the given texts, and a value past them with an empty text.
 */
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = new ArrayList<>(values);
    }

    public String getFormattedValue(float value) {
        // Here 0.6 gives the second text, whereas MPAndroidChart gives an empty text for values
        // that are not whole.
        int index = Math.round(value);
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
