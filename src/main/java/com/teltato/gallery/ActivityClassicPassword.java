/*
 * Locks the app behind a numeric PIN typed on an on-screen keypad. In unlock mode the PIN is
 * checked against a stored hash; when started with CREATE_PASSWORD, a new PIN is collected twice
 * before it is stored. Digit presses append to strPassWord, which is mirrored into the disabled
 * etextPass. OK hashes the entry with Md5 and compares it with the "key_pass" value from DbHelper,
 * while btnSetup runs the two-step create flow and uses its own label to track the step. Success,
 * or a correct answer in ActivitySecurityQuestion relayed through onActivityResult, ends with
 * RESULT_OK for the caller.
 */
package com.teltato.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.preference.BooleanPref;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.Md5;
import com.teltato.gallery.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

/**
 * Show dialog confirm password.
 *
 */
public class ActivityClassicPassword extends Activity implements View.OnClickListener,View.OnLongClickListener{
	/**
	 * Only its presence selects unlock mode, since onCreate checks it with hasExtra and never
	 * reads the value.
	 */
	public final static String EXTRA_PASSWORD = "extra_password";
	/**
	 * Presence selects the create-PIN flow; it is checked before EXTRA_PASSWORD, so it wins when
	 * both are present.
	 */
	public final static String CREATE_PASSWORD="create_password";
	/**
	 * When present, Back in unlock mode simply finishes instead of opening the home screen.
	 */
	public final static String EXTRA_ACCEPT_BACK = "extra_accept_back";
	private Button button0, button1, button2, button3, button4, button5, button6,
	button7, button8, button9,btnSetup;
	private EditText etextPass;
	private TextView textPass;
	private AdView mAdView;
	private ImageButton buttonOK, buttonDel;
	private ImageView imageSettings;
	/**
	 * Digits typed so far, in plain text; the EditText only displays this string.
	 */
	private String strPassWord = "";
	/**
	 * First entry of a new PIN, held until the confirmation entry is compared with it.
	 */
	private String tmpPass = "";
	/**
	 * Failed OK presses in this activity instance; reset to zero on success.
	 */
	private int mCountWrongPass = 0;
	private DbHelper mDbHelper;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classic_digital);
		Util.setColorStatusBar(this, getResources().getColor(android.R.color.transparent));
		mDbHelper = DbHelper.getInstance(getApplicationContext());
		etextPass = (EditText) findViewById(R.id.etextPass);
		// Disabled so the field can't be edited directly; text reaches it only through the keypad
		// handlers.
		etextPass.setEnabled(false);
		textPass = (TextView)findViewById(R.id.textWarning);
		btnSetup = (Button)findViewById(R.id.btnSetup);
		btnSetup.setOnClickListener(this);
		imageSettings = (ImageView)findViewById(R.id.imageSettings);
		imageSettings.setOnClickListener(this);
		button0 = (Button) findViewById(R.id.button0);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);
		button5 = (Button) findViewById(R.id.button5);
		button6 = (Button) findViewById(R.id.button6);
		button7 = (Button) findViewById(R.id.button7);
		button8 = (Button) findViewById(R.id.button8);
		button9 = (Button) findViewById(R.id.button9);
		buttonOK = (ImageButton) findViewById(R.id.buttonOK);
		buttonDel = (ImageButton) findViewById(R.id.buttonDel);
		button0.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);
		buttonOK.setOnClickListener(this);
		buttonDel.setOnClickListener(this);
		buttonDel.setOnLongClickListener(this);
		Intent intent = getIntent();
		// With no extras, neither mode's setup runs, so the warning text and setup button keep
		// whatever the layout gives them.
		if(intent.getExtras()!=null){
			if(intent.hasExtra(CREATE_PASSWORD)){
				textPass.setText(getString(R.string.setup_password));
				btnSetup.setVisibility(View.VISIBLE);
				btnSetup.setText(getString(R.string.next));
			}else  if(intent.hasExtra(EXTRA_PASSWORD)){
				textPass.setText(getString(R.string.enter_password));
				// The banner is built only when the billing helper does not report the purchased
				// state.
				if(BillingHelper.getPurchased(this, "solreNia.HiddenPhotoCalculator.CalculatorHider") != BillingHelper.STATE_PURCHASED) {
					mAdView = new AdView(this);
					// Any failure while building or loading the banner is swallowed, so the keypad
					// still comes up.
					try {
						LinearLayout mLinearAddMode = (LinearLayout) findViewById(R.id.adMode);
						mLinearAddMode.setVisibility(View.VISIBLE);
						mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
						mAdView.setAdSize(AdSize.BANNER);
						mLinearAddMode.addView(mAdView);
						mAdView.loadAd(new AdRequest.Builder().build());
					} catch (Exception e) {
					}
				}
				// With the fakecover preference on, the decoy screen is launched over this one as
				// soon as unlock mode starts.
				if(BooleanPref.getPreference(getApplicationContext(), "fakecover", false)){
					Intent intentCover = new Intent(this,ActivityDialogFakeCover.class);
					intentCover.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intentCover);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mAdView != null) {
			mAdView.pause();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		if(mAdView != null) {
			mAdView.resume();
		}
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Config.setLanguage(getApplicationContext());
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageSettings:
			String mQuestion = mDbHelper.getValue("key_question");
			if(mQuestion!=null){
				Intent intent = new Intent(this,ActivitySecurityQuestion.class);
				intent.putExtra("extras_forget_password", false);
				startActivityForResult(intent,14);
			}else{
				// if user not set security questions before
				Toast.makeText(getBaseContext(), getString(R.string.you_not_set_forget_password),Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button1:
			// An int appended to a String adds its decimal digit, e.g. "12" plus 3 gives "123".
			strPassWord += 1;
			etextPass.setText(strPassWord);
			// Keeps the cursor after the last shown digit.
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.button2:
			strPassWord += 2;
			etextPass.setText(strPassWord);
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.button3:
			strPassWord += 3;
			etextPass.setText(strPassWord);
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.button4:
			strPassWord += 4;
			etextPass.setText(strPassWord);
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.button5:
			strPassWord += 5;
			etextPass.setText(strPassWord);
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.button6:
			strPassWord += 6;
			etextPass.setText(strPassWord);
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.button7:
			strPassWord += 7;
			etextPass.setText(strPassWord);
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.button8:
			strPassWord += 8;
			etextPass.setText(strPassWord);
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.button9:
			strPassWord += 9;
			etextPass.setText(strPassWord);
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.buttonOK:
			// The entry is hashed before comparison, matching how the create flow stores it, e.g.
			// typing 1,2,3,4 compares Md5 of "1234".
			String mPassword = mDbHelper.getValue("key_pass");
			String enterPassword = Md5.md5(strPassWord);
			if(mPassword.equals(enterPassword)){
				mCountWrongPass = 0;
				setResult(RESULT_OK);
				finish();
			}else{
				mCountWrongPass++;
				// The attempt limit comes from the wrongTimes string preference, default "100";
				// parseInt throws NumberFormatException if the stored text is not an integer.
				int wrongTimes = Integer.parseInt(StringPref.getPreference(getApplicationContext(),"wrongTimes","100"));
				// Equality rather than >= means the dialog appears once, when the count hits the
				// limit exactly (the 100th wrong try by default); later failures in this instance
				// don't show it again.
				if (mCountWrongPass == wrongTimes) {
					showDialogForceClose();
				}
				// Each failure clears the entry so the next attempt starts empty.
				etextPass.setText("");
				strPassWord = "";
				textPass.setTextColor(getResources().getColor(R.color.color_white));
				textPass.setText(getString(R.string.wrong_pass));
			}
			break;
		case R.id.button0:
			strPassWord += 0;
			etextPass.setText(strPassWord);
			etextPass.setSelection(strPassWord.length());
			break;
		case R.id.buttonDel:
			// Delete with nothing typed is ignored, so substring never gets a negative end index.
			if (strPassWord.length() > 0) {
				strPassWord = strPassWord.substring(0, strPassWord.length() - 1);
				etextPass.setText(strPassWord);
				etextPass.setSelection(strPassWord.length());
			}
			break;
		case R.id.btnSetup:
			// An empty entry does nothing at either step.
			if(!TextUtils.isEmpty(strPassWord)){
				// The button label is the step state: next means the first entry, confirm means
				// the re-typed entry.
				String valueOk = btnSetup.getText().toString();
				if(valueOk.equals(getString(R.string.next))){
					// The first entry is saved and the buffer cleared for the confirmation round.
					tmpPass = strPassWord;
					btnSetup.setText(getString(R.string.confirm));
					textPass.setText(getString(R.string.re_type_password));
					strPassWord = "";
					etextPass.setText("");
				}else if(valueOk.equals(getString(R.string.confirm))){
					// On a mismatch the activity stays on the confirm step with the entry left in
					// place; only a match returns RESULT_OK and stores the hash under key_pass.
					if(tmpPass.equals(strPassWord)){
						setResult(RESULT_OK);
						finish();
						mDbHelper.updateValuePassword("key_pass", Md5.md5(strPassWord), 2);
					}
				}
			}
			break;
		}
	}
	/**
	 * Show dialog force close application
	 */
	@SuppressWarnings("deprecation")
	private void showDialogForceClose() {
		Context contextThemeWrapper = new ContextThemeWrapper(this, android.support.v7.appcompat.R.style.Theme_AppCompat);
		AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getString(R.string.sorry_force_close));
		builder.setMessage(getString(R.string.force_close_sum));
		builder.setPositiveButton(getString(R.string.force_close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the home screen instead of finishing, so this lock screen stays in
						// its task.
						Intent home = new Intent();
						home.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
						home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(home);
					}
				});
		// Not cancelable, so the button is the only way to leave the dialog.
		builder.setCancelable(false);
		builder.show();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the create flow sets these labels, so Back there returns RESULT_CANCELED.
			if(btnSetup.getText().equals(getString(R.string.next))
					||btnSetup.getText().equals(getString(R.string.confirm))){
				setResult(RESULT_CANCELED);
				finish();
			}else{
				// Without EXTRA_ACCEPT_BACK, Back moves to the home screen and this activity is
				// not finished.
				if(getIntent().hasExtra(EXTRA_ACCEPT_BACK)){
					finish();
				}else{
					Intent home = new Intent();
					home.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
					home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(home);
				}

			}
			// Back is consumed in every branch, so the default Back handling never also runs.
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onLongClick(View view) {
		// Long press on Delete clears the whole entry; returning false leaves the long press
		// unconsumed.
		etextPass.setText(null);
		strPassWord = "";
		return false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 14, the security-question screen, is handled; its RESULT_OK unlocks just as
		// a correct PIN does.
		if(requestCode == 14){
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
