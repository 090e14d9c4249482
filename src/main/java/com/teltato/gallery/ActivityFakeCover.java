/*
 * Shows a single toggle that turns the fake cover feature on or off and keeps its state in the
 * boolean preference "fakecover". Turning it on needs a purchased state from BillingHelper and
 * then a confirmation in ActivityDialogFakeCover, whose result decides whether the preference is
 * set. A flag set in onPause and cleared by successful child results controls whether onResume
 * asks PasswordManager for the lock screen, unless the stored protect value matches a fixed
 * string.
 */
package com.teltato.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.vending.billing.BillingHelper;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.preference.BooleanPref;
import com.teltato.gallery.util.PasswordManager;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class ActivityFakeCover extends ActionBarActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Starts false, so the first onResume after onCreate does not prompt. onPause sets it. An OK
	 * result for codes 7, 8 or 26, or any result for code 9, clears it, because onActivityResult
	 * runs before onResume.
	 */
	private boolean IS_START_PASSWORD = false;

	private PasswordManager mPasswordManager;
	private ToggleButton mToggleButton;
	private ActionBar mActionBar;
	private DbHelper mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fake_cover);

		mPasswordManager = new PasswordManager(this);
		mDbHelper = DbHelper.getInstance(getApplicationContext());

		mToggleButton = (ToggleButton) findViewById(R.id.fakeCover);
		mToggleButton.setChecked(BooleanPref.getPreference(
				getApplicationContext(), "fakecover", false));

		ActionBar.LayoutParams l = new ActionBar.LayoutParams(
				Gravity.RIGHT);
		l.rightMargin = 15;

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// Attached after the saved state is applied, so restoring the toggle does not itself fire
		// onCheckedChanged.
		mToggleButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		IS_START_PASSWORD = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (IS_START_PASSWORD
				&& !"9c645dd939d6a34ab3594d43ffaabf9b".equals(mDbHelper
						.getValueProtect())) {
			mPasswordManager.checkSetupOrUnlockPass();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 7:
			if (resultCode == RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;

		case 8:
			if (resultCode == RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;

		case 9:
			if (resultCode == RESULT_OK) {
				mToggleButton.setChecked(true);
				BooleanPref.setPreference(getApplicationContext(),
						"fakecover", true);
				Toast.makeText(getApplicationContext(),
						getString(R.string.fake_cover_on), Toast.LENGTH_LONG)
						.show();
			} else {
				// Unchecking here fires onCheckedChanged with false, which writes false again when
				// the purchase check passes.
				mToggleButton.setChecked(false);
				BooleanPref.setPreference(getApplicationContext(),
						"fakecover", false);
			}
			IS_START_PASSWORD = false;
			break;
		case 26:
			if (resultCode == RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a purchased state lets the toggle act; otherwise the purchase screen opens and this
		// method writes no preference.
		if (BillingHelper.getPurchased(this,
				"solreNia.HiddenPhotoCalculator.CalculatorHider") == BillingHelper.STATE_PURCHASED) {
			if (isChecked) {
				// The preference is written only when the dialog returns under code 9, so a
				// cancelled dialog leaves it false.
				startActivityForResult(

				new Intent(ActivityFakeCover.this,
						ActivityDialogFakeCover.class).putExtra(
						"extras_tutorial", true),
						9);
			} else {
				BooleanPref.setPreference(getApplicationContext(),
						"fakecover", false);
			}
		} else {
			startActivity(new Intent(ActivityFakeCover.this,
					ActivityPurChase.class));
		}

	}

}
