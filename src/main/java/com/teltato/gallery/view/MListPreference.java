/*
 * List preference with a custom row from its own layout, showing the title and, only when one is
 * set, the summary. Choosing a value still goes through the inherited ListPreference dialog.
 */
package com.teltato.gallery.view;

import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class MListPreference extends ListPreference{

    private TextView title, sum;

    public MListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.list_preference, parent, false);

        // The title id comes from the lock pattern library's R class, so the list layout must
        // contain a view with that id.
        title = (TextView) view.findViewById(group.pals.android.lib.ui.lockpattern.R.id.title);
        sum = (TextView) view.findViewById(R.id.sum);

        title.setText(getTitle());

        // An empty or null summary hides the summary view with GONE, so the row takes no space for
        // it.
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
