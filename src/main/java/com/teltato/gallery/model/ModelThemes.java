/*
 * Pairs an int theme value with a text string; the fields read 0 and null until set.
 */
package com.teltato.gallery.model;

public class ModelThemes {
    private int mTheme;
    private String mText;

    public int getTheme() {
        return mTheme;
    }

    public void setTheme(int theme) {
        this.mTheme = theme;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }
}
