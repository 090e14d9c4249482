package com.teltato.gallery.model;

/**
 * One row of the drawer menu: an icon and a label.
 */
public class ModelDrawer {
    private int mResource;
    private String mName;

    public ModelDrawer(int resource, String name) {
        this.mResource = resource;
        this.mName = name;
    }

    public int getResource() {
        return mResource;
    }

    public String getName() {
        return mName;
    }
}
