/*
 * Holds one track's uri, texts and type, and carries them between components as a Parcelable.
 * Identity goes by uri: two items are the same track when their uris are equal and not null. So
 * empty(), whose uri is null, matches only itself, by reference, in areSame.
 */
package com.ixlerel.dev145147.app654778;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its uri is the asset's file name (under the playlist's folder) or the
 * track's URL on a server.
 */
public class AudioItem implements Parcelable {

    /** The track types of the resource arrays ("asset", "remote", "live"). */
    public enum TrackType {
        ASSET, REMOTE, LIVE;

        public boolean isLiveStream() {
            return this == LIVE;
        }
    }

    public String uri;
    public String title;
    public String description;
    public String album;
    public String artist;
    public String year;
    public String genre;
    public TrackType type;

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** A placeholder that is the same as no other item. */
    public static AudioItem empty() {
        return new AudioItem(null, "", "", TrackType.ASSET);
    }

    /** Whether both are the same track; two nulls count as the same. */
    public static boolean areSame(AudioItem first, AudioItem second) {
        // The reference check lets two nulls, or an item with a null uri compared with itself,
        // count as the same. Otherwise both uris must be non-null and equal.
        return first == second || (first != null && first.isSameAs(second));
    }

    public boolean isSameAs(AudioItem other) {
        return other != null && uri != null && uri.equals(other.uri);
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** Whether the uri is a link on a server (a remote file or a live stream). */
    public boolean isRemote() {
        return type != TrackType.ASSET;
    }

    /** Whether the track is a file on a server, which can be saved for offline use. */
    public boolean isCacheable() {
        return type == TrackType.REMOTE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
        out.writeString(genre);
        // The type goes last, by name. CREATOR reads the fields back in exactly this order, so a
        // new field has to be added to both at the same position.
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // The null type given here is replaced once the string fields are read, because the
            // type comes last in the parcel.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            item.genre = in.readString();
            // valueOf throws for a name that is not a TrackType constant.
            item.type = TrackType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
