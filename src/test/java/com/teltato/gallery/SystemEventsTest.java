/*
 * Tests how the app reacts to system events: an outgoing call, an unmounted card, and an uncaught
 * exception. Calls are sent as ordered broadcasts whose final receiver reads the number the call
 * goes on with. Started activities are read from the application's shadow, and the crash screen is
 * then driven through its report button.
 */
package com.teltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.ExceptionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

/**
 * What the system hands the app: an outgoing call, an unmounted card, a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.freshDatabase();
	}

	/** Dials number as the phone app does; gives the number the call goes on with (null: cancelled). */
	private String dial(String number) {
		// A one-element array lets the anonymous receiver pass its value back out.
		final String[] result = new String[1];
		// The number is also the initial result data; a receiver can change it on the way, and the
		// final receiver sees what is left, null when the call was cancelled.
		mApp.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		// The broadcast is delivered only when the main looper idles, so the result is read after
		// this.
		ShadowLooper.idleMainLooper();
		return result[0];
	}

	@Test
	public void diallingTheSecretCodeOpensTheAppAndAnotherNumberDoesNot() {
		StringPref.setPreference(mApp, "callToOpen", "*#*#2468#*#*");
		// The secret code cancels the call (null result) and opens the main screen.
		assertNull(dial("*#*#2468#*#*"));
		assertEquals(FragmentActivityMain.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

		// Other numbers pass through unchanged and start nothing.
		assertEquals("0123456789", dial("0123456789"));
		assertEquals("*#*#131290*#*#", dial("*#*#131290*#*#"));
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void removingTheSdCardOpensTheNoCardScreen() {
		// the system adds the card's file: Uri, which Robolectric's manifest receivers (matched by action only) refuse
		mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
		// The unmount broadcast makes the app start its no-card screen.
		ShadowLooper.idleMainLooper();
		assertEquals(ActivityNoSdCard.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCrashOpensTheCrashScreenWhichAsksToSendAReport() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof ExceptionHandler);
		// the handler ends the process after opening the screen, which would end the test run too
		ReflectionHelpers.setField(handler, "shouldKill", false);
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		Intent crash = shadowOf(mApp).getNextStartedActivity();
		// The crash screen is built from the intent the handler started.
		ActivityException screen = DrawerScreensTest.open(ActivityException.class, crash);
		screen.findViewById(R.id.btnReport).performClick();
		Intent report = shadowOf(screen).getNextStartedActivity();
		// The report goes out as a plain-text send whose subject names the exception class and
		// whose body holds its message; the crash screen then finishes.
		assertEquals(Intent.ACTION_SEND, report.getAction());
		assertEquals("text/plain", report.getType());
		assertTrue(report.getStringExtra(Intent.EXTRA_SUBJECT).contains("IllegalStateException"));
		assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
		assertTrue(screen.isFinishing());
	}
}
