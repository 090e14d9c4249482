/*
 * Holds a backup's name and path as two strings behind getters and setters; both stay null until
 * set.
 */
package com.teltato.gallery.model;

public class ModelBackup {
    private String mNameBackup;
    private String mPathBackup;

    public String getNameBackup() {
        return mNameBackup;
    }

    public void setNameBackup(String nameBackup) {
        this.mNameBackup = nameBackup;
    }

    public String getPathBackup() {
        return mPathBackup;
    }

    public void setPathBackup(String pathBackup) {
        this.mPathBackup = pathBackup;
    }
}
