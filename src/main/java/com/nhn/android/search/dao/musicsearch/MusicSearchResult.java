/*
 * Holds one music search hit, built from a MusicSearchDoc or filled from a cursor row, and stored
 * as a row of the MusicHistory table. It is also Parcelable, so it can be written to a Parcel and
 * rebuilt from one.
 */
package com.nhn.android.search.dao.musicsearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.android.apptoolkit.databinder.DataAttribute;

import java.util.Date;

/**
 * 음악검색 Db Table
 */
@DataAttribute(isAnnotated = false)
public class MusicSearchResult implements Parcelable {

    public String track_id;
    public String artist;
    public String album;
    public String album_image;
    public String album_id;
    public String title;
    public String genre;
    public String rel_date;
    public String lyrics;

    public int music_length;
    public int match_position;

    public String download_url;

    public String adult;

    public String display;

    public long _id;

    public long scan_date; // 검색한 날짜: long

    public MusicSearchResult() {}

    /**
     * Copies every song field from the doc. _id gets the fixed value 100 and scan_date the current
     * time in milliseconds, which MusicHistoryDb uses to sort, trim and delete history rows.
     */
    public MusicSearchResult(MusicSearchDoc doc) {
        track_id = doc.track_id;
        artist = doc.artist;
        album = doc.album;
        album_image = doc.album_image;
        album_id = doc.album_id;
        title = doc.title;
        genre = doc.genre;
        rel_date = doc.rel_date;
        lyrics = doc.lyrics;

        music_length = doc.music_length;
        match_position = doc.match_position;

        download_url = doc.download_url;

        adult = doc.adult;

        display = doc.display;

        _id = 100;

        scan_date = new Date().getTime();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the reads in the Parcel constructor: _id, nine strings, two ints, three
        // more strings, then scan_date; a mismatch shifts every later value.
        dest.writeLong(_id);
        dest.writeString(track_id);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(album_image);
        dest.writeString(album_id);
        dest.writeString(title);
        dest.writeString(genre);
        dest.writeString(rel_date);
        dest.writeString(lyrics);
        dest.writeInt(music_length);
        dest.writeInt(match_position);
        dest.writeString(download_url);
        dest.writeString(adult);
        dest.writeString(display);
        dest.writeLong(scan_date);
    }

    /**
     * Android rebuilds instances from a parcel through this static CREATOR field; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<MusicSearchResult> CREATOR = new Parcelable.Creator<MusicSearchResult>() {
        public MusicSearchResult createFromParcel(Parcel in) {
            return new MusicSearchResult(in);
        }

        public MusicSearchResult[] newArray(int size) {
            return new MusicSearchResult[size];
        }
    };

    /**
     * Null strings written by writeString come back as null here.
     */
    private MusicSearchResult(Parcel in) {
        _id = in.readLong();
        track_id = in.readString();
        artist = in.readString();
        album = in.readString();
        album_image = in.readString();
        album_id = in.readString();
        title = in.readString();
        genre = in.readString();
        rel_date = in.readString();
        lyrics = in.readString();
        music_length = in.readInt();
        match_position = in.readInt();
        download_url = in.readString();
        adult = in.readString();
        display = in.readString();
        scan_date = in.readLong();
    }

}
