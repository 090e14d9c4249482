/*
 * Builds the app's settings screen from an XML preference resource and reacts to each change:
 * storage location, scroll effect, language, video player, quick-capture and quick-record
 * shortcuts, and a camera toast flag. onCreate looks up each custom preference by key, registers
 * this fragment as its listener and derives the first summaries from stored string values.
 * onPreferenceChange dispatches on the preference key and always returns false, so the framework
 * never stores a value itself; each branch writes its own value and summary. Storage changes may
 * open a dialog that starts a background media move, and a language change forces the hosting
 * activity to finish with a result code.
 */
package com.teltato.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.Toast;

import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.HideIconAppTools;
import com.teltato.gallery.util.StorageHelper;
import com.teltato.gallery.util.Util;
import com.teltato.gallery.view.MCheckPreference;
import com.teltato.gallery.view.MListPreference;
import com.teltato.gallery.view.MPreference;
import com.teltato.gallery.view.MTogglePreference;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private MListPreference listPrefStorage;
	private MListPreference listPrefEffectScroll;
	private MListPreference listPrefLanguage;
	private MTogglePreference mCheckPrefQuickCapture;

	private MTogglePreference mCheckPrefQuickRecord;

	private MCheckPreference mCheckPrefShowToast;

	/**
	 * Created at the end of onCreate and used only by the storage branch of onPreferenceChange to
	 * check that external storage can be written.
	 */
	private StorageHelper mStorageHelper;

	private MPreference prefTranslate;

    private MListPreference mListPrefPlayVideo;

    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call, or the lookups below return null and the casts
		// and listener calls fail.
		addPreferencesFromResource(R.xml.settings);
		// Get the custom preference
		listPrefStorage = (MListPreference) findPreference("storage");
		listPrefStorage.setOnPreferenceChangeListener(this);

		// The stored value is parsed as an int, so a non-numeric stored string throws
		// NumberFormatException here; "1" means internal storage and any other number means the SD
		// card.
		int store = Integer.parseInt(StringPref.getPreference(getActivity(), "storage", "1"));
		if (store == 1) {
			listPrefStorage.setSummary(getString(R.string.internal));
		} else {
			listPrefStorage.setSummary(getString(R.string.sdcard));
		}

		listPrefEffectScroll = (MListPreference) findPreference("effectScroll");
		listPrefEffectScroll.setOnPreferenceChangeListener(this);
		// The scroll effect summary is the raw stored value, not a display label.
		listPrefEffectScroll.setSummary(listPrefEffectScroll.getValue());

		/************ Language *******************************************************************/

		// Get the custom preference
		listPrefLanguage = (MListPreference) findPreference("language");
		// Only the visible entries are replaced; the entry values stay as defined in the resource,
		// so stored language values are unchanged.
		listPrefLanguage.setEntries(getNewEntries());
		listPrefLanguage.setOnPreferenceChangeListener(this);

		int language = Integer.parseInt(StringPref.getPreference(getActivity(), "language", "1"));
		setSumLanguage(String.valueOf(language));


        /************ Play Video *******************************************************************/

        // Get the custom preference
        mListPrefPlayVideo = (MListPreference) findPreference("playvideo");
        mListPrefPlayVideo.setOnPreferenceChangeListener(this);

        // 1 means the app plays videos itself; any other value shows the label for another app.
        int playwith = Integer.parseInt(StringPref.getPreference(getActivity(), "playvideo", "1"));
        if (playwith == 1) {
            mListPrefPlayVideo.setSummary(String.format(getString(R.string.play_video_sum), getString(R.string.app_name)));
        } else {
            mListPrefPlayVideo.setSummary(String.format(getString(R.string.play_video_sum), getString(R.string.another_app)));
        }


		prefTranslate = (MPreference) getPreferenceScreen().findPreference("translate");
		prefTranslate.setOnPreferenceClickListener(this);

		mCheckPrefQuickCapture = (MTogglePreference) getPreferenceScreen().findPreference("quickCapture");
		mCheckPrefQuickCapture.setOnPreferenceChangeListener(this);

		mCheckPrefQuickRecord = (MTogglePreference) getPreferenceScreen().findPreference("quickRecord");
		mCheckPrefQuickRecord.setOnPreferenceChangeListener(this);

		mCheckPrefShowToast = (MCheckPreference) getPreferenceScreen().findPreference("showToastCame");
		mCheckPrefShowToast.setOnPreferenceChangeListener(this);

		mStorageHelper = new StorageHelper();
	}
	
	
	/**
	 * Turns each language code in the entries array into that language's name written in its own
	 * language, for example "de" becomes "Deutsch". Order and count match the resource array.
	 */
	private CharSequence[] getNewEntries() {
		CharSequence[] currentEntries = getResources().getStringArray(R.array.entriesListLanguage);
		List<String> newEntries = new ArrayList<String>();
		for (int i = 0; i < currentEntries.length; i++) {
			Locale locale = new Locale(currentEntries[i].toString());
			newEntries.add(locale.getDisplayLanguage(locale));
		}
		
		return newEntries.toArray(new CharSequence[0]);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's chosen language through Config after the system changes the
		// configuration.
		Config.setLanguage(getActivity());
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			// Called after finish() so the slide-out animation replaces the default exit
			// transition.
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}

		// Home is still passed to the superclass after finishing, and other items are left to it.
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	private void setSumLanguage(String newValue) {
		Locale locale = new Locale("en");
		switch (Integer.parseInt(newValue)) {
		case 0: {
			listPrefLanguage.setSummary("");
			break;
		}
		case 1: {
			locale = new Locale("en");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 2: {
			locale = new Locale("vi");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 3: {
			locale = new Locale("de");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 4: {
			locale = new Locale("it");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 5: {
			locale = new Locale("pt");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 6: {
			locale = new Locale("tr");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 7: {
			locale = new Locale("fr");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 8: {
			locale = new Locale("es");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 9: {
			locale = new Locale("cs");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 10: {
			locale = new Locale("ar");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 11: {
			locale = new Locale("ru");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		case 12: {
			locale = new Locale("zh");
			listPrefLanguage.setSummary(locale.getDisplayLanguage(locale));
			break;
		}
		default:
			break;
		}

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Value 2 is the SD card. If external storage is missing, only a toast is shown, and
		// because false is returned the preference keeps its old value.
		if ("storage".equals(preference.getKey())) {
			int value = Integer.parseInt(newValue.toString());
			if (value == 2) {
				if (mStorageHelper.isExternalStorageAvailableAndWriteable()) {
					// When the application reports that the SD card cannot be written, the fix
					// dialog is shown instead of switching.
					if (((GalleryPlusApplication) getActivity().getApplication()).isWriteSdcard()) {
						listPrefStorage.setValue(String.valueOf(1));
						listPrefStorage.setSummary(getString(R.string.internal));
						// Creates the target folder for the SD card location before the dialog
						// offers to move media into it.
						File dir = Config.getPathFinal(value);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// The summary and entry are updated before the dialog opens, because the
						// dialog reads getEntry() to name the destination.
						listPrefStorage.setValue(newValue.toString());
						listPrefStorage.setSummary(getString(R.string.sdcard));
						showDialogChangeStorage(value);
					} else {
						showDialogFixSDcard();
					}

				} else {
					Config.showToastLong(getActivity(), getString(R.string.not_found_sdcard));
				}
			} else {
				listPrefStorage.setValue(newValue.toString());
				listPrefStorage.setSummary(getString(R.string.internal));
				showDialogChangeStorage(value);
			}
		} else if (preference.getKey().equals("effectScroll")) {
			listPrefEffectScroll.setValue(newValue.toString());
			listPrefEffectScroll.setSummary(newValue.toString());
		} else if (preference.getKey().equals("language")) {
			listPrefLanguage.setValue(newValue.toString());
			setSumLanguage(newValue.toString());
			
			// Not cancelable, so the only way out is OK, which finishes the hosting activity with
			// result code 101 for its caller to handle.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.require_restart_application));
			builder.setMessage(getString(R.string.you_should_restart_app));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().setResult(101);
					getActivity().finish();
				}
			});
			builder.show();
		} else if ("quickCapture".equals(preference.getKey())) {
			// The toggle is set by hand because false is returned below; enabling turns on the
			// QuickCapture component and shows a toast, disabling only turns it off.
			boolean value = (Boolean) newValue;
			mCheckPrefQuickCapture.setChecked(value);
			if (value) {
				HideIconAppTools.enableComponent(getActivity(), QuickCapture.class);
				Toast.makeText(getActivity(), getString(R.string.wating_create_shotcut), Toast.LENGTH_LONG).show();
			} else {
				HideIconAppTools.disableComponent(getActivity(), QuickCapture.class);
			}
		} else if ("quickRecord".equals(preference.getKey())) {
			// Same pattern as quick capture, applied to the QuickRecord component.
			boolean value = (Boolean) newValue;
			mCheckPrefQuickRecord.setChecked(value);
			if (value) {
				HideIconAppTools.enableComponent(getActivity(), QuickRecord.class);
				Toast.makeText(getActivity(), getString(R.string.wating_create_shotcut), Toast.LENGTH_LONG).show();
			} else {
				HideIconAppTools.disableComponent(getActivity(), QuickRecord.class);
			}
		} else if ("showToastCame".equals(preference.getKey())) {
			mCheckPrefShowToast.setChecked((Boolean) newValue);
		}else if ("playvideo".equals(preference.getKey())) {
            // Written through StringPref, then read back so the summary is built from the stored
            // value.
            StringPref.setPreference(getActivity(), "playvideo", newValue.toString());
            int playwith = Integer.parseInt(StringPref.getPreference(getActivity(), "playvideo", "1"));
            if (playwith == 1) {
                mListPrefPlayVideo.setSummary(String.format(getString(R.string.play_video_sum), getString(R.string.app_name)));
            } else {
                mListPrefPlayVideo.setSummary(String.format(getString(R.string.play_video_sum), getString(R.string.another_app)));
            }
        }
		// Returning false stops the framework from saving newValue; every branch above applies its
		// own state.
		return false;
	}

	private void showDialogFixSDcard() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.fix_sdcard));
		builder.setMessage(getString(R.string.fix_sdcard_sum));
		builder.setPositiveButton(getString(R.string.fix_now), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.galleryhelp.example/p/fix.html"));
				// Opened with request code 9, the same code the translate link uses.
				startActivityForResult(browserIntent, 9);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();
	}

	/**
	 * value is the new storage choice: 1 means media moves from the SD card to internal storage,
	 * anything else from internal storage to the SD card. The message adds the selected entry as
	 * the destination, and OK starts Util.MoveMedia with that value; cancel does nothing.
	 */
	private void showDialogChangeStorage(final int value) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String from;
		if (value == 1) {
			from = getString(R.string.sdcard);
		} else {
			from = getString(R.string.internal);
		}

		builder.setTitle(getString(R.string.do_you_want));
		builder.setMessage(String.format(getString(R.string.move_hidden_media_from), from) + " " + listPrefStorage.getEntry().toString());
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Util.MoveMedia(getActivity(), value).execute();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Opens the translation page URL from string resources; returning false leaves any further
		// click handling to the framework.
		if ("translate".equals(preference.getKey())) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_translate)));
			startActivityForResult(intent, 9);
		}
		return false;
	}

}
