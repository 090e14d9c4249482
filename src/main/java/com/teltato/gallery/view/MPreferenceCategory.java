/*
 * Preference category header drawn from a custom layout that shows only the category title. Child
 * preferences are still managed by the base PreferenceCategory.
 */
package com.teltato.gallery.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class MPreferenceCategory extends PreferenceCategory {

    private TextView title;

    public MPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.preferencecategory, parent, false);

        // The layout must contain a view with the lock pattern library's title id. Otherwise this
        // returns null and the setText below throws.
        title = (TextView) view.findViewById(group.pals.android.lib.ui.lockpattern.R.id.title);

        title.setText(getTitle());

        return view;
    }


}
