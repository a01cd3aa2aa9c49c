/*
 * A bottom dialog fragment for picking an hour and a minute from two wheels, passing the pair as
 * strings to a listener on confirm. onCreateView binds the views, fills the wheels with defaults
 * and then applies the values from the fragment's arguments. It does these in that order so the
 * selection is set after the data exists. The hour and minute fields track each wheel's current
 * text, and a zero image is shown only while both are "0".
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TimePickDialogFragment extends DialogFragment implements View.OnClickListener {

    private PickerView hourPicker;
    private PickerView minutePicker;
    private ImageView zeroImage;


    private String hour;
    private String minute;

    private OnTimeSelectedListener listener;

    public static final String KEY_HOUR = "key_time_pick_hour";
    public static final String KEY_MINUTE = "key_time_pick_minute";
    private static final String DEFAULT_VALUE = "0";


    /**
     * Needs arguments to be set; a missing key gives null, which hides the zero image and passes
     * null to the pickers.
     */
    private void restoreSelection() {
        hour = getArguments().getString(KEY_HOUR);
        minute = getArguments().getString(KEY_MINUTE);

        updateZeroVisibility();

        hourPicker.setSelected(hour);
        minutePicker.setSelected(minute);
    }


    /**
     * Hours run from "0" to "23"; minutes step by ten, giving only "0", "10", "20", "30", "40" and
     * "50".
     */
    private void populatePickers() {
        hour = DEFAULT_VALUE;
        minute = DEFAULT_VALUE;

        List<String> hours = new ArrayList<>();
        List<String> minutes = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            hours.add(i + "");
        }
        for (int i = 0; i < 60; i = i + 10) {
            minutes.add(i + "");
        }

        hourPicker.setData(hours);
        minutePicker.setData(minutes);
    }


    private void bindViews(View view) {
        hourPicker = view.findViewById(R.id.pv_time_hour);
        minutePicker = view.findViewById(R.id.pv_time_minute);
        zeroImage = view.findViewById(R.id.iv_time_zero);

        hourPicker.setOnSelectListener(text -> {
            hour = text;
            updateZeroVisibility();
        });

        minutePicker.setOnSelectListener(text -> {
            minute = text;
            updateZeroVisibility();
        });

        view.findViewById(R.id.tv_time_pick_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_time_pick_confirm).setOnClickListener(this);
    }


    private void updateZeroVisibility() {
        // Equality is by string, so both values must be exactly "0"; "00" would not count.
        if (DEFAULT_VALUE.equals(hour) && DEFAULT_VALUE.equals(minute)) {
            zeroImage.setVisibility(View.VISIBLE);
        } else {
            zeroImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window animation style is set on the fragment's dialog here, before the dialog is
        // shown.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.share_dialog_animation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time_pick_cancel:
                dismiss();
                break;
            case R.id.tv_time_pick_confirm:
                // The confirmed values are whatever the wheels last reported, or the argument
                // values if neither wheel was moved.
                if (listener != null) {
                    listener.onSelected(hour, minute);
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setStyle(STYLE_NORMAL, R.style.Theme_TimePicker_DialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_time_pick_layout, container, false);
        bindViews(view);
        populatePickers();
        restoreSelection();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is dropped on every dismiss, so a reused fragment needs
        // setTimePickerSelectListener again before its next confirm.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            // Set in onResume so the window fills the screen and sits at the bottom each time the
            // fragment resumes.
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public void setTimePickerSelectListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectedListener{
        void onSelected(String hour, String minute);
    }
}
