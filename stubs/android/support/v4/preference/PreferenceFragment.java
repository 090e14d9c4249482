/*
 * Stand-in for the android.support.v4.preference.PreferenceFragment of the unofficial
 * support-v4-preferencefragment library (not served under that name): a support-library Fragment
 * that shows a PreferenceScreen inflated from XML in a ListView, like the framework's
 * PreferenceFragment. It builds on PreferenceManager(Activity, int) and inflateFromResource, which
 * the SDK hides but the class files (android-all, on which this project compiles and runs) hold as
 * public; preferences read and write the default shared preferences.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class PreferenceFragment extends Fragment {

	/** First request code the PreferenceManager hands to preferences that start activities. */
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mListView = new ListView(getActivity());
		mListView.setId(android.R.id.list);
		bindPreferences();
		return mListView;
	}

	@Override
	public void onDestroyView() {
		mListView = null;
		super.onDestroyView();
	}

	/** Adds the preferences of the XML resource to the screen (after any added before). */
	public void addPreferencesFromResource(int preferencesResId) {
		mPreferenceScreen = mPreferenceManager.inflateFromResource(getActivity(),
				preferencesResId, mPreferenceScreen);
		bindPreferences();
	}

	public PreferenceScreen getPreferenceScreen() {
		return mPreferenceScreen;
	}

	public Preference findPreference(CharSequence key) {
		return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
	}

	private void bindPreferences() {
		if (mListView != null && mPreferenceScreen != null) {
			mPreferenceScreen.bind(mListView);
		}
	}
}
