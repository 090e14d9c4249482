/*
 * Shows a working integer calculator whose keypad doubles as a password entry. Digits and
 * operators build up in mContent, which is mirrored into the EditText. Every text change hashes
 * mContent with Md5 and finishes with RESULT_OK once the hash matches the stored "key_pass" value.
 * Launched with CREATE_PASSWORD, the equals button is relabelled and drives a two-step
 * enter-and-confirm flow that stores a new hash. Launched with EXTRA_PASSWORD, it works as a
 * normal equals key backed by evaluate, and the screen may show a banner ad and a fake cover
 * screen. Long-pressing 0 opens security-question recovery, whose OK result also finishes this
 * screen.
 */
package com.teltato.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.preference.BooleanPref;
import com.teltato.gallery.util.Md5;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

public class ActivityCalculator extends ActionBarActivity implements View.OnClickListener,
		View.OnLongClickListener, TextWatcher {
	private EditText mTextContent;
	private Button mBtn7;
	private Button mBtn8;
	private Button mBtn9;
	private Button mBtnDivi;
	private Button mBtn4;
	private Button mBtn5;
	private Button mBtn6;
	private Button mBtnMultip;
	private Button mBtn1;
	private Button mBtn2;
	private Button mBtn3;
	private Button mBtnSub;
	private Button mBtn0;
	/**
	 * The raw expression typed so far, with ASCII operators; this string, not the EditText text,
	 * is what evaluate parses and what onTextChanged hashes.
	 */
	private String mContent = "";
	private Button mBtnEquals;
	private ImageButton mBtnDel;
	private TextView mTextWarning;
	private Button mBtnAdd;
	/**
	 * Holds the first entry during password setup until the confirm step compares the second entry
	 * against it.
	 */
	private String tmpPass = "";
	private DbHelper mDbHelper;
	private String mAppName = null;
	private String mPackageName = null;
	private int mCountWrongPass = 0;
	public static final String EXTRA_PASSWORD = "extra_password";
	public static final String EXTRA_ACCEPT_BACK = "extra_accept_back";
	public static final String CREATE_PASSWORD = "create_password";
	public boolean okey = false;
	/**
	 * Regex patterns for String.split, escaped so each sign is matched literally. Their order sets
	 * precedence: evaluate tries + first, then -, *, /, so + and - bind loosest.
	 */
	public String symbols[] = new String[] { "\\+", "\\-", "\\*", "\\/", };
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);
		mDbHelper = DbHelper.getInstance(getApplicationContext());
		setupView();
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// The mode is kept only in the equals button's label: onClick and onKeyDown compare
			// that label with the next, confirm and equals strings to decide what to do.
			if (intent.hasExtra(CREATE_PASSWORD)) {
				mBtnEquals.setText(getString(R.string.next));
				mTextWarning.setText(getString(R.string.setup_password));
				mBtnEquals.setTextSize(20);
			} else if (intent.hasExtra(EXTRA_PASSWORD)) {
				mTextWarning.setText(getString(R.string.enter_password));
				mTextWarning.setVisibility(View.GONE);
				mBtnEquals.setText(getString(R.string.equals));
				// chua mua thi hien quang cao
				if (BillingHelper.getPurchased(ActivityCalculator.this,
						"solreNia.HiddenPhotoCalculator.CalculatorHider") != BillingHelper.STATE_PURCHASED) {
					// Banners appear only in unlock mode and only when the purchase state is not
					// STATE_PURCHASED; any failure while building the ad is swallowed so the
					// calculator still opens.
					mAdView = new AdView(this);
					try {
						LinearLayout mLinearAddMode = (LinearLayout) findViewById(group.pals.android.lib.ui.lockpattern.R.id.adMode);
						mLinearAddMode.setVisibility(View.VISIBLE);
						mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
						mAdView.setAdSize(AdSize.BANNER);
						mLinearAddMode.addView(mAdView);
						AdRequest mAdRequest = new AdRequest.Builder().build();
						mAdView.loadAd(mAdRequest);
					} catch (Exception e) {
					}
				}
				// When the "fakecover" preference is on, a cover activity is started on top of the
				// calculator at once, with CLEAR_TOP and no animation.
				if (BooleanPref.getPreference(getApplicationContext(),
						"fakecover", false)) {
					Intent fakeCover = new Intent(this,
							ActivityDialogFakeCover.class);
					fakeCover.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(fakeCover);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mAdView is created only in unlock mode without a purchase, so the null check covers
		// every other launch.
		if (mAdView != null) {
			mAdView.pause();
		}
	}

	@Override
	protected void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
		super.onResume();
	}

	private void setupView() {
		mTextContent = (EditText) findViewById(R.id.textContent);
		mBtn0 = (Button) findViewById(R.id.btn0);
		mBtn1 = (Button) findViewById(R.id.btn1);
		mBtn2 = (Button) findViewById(R.id.btn2);
		mBtn3 = (Button) findViewById(R.id.btn3);
		mBtn4 = (Button) findViewById(R.id.btn4);
		mBtn5 = (Button) findViewById(R.id.btn5);
		mBtn6 = (Button) findViewById(R.id.btn6);
		mBtn7 = (Button) findViewById(R.id.btn7);
		mBtn8 = (Button) findViewById(R.id.btn8);
		mBtn9 = (Button) findViewById(R.id.btn9);
		mBtnAdd = (Button) findViewById(R.id.btnAdd);
		mBtnSub = (Button) findViewById(R.id.btnSub);
		mBtnMultip = (Button) findViewById(R.id.btnMultip);
		mBtnDivi = (Button) findViewById(R.id.btnDivision);
		mBtnDel = (ImageButton) findViewById(R.id.btnDel);
		mBtnEquals = (Button) findViewById(R.id.btnEqual);
		mTextWarning = (TextView) findViewById(R.id.textWarning);
		mBtn0.setOnClickListener(this);
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		mBtn4.setOnClickListener(this);
		mBtn5.setOnClickListener(this);
		mBtn6.setOnClickListener(this);
		mBtn7.setOnClickListener(this);
		mBtn8.setOnClickListener(this);
		mBtn9.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
		mBtnSub.setOnClickListener(this);
		mBtnMultip.setOnClickListener(this);
		mBtnDivi.setOnClickListener(this);
		mBtnDel.setOnClickListener(this);
		mBtnDel.setOnLongClickListener(this);
		mBtnEquals.setOnClickListener(this);
		// Watching the EditText makes every setText in this class, including showing a result,
		// trigger the password check in onTextChanged.
		mTextContent.addTextChangedListener(this);
		// Only delete and 0 get long-press handling; onLongClick tells them apart by id.
		mBtn0.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn7:
			// Appending an int to a String concatenates its digit, so pressing 7 turns "12" into
			// "127".
			mContent += 7;
			setContentToEText();
			break;
		case R.id.btn8:
			mContent += 8;
			setContentToEText();
			break;
		case R.id.btn9:
			mContent += 9;
			setContentToEText();
			break;
		case R.id.btnDivision:
			mContent += "/";
			setContentToEText();
			break;
		case R.id.btn4:
			mContent += 4;
			setContentToEText();
			break;
		case R.id.btn5:
			mContent += 5;
			setContentToEText();
			break;
		case R.id.btn6:
			mContent += 6;
			setContentToEText();
			break;
		case R.id.btnMultip:
			mContent += "*";
			setContentToEText();
			break;
		case R.id.btn1:
			mContent += 1;
			setContentToEText();
			break;
		case R.id.btn2:
			mContent += 2;
			setContentToEText();
			break;
		case R.id.btn3:
			mContent += 3;
			setContentToEText();
			break;
		case R.id.btnSub:
			mContent += "-";
			setContentToEText();
			break;
		case R.id.btn0:
			mContent += 0;
			setContentToEText();
			break;
		case R.id.btnAdd:
			mContent += "+";
			setContentToEText();
			break;
		case R.id.btnDel:
			// Delete on empty input leaves mContent empty instead of throwing from substring.
			if (mContent.length() > 0) {
				mContent = mContent.substring(0, mContent.length() - 1);
			}
			setContentToEText();
			break;
		case R.id.btnEqual:
			// The label picks the branch: next stores the first entry, confirm checks the second,
			// equals evaluates.
			String valueOk = mBtnEquals.getText().toString();
			if (valueOk.equals(getString(R.string.next))) {
				tmpPass = mContent;
				mBtnEquals.setText(getString(R.string.confirm));
				mTextWarning.setText(getString(R.string.re_type_password));
				mContent = "";
				mTextContent.setText("");
			} else if (valueOk.equals(getString(R.string.confirm))) {
				// A mismatched confirmation does nothing, leaving the typed text in place.
				if (tmpPass.equals(mContent)) {
					setResult(RESULT_OK);
					finish();
					// The password is saved as an MD5 hash with type 3; finish only schedules
					// closing, so this write still runs after it.
					mDbHelper.updateValuePassword("key_pass", Md5.md5(mContent), 3);
				}
			} else if (valueOk.equals(getString(R.string.equals))) {
				if (!TextUtils.isEmpty(mContent)) {
					try {
						// A leading operator gets a 0 in front, so "-5" is evaluated as "0-5" = -5
						// and "*3" as 0.
						String first = mContent.substring(0, 1);
						if ("+".equals(first) || "-".equals(first)
								|| "*".equals(first) || "/".equals(first)) {
							mContent = "0" + mContent;
						}
						// evaluate returns null when nothing splits, for example "5+", whose
						// trailing empty piece split drops; unboxing that null throws and lands in
						// the catch below, as do division by zero, an empty piece as in "5++3",
						// and a number too big for parseInt.
						int result = evaluate(mContent);
						mTextContent.setText(String.valueOf(result));
						// After a real calculation the expression is cleared, so the next key
						// starts fresh while the result stays on screen; a bare number is kept, so
						// more digits append to it.
						if (mContent.indexOf("+") != -1
								|| mContent.indexOf("-") != -1
								|| mContent.indexOf("*") != -1
								|| mContent.indexOf("/") != -1) {
							mContent = "";
						}
					} catch (Exception e) {
						mContent = "";
						mTextContent.setText(getString(R.string.error));
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only the display swaps / and * for ÷ and ×; mContent keeps the ASCII signs that evaluate
	 * splits on.
	 */
	private void setContentToEText() {
		if (!TextUtils.isEmpty(mContent)
				&& (mContent.indexOf("/") != -1 || mContent.indexOf("*") != -1)) {
			mTextContent.setText(mContent.replace("/", "÷").replace("*", "×"));
		} else {
			mTextContent.setText(mContent);
		}
	}

	/**
	 * Evaluates recursively over int with no parentheses. A string of only digits is parsed
	 * directly; otherwise it is split on the first symbol in symbols that occurs, each piece is
	 * evaluated and the results are folded left to right. For "2+3*4" the + split gives 2 and
	 * "3*4", the inner * split gives 12, so the result is 14. Returns null when nothing splits;
	 * int overflow wraps silently.
	 */
	public Integer evaluate(String exp) {
		System.out.print(exp);
		exp = exp.trim();
		boolean isint = true;

		// An empty string counts as an integer here because the loop never runs, so parseInt("")
		// throws for it.
		for (int i = 0; i < exp.length() && isint; i++) {
			isint = exp.charAt(i) <= '9' && exp.charAt(i) >= '0';
		}

		if (isint) {
			return Integer.parseInt(exp);
		} else {
			for (String symbol : symbols) {
				String sumArray[] = exp.split(symbol);
				if (sumArray.length > 1) {
					int ev = evaluate(sumArray[0]);
					for (int i = 1; i < sumArray.length; i++) {
						System.out.print(symbol);
						int val = evaluate(sumArray[i]);
						// For *, val is still computed, but the product uses the factor's / pieces
						// instead: "12*6/3" gives ev = 12, then 12*6 = 72, then 72/3 = 24.
						if ("\\*".equals(symbol)) {
							// A factor that holds a division divides the running product, so
							// the operators apply from left to right.
							String divisionParts[] = sumArray[i].split("\\/");
							ev *= evaluate(divisionParts[0]);
							for (int j = 1; j < divisionParts.length; j++)
								ev /= evaluate(divisionParts[j]);
						}
						// Integer division truncates, so "7/2" gives 3.
						if ("\\/".equals(symbol))
							ev /= val;
						if ("\\+".equals(symbol))
							ev += val;
						// Since + is split first, "5-2+1" becomes (5-2)+1 = 4, and "5-2-1" folds
						// to 2.
						if ("\\-".equals(symbol))
							ev -= val;
					}
					return ev;
				}
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 14 is the security-question screen started by a long press on 0; a successful
		// answer unlocks the same way a correct password does.
		case 14:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long-pressing 0 starts recovery, but only if a security question is stored under
		// "key_question".
		if (v.getId() == R.id.btn0) {
			String questionAndAnswer = mDbHelper.getValue("key_question");
			if (questionAndAnswer != null) {
				Intent intent = new Intent(this,
						ActivitySecurityQuestion.class);
				intent.putExtra("extras_forget_password", false);
				startActivityForResult(intent, 14);
			} else {
				Toast.makeText(getBaseContext(),
						getString(R.string.you_not_set_forget_password),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// The other long-press view registered here is the delete button, which clears the
			// whole expression.
			mContent = "";
			mTextContent.setText(mContent);
		}
		// Returning false leaves the long press unconsumed, so the view's normal click can still
		// run on release.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean somethingHappened = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// During setup, back cancels with RESULT_CANCELED so the caller knows no password was
			// stored.
			if (mBtnEquals.getText().equals(getString(R.string.next))
					|| mBtnEquals.getText().equals(getString(R.string.confirm))) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				// In unlock mode, back closes the screen only when the caller allowed it;
				// otherwise the home screen is brought forward and this activity stays in place,
				// still locked.
				if (getIntent().hasExtra(EXTRA_ACCEPT_BACK)) {
					finish();
				} else {
					Intent startMain = new Intent();
					startMain.setAction(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(startMain);
				}
			}
		} else {
			somethingHappened = super.onKeyDown(keyCode, event);
		}
		return somethingHappened;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Hashes are compared on each change, so a correct password unlocks as soon as its last
		// digit is typed, without pressing equals; the hash is of mContent, not of the displayed
		// text.
		String mPassword = mDbHelper.getValue("key_pass");
		String enterPassword = Md5.md5(mContent);
		if (mPassword.equals(enterPassword)) {
			mCountWrongPass = 0;
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void showDialogForceClose() {
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(mPackageName, 0);
			mAppName = appInfo.loadLabel(getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mAppName = getApplicationInfo().loadLabel(getPackageManager())
				.toString();
		ContextThemeWrapper context = new ContextThemeWrapper(this,
				android.support.v7.appcompat.R.style.Theme_AppCompat);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getString(R.string.sorry_force_close));
		builder.setMessage(String.format(
				getString(R.string.force_close_sum), mAppName));
		builder.setPositiveButton(getString(R.string.force_close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent startMain = new Intent();
						startMain.setAction(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						startActivity(startMain);
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

}
