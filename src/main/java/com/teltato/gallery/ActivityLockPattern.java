package com.teltato.gallery;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

/**
 * The app's pattern lock screen: creates a pattern or compares one with the stored pattern.
 */
public class ActivityLockPattern extends LockPatternActivity {
}
