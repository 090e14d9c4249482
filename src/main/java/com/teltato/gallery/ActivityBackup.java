/*
 * Lets the user back up media to Dropbox and restore from a chosen backup, showing a banner ad
 * when the app is not purchased. Taps on the backup and restore panels first need a network
 * connection and a linked Dropbox session, and start the link flow otherwise; onResume completes
 * that flow and saves the token pair. A flag set in onPause decides whether onResume asks
 * PasswordManager to set up or unlock the password, and onActivityResult clears it after password,
 * lock or login screens. Restore loads the backup list asynchronously and offers it in a
 * single-choice dialog.
 */
package com.teltato.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;
import com.teltato.gallery.backup.DropboxAPICore;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.interfaces.MInterface;
import com.teltato.gallery.model.ModelBackup;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.PasswordManager;
import com.teltato.gallery.util.Util;
import com.dropbox.client2.session.AccessTokenPair;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.util.ArrayList;

public class ActivityBackup extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Request codes matched in onActivityResult; the three password-related ones clear the
	 * password flag only on RESULT_OK, while the login one clears it whatever the result.
	 */
	private static final int REQUEST_CODE_LOCK = 26;
	private static final int REQUEST_CODE_SETUP_PASS = 7;
	private static final int REQUEST_CODE_ENTER_PASS = 8;
	private static final int REQUEST_CODE_LOGIN = 13;
	public static final String ACTION_SEND_ALBUM_RESTORE = "action_send_album_restore";
	public static final String KEY_SEND_ALBUM_RESTORE = "key_send_album_restore";
	public static final String ACTION_SEND_MEDIA_RESTORE = "action_send_media_restore";
	public static final String KEY_SEND_MEDIA_RESTORE = "key_send_media_restore";
	/**
	 * True once the activity has left the foreground, meaning the next onResume should ask for the
	 * password unless a screen result clears it first.
	 */
	private boolean IS_START_PASSWORD = false;
	private DropboxAPICore mDropboxAPICore;
	private LinearLayout linearBackup;
	private LinearLayout linearRestore;
	// AdView
	private AdView mAdView;
	// Password
	private PasswordManager mPasswordManager;
	// Action Bar
	private ActionBar mActionBar;
	// Database Helper
	private DbHelper mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// set style theme
		setTheme(Util.getTheme(getApplicationContext()));
		// The theme is applied before super.onCreate so it is in place when the layout is
		// inflated, and the window feature is requested before setContentView because it cannot be
		// added once content is set.
		super.onCreate(savedInstanceState);
		// enable indeterminate progress indicator
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// set content view
		setContentView(R.layout.activity_backup);
		Util.setColorStatusBar(ActivityBackup.this,
				Util.getColorTheme(getApplicationContext()));
		// check user purchased app
		if (BillingHelper.getPurchased(this,
				"solreNia.HiddenPhotoCalculator.CalculatorHider") != BillingHelper.STATE_PURCHASED) {
			// app not purchased, show banner ad
			mAdView = new AdView(this);
			// Any failure while building the banner is swallowed, so the page simply shows no ad.
			try {
				// The ad container id comes from the lock pattern library's resource class rather
				// than this app's.
				LinearLayout mLinearAddMode = (LinearLayout) findViewById(group.pals.android.lib.ui.lockpattern.R.id.adMode);
				mLinearAddMode.setVisibility(View.VISIBLE);
				mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				mAdView.setAdSize(AdSize.BANNER);
				mLinearAddMode.addView(mAdView);
				mAdView.loadAd(new AdRequest.Builder().build());
			} catch (Exception e) {
			}
		}

		// Open the database connection
		mDbHelper = DbHelper.getInstance(getApplicationContext());

		mActionBar = getSupportActionBar();
		mActionBar.setTitle(getString(R.string.backup_restore));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		mDropboxAPICore = DropboxAPICore.getInstance(this);
		linearBackup = (LinearLayout) findViewById(R.id.linearBackup);
		linearBackup.setOnClickListener(this);
		linearRestore = (LinearLayout) findViewById(R.id.linearRestore);
		linearRestore.setOnClickListener(this);

		// Password Manager
		mPasswordManager = new PasswordManager(this);
		// Starts cleared so that the first onResume after creation does not prompt for the
		// password.
		IS_START_PASSWORD = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdView != null)
			mAdView.pause();
		// Set on every pause, so coming back from any other screen or from the background triggers
		// the password check in onResume.
		IS_START_PASSWORD = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// set language
		Config.setLanguage(getApplicationContext());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up button closes the screen with the same slide-right transition as Back, then still
		// passes the item to super.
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
	protected void onResume() {
		super.onResume();
		if (mAdView != null)
			mAdView.resume();
		// get stored dropbox tokens
		String key = StringPref.getPreference(getApplicationContext(),
				"key_key_dropbox", null);
		String keySecret = StringPref.getPreference(getApplicationContext(),
				"key_secret_dropbox", null);
		// This branch runs only while no token pair is saved. When the user comes back from the
		// Dropbox link flow, authenticationSuccessful reports whether it completed;
		// finishAuthentication then yields the pair saved for later launches. A resume without
		// saved tokens and without a completed link records the failure summary instead.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(keySecret)) {
			if (mDropboxAPICore.getmDropboxAPI().getSession().authenticationSuccessful()) {
				try {
					mDropboxAPICore.getmDropboxAPI().getSession().finishAuthentication();
					AccessTokenPair tokens = mDropboxAPICore.getmDropboxAPI().getSession()
							.getAccessTokenPair();

					// persist the access token pair
					StringPref.setPreference(getApplicationContext(),
							"key_key_dropbox", tokens.key);
					StringPref.setPreference(getApplicationContext(),
							"key_secret_dropbox", tokens.secret);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				// success
				StringPref.setPreference(getApplicationContext(),
						"key_sum_pref_backup",
						getString(R.string.had_link_to_dropbox));
			} else {
				// not success
				StringPref.setPreference(getApplicationContext(),
						"key_sum_pref_backup",
						getString(R.string.link_with_dropbox_failed));
			}
		}

		// Android delivers onActivityResult before onResume, so a RESULT_OK from a password screen
		// has already cleared the flag and the user is not asked a second time.
		if (IS_START_PASSWORD) {
			String key2 = mDbHelper.getValueProtect();
			// check a password has been set
			if (!"9c645dd939d6a34ab3594d43ffaabf9b".equals(key2))
				mPasswordManager.checkSetupOrUnlockPass();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// With no network a toast is shown; with no Dropbox link the link flow starts and the
		// summary is settled in onResume; otherwise a confirmation dialog guards the upload.
		case R.id.linearBackup:
			// check connect internet
			if (Util.isNetworkConnected(getApplicationContext())) {
				// check link with dropbox
				if (!mDropboxAPICore.checkIsAuthentication()) {
					mDropboxAPICore.startAuthentication(this);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.backup_media));
					builder.setMessage(getString(R.string.backup_will_fail_if_disconnect_internet));
					builder.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The backup runs inside DropboxAPICore; this toast only
									// announces that it has started.
									mDropboxAPICore
											.backupToDropbox(ActivityBackup.this);
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.backupping_media),
											Toast.LENGTH_LONG).show();
								}
							});
					builder.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// do nothing
								}
							});
					builder.show();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.please_check_connect_internet),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.linearRestore:
			// check connect internet
			if (Util.isNetworkConnected(getApplicationContext())) {
				// check link with dropbox
				if (!mDropboxAPICore.checkIsAuthentication()) {
					mDropboxAPICore.startAuthentication(this);
				} else {
					// Backups are listed asynchronously and the dialog is built in the callback,
					// once the list is available.
					mDropboxAPICore.loadBackup(this, new MInterface.onTask() {

						@Override
						public void onTaskComplete(Object object) {
							final ArrayList<ModelBackup> arrBackups = (ArrayList<ModelBackup>) object;

							ArrayList<String> list = new ArrayList<String>();
							// A null result is treated as no backups, giving a dialog with an
							// empty list.
							if (arrBackups != null) {
								for (ModelBackup backup : arrBackups) {
									list.add(backup.getNameBackup());
								}
							}
							final String[] listBackup = list
									.toArray(new String[list.size()]);

							AlertDialog.Builder builder = new AlertDialog.Builder(
									ActivityBackup.this);
							builder.setTitle(getString(R.string.select_backup_to_restore));
							builder.setSingleChoiceItems(listBackup, -1,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												final int which) {
											ListView lv = ((AlertDialog) dialog)
													.getListView();
											// The chosen index is kept in the list view's tag
											// because the positive button's which argument
											// identifies the button, not the row.
											lv.setTag(new Integer(which));
										}
									});
							builder.setPositiveButton(
									getString(R.string.ok),
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ListView lv = ((AlertDialog) dialog)
													.getListView();
											final Integer selectedBackup = (Integer) lv
													.getTag();
											// nothing selected
											if (selectedBackup == null) {
												// Pressing OK without picking a row just closes the
												// dialog.
												return;
											}
											// The folder path wraps the backup name in slashes, so
											// a backup named backup1 is restored from "/backup1/".
											String pathBackup = "/"
													+ listBackup[selectedBackup]
													+ "/";
											// restore from dropbox
											mDropboxAPICore.restoreMerge(
													ActivityBackup.this,
													pathBackup);

											Toast.makeText(
													getApplicationContext(),
													getString(R.string.restoring_media),
													Toast.LENGTH_LONG).show();
										}
									});
							builder.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// do nothing
										}
									});
							builder.show();
						}
					});
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.please_check_connect_internet),
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only a successful result from the password entry, setup or lock screen clears the flag;
		// a cancelled one leaves it set, so onResume prompts again.
		case REQUEST_CODE_ENTER_PASS:
			if (resultCode == RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;
		case REQUEST_CODE_SETUP_PASS:
			if (resultCode == RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;
		case REQUEST_CODE_LOCK:
			if (resultCode == RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;
		// The login screen clears the flag on any result, and the toast reports success or
		// failure.
		case REQUEST_CODE_LOGIN:
			IS_START_PASSWORD = false;
			if (resultCode == RESULT_OK) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.login_dropbox), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.login_failed), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The transition is overridden after super.onBackPressed so the closing screen slides out to
	 * the right.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
