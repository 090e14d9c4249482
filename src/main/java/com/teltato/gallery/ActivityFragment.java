package com.teltato.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.teltato.gallery.util.Util;

/**
 * Hosts one fragment as a screen of its own (settings, security, my applications), named by
 * class in the extras. Results of the screens the fragment opens through its activity are handed
 * to the fragment.
 */
public class ActivityFragment extends ActionBarActivity {
	private static final String KEY_FRAGMENT = "key_fragment";
	private static final String KEY_TITLE = "key_title";
	private Fragment mFragment;

	public static Intent intent(Context context, Class<? extends Fragment> fragment, int title) {
		Intent intent = new Intent(context, ActivityFragment.class);
		intent.putExtra(KEY_FRAGMENT, fragment.getName());
		intent.putExtra(KEY_TITLE, title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Util.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getIntent().getIntExtra(KEY_TITLE, 0));
		if (savedInstanceState == null) {
			mFragment = Fragment.instantiate(this, getIntent().getStringExtra(KEY_FRAGMENT));
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
		} else {
			mFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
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
		mFragment.onActivityResult(requestCode, resultCode, data);
	}
}
