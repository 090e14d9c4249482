/*
 * Lets the user choose one of three launcher entries for the app and keeps that choice in step
 * across the launcher, the radio buttons and the "key_change_icon" preference (1, 2 or 3). A tap
 * enables the chosen launcher activity through HideIconAppTools and disables the other two.
 * Choosing the third also reads the stored unlock type and, if it is not 3, offers to set up that
 * type. IS_START_PASSWORD re-locks the screen: it is set on every pause, cleared when a password
 * screen returns, and checked on resume to ask for the password again.
 */
package com.teltato.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.preference.IntPref;
import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.HideIconAppTools;
import com.teltato.gallery.util.PasswordManager;
import com.teltato.gallery.util.Util;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class ActivityChangeIcon extends ActionBarActivity implements View.OnClickListener{
	private LinearLayout mLinearLauncher1;
	private LinearLayout mLinearLauncher2;
	private LinearLayout mLinearLauncher3;
	private RadioButton mRad1;
	private RadioButton mRad2;
	private RadioButton mRad3;
	private DbHelper mDbHelper;
	private PasswordManager mPasswordManager;
	/**
	 * True when the next onResume must ask for the password; onCreate resets it so the first
	 * resume after opening does not prompt.
	 */
	private boolean IS_START_PASSWORD = false;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the inflated views and action bar pick it
		// up.
		setTheme(Util.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_icon);
		Util.setColorStatusBar(this,
				Util.getColorTheme(getApplicationContext()));
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setSubtitle(getString(R.string.change_icon_sum));
		mLinearLauncher1 = (LinearLayout) findViewById(R.id.linearLauncher1);
		mLinearLauncher1.setOnClickListener(this);
		mLinearLauncher2 = (LinearLayout) findViewById(R.id.linearLauncher2);
		mLinearLauncher2.setOnClickListener(this);
		mLinearLauncher3 = (LinearLayout) findViewById(R.id.linearLauncher3);
		mLinearLauncher3.setOnClickListener(this);
		mRad1 = (RadioButton) findViewById(R.id.rad1);
		mRad2 = (RadioButton) findViewById(R.id.rad2);
		mRad3 = (RadioButton) findViewById(R.id.rad3);
		// Any stored value other than 1 or 2 falls through to the third radio button.
		if (IntPref.getPreference(getApplicationContext(),
				"key_change_icon", 1) == 1) {
			mRad1.setChecked(true);
		} else if (IntPref.getPreference(getApplicationContext(),
				"key_change_icon", 1) == 2) {
			mRad2.setChecked(true);
		} else {
			mRad3.setChecked(true);
		}
		mDbHelper = DbHelper.getInstance(getApplicationContext());
		mPasswordManager = new PasswordManager(this);
		IS_START_PASSWORD = false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Config.setLanguage(getApplicationContext());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Any pause, including one caused by starting another activity, arms the lock check for
		// the next resume.
		IS_START_PASSWORD = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The password prompt is skipped when getValueProtect returns this fixed hash.
		if (IS_START_PASSWORD
				&& !"9c645dd939d6a34ab3594d43ffaabf9b".equals(mDbHelper.getValueProtect())) {
			mPasswordManager.checkSetupOrUnlockPass();
		}
	}

	@Override
	public void onClick(View view) {
		// Each branch enables exactly one launcher component and disables the other two, so one
		// icon stays visible; the final else treats any other clicked view as the third launcher.
		if (view.getId() == R.id.linearLauncher1) {
			HideIconAppTools.disableComponent(getApplicationContext(),
					ActivityMainLauncher2.class);
			HideIconAppTools.enableComponent(getApplicationContext(),
					ActivityMainLauncher1.class);
			HideIconAppTools.disableComponent(getApplicationContext(),
					ActivityMainLauncher3.class);
			mRad1.setChecked(true);
			mRad2.setChecked(false);
			mRad3.setChecked(false);
			IntPref.setPreference(getApplicationContext(),
					"key_change_icon", 1);
		} else if (view.getId() == R.id.linearLauncher2) {
			HideIconAppTools.enableComponent(getApplicationContext(),
					ActivityMainLauncher2.class);
			HideIconAppTools.disableComponent(getApplicationContext(),
					ActivityMainLauncher1.class);
			HideIconAppTools.disableComponent(getApplicationContext(),
					ActivityMainLauncher3.class);
			mRad2.setChecked(true);
			mRad1.setChecked(false);
			mRad3.setChecked(false);
			IntPref.setPreference(getApplicationContext(),
					"key_change_icon", 2);
		} else {
			HideIconAppTools.enableComponent(getApplicationContext(),
					ActivityMainLauncher3.class);
			HideIconAppTools.disableComponent(getApplicationContext(),
					ActivityMainLauncher2.class);
			HideIconAppTools.disableComponent(getApplicationContext(),
					ActivityMainLauncher1.class);
			mRad2.setChecked(false);
			mRad1.setChecked(false);
			mRad3.setChecked(true);
			IntPref.setPreference(getApplicationContext(),
					"key_change_icon", 3);
			// the calculator icon needs the calculator unlock type (3)
			if (Integer.parseInt(mDbHelper.getTypePassWord()) != 3) {
				dialogChangeUnlockType();
			}
		}
	}

	private void dialogChangeUnlockType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.unlock_type));
		builder.setMessage(String.format(
				getString(R.string.change_icon_calculator_sum),
				getString(R.string.lock_calculator)));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Accepting asks PasswordManager to set up unlock type 3; cancelling keeps
						// the new icon and the current unlock type.
						mPasswordManager
								.setUpPassWordAcceptBack(3);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so clearing the flag here stops a returning
		// password screen from being followed by another prompt. Requests 7, 8 and 26 clear it
		// only on RESULT_OK; 9 and 25 clear it on any result.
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
			IS_START_PASSWORD = false;
			break;
		case 25:
			IS_START_PASSWORD = false;
			if (resultCode == RESULT_OK) {
				// Request 25 also confirms a successful change with a toast.
				Config.showToastShort(getApplicationContext(),
						getString(R.string.change_success));
			}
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
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with back uses the same slide-right animation as the up button.
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
}
