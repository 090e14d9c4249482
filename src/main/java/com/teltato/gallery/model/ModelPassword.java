package com.teltato.gallery.model;

/**
 * The stored password (an md5 digest) and its lock type: 1 pattern, 2 PIN, 3 calculator.
 */
public class ModelPassword {
    private String mPassword;
    private int mType;

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String password) {
        this.mPassword = password;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
