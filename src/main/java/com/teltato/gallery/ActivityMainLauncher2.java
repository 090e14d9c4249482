package com.teltato.gallery;

/**
 * The launcher entry with the second icon; it opens the main screen like ActivityMainLauncher1.
 */
public class ActivityMainLauncher2 extends ActivityMainLauncher1 {
}
