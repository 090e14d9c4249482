/*
 * Plain album record that can pass through an Android Parcel, with public fields mirrored by
 * getters and setters. Only the id, name, path and storage type are parcelled, so a copy rebuilt
 * from a Parcel has numberMedia 0, mediaOfAlbum null and isChecked false. ModelMedia extends this
 * class and replaces both the Parcel constructor and writeToParcel with its own layout.
 */
package com.teltato.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelAlbum implements Parcelable {
    public long idAlbum;
    public String nameAlbum;
    public String pathAlbum;
    public int numberMedia;
    public ModelMediaOfAlbum mediaOfAlbum;
    public boolean isChecked = false;
    private int typeStorage;

    public ModelAlbum() {
    }

    /**
     * Reads the four fields in exactly the order writeToParcel writes them; changing one side
     * without the other shifts every later value.
     */
    public ModelAlbum(Parcel in) {
        idAlbum = in.readLong();
        nameAlbum = in.readString();
        pathAlbum = in.readString();
        typeStorage = in.readInt();
    }

    /**
     * Used by the Parcelable machinery to rebuild instances and typed arrays of this class.
     */
    public static final Creator<ModelAlbum> CREATOR = new Creator<ModelAlbum>() {
        @Override
        public ModelAlbum createFromParcel(Parcel in) {
            return new ModelAlbum(in);
        }

        @Override
        public ModelAlbum[] newArray(int size) {
            return new ModelAlbum[size];
        }
    };

    public ModelMediaOfAlbum getMediaOfAlbum() {
        return mediaOfAlbum;
    }

    public void setMediaOfAlbum(ModelMediaOfAlbum mediaOfAlbum) {
        this.mediaOfAlbum = mediaOfAlbum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public long getIdAlbum() {
        return idAlbum;
    }

    public void setIdAlbum(long idAlbum) {
        this.idAlbum = idAlbum;
    }

    public String getNameAlbum() {
        return nameAlbum;
    }

    public void setNameAlbum(String nameAlbum) {
        this.nameAlbum = nameAlbum;
    }

    public int getNumberMedia() {
        return numberMedia;
    }

    public void setNumberMedia(int numberMedia) {
        this.numberMedia = numberMedia;
    }

    public String getPathAlbum() {
        return pathAlbum;
    }

    public void setPathAlbum(String pathAlbum) {
        this.pathAlbum = pathAlbum;
    }

    public int getTypeStorage() {
        return typeStorage;
    }

    public void setTypeStorage(int typeStorage) {
        this.typeStorage = typeStorage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // numberMedia, mediaOfAlbum and isChecked are not written, so they are lost across a
        // Parcel round trip.
        parcel.writeLong(idAlbum);
        parcel.writeString(nameAlbum);
        parcel.writeString(pathAlbum);
        parcel.writeInt(typeStorage);

    }
}
