/*
 * A dialog preference that edits an integer with a slider between a configured min and max. The
 * constructor reads the android defaultValue attribute plus min, max and unit from styled
 * attributes. The dialog view loads the persisted value and maps it to slider progress by
 * subtracting min, and currentValue follows the slider as it moves. The value is stored only on a
 * positive close. A neutral Default button, rewired after the dialog is shown, resets the slider
 * without closing the dialog.
 */
package com.syralix.vrplayer.ui.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.VR.player.pro.free.R;
import com.syralix.vrplayer.AttrResources;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private final int minValue;
    private final int maxValue;
    private final int defaultValue;
    private TextView valueView;
    private SeekBar seekBar;
    private int currentValue;
    private String unit;

    /** Create a seek bar preference. */
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read from the android namespace, 0 if absent; it is the fallback for getPersistedInt and
        // the target of the Default button.
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);

        TypedArray atts = context.obtainStyledAttributes(attrs, AttrResources.Styleable.SeekBarPreference);
        // min, max and unit default to 0, 100 and null.
        minValue = atts.getInt(R.styleable.SeekBarPreference_min, 0);
        maxValue = atts.getInt(R.styleable.SeekBarPreference_max, 100);
        unit = atts.getString(R.styleable.SeekBarPreference_unit);
        atts.recycle();
    }

    @Override public CharSequence getSummary() {
        // The summary text is used as a format pattern, e.g. "%d ms" with 250 persisted shows "250
        // ms".
        return String.format(super.getSummary().toString(), getPersistedInt(defaultValue));
    }

    @Override protected View onCreateDialogView() {
        currentValue = getPersistedInt(defaultValue);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_slider, null);

        ((TextView) view.findViewById(R.id.min_value)).setText(Integer.toString(minValue));
        ((TextView) view.findViewById(R.id.max_value)).setText(Integer.toString(maxValue));

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // Progress runs from 0 to max minus min; e.g. min 20, max 120 and a stored 50 give max 100
        // and progress 30.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        // The listener is attached after the first setProgress, so that call cannot reach
        // onProgressChanged while valueView is still null.
        seekBar.setOnSeekBarChangeListener(this);

        valueView = (TextView) view.findViewById(R.id.current_value);
        valueView.setText(Integer.toString(currentValue) + " " + unit);
        return view;
    }

    @Override protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Slider moves only change currentValue, so nothing is stored when the dialog is
            // cancelled; notifyChanged runs even when persisting is off.
            if (shouldPersist()) persistInt(currentValue);
            notifyChanged();
        }
    }

    @Override protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // The empty listener only makes the builder create a neutral button; its real click
        // handler is set in showDialog.
        builder.setNeutralButton("Default", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Intentionally blank.
            }
        });
    }

    @Override public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Maps progress back to the value; with min 20, progress 30 gives 50.
        currentValue = minValue + value;
        valueView.setText(Integer.toString(currentValue) + " " + unit);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        // Intentionally blank.
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        // Intentionally blank.
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // Get the "neutral button" from the dialog
        Button neutralButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
        // Override the neutral button's onClick listener
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set seekbar value to default
                seekBar.setProgress(defaultValue - minValue);
            }
        });
    }
}
