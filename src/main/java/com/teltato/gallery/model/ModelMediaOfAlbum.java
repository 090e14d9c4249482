/*
 * Holds preview data for up to four media items of an album in four numbered slots, each with an
 * id, a stock path, a hidden path and a video flag. Unused slots keep id 0, paths "NONE" and flag
 * false, so callers can tell an empty slot from a filled one without null checks. ModelAlbum keeps
 * one instance in mediaOfAlbum but does not parcel it, so this object crosses a Parcel only when
 * written on its own. The Parcel layout groups values by kind, ids first, then stock paths, hidden
 * paths and flags, and both directions must keep that order.
 */
package com.teltato.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelMediaOfAlbum implements Parcelable {
    private long idMedia;
    /**
     * Slots 2 to 4 have no initializer, so an unset slot id is 0.
     */
    private long idMedia2, idMedia3, idMedia4;
    /**
     * Paths default to the string "NONE" rather than null; the Parcel constructor overwrites these
     * defaults with whatever was written, including null.
     */
    private String pathMediaStock = "NONE", pathMediaStock2 = "NONE", pathMediaStock3 = "NONE", pathMediaStock4 = "NONE";

    private String pathMediaHidden = "NONE", pathMediaHidden2 = "NONE", pathMediaHidden3 = "NONE", pathMediaHidden4 = "NONE";

    /**
     * The first flag is public while the other three are private and reached only through
     * accessors.
     */
    public boolean isVideo = false;
    private boolean isVideo2 = false, isVideo3 = false, isVideo4 = false;

    public ModelMediaOfAlbum() {
    }

    /**
     * Reads sixteen values grouped by kind: four longs, eight strings (stock paths then hidden
     * paths) and four flag bytes, matching writeToParcel.
     */
    public ModelMediaOfAlbum(Parcel in) {
        idMedia = in.readLong();
        idMedia2 = in.readLong();
        idMedia3 = in.readLong();
        idMedia4 = in.readLong();
        pathMediaStock = in.readString();
        pathMediaStock2 = in.readString();
        pathMediaStock3 = in.readString();
        pathMediaStock4 = in.readString();
        pathMediaHidden = in.readString();
        pathMediaHidden2 = in.readString();
        pathMediaHidden3 = in.readString();
        pathMediaHidden4 = in.readString();
        // Each flag is true only when its byte is exactly 1.
        isVideo = in.readByte() == 1;
        isVideo2 = in.readByte() == 1;
        isVideo3 = in.readByte() == 1;
        isVideo4 = in.readByte() == 1;
    }

    /**
     * Slot 2 and 3 accessors; slot 4 accessors sit after writeToParcel and follow the same
     * pattern.
     */
    public boolean isVideo2() {
        return isVideo2;
    }

    public void setVideo2(boolean video2) {
        isVideo2 = video2;
    }

    public boolean isVideo3() {
        return isVideo3;
    }

    public void setVideo3(boolean video3) {
        isVideo3 = video3;
    }

    /**
     * Used by the Parcelable machinery to rebuild instances and typed arrays of this class.
     */
    public static final Creator<ModelMediaOfAlbum> CREATOR = new Creator<ModelMediaOfAlbum>() {
        @Override
        public ModelMediaOfAlbum createFromParcel(Parcel in) {
            return new ModelMediaOfAlbum(in);
        }

        @Override
        public ModelMediaOfAlbum[] newArray(int size) {
            return new ModelMediaOfAlbum[size];
        }
    };

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public long getIdMedia2() {
        return idMedia2;
    }

    public void setIdMedia2(long idMedia2) {
        this.idMedia2 = idMedia2;
    }

    public long getIdMedia3() {
        return idMedia3;
    }

    public void setIdMedia3(long idMedia3) {
        this.idMedia3 = idMedia3;
    }

    public String getPathMediaStock2() {
        return pathMediaStock2;
    }

    public void setPathMediaStock2(String pathMediaStock2) {
        this.pathMediaStock2 = pathMediaStock2;
    }

    public String getPathMediaStock3() {
        return pathMediaStock3;
    }

    public void setPathMediaStock3(String pathMediaStock3) {
        this.pathMediaStock3 = pathMediaStock3;
    }

    public String getPathMediaHidden2() {
        return pathMediaHidden2;
    }

    public void setPathMediaHidden2(String pathMediaHidden2) {
        this.pathMediaHidden2 = pathMediaHidden2;
    }

    public String getPathMediaHidden3() {
        return pathMediaHidden3;
    }

    public void setPathMediaHidden3(String pathMediaHidden3) {
        this.pathMediaHidden3 = pathMediaHidden3;
    }

    public String getPathMediaStock() {
        return pathMediaStock;
    }

    public void setPathMediaStock(String pathMediaStock) {
        this.pathMediaStock = pathMediaStock;
    }

    public String getPathMediaHidden() {
        return pathMediaHidden;
    }

    public void setPathMediaHidden(String pathMediaHidden) {
        this.pathMediaHidden = pathMediaHidden;
    }

    public long getIdMedia() {
        return idMedia;
    }

    public void setIdMedia(long idMedia) {
        this.idMedia = idMedia;
    }

    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes slot 1 to 4 within each group; swapping, adding or removing a value here needs
        // the same change in the Parcel constructor.
        parcel.writeLong(idMedia);
        parcel.writeLong(idMedia2);
        parcel.writeLong(idMedia3);
        parcel.writeLong(idMedia4);
        parcel.writeString(pathMediaStock);
        parcel.writeString(pathMediaStock2);
        parcel.writeString(pathMediaStock3);
        parcel.writeString(pathMediaStock4);
        parcel.writeString(pathMediaHidden);
        parcel.writeString(pathMediaHidden2);
        parcel.writeString(pathMediaHidden3);
        parcel.writeString(pathMediaHidden4);
        // Flags go out as one byte each, 1 for true and 0 for false.
        parcel.writeByte((byte) (isVideo ? 1 : 0));
        parcel.writeByte((byte) (isVideo2 ? 1 : 0));
        parcel.writeByte((byte) (isVideo3 ? 1 : 0));
        parcel.writeByte((byte) (isVideo4 ? 1 : 0));
    }

    public String getPathMediaStock4() {
        return pathMediaStock4;
    }

    public void setPathMediaStock4(String pathMediaStock4) {
        this.pathMediaStock4 = pathMediaStock4;
    }

    public String getPathMediaHidden4() {
        return pathMediaHidden4;
    }

    public void setPathMediaHidden4(String pathMediaHidden4) {
        this.pathMediaHidden4 = pathMediaHidden4;
    }

    public long getIdMedia4() {
        return idMedia4;
    }

    public void setIdMedia4(long idMedia4) {
        this.idMedia4 = idMedia4;
    }

    public boolean isVideo4() {
        return isVideo4;
    }

    public void setVideo4(boolean video4) {
        isVideo4 = video4;
    }
}
