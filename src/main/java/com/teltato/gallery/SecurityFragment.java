/*
 * Builds the security settings screen from an XML preference resource and reacts to changes and
 * clicks on its entries. Lock type, dial code, protection and icon settings are written through
 * DbHelper, PasswordManager, StringPref and the launcher-alias toggles. Results of other
 * activities come back by request code to onActivityResult. There the unlock-type summary is
 * updated, or the visible value is rolled back when a step is cancelled. IS_START_PASSWORD links
 * onPause, onActivityResult and onResume, so returning to this screen asks for the password unless
 * protection is off or a result handler has just cleared the flag.
 */
package com.teltato.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.preference.IntPref;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.HideIconAppTools;
import com.teltato.gallery.util.Md5;
import com.teltato.gallery.util.PasswordManager;
import com.teltato.gallery.util.Util;
import com.teltato.gallery.view.MCheckPreference;
import com.teltato.gallery.view.MEditTextPreference;
import com.teltato.gallery.view.MListPreference;
import com.teltato.gallery.view.MPreference;
import com.teltato.gallery.view.MTogglePreference;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class SecurityFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

	/**
	 * Its value and summary are rewritten after each setup result, and setOldValue rolls them back
	 * when a setup is cancelled.
	 */
	private MListPreference 	listPrefUnlockType;
	private MTogglePreference   checkPrefHideIconApp;
	private MTogglePreference   checkPrefEnableProtect;
	private MCheckPreference    checkPrefInvisible;
	private MPreference 		prefChangePass;
	private MEditTextPreference editPrefCallToOpen;
	private MPreference 		prefChangeSecurityQuestion;
	private MCheckPreference    checkPrefHideHiddenGallery;
	
	private PasswordManager 	mPasswordManager;
	private DbHelper mDbHelper;
	
	private ActionBar mActionBar;

	/**
	 * Becomes true once the screen is paused, which makes onResume ask for the password. Most
	 * result handlers clear it, some only on RESULT_OK.
	 */
	private boolean IS_START_PASSWORD = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); 
		addPreferencesFromResource(R.xml.sercurity);
		
		mDbHelper = DbHelper.getInstance(getActivity());
		mPasswordManager = new PasswordManager(getActivity());
		// Cleared here so the first resume after creation does not prompt.
		IS_START_PASSWORD = false;	
		listPrefUnlockType = (MListPreference) getPreferenceScreen().findPreference("unlockType");
		listPrefUnlockType.setOnPreferenceChangeListener(this);
		// When no unlock type has been saved, the summary falls back to the pattern label.
		listPrefUnlockType.setSummary(StringPref.getPreference(getActivity(), "unlockType", getString(R.string.lock_pattern)));
		
		prefChangePass = (MPreference) getPreferenceScreen().findPreference("changePassword");
		prefChangePass.setOnPreferenceClickListener(this);
		
		checkPrefHideIconApp = (MTogglePreference) getPreferenceScreen().findPreference("hideIconApp");
		checkPrefHideIconApp.setOnPreferenceChangeListener(this);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			checkPrefHideIconApp.setSummary("");
		}
		
		checkPrefInvisible = (MCheckPreference) getPreferenceScreen().findPreference("invisibleMode");
		checkPrefInvisible.setOnPreferenceChangeListener(this);
		
		checkPrefEnableProtect = (MTogglePreference) getPreferenceScreen().findPreference("enableProtect");
		checkPrefEnableProtect.setOnPreferenceChangeListener(this);
		
		checkPrefHideHiddenGallery = (MCheckPreference) getPreferenceScreen().findPreference("hideHiddenGallery");
		checkPrefHideHiddenGallery.setOnPreferenceChangeListener(this);
		
		editPrefCallToOpen = (MEditTextPreference) getPreferenceScreen().findPreference("callToOpen");
		String calltoOpen = StringPref.getPreference(getActivity(), "callToOpen", "*#*#123*#*#");
		editPrefCallToOpen.setText(calltoOpen);
		editPrefCallToOpen.setSummary(calltoOpen);
		editPrefCallToOpen.setOnPreferenceChangeListener(this);
		
		// Without dial support, icon hiding is disabled together with the dial code, because the
		// dialog shown after hiding points the user to that code.
		if(!Util.isDialSupport(getActivity())) {
			checkPrefHideIconApp.setEnabled(false);
			editPrefCallToOpen.setEnabled(false);
		}
		
		prefChangeSecurityQuestion = (MPreference) getPreferenceScreen().findPreference("changeSecurityQuestion");
		prefChangeSecurityQuestion.setOnPreferenceClickListener(this);
		
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Config.setLanguage(getActivity());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case android.R.id.home:
			getActivity().finish();
			// Replaces the default exit animation with a slide to the right. It is called after
			// finish() so that it applies to this exit.
			getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// reset status check password
		IS_START_PASSWORD = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The prompt is skipped while the stored protect value equals the constant that
		// onPreferenceChange writes when protection is switched off.
		if(IS_START_PASSWORD && !"9ccc544282c0bcb5e4cd1a341e36983b".equals(mDbHelper.getValueProtect()))
			mPasswordManager.checkSetupOrUnlockPass();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ("unlockType".equals(preference.getKey())) {
			String unlockType = newValue.toString();
			// Maps the chosen label to a type: pattern gives 1, classic gives 2 and anything else
			// gives 3. For example, choosing classic passes 2. setOldValue reads the same numbers
			// back.
			int currentType = 0;
			if (getString(R.string.lock_pattern).equals(unlockType)) {
				currentType = 1;
			} else if(getString(R.string.lock_classic).equals(unlockType)){
				currentType = 2;
			} else{
				currentType = 3;
			}
			// Because this method returns true, the list has already taken the new value. A
			// cancelled setup result resets it through setOldValue.
			mPasswordManager.setUpPassWordAcceptBack(currentType);
		} else if ("hideIconApp".equals(preference.getKey())) {
			boolean isChecked = ((Boolean) newValue).booleanValue();
			
			// All three launcher aliases are disabled, so no launcher entry remains, and the
			// dialog reminds the user of the dial code.
			if(isChecked) {
				HideIconAppTools.disableComponent(getActivity(), ActivityMainLauncher1.class);
				HideIconAppTools.disableComponent(getActivity(), ActivityMainLauncher2.class);
				HideIconAppTools.disableComponent(getActivity(), ActivityMainLauncher3.class);
				showDialogCallToOpen();
			} else{
				// Only the alias saved under key_change_icon is re-enabled. The default is 1, and
				// any value other than 1 or 2 selects the third alias.
				int key_change_icon = IntPref.getPreference(getActivity(), "key_change_icon", 1);
				if(key_change_icon == 1) HideIconAppTools.enableComponent(getActivity(), ActivityMainLauncher1.class);
				else if(key_change_icon == 2) HideIconAppTools.enableComponent(getActivity(), ActivityMainLauncher2.class);
				else HideIconAppTools.enableComponent(getActivity(), ActivityMainLauncher3.class);
			}
			
		} else if ("callToOpen".equals(preference.getKey())) {
			String valueText = newValue.toString();
			editPrefCallToOpen.setSummary(valueText);
			// The database receives only the MD5 of the code, while the summary shows the plain
			// text.
			mDbHelper.updateValue("key_call_to_open", Md5.md5(valueText));
		} else if ("enableProtect".equals(preference.getKey())) {
			boolean isEnable = ((Boolean) newValue).booleanValue();
			if(isEnable) {
				// Two fixed hex strings mark protection on and off, and onResume tests against the
				// off value.
				mDbHelper.updateValue("key_enable_protect", "f632fa6f8c3d5f551c5df867588381ab");
			} else {
				mDbHelper.updateValue("key_enable_protect", "9ccc544282c0bcb5e4cd1a341e36983b");
			}
		} else if ("hideHiddenGallery".equals(preference.getKey())) {
			boolean value = ((Boolean) newValue).booleanValue();
			if(value) {
				// The checkbox has already flipped when this dialog appears, and cancelling the
				// dialog flips it back.
				showDialogHiddenGallery(getString(R.string.hide_hidden));
			} else{
				showDialogHiddenGallery(getString(R.string.unhide_hidden));
			}
		}
		// Returning true accepts and saves every change, including ones that later handlers revert
		// in code.
		return true;
	}
	
	/**
	 * Show dialog view call to open
	 */
	private void showDialogCallToOpen() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.call_to_open));
		builder.setMessage(String.format(getString(R.string.call_number_open), StringPref.getPreference(getActivity(), "callToOpen", "*#*#123*#*#")));
		builder.setPositiveButton(getString(R.string.ok), null);
		builder.show();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if ("changePassword".equals(preference.getKey())) {
			// Starts the change for the type stored in the database, not for the list's current
			// value.
			mPasswordManager.setUpChangePassWordAcceptBack(mDbHelper.getPassword().getType());
		} else if("changeSecurityQuestion".equals(preference.getKey())) {
			Intent intent = new Intent(getActivity(), ActivitySecurityQuestion.class);
			intent.putExtra("extras_change_security_question", true);
			// Request code 9 returns to onActivityResult, which only clears the password flag.
			startActivityForResult(intent, 9);
		}
		// Returning false leaves the click unconsumed, so the default preference handling still
		// runs.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are delivered before onResume, so clearing IS_START_PASSWORD here keeps the
		// returning screen from asking for the password again.
		switch (requestCode) {
		case 9:
			IS_START_PASSWORD = false;
			break;
		
		// Change Pattern
		case 6: {
			IS_START_PASSWORD = false;
			if (resultCode == Activity.RESULT_OK) {
				// The drawn pattern is stored as a string with type 1, and the list then shows the
				// pattern label.
				char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
				String str_pass = new String(pattern);
				if(str_pass != null){
					mDbHelper.updateValuePassword("key_pass", str_pass, 1);
					IS_START_PASSWORD = false;
					listPrefUnlockType.setValue(getString(R.string.lock_pattern));
					listPrefUnlockType.setSummary(StringPref.getPreference(getActivity(), "unlockType", getString(R.string.lock_pattern)));
					Config.showToastShort(getActivity(), getString(R.string.change_success));
				}
			}  else {
				// On cancel, the list falls back to the type stored in the database. For example,
				// a stored "3" restores the calculator label.
				setOldValue(Integer.parseInt(mDbHelper.getTypePassWord()));
			}
			break;
		}
		case 5: {
			IS_START_PASSWORD = false;
			if (resultCode == Activity.RESULT_OK) {
				listPrefUnlockType.setValue(getString(R.string.lock_classic));
				listPrefUnlockType.setSummary(StringPref.getPreference(getActivity(), "unlockType", getString(R.string.lock_classic)));
				Config.showToastShort(getActivity(), getString(R.string.change_success));
			}else {
				setOldValue(Integer.parseInt(mDbHelper.getTypePassWord()));
			}
			break;
		}
		
		case 7: {
			if (resultCode == Activity.RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;
		}
		
		// Same steps as case 6, except that a cancelled result leaves the list value unchanged.
		case 17: {
			IS_START_PASSWORD = false;
			if (resultCode == Activity.RESULT_OK) {
				char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
				String str_pass = new String(pattern);
				if(str_pass != null){
					mDbHelper.updateValuePassword("key_pass", str_pass, 1);
					IS_START_PASSWORD = false;
					listPrefUnlockType.setValue(getString(R.string.lock_pattern));
					listPrefUnlockType.setSummary(StringPref.getPreference(getActivity(), "unlockType", getString(R.string.lock_pattern)));
					Config.showToastShort(getActivity(), getString(R.string.change_success));
				}
			}
			break;
		}
		
		// Same steps as case 5, but without a rollback on cancel.
		case 18: {
			IS_START_PASSWORD = false;
			if (resultCode == Activity.RESULT_OK) {
				listPrefUnlockType.setValue(getString(R.string.lock_classic));
				listPrefUnlockType.setSummary(StringPref.getPreference(getActivity(), "unlockType", getString(R.string.lock_classic)));
				Config.showToastShort(getActivity(), getString(R.string.change_success));
			}
			break;
		}
			
		// Like cases 7 and 26, this clears the flag only on success, so a cancelled result still
		// leads to a password prompt on resume.
		case 8: {
			if (resultCode == Activity.RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;
		}
			
		case 21:
		case 27: {
			IS_START_PASSWORD = false;
			if (resultCode == Activity.RESULT_OK) {
				showDialogRestart();
			} else {
				// The checkbox was already saved as flipped, so a cancelled result inverts it
				// back.
				checkPrefHideHiddenGallery.setChecked(!checkPrefHideHiddenGallery.isChecked());
			}
			break;
		}
			
		case 22: {
			IS_START_PASSWORD = false;
			if (resultCode == Activity.RESULT_OK) {
				showDialogRestart();
			} else {
				checkPrefHideHiddenGallery.setChecked(!checkPrefHideHiddenGallery.isChecked());
			}
			break;
		}
		
		// Calculator lock
		case 25: {
			IS_START_PASSWORD = false;
			if (resultCode == Activity.RESULT_OK) {
				listPrefUnlockType.setValue(getString(R.string.lock_calculator));
				listPrefUnlockType.setSummary(StringPref.getPreference(getActivity(), "unlockType", getString(R.string.lock_calculator)));
				Config.showToastShort(getActivity(), getString(R.string.change_success));
			} else{
				setOldValue(Integer.parseInt(mDbHelper.getTypePassWord()));
			}
			
			break;
		}
		case 26:{
			if (resultCode == Activity.RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;
		}
		// Unlike case 25, the summary uses the label directly instead of reading the stored
		// preference.
		case 28:{
			IS_START_PASSWORD = false;
			if (resultCode == Activity.RESULT_OK) {
				listPrefUnlockType.setValue(getString(R.string.lock_calculator));
				listPrefUnlockType.setSummary(getString(R.string.lock_calculator));
				Config.showToastShort(getActivity(), getString(R.string.change_success));
			} 
			break;
		}
			
		default:
			break;
		}
		
	}
	
/**
 * Reverses the mapping in onPreferenceChange: 1 gives pattern, 3 gives calculator and any other
 * value gives classic. Only the value is set, and the summary is left as it was.
 */
private void setOldValue(int typeOld) {
	if (1 == typeOld) {
		listPrefUnlockType.setValue(getString(R.string.lock_pattern));
	} else if(3 == typeOld){
		listPrefUnlockType.setValue(getString(R.string.lock_calculator));
	} else {
		listPrefUnlockType.setValue(getString(R.string.lock_classic));
	}
}
	
	/**
	 * The dialog cannot be cancelled, so OK is the only way out. OK returns result code 101 to the
	 * host activity and closes it.
	 */
	private void showDialogRestart() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.you_should_restart_app_hidden));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().setResult(101);
				getActivity().finish();
			}
		});
		builder.show();
	}
	
	/**
	 * Show dialog confirm hide or unhide hidden gallery
	 */
	private void showDialogHiddenGallery(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(String.format(getString(R.string.do_you_want_hide_unhide_hidden_gallery),str));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The outcome of this flow comes back through onActivityResult.
				mPasswordManager.checkSetupOrUnlockAcceptBackHideHiddenGallery();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Undoes the flip that the preference has already saved.
				checkPrefHideHiddenGallery.setChecked(!checkPrefHideHiddenGallery.isChecked());
			}
		});
		builder.show();
	}
}
