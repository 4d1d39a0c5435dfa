/*
 * Passes every argument unchanged to TimePickerDialog and adds no behaviour of its own; the
 * listener receives the chosen hour and minute.
 */
package com.ixrorix.picker;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker of the daily training time.
 */
public class BoundTimePickerDialog extends TimePickerDialog {

    public BoundTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                 boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
