/*
 * Exercises each screen the main screen's drawer opens, by tapping the drawer row and building the
 * screen from the intent the tap started. startMain takes a fresh main screen through its
 * first-start pattern set-up, and openRow and open turn a row tap into a running activity. tapRow,
 * flip and choose act on preference rows found by key in the screen's list, while dialog and ok
 * act on the latest dialog. These static helpers are also used by BackupRestoreTest and
 * GalleriesTest. setUp empties the database and tearDown puts back the default locale saved when
 * the test object was built.
 */
package com.teltato.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.android.vending.billing.BillingHelper;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.preference.BooleanPref;
import com.teltato.gallery.preference.IntPref;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The screens the main screen's drawer opens, each used from the drawer row a user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
	/**
	 * Captured when the test object is built, before its test runs, so tearDown can undo any
	 * change to the default locale.
	 */
	private final Locale mLocale = Locale.getDefault();
	@Rule
	public TemporaryFolder mCard = new TemporaryFolder();

	@Before
	public void setUp() {
		// The empty database is what lets startMain find a first start and a request to create a
		// pattern.
		TestApp.freshDatabase();
	}

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	/** First start of the app: the main screen asks for a pattern and the user draws one. */
	static ActivityController<FragmentActivityMain> startMain() {
		// setup runs create, start and resume; by then the main screen has started its lock screen
		// for a result.
		ActivityController<FragmentActivityMain> controller = Robolectric.buildActivity(FragmentActivityMain.class).setup();
		IntentForResult lock = shadowOf(controller.get()).getNextStartedActivityForResult();
		// A first start must ask to create a pattern rather than to check one.
		assertEquals(ActivityLockPattern.ACTION_CREATE_PATTERN, lock.intent.getAction());
		// Answers as the pattern screen would: RESULT_OK, with the drawn pattern as a char array
		// under EXTRA_PATTERN.
		shadowOf(controller.get()).receiveResult(lock.intent, Activity.RESULT_OK,
				new Intent().putExtra(ActivityLockPattern.EXTRA_PATTERN, "0124".toCharArray()));
		return controller;
	}

	/** Taps a drawer row; gives the screen it asks for (null when it opens none). */
	static Intent openRow(FragmentActivityMain main, int row) {
		((ExpandableListView) main.findViewById(R.id.listSlideMenu)).performItemClick(null, row + 1, 0);
		// The click above goes to list position row + 1, so drawer row 0 sits at position 1; a row
		// that opens a dialog starts nothing and yields null here.
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		return next == null ? null : next.intent;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails early if the row asked for a different screen than the caller expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from that very intent, so any extras the drawer put in reach the screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String next(Activity activity) {
		// Each call takes the next entry from the shadow's queue of started-for-result activities,
		// so two calls see two different starts; null when the queue is empty.
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		return next == null ? null : next.intent.getComponent().getClassName();
	}

	static AlertDialog dialog() {
		// The most recent dialog shown by any screen; the cast requires it to be an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click lets work the button posted, such as background results, show
		// before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	private static int position(ListView list, String key) {
		// Walks the adapter from position 0 until a Preference with the key turns up; the loop has
		// no bound of its own, so the key must be in the list.
		for (int i = 0;; i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not Preferences are passed over by the instanceof check.
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				return i;
			}
		}
	}

	static Preference pref(Activity screen, String key) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		return (Preference) list.getAdapter().getItem(position(list, key));
	}

	/** Taps a preference's row; gives the row's view. */
	static View tapRow(Activity screen, String key) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		int position = position(list, key);
		// The row view comes from the adapter and is handed to the click, with the position given
		// as both position and id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	/** Flips the switch or check box in a preference's row. */
	static void flip(Activity screen, String key) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The row's R.id.check widget is clicked directly, which toggles the preference without a
		// row click.
		list.getAdapter().getView(position(list, key), null, list).findViewById(R.id.check).performClick();
		// Lets listeners posted by the change run before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	/** Picks the entry at index in a list preference's dialog. */
	static void choose(Activity screen, String key, int index) {
		tapRow(screen, key);
		// The list preference's own dialog is now the latest one.
		AlertDialog list = dialog();
		// The index is passed as both position and id.
		list.getListView().performItemClick(null, index, index);
		// the list dismisses itself through a post to its window, which Robolectric never attaches
		list.dismiss();
		ShadowLooper.idleMainLooper();
	}

	static int state(Class<?> component) {
		// Reads the package manager's enabled setting for one component, for example
		// COMPONENT_ENABLED_STATE_DISABLED once a launcher has been switched off.
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(RuntimeEnvironment.getApplication(), component));
	}

	static String string(int id, Object... args) {
		// Formats a string resource with its arguments, so tests compare against the same text the
		// app builds.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	@Test
	public void settingsLanguageAsksForARestartAndTheMainScreenRecreates() {
		ActivityController<FragmentActivityMain> main = startMain();
		FragmentActivityMain before = main.get();
		// Drawer row 0 opens the settings screen.
		Intent intent = openRow(before, 0);
		ActivityFragment settings = open(ActivityFragment.class, intent);
		// Entry 3 of the language list, which the last assertion expects to give the language de.
		choose(settings, "language", 3);
		assertEquals(string(R.string.require_restart_application), shadowOf(dialog()).getTitle());
		ok();
		// Settings ends itself with result code 101 once the restart dialog is confirmed.
		assertEquals(101, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());

		// Delivers that 101 back to the main screen, as settings returning would.
		shadowOf(before).receiveResult(intent, 101, null);
		ShadowLooper.idleMainLooper();
		// A different instance in the controller means the main screen was recreated, now in the
		// chosen language.
		assertNotSame(before, main.get());
		assertEquals("de", main.get().getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void settingsStorageBackToInternalMovesTheHiddenMediaFromTheCard() throws Exception {
		// Runs the move task inline on this thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
		// A photo hidden on the card with storage type 2, in the card's .Glus/Trips folder.
		File onCard = BackupRestoreTest.hide(db, new File(mCard.getRoot(), ".Glus/Trips"), 2, 11, "beach", false, "photo bytes");
		StringPref.setPreference(RuntimeEnvironment.getApplication(), "storage", "2");
		ActivityFragment settings = open(ActivityFragment.class, openRow(startMain().get(), 0));
		// Entry 0 is internal storage; ok confirms the move.
		choose(settings, "storage", 0);
		ok();
		File moved = new File(Config.getPathFinal(1), "Trips/beach.Glus");
		assertArrayEquals("photo bytes".getBytes(), Files.readAllBytes(moved.toPath()));
		assertFalse(onCard.exists());
		// The media row follows the file to its new path; 5 is the album id hide gives every
		// album.
		assertEquals(moved.getPath(), db.getAllMedia(5).get(0).getPathMediaHidden());
		assertEquals("1", StringPref.getPreference(settings, "storage", null));
	}

	/** Without an SD card apart from the device's storage, moving there would copy each file onto itself. */
	@Test
	public void settingsStorageOnAMissingSdCardAsksToFixItAndMovesNothing() {
		// Only the device's own external storage is mounted, so there is no separate card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityFragment settings = open(ActivityFragment.class,
				openRow(startMain().get(), 0));
		choose(settings, "storage", 1);
		assertEquals(string(R.string.fix_sdcard), shadowOf(dialog()).getTitle());
		// The choice is refused: storage stays 1 and the summary still reads internal.
		assertEquals("1", StringPref.getPreference(settings, "storage", "1"));
		assertEquals(string(R.string.internal), pref(settings, "storage").getSummary());
	}

	@Test
	public void settingsPlayVideoSummaryAndQuickCaptureLauncher() {
		// Builds the settings screen directly through ActivityFragment.intent, without going
		// through the drawer.
		ActivityFragment settings = open(ActivityFragment.class,
				ActivityFragment.intent(RuntimeEnvironment.getApplication(), SettingsFragment.class, R.string.settings));
		choose(settings, "playvideo", 1);
		// Entry 1 of the play video list makes the summary name another app.
		assertEquals(string(R.string.play_video_sum, string(R.string.another_app)), pref(settings, "playvideo").getSummary());

		// Each flip toggles the quick capture launcher component, first to enabled and then back
		// to disabled.
		flip(settings, "quickCapture");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(QuickCapture.class));
		flip(settings, "quickCapture");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(QuickCapture.class));
		// a tap on the row, beside its switch or check box, keeps the choice too
		tapRow(settings, "quickRecord");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(QuickRecord.class));
		assertTrue(((TwoStatePreference) pref(settings, "quickRecord")).isChecked());
		// showToastCame starts checked, so a single tap on its row clears it.
		tapRow(settings, "showToastCame");
		assertFalse(((TwoStatePreference) pref(settings, "showToastCame")).isChecked());
	}

	@Test
	public void securityUnlockTypeRunsTheSetUpOfTheNewLock() {
		// Drawer row 1 opens the security settings.
		ActivityFragment security = open(ActivityFragment.class, openRow(startMain().get(), 1));
		ListPreference unlockType = (ListPreference) pref(security, "unlockType");
		// Entry 1 chooses the classic password lock, and the screen starts that lock's set-up with
		// the create_password extra.
		choose(security, "unlockType", 1);
		IntentForResult setUp = shadowOf(security).getNextStartedActivityForResult();
		assertEquals(ActivityClassicPassword.class.getName(), setUp.intent.getComponent().getClassName());
		assertTrue(setUp.intent.hasExtra("create_password"));
		// a set-up left half way keeps the old lock
		shadowOf(security).receiveResult(setUp.intent, Activity.RESULT_CANCELED, null);
		assertEquals(string(R.string.lock_pattern), unlockType.getValue());

		choose(security, "unlockType", 1);
		setUp = shadowOf(security).getNextStartedActivityForResult();
		// This time the set-up ends with RESULT_OK, and only then does the value change to the
		// classic lock.
		shadowOf(security).receiveResult(setUp.intent, Activity.RESULT_OK, null);
		assertEquals(string(R.string.lock_classic), unlockType.getValue());
	}

	@Test
	public void securityHidingTheIconDisablesTheLaunchersAndTellsTheDialCode() {
		ActivityFragment security = open(ActivityFragment.class, openRow(startMain().get(), 1));
		tapRow(security, "callToOpen");
		// Types the dial code into the EditText of the preference's dialog.
		dialog().<android.widget.EditText> findViewById(android.R.id.edit).setText("*#*#2468#*#*");
		ok();
		assertEquals("*#*#2468#*#*", StringPref.getPreference(security, "callToOpen", null));

		// Hiding the icon disables both launcher aliases and opens a dialog that names the dial
		// code saved above.
		flip(security, "hideIconApp");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ActivityMainLauncher1.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ActivityMainLauncher2.class));
		assertEquals(string(R.string.call_number_open, "*#*#2468#*#*"), shadowOf(dialog()).getMessage());
	}

	@Test
	public void hidingTheCalculatorIconHidesItAndShowingBringsItAloneBack() {
		ActivityController<FragmentActivityMain> main = startMain();
		// Drawer row 3 opens the icon screen; picking the third launcher makes it the enabled one.
		open(ActivityChangeIcon.class, openRow(main.get(), 3)).findViewById(R.id.linearLauncher3).performClick();
		ActivityFragment security = open(ActivityFragment.class, openRow(main.get(), 1));
		// Hiding disables the launcher in use; showing again re-enables that one alone, leaving
		// launchers 1 and 2 disabled.
		flip(security, "hideIconApp");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ActivityMainLauncher3.class));
		flip(security, "hideIconApp");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ActivityMainLauncher3.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ActivityMainLauncher1.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ActivityMainLauncher2.class));
	}

	@Test
	public void protectionOffMeansNoLockOnResume() {
		ActivityController<FragmentActivityMain> main = startMain();
		// With protection on, coming back from a pause asks for the pattern lock.
		main.pause().resume();
		assertEquals(ActivityLockPattern.class.getName(), next(main.get()));

		Intent intent = openRow(main.get(), 1);
		// Turns protection off in the security settings, then hands main a cancelled result for
		// that screen.
		flip(open(ActivityFragment.class, intent), "enableProtect");
		shadowOf(main.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
		main.pause().resume();
		// After that no lock is asked for, neither on the main screen nor on the icon screen.
		assertNull(next(main.get()));
		ActivityController<ActivityChangeIcon> icon = Robolectric.buildActivity(ActivityChangeIcon.class).setup();
		icon.pause().resume();
		assertNull(next(icon.get()));
	}

	@Test
	public void themeChoiceRecreatesTheMainScreenAndTheScreensUseIt() {
		ActivityController<FragmentActivityMain> main = startMain();
		FragmentActivityMain before = main.get();
		// Row 2 opens no screen; it shows a theme list dialog instead.
		assertNull(openRow(before, 2));
		// Item 2 of that list is stored as key_theme 3.
		dialog().getListView().performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(3, IntPref.getPreference(before, "key_theme", 0));
		assertNotSame(before, main.get());
		// The main screen takes the Slide variant of the green theme, while other screens take the
		// plain one.
		assertEquals(R.style.Theme_Green_Slide, (int) shadowOf(main.get()).callGetThemeResId());
		ActivityChangeIcon icon = open(ActivityChangeIcon.class, openRow(main.get(), 3));
		assertEquals(R.style.Theme_Green, (int) shadowOf(icon).callGetThemeResId());
	}

	@Test
	public void changeIconEnablesTheChosenLauncherOnly() {
		ActivityChangeIcon icon = open(ActivityChangeIcon.class, openRow(startMain().get(), 3));
		// Only the chosen launcher ends enabled.
		icon.findViewById(R.id.linearLauncher3).performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ActivityMainLauncher3.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ActivityMainLauncher1.class));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ActivityMainLauncher2.class));
		// the calculator icon asks for the calculator lock
		ok();
		assertEquals(ActivityCalculator.class.getName(), next(icon));
	}

	@Test
	public void fakeCoverNeedsTheProVersionAndThenShowsBeforeThePinLock() {
		ActivityController<FragmentActivityMain> main = startMain();
		// Drawer row 4 opens the fake cover screen.
		ActivityFakeCover fakeCover = open(ActivityFakeCover.class, openRow(main.get(), 4));
		fakeCover.findViewById(R.id.fakeCover).performClick();
		// Without a purchase the tap opens the purchase screen and leaves fakecover false.
		assertEquals(ActivityPurChase.class.getName(), shadowOf(fakeCover).getNextStartedActivity().getComponent().getClassName());
		assertFalse(BooleanPref.getPreference(fakeCover, "fakecover", false));

		BillingHelper.setPurchased(fakeCover, BillingHelper.KEY_INAPP, BillingHelper.STATE_PURCHASED);
		// Once the purchase is stored, two taps lead to the tutorial screen being started for a
		// result.
		fakeCover.findViewById(R.id.fakeCover).performClick();
		fakeCover.findViewById(R.id.fakeCover).performClick();
		IntentForResult tutorial = shadowOf(fakeCover).getNextStartedActivityForResult();
		assertEquals(ActivityDialogFakeCover.class.getName(), tutorial.intent.getComponent().getClassName());
		shadowOf(fakeCover).receiveResult(tutorial.intent, Activity.RESULT_OK, null);
		// Only the tutorial's RESULT_OK turns fakecover on.
		assertTrue(BooleanPref.getPreference(fakeCover, "fakecover", false));

		// with a PIN lock, coming back to the app shows the fake cover first
		DbHelper.getInstance(fakeCover).updateValuePassword(DbHelper.KEY_PASSWORD, "2580", 2);
		main.pause().resume();
		ActivityClassicPassword pin = open(ActivityClassicPassword.class,
				shadowOf(main.get()).getNextStartedActivityForResult().intent);
		// The fake cover is started as a plain activity from the PIN screen, ahead of PIN entry.
		assertEquals(ActivityDialogFakeCover.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyingTheProVersionAgainstTheStoreLeavesTheAppUnpaid() {
		FragmentActivityMain main = startMain().get();
		// Drawer row 6 opens the purchase screen.
		ActivityPurChase purchase = open(ActivityPurChase.class, openRow(main, 6));
		purchase.findViewById(R.id.btnBuy).performClick();
		// Buy starts no purchase flow here, and the app stays unpaid.
		assertNull(shadowOf(purchase).getNextStartedActivityForResult());
		assertFalse(BillingHelper.checkIsPurchase(purchase));

		// where Google Play cannot be bound, Buy says so instead of failing
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BillingHelper.BINDING_ACTION);
		// A fresh purchase screen is opened so that its binding meets the unbindable action.
		purchase = open(ActivityPurChase.class, openRow(main, 6));
		purchase.findViewById(R.id.btnBuy).performClick();
		assertEquals(string(R.string.billing_not_ready), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myApplicationsButtonsAskForTheirStorePages() {
		// Drawer row 7 opens the list of other apps.
		ActivityFragment apps = open(ActivityFragment.class, openRow(startMain().get(), 7));
		apps.findViewById(R.id.btnGetIt).performClick();
		apps.findViewById(R.id.btnGetItLockdown).performClick();
		// Each of the two buttons started one ACTION_VIEW intent with a market URI, and the loop
		// takes them in order.
		for (int i = 0; i < 2; i++) {
			Intent store = shadowOf(apps).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market", store.getData().getScheme());
		}
	}
}
