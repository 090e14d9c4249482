/*
 * Text-entry preference with a custom row. It inflates the shared preference layout, fills the
 * title, shows the summary only when one is set, and switches the dialog's input field to
 * phone-style input.
 */
package com.teltato.gallery.view;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class MEditTextPreference extends EditTextPreference {

    private TextView title, sum;

    public MEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.preference, parent, false);

        // The title id comes from the lock pattern library's R class, so the layout must use that
        // id.
        title = (TextView) view.findViewById(group.pals.android.lib.ui.lockpattern.R.id.title);
        sum = (TextView) view.findViewById(R.id.sum);

        title.setText(getTitle());
        // The dialog's EditText is set up each time the row view is built, before a click on the
        // row can open the dialog.
        getEditText().setInputType(InputType.TYPE_CLASS_PHONE);

        // GONE removes the summary's space, so title-only rows leave no gap.
        if (!TextUtils.isEmpty(getSummary()))
        {
            sum.setText(getSummary());
            sum.setVisibility(View.VISIBLE);
        }
        else
            sum.setVisibility(View.GONE);

        return view;
    }


}
