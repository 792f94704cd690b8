/*
 * Wraps a NumberPicker in an AlertDialog with OK and CANCEL buttons. The dialog records the old
 * and new value of the last picker change and passes both to the caller's listener only when OK is
 * pressed. The picker's range and value are written to the saved-instance Bundle and read back on
 * restore.
 */
package com.library.fable.legend.fablemessenger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

public class NumberPickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener{
    @NonNull
    private final NumberPicker.OnValueChangeListener listener;
    @NonNull
    private final NumberPicker picker;
    /**
     * These are plain Bundle keys; save and restore read the same fields, so any three distinct
     * strings work.
     */
    @NonNull
    private final String valueKey = "当前值";
    @NonNull
    private final String minValueKey = "最小值";
    @NonNull
    private final String maxValueKey = "最大值";

    /**
     * This stays 0 until the picker reports a change. With a default of 5 and no scrolling, OK
     * calls the listener with old value 0 and new value 5.
     */
    private int previousValue;
    private int currentValue;

    public NumberPickerDialog (@NonNull Context context, @NonNull NumberPicker.OnValueChangeListener listener, int maxValue, int minValue, int defaultValue) {
        super(context, 0);

        this.listener = listener;

        setIcon(0);
        setTitle("Set number");

        final Context ctx = getContext();

        setButton(BUTTON_POSITIVE, "OK", this);
        setButton(BUTTON_NEGATIVE, "CANCEL", this);

        final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.view_number_picker_dialog, null);
        setView(view);

        picker = view.findViewById(R.id.numberPicker);

        // The range is set before the value because NumberPicker clamps setValue to min and max.
        // Reading getValue back keeps that clamped value, so min 1, max 10 and default 20 give a
        // currentValue of 10.
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        picker.setValue(defaultValue);
        currentValue = picker.getValue();
        picker.setOnValueChangedListener(this);
    }

    @Override
    @Nullable
    public Bundle onSaveInstanceState () {
        final Bundle state = super.onSaveInstanceState();
        // super.onSaveInstanceState() supplies the Bundle, and the picker's range and value are
        // added to it.
        state.putInt(maxValueKey, picker.getMaxValue());
        state.putInt(minValueKey, picker.getMinValue());
        state.putInt(valueKey, picker.getValue());
        return state;
    }

    @Override
    public void onRestoreInstanceState (@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        final int maxValue = savedInstanceState.getInt(maxValueKey);
        final int minValue = savedInstanceState.getInt(minValueKey);
        final int value = savedInstanceState.getInt(valueKey);

        // The order is the same as in the constructor, so the restored value is clamped against
        // the restored range.
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        picker.setValue(value);
    }

    public void onValueChange (NumberPicker picker, int oldVal, int newVal) {
        previousValue = oldVal;
        currentValue = newVal;
    }

    public void onClick (DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // CANCEL and the other buttons reach here too, but only BUTTON_POSITIVE calls the
            // listener.
            listener.onValueChange(picker, previousValue, currentValue);
        }
    }

    @NonNull
    public NumberPickerDialog setValue (int value) {
        // Returns this so the call can be chained after construction.
        currentValue = value;
        picker.setValue(value);
        return this;
    }
}
