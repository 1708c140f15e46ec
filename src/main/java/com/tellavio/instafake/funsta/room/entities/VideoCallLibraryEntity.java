/*
 * Holds one video library entry, made of an id, a video URI, a thumbnail URL and a name, as plain
 * fields behind getters and setters. It implements Parcelable so instances can be written into a
 * Parcel and rebuilt from one. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, or values end up in the wrong fields.
 */
package com.tellavio.instafake.funsta.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoCallLibraryEntity implements Parcelable {

    private long videoLibraryId;

    private String videoUri;
    private String thumbUrl;

    private String videoName;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getVideoUri() {
        return videoUri;
    }

    /**
     * Leaves videoLibraryId at 0 and all three strings null until the setters are called.
     */
    public VideoCallLibraryEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, URI, thumbnail, name, and the Parcel constructor below reads them
        // back in that same order.
        dest.writeLong(this.videoLibraryId);
        dest.writeString(this.videoUri);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.videoName);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them, since a Parcel is read
     * sequentially and has no field names.
     */
    protected VideoCallLibraryEntity(Parcel in) {
        this.videoLibraryId = in.readLong();
        this.videoUri = in.readString();
        this.thumbUrl = in.readString();
        this.videoName = in.readString();
    }

    /**
     * Android looks up this CREATOR field to rebuild instances and arrays when reading the class
     * from a Parcel.
     */
    public static final Parcelable.Creator<VideoCallLibraryEntity> CREATOR = new Parcelable.Creator<VideoCallLibraryEntity>() {
        @Override
        public VideoCallLibraryEntity createFromParcel(Parcel source) {
            return new VideoCallLibraryEntity(source);
        }

        @Override
        public VideoCallLibraryEntity[] newArray(int size) {
            return new VideoCallLibraryEntity[size];
        }
    };

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getVideoLibraryId() {
        return videoLibraryId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoLibraryId(long videoLibraryId) {
        this.videoLibraryId = videoLibraryId;
    }
}
