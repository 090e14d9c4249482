package com.teltato.gallery;

import android.content.Intent;
import android.os.Bundle;

import com.teltato.gallery.preference.BooleanPref;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

/**
 * The app's pattern lock screen: creates a pattern or compares one with the stored pattern.
 */
public class ActivityLockPattern extends LockPatternActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())
				&& BooleanPref.getPreference(getApplicationContext(), "fakecover", false)) {
			Intent intentCover = new Intent(this, ActivityDialogFakeCover.class);
			intentCover.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentCover);
		}
	}
}
