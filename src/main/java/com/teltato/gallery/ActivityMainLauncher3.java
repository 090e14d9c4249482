package com.teltato.gallery;

/**
 * The launcher entry with the calculator icon; it opens the main screen like ActivityMainLauncher1.
 */
public class ActivityMainLauncher3 extends ActivityMainLauncher1 {
}
