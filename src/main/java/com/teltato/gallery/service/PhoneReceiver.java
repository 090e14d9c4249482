/*
 * Watches outgoing calls and, when the dialled number matches a stored unlock code, cancels the
 * call and opens the main activity. The code comes from the database entry key_call_to_open when
 * it exists, otherwise from the callToOpen preference with a built-in fallback code. The dialled
 * number is kept in a field and passed straight to startApp for matching.
 */
package com.teltato.gallery.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltato.gallery.FragmentActivityMain;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Md5;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class PhoneReceiver extends BroadcastReceiver {
	private DbHelper mDbHelper;
	private String mNumber;

	@Override
	public void onReceive(Context context, Intent intent) {
		mDbHelper = DbHelper.getInstance(context);
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL)) {
			mNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (!TextUtils.isEmpty(mNumber)) {
				try {
					// Any exception while looking up the code or hashing the number lands in the
					// catch below and shows a toast asking to check storage.
					if (mDbHelper.checkExistsValues("key_call_to_open"))
						startApp(context, mNumber, mDbHelper.getValue("key_call_to_open"));
					else
						startApp(context, mNumber, StringPref.getPreference(context, "callToOpen", "*#*#123*#*#"));
				} catch (Exception e) {
					Toast.makeText(context, context.getString(R.string.please_check_insert_storage), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void startApp(Context context, String number, String numberToCheck) {
		String numberMd5 = Md5.md5(number);
		// Matches the dialled number as entered, or its MD5 against the stored value.
		if (number != null && number.equals(numberToCheck) || numberMd5.equals(numberToCheck)) {
			// Clearing the result data cancels the outgoing call, so the matching code is not
			// dialled.
			setResultData(null);
			try {
				Intent intent = new Intent(context, FragmentActivityMain.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {

			}
		}

	}

}
