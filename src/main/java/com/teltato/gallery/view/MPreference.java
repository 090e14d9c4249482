/*
 * Plain preference with a custom row inflated from the shared preference layout. It shows the
 * title and, only when one is set, the summary. Clicks and stored values are left to the base
 * Preference.
 */
package com.teltato.gallery.view;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class MPreference extends Preference {

    private TextView title, sum;

    public MPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.preference, parent, false);

        // The title is looked up with the lock pattern library's id, while the summary uses the
        // app's own R.
        title = (TextView) view.findViewById(group.pals.android.lib.ui.lockpattern.R.id.title);
        sum = (TextView) view.findViewById(R.id.sum);

        title.setText(getTitle());

        // Rows without a summary collapse it with GONE instead of showing an empty line.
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
