/*
 * Checkbox preference that draws its own row layout instead of the framework's. The row shows the
 * title, a summary only when one is set, and a checkbox showing the current checked state.
 * Toggling the checkbox writes the new state back with setChecked and then notifies the
 * preference's change listener.
 */
package com.teltato.gallery.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class MCheckPreference extends CheckBoxPreference implements CompoundButton.OnCheckedChangeListener {

    private TextView title, sum;
    private CheckBox checkBox;

    public MCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.check_preference, parent, false);

        // The title id comes from the lock pattern library's R class while the others come from
        // the app's, so the layout must contain a view with that id.
        title = (TextView) view.findViewById(group.pals.android.lib.ui.lockpattern.R.id.title);
        sum = (TextView) view.findViewById(R.id.sum);
        checkBox = (CheckBox) view.findViewById(R.id.check);

        title.setText(getTitle());

        if (!TextUtils.isEmpty(getSummary()))
        {
            sum.setText(getSummary());
            sum.setVisibility(View.VISIBLE);
        }
        else
            sum.setVisibility(View.GONE);

        checkBox.setChecked(isChecked());
        // Attached after setChecked, so setting the initial state does not fire onCheckedChanged.
        checkBox.setOnCheckedChangeListener(this);

        return view;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value is stored before callChangeListener runs, and its boolean result is not used.
        setChecked(isChecked);
        callChangeListener(isChecked);
    }
}
