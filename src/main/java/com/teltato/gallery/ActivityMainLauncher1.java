package com.teltato.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A launcher entry: opens the main screen. ActivityChangeIcon chooses which of the three entries
 * the launcher shows.
 */
public class ActivityMainLauncher1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, FragmentActivityMain.class));
		finish();
	}
}
