/*
 * Single media item that inherits the album fields and adds its own id, name, type, date, video
 * flag and two paths. It has its own Parcel layout that replaces the parent's: it writes
 * numberMedia but not typeStorage, isChecked or mediaOfAlbum, so those come back at their
 * defaults. The Parcel constructor and writeToParcel must list the eleven values in the same
 * order.
 */
package com.teltato.gallery.model;

import android.os.Parcel;

public class ModelMedia extends ModelAlbum {

    public long idMedia;
    public String nameMedia;
    public int typeMedia;
    public String date;
    public boolean isVideo = false;
    public String pathMediaStock;
    public String pathMediaHidden;

    public ModelMedia() {
    }

    /**
     * The implicit no-argument ModelAlbum constructor runs first, so every field starts at its
     * default before being read here.
     */
    public ModelMedia(Parcel in) {
        idAlbum = in.readLong();
        idMedia = in.readLong();
        numberMedia = in.readInt();
        nameAlbum = in.readString();
        pathAlbum = in.readString();
        pathMediaStock = in.readString();
        pathMediaHidden = in.readString();
        nameMedia = in.readString();
        typeMedia = in.readInt();
        date = in.readString();
        // Any byte other than 1 reads as false; writeToParcel only ever writes 1 or 0.
        isVideo = in.readByte() == 1;
    }

    /**
     * Redeclared so the CREATOR found on this class builds ModelMedia objects; without it the
     * inherited one would rebuild ModelAlbum instances from a ModelMedia layout.
     */
    public static final Creator<ModelMedia> CREATOR = new Creator<ModelMedia>() {
        @Override
        public ModelMedia createFromParcel(Parcel in) {
            return new ModelMedia(in);
        }

        @Override
        public ModelMedia[] newArray(int size) {
            return new ModelMedia[size];
        }
    };

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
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

    public void setIdMedia(long idMedia) {
        this.idMedia = idMedia;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getIdMedia() {
        return idMedia;
    }

    public String getNameMedia() {
        return nameMedia;
    }

    public void setNameMedia(String nameMedia) {
        this.nameMedia = nameMedia;
    }

    public int getTypeMedia() {
        return typeMedia;
    }

    public void setTypeMedia(int typeMedia) {
        this.typeMedia = typeMedia;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Same order as the Parcel constructor: long, long, int, five strings, int, string, then
        // one byte for the flag.
        parcel.writeLong(idAlbum);
        parcel.writeLong(idMedia);
        parcel.writeInt(numberMedia);
        parcel.writeString(nameAlbum);
        parcel.writeString(pathAlbum);
        parcel.writeString(pathMediaStock);
        parcel.writeString(pathMediaHidden);
        parcel.writeString(nameMedia);
        parcel.writeInt(typeMedia);
        parcel.writeString(date);
        parcel.writeByte((byte) (isVideo ? 1 : 0));

    }

}
