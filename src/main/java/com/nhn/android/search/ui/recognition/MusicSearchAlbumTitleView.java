/*
 * Album header view for a music result: it shows title, artist, an adult badge and a thumbnail,
 * and reports header taps. bindAlbum either decodes a local image path directly or downloads the
 * image to a file under the thumbnail directory, storing that path first; the download is given
 * handler, which loads the file from thumbnailPath and shows it. A tap on the header sends message
 * 0 with trackId to the handler set by setMessageHandler, so setTrackId and setMessageHandler must
 * be called for taps to carry anything.
 */
package com.nhn.android.search.ui.recognition;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.baseui.BasePageView;
import com.nhn.android.network.HttpFileDownload;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.musicsearch.MusicSearchResult;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;

public class MusicSearchAlbumTitleView extends BasePageView {
    // shows the album thumbnail once its download has finished
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageView imageView = (ImageView) findViewById(R.id.music_search_album_thumb);
            Drawable drawable = Drawable.createFromPath(thumbnailPath);
            if (drawable != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(drawable);
            }
        }
    };
    /**
     * While null, header taps are ignored.
     */
    private Handler messageHandler = null;
    private String thumbnailPath;
    public String trackId;

    public MusicSearchAlbumTitleView(Context context) {
        super(context);
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.music_search_album_view_title, this, true);
        setupClickListener();
    }

    public MusicSearchAlbumTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.music_search_album_view_title, this, true);
        setupClickListener();
    }

    private void setupClickListener() {
        ((LinearLayout) findViewById(R.id.music_search_album_result_header)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageHandler != null) {
                    // Sends what 0 with trackId as obj; trackId is null until setTrackId runs.
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, trackId));
                }
            }
        });
    }

    /**
     * Returns the thumbnail directory path plus "/" plus the name
     * HttpFileDownload.getFileNameFromURL gives for the URL, or null for an empty URL or a missing
     * directory.
     */
    public static String buildThumbnailPath(Context context, String albumfileUrl) {
        if (TextUtils.isEmpty(albumfileUrl)) {
            return null;
        }
        File albumThumbDir = AppStorage.getDataDir(context, AlertDialogFactory.THUMBNAIL_DIR);
        if (albumThumbDir != null) {
            return albumThumbDir.getAbsolutePath() + "/" + HttpFileDownload.getFileNameFromURL(albumfileUrl);
        }
        return null;
    }

    /**
     * A null or empty album_image leaves the thumbnail alone. With fromLocal the URL is treated as
     * a file path and decoded here. Otherwise the target path is stored before the download
     * starts, so the handler reads the right file when it is notified; with no path the download
     * is never started.
     */
    public void bindAlbum(MusicSearchResult result, HttpFileDownload thumbDn, boolean fromLocal) {
        String thumbURL = result.album_image;
        if (thumbURL != null && thumbURL.length() > 0) {
            HttpFileDownload thumbnail = new HttpFileDownload(thumbURL, null, this.handler);
            if (!fromLocal) {
                thumbnail.mPathName = buildThumbnailPath(getContext(), thumbURL);
                if (thumbnail.mPathName != null) {
                    setThumbnailPath(thumbnail.mPathName);
                    thumbnail.start();
                    return;
                }
                thumbnail.mPathName = null;
                return;
            }
            ImageView imageView = (ImageView) findViewById(R.id.music_search_album_thumb);
            Drawable drawable = Drawable.createFromPath(thumbURL);
            if (drawable != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(drawable);
            }
        }
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.music_search_album_title)).setText(title);
    }

    public void setArtist(String artist) {
        ((TextView) findViewById(R.id.music_search_album_artist)).setText(artist);
    }

    public void setTrackId(String id) {
        this.trackId = id;
    }

    public void setIsAdultOnly(boolean isAdultOnly) {
        // GONE, not INVISIBLE, so the hidden badge takes no space.
        findViewById(R.id.resource_adult_14).setVisibility(isAdultOnly ? View.VISIBLE : View.GONE);
    }

    public void setThumbnailPath(String path) {
        this.thumbnailPath = path;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
