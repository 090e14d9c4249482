package com.teltato.gallery;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.teltato.gallery.util.Util;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

/**
 * Tells that the storage the vault lives on is missing.
 */
public class ActivityNoSdCard extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Util.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText(R.string.not_found_sdcard);
		setContentView(textView);
	}
}
