/*
 * Binds one song from a music search response, with each field read from a /songs/song path.
 * normalizeText then turns the response's list and line-break markers into plain text before the
 * fields are copied into a MusicSearchResult.
 */
package com.nhn.android.search.dao.musicsearch;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;

/**
 * 음악 검색 Response Data 형식
 */
public class MusicSearchDoc extends DataDoc {

    @DataElement(name = "/songs/song/track_id")
    public String track_id;

    @DataElement(name = "/songs/song/artist")
    public String artist;

    @DataElement(name = "/songs/song/album")
    public String album;
    @DataElement(name = "/songs/song/album_image")
    public String album_image;
    @DataElement(name = "/songs/song/album_id")
    public String album_id;

    @DataElement(name = "/songs/song/title")
    public String title;

    @DataElement(name = "/songs/song/genre")
    public String genre;

    @DataElement(name = "/songs/song/rel_date")
    public String rel_date;

    @DataElement(name = "/songs/song/lyrics")
    public String lyrics;

    @DataElement(name = "/songs/song/music_length")
    public int music_length;

    @DataElement(name = "/songs/song/match_position")
    public int match_position;

    @DataElement(name = "/songs/song/download_url")
    public String download_url;

    @DataElement(name = "/songs/song/adult")
    public String adult;

    @DataElement(name = "/songs/song/display")
    public String display;

    /**
     * Replaces "#NHN#" with commas in artist and genre and "<br>" with newlines in lyrics, so
     * "A#NHN#B" becomes "A,B". Null fields are left untouched, and all other fields are never
     * changed.
     */
    public void normalizeText() {
        if (artist != null) {
            artist = artist.replace("#NHN#", ",");
        }

        if (genre != null) {
            genre = genre.replace("#NHN#", ",");
        }

        if (lyrics != null) {
            lyrics = lyrics.replace("<br>", "\n");
        }
    }

}
