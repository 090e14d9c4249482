/*
 * Tests the app's lock screens through Robolectric: pattern creation and checking, the PIN and
 * calculator locks with their setup, the security question, and the fake cover. Each test resets
 * the database, stores a password of the wanted type, then launches the main screen the way the
 * launcher does. It follows that screen's start-for-result into the lock, drives the lock with
 * taps or a drawn gesture, and hands the lock's result back. open() must run before giveBack() for
 * the same screen, because giveBack() reuses the intent that open() saved.
 */
package com.teltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.preference.BooleanPref;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Md5;
import com.teltato.gallery.util.PasswordManager;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

/**
 * The lock: pattern, PIN and calculator, each from the launcher, and the security question.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	/**
	 * Database handle taken again in setUp, after the reset, so every test writes to the fresh
	 * database.
	 */
	private DbHelper mDb;
	/**
	 * Start request captured by the latest open(); giveBack() returns the result against this
	 * intent, so it only fits the screen opened last.
	 */
	private IntentForResult mStarted;

	@Before
	public void setUp() {
		TestApp.freshDatabase();
		mDb = DbHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A tap on the launcher icon: the main screen, which asks for its lock. */
	private FragmentActivityMain launch() {
		// The launcher only forwards, so the main screen is built from the intent it started
		// rather than created directly.
		Activity launcher = Robolectric.buildActivity(ActivityMainLauncher1.class).setup().get();
		return Robolectric.buildActivity(FragmentActivityMain.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	/** Opens the screen that {@code from} started for result with this request code. */
	private <T extends Activity> T open(Activity from, Class<T> type, int request) {
		mStarted = shadowOf(from).getNextStartedActivityForResult();
		// Clearing the queue means the next open() on the same screen sees only starts made after
		// this one.
		shadowOf(from).clearNextStartedActivities();
		assertEquals(type.getName(), mStarted.intent.getComponent().getClassName());
		// For example, a fragment asking with code 8 arrives as (index << 16) | 8, and masking
		// with 0xffff leaves 8 to compare.
		assertEquals(request, mStarted.requestCode & 0xffff); // a fragment's request carries its index above
		return Robolectric.buildActivity(type, mStarted.intent).setup().get();
	}

	/** Hands the finished screen's result back to the one that started it. */
	private void giveBack(Activity to, Activity finished) {
		// A result is only handed back once the lock has accepted the input and is finishing; a
		// lock still open fails here.
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(mStarted.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/**
	 * Clicks the views in the given order, so a keypad entry such as 1, 2, 3, 4 reads as one typed
	 * sequence.
	 */
	private static void tap(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search of the view tree that returns the first view of the type, or null when
	 * none matches.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		// The ViewGroup check sits in the loop condition, so a leaf view skips the loop and falls
		// through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Draws through the dots (0 to 8, row by row) with one finger. */
	private static void draw(Activity lock, int... dots) {
		View grid = find(lock.getWindow().getDecorView(), LockPatternActivity.PatternView.class);
		// Runs dots.length + 1 steps: DOWN on the first dot, MOVE over the rest, then one more
		// step on the last dot that lifts the finger.
		for (int i = 0; i <= dots.length; i++) {
			int dot = dots[Math.min(i, dots.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < dots.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// Each dot is the centre of its cell; dot 4 is column 4 % 3 = 1 and row 4 / 3 = 1, so
			// (1.5 * width / 3, 1.5 * height / 3), the grid's centre.
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (dot % 3 + 0.5f) * grid.getWidth() / 3,
					(dot / 3 + 0.5f) * grid.getHeight() / 3, 0));
		}
	}

	/** The state after the first start: a pattern is stored. */
	private void storePattern() {
		// Type 1 is the pattern lock (type 2 is the PIN and type 3 the calculator, as the tests
		// below check); "0124" matches the dots 0, 1, 2, 4 that the tests draw.
		mDb.insertValuePassword(DbHelper.KEY_PASSWORD, Md5.md5("0124"), 1);
	}

	@Test
	public void firstStartCreatesThePatternAndOpensTheApp() {
		FragmentActivityMain main = launch();
		// With no password stored the main screen asks with code 6 for creation; a stored pattern
		// makes it ask with code 8 for comparison.
		ActivityLockPattern lock = open(main, ActivityLockPattern.class, 6);
		assertEquals(ActivityLockPattern.ACTION_CREATE_PATTERN, mStarted.intent.getAction());
		draw(lock, 0, 1, 2, 4);
		// The first drawing only records the pattern, so the screen stays open until the same
		// pattern is drawn again.
		assertFalse(lock.isFinishing());
		draw(lock, 0, 1, 2, 4);
		giveBack(main, lock);

		char[] drawn = shadowOf(lock).getResultIntent().getCharArrayExtra(ActivityLockPattern.EXTRA_PATTERN);
		// The stored password equals the pattern the lock returns in its result extra.
		assertEquals(new String(drawn), mDb.getPassword().getmPassword());
		assertEquals(1, mDb.getPassword().getType());
		// A cleared IS_START_PASSWORD and an unfinished main screen show the unlock was accepted.
		assertFalse(main.IS_START_PASSWORD);
		assertFalse(main.isFinishing());
	}

	@Test
	public void laterStartAsksForThePattern() {
		storePattern();
		FragmentActivityMain main = launch();
		ActivityLockPattern lock = open(main, ActivityLockPattern.class, 8);
		assertEquals(ActivityLockPattern.ACTION_COMPARE_PATTERN, mStarted.intent.getAction());
		draw(lock, 0, 3, 6, 7);
		// A pattern that differs from the stored one leaves the lock open for another try.
		assertFalse(lock.isFinishing());
		draw(lock, 0, 1, 2, 4);
		giveBack(main, lock);

		assertFalse(main.IS_START_PASSWORD);
		assertFalse(main.isFinishing());
	}

	@Test
	public void pinIsSetThenUnlocksAndForceClosesAfterTheWrongTries() {
		storePattern();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts the PIN setup (type 2) from a plain host activity, which the lock asks for with
		// code 5.
		new PasswordManager(host).setUpPassWord(2);
		ActivityClassicPassword setup = open(host, ActivityClassicPassword.class, 5);
		tap(setup, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.btnSetup);
		// The first entry of 1234 asks for it again; the second matching entry ends setup with
		// RESULT_OK.
		assertEquals(setup.getString(R.string.re_type_password), text(setup, R.id.textWarning));
		tap(setup, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.btnSetup);
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		assertEquals(2, mDb.getPassword().getType());

		// With the limit at 2, the first wrong entry only shows a warning and the second brings up
		// the force-close dialog.
		StringPref.setPreference(host, "wrongTimes", "2");
		FragmentActivityMain main = launch();
		ActivityClassicPassword pin = open(main, ActivityClassicPassword.class, 7);
		tap(pin, R.id.button4, R.id.button3, R.id.buttonOK);
		assertEquals(pin.getString(R.string.wrong_pass), text(pin, R.id.textWarning));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		tap(pin, R.id.button4, R.id.buttonOK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(pin.getString(R.string.sorry_force_close), shadowOf(dialog).getTitle());

		// The right PIN still unlocks after the force-close dialog has appeared.
		tap(pin, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.buttonOK);
		giveBack(main, pin);
		assertFalse(main.IS_START_PASSWORD);
	}

	@Test
	public void calculatorComputesAndUnlocksOnThePassword() {
		storePattern();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The calculator lock (type 3) is set by entering 258 and pressing equals twice.
		new PasswordManager(host).setUpPassWord(3);
		ActivityCalculator setup = open(host, ActivityCalculator.class, 25);
		tap(setup, R.id.btn2, R.id.btn5, R.id.btn8, R.id.btnEqual, R.id.btn2, R.id.btn5, R.id.btn8, R.id.btnEqual);
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		assertEquals(3, mDb.getPassword().getType());

		FragmentActivityMain main = launch();
		ActivityCalculator calc = open(main, ActivityCalculator.class, 26);
		// Each sequence after an equals starts a new sum: 2 + 3 gives 5, 4 * 6 gives 24, and
		// division by zero shows the error text.
		tap(calc, R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btnEqual);
		assertEquals("5", text(calc, R.id.textContent));
		tap(calc, R.id.btn4, R.id.btnMultip, R.id.btn6, R.id.btnEqual);
		assertEquals("24", text(calc, R.id.textContent));
		tap(calc, R.id.btn7, R.id.btnDivision, R.id.btn0, R.id.btnEqual);
		assertEquals(calc.getString(R.string.error), text(calc, R.id.textContent));
		// Mixed operators are worked left to right: 9 - 3 + 4 = 10, 8 / 2 * 4 = 16, 6 * 3 / 2 = 9.
		tap(calc, R.id.btn9, R.id.btnSub, R.id.btn3, R.id.btnAdd, R.id.btn4, R.id.btnEqual);
		assertEquals("10", text(calc, R.id.textContent));
		tap(calc, R.id.btn8, R.id.btnDivision, R.id.btn2, R.id.btnMultip, R.id.btn4, R.id.btnEqual);
		assertEquals("16", text(calc, R.id.textContent));
		tap(calc, R.id.btn6, R.id.btnMultip, R.id.btn3, R.id.btnDivision, R.id.btn2, R.id.btnEqual);
		assertEquals("9", text(calc, R.id.textContent));
		// Ordinary sums never unlock; only the password digits do.
		assertFalse(calc.isFinishing());

		// Typing 258 is enough, without equals; giveBack() checks that the calculator has
		// finished.
		tap(calc, R.id.btn2, R.id.btn5, R.id.btn8);
		giveBack(main, calc);
		assertFalse(main.IS_START_PASSWORD);
	}

	@Test
	public void securityQuestionUnlocksTheCalculator() {
		// Stored straight into the database, so no security question has been set yet.
		mDb.insertValuePassword(DbHelper.KEY_PASSWORD, Md5.md5("258"), 3);
		FragmentActivityMain main = launch();
		ActivityCalculator calc = open(main, ActivityCalculator.class, 26);
		// A long press on 0 opens the forgot-password flow; with no question set it shows a toast
		// and starts nothing.
		calc.findViewById(R.id.btn0).performLongClick();
		assertEquals(calc.getString(R.string.you_not_set_forget_password), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(calc).getNextStartedActivity());
		tap(calc, R.id.btn2, R.id.btn5, R.id.btn8);
		giveBack(main, calc);

		// set in the security settings, then changed there
		main.onChildClick(null, null, 0, 1, 0);
		ActivityFragment security = open(main, ActivityFragment.class, 100);
		Preference pref = ((SecurityFragment) security.getSupportFragmentManager().findFragmentById(android.R.id.content))
				.getPreferenceScreen().findPreference("changeSecurityQuestion");
		// The question is set twice; the second set replaces the first, so later "First school?"
		// is shown and "Rex" is rejected.
		for (String[] qa : new String[][] { { "First pet?", "Rex" }, { "First school?", "Elm" } }) {
			pref.getOnPreferenceClickListener().onPreferenceClick(pref);
			ActivitySecurityQuestion change = open(security, ActivitySecurityQuestion.class, 9);
			((TextView) change.findViewById(R.id.editQuestion)).setText(qa[0]);
			((TextView) change.findViewById(R.id.editAnswer)).setText(qa[1]);
			tap(change, R.id.btnOk);
			assertTrue(change.isFinishing());
		}
		// hiding the hidden gallery asks for the calculator too
		DrawerScreensTest.tapRow(security, "hideHiddenGallery");
		DrawerScreensTest.ok();
		// Confirming the hide option starts the calculator lock with code 27 before the change
		// takes effect.
		ActivityCalculator confirm = open(security, ActivityCalculator.class, 27);
		tap(confirm, R.id.btn2, R.id.btn5, R.id.btn8);
		giveBack(security, confirm);
		assertEquals(security.getString(R.string.you_should_restart_app_hidden),
				shadowOf(DrawerScreensTest.dialog()).getMessage());

		// A new launch, since the old main screen has already been unlocked.
		calc = open(launch(), ActivityCalculator.class, 26);
		calc.findViewById(R.id.btn0).performLongClick();
		ActivitySecurityQuestion forgot = open(calc, ActivitySecurityQuestion.class, 14);
		assertEquals("First school?", text(forgot, R.id.textQuestion));
		((TextView) forgot.findViewById(R.id.editAnswer)).setText("Rex");
		tap(forgot, R.id.btnOk);
		// A wrong answer keeps the question screen open with a warning.
		assertFalse(forgot.isFinishing());
		assertEquals(forgot.getString(R.string.wrong_answer), text(forgot, R.id.textWarning));
		((TextView) forgot.findViewById(R.id.editAnswer)).setText("Elm");
		tap(forgot, R.id.btnOk);
		giveBack(calc, forgot);
		// The right answer unlocks the calculator itself, which finishes with RESULT_OK.
		assertTrue(calc.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(calc).getResultCode());
	}

	@Test
	public void unpaidPinAndCalculatorLocksShowTheirKeypads() {
		mDb.insertValuePassword(DbHelper.KEY_PASSWORD, Md5.md5("1234"), 2);
		ActivityClassicPassword pin = open(launch(), ActivityClassicPassword.class, 7);
		// A laid-out height above zero shows the keypad is on screen.
		assertTrue(pin.findViewById(R.id.button1).getHeight() > 0);
		// Switches the same stored password row to the calculator type, so the next launch asks
		// for the calculator.
		mDb.updateValuePassword(DbHelper.KEY_PASSWORD, Md5.md5("258"), 3);
		ActivityCalculator calc = open(launch(), ActivityCalculator.class, 26);
		assertTrue(calc.findViewById(R.id.btn2).getHeight() > 0);
	}

	@Test
	public void patternUnlockShowsTheFakeCoverWhenItIsOn() {
		storePattern();
		// The fake cover needs both the in-app purchase and its preference; with both set, the
		// pattern lock starts the cover dialog at once.
		BillingHelper.setPurchased(RuntimeEnvironment.getApplication(), BillingHelper.KEY_INAPP, BillingHelper.STATE_PURCHASED);
		BooleanPref.setPreference(RuntimeEnvironment.getApplication(), "fakecover", true);
		ActivityLockPattern lock = open(launch(), ActivityLockPattern.class, 8);
		assertEquals(ActivityDialogFakeCover.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
	}
}
