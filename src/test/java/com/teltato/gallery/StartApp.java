/*
 * Runs the app from its launcher under Robolectric at a fixed phone screen size with native
 * graphics, and follows the chain of screens that each one starts. It prints the visible texts of
 * each screen it stops on and saves a PNG of it. When the pattern property is set, it draws that
 * pattern on the pattern lock (twice when a pattern is being created), hands the lock's result
 * back, shows the screen behind it, and stops.
 */
package com.teltato.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltato.gallery.stub.MediaStoreProvider;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): opens ActivityMainLauncher1 as the launcher would, follows the
 * screens it starts, prints each screen it reaches and writes a PNG of it under target/. With
 * -Dpattern=0,1,2,5 it draws that pattern on the lock screen (twice on a fresh install) and goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestApp.freshDatabase();
		// Queries the screens make to the media store are answered by the stub provider registered
		// under that authority.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// With no property the pattern stays empty, so the lock screen is only shown and the loop
		// ends there.
		String pattern = System.getProperty("pattern", "");
		Activity current = Robolectric.buildActivity(ActivityMainLauncher1.class).setup().get();
		int screen = 0;
		Intent intent;
		// The loop ends once a screen starts nothing further.
		while ((intent = shadowOf(current).getNextStartedActivity()) != null) {
			Activity started = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// A screen that at once starts another is only passed through, so it gets neither a
			// number nor a picture.
			if (shadowOf(started).peekNextStartedActivity() == null) {
				show(started, ++screen);
			}
			if (started instanceof LockPatternActivity && !pattern.isEmpty()) {
				boolean create = LockPatternActivity.ACTION_CREATE_PATTERN.equals(intent.getAction());
				// Two drawings for creation (draw, then confirm), one for comparison.
				for (int i = create ? 2 : 1; i > 0; i--) {
					draw(started, pattern.split(","));
				}
				shadowOf(current).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
				// Idling the main looper runs the work posted when the result arrives, before the
				// screen is captured.
				ShadowLooper.idleMainLooper();
				show(current, ++screen);
				break;
			}
			current = started;
		}
	}

	/** Draws the dots (0 to 8, row by row) on the pattern view as a finger would. */
	static void draw(Activity activity, String[] dots) {
		View view = find(activity.getWindow().getDecorView(), LockPatternActivity.PatternView.class);
		// All events share one time stamp; only the positions and actions matter to the pattern
		// view.
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			// trim() accepts lists such as "0, 1, 2"; a non-number makes Integer.parseInt throw
			// NumberFormatException and ends the run.
			int dot = Integer.parseInt(dots[i].trim());
			float x = (dot % 3 + 0.5f) * view.getWidth() / 3;
			float y = (dot / 3 + 0.5f) * view.getHeight() / 3;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
			// The finger lifts on the last dot; for "0,1,2,5" the lift is at column 2, row 1.
			if (i == dots.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search that returns the first view of the given type, or null.
	 */
	static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void show(Activity activity, int screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
		printTexts(root);
		// Bitmap.createBitmap rejects a zero size, so a screen that was never laid out still gives
		// a 1 by 1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory; the screen number keeps each
		// picture separate, and the same number on a later run overwrites it.
		File file = new File("target/screen-" + screen + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree, so none of its texts are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels are printed; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
