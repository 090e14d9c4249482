/*
 * Checkbox preference shown as a SwitchCompat in a custom row with the title and, only when one is
 * set, the summary. Flipping the switch stores the new state with setChecked and then notifies the
 * change listener, as in the checkbox variant.
 */
package com.teltato.gallery.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class MTogglePreference extends CheckBoxPreference implements CompoundButton.OnCheckedChangeListener {

    private TextView title, sum;
    private SwitchCompat toggleButton;

    public MTogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.toggle_preference, parent, false);

        title = (TextView) view.findViewById(group.pals.android.lib.ui.lockpattern.R.id.title);
        sum = (TextView) view.findViewById(R.id.sum);
        // The switch reuses the check id, so toggle_preference must declare that view as a
        // SwitchCompat or the cast fails.
        toggleButton = (SwitchCompat) view.findViewById(R.id.check);

        title.setText(getTitle());

        if (!TextUtils.isEmpty(getSummary()))
        {
            sum.setText(getSummary());
            sum.setVisibility(View.VISIBLE);
        }
        else
            sum.setVisibility(View.GONE);

        toggleButton.setChecked(isChecked());
        // Registered after the initial setChecked, so restoring the saved state does not call
        // onCheckedChanged.
        toggleButton.setOnCheckedChangeListener(this);

        return view;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The state is persisted first, and callChangeListener's result is ignored, so a listener
        // cannot veto the change.
        setChecked(isChecked);
        callChangeListener(isChecked);
    }
}
