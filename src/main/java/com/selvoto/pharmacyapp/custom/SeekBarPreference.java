/*
 * A preference that edits one integer with a SeekBar inflated from preference_seekbar. The value
 * lives in mProgress and, when persistence is on, in shared preferences. onBindView copies the max
 * and the value into the newly bound SeekBar, and user drags come back through setValue.
 */
package com.selvoto.pharmacyapp.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.selvoto.pharmacyapp.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar;
    private int mProgress;
    private boolean isMaxSet=false;
    /**
     * Zero means no maximum is applied. setMaxValue only stores it, so it takes effect at the next
     * bind.
     */
    private int maxValue = 0;
    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_seekbar);
    }

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);

        // A max of zero or less leaves the SeekBar's own maximum in place. The max is set first,
        // so the progress is not clamped to the old one.
        if(maxValue > 0){
            mSeekBar.setMax(maxValue);
        }
        mSeekBar.setProgress(mProgress);

        mSeekBar.setOnSeekBarChangeListener(this);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made by code, such as setProgress during binding, so only user drags are
        // stored.
        if(!fromUser){
            return;
        }

        setValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    public void setMaxValue(int max) {
        maxValue = max;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setValue(restoreValue ? getPersistedInt(mProgress) : (Integer) defaultValue);

    }

    public void setValue(int value) {
        // Persists even when the value is unchanged. notifyChanged runs only on a real change and
        // makes the view bind again: dragging from 30 to 31 stores 31 and rebinds with 31.
        if (shouldPersist()) {
            persistInt(value);
        }

        if (value != mProgress) {
            mProgress = value;
            notifyChanged();
        }
    }

    public int getValue() {
        return mProgress;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the default value attribute as an int, using 0 when the attribute holds no value.
        return a.getInt(index, 0);
    }
}
