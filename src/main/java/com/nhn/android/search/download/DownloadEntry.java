/*
 * Carries one download request between the service, its binder callers and the worker thread: URL,
 * target path, type, headers and notification choice, plus the id and state the queue assigns and
 * a progress value. It is Parcelable so onStartCommand can receive it as an Intent extra, and
 * toUri renders it as the URI that tags every broadcast and notification intent about it. Progress
 * is guarded by the entry's own lock because the download thread writes it while binder calls read
 * it.
 */
package com.nhn.android.search.download;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DownloadEntry implements Parcelable {
    String downloadUrl;
    String filePath;
    boolean showNotification;
    /**
     * Set when a first SSL failure requeues the entry, so a second SSL failure then counts as a
     * plain failure.
     */
    boolean retried = false;
    int type;
    String referer;
    String mimeType;
    String fileName;
    String cookie;
    int id;
    /**
     * Queue state, as listed in JobManager. Neither state nor progress goes into the parcel, so a
     * parcelled entry starts at 0.
     */
    int state;
    private int progress;

    DownloadEntry()
    {

    }

    int getProgress() {
        synchronized (this) {
            return progress;
        }
    }

    void setProgress(int value)
    {
        synchronized (this) {
            this.progress = value;
        }
    }

    public Uri toUri()
    {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("naverappdownload");
        builder.authority("download");
        builder.appendPath("entry");
        builder.appendPath(id + "");
        if (!TextUtils.isEmpty(filePath))
            builder.appendQueryParameter("downloadPath", filePath);

        if (!TextUtils.isEmpty(downloadUrl))
            builder.appendQueryParameter("downloadUrl", downloadUrl);

        if (DownloadService.DownloadType.isApp(type))
            builder.appendQueryParameter("type", "app");
        else if (DownloadService.DownloadType.isImage(type))
            builder.appendQueryParameter("type", "image");

        return builder.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the parcel constructor below; booleans
        // travel as single bytes.
        dest.writeString(downloadUrl);
        dest.writeString(filePath);
        dest.writeByte((byte)(showNotification ? 1 : 0));
        dest.writeByte((byte) (retried ? 1 : 0));
        dest.writeInt(type);
        dest.writeString(referer);
        dest.writeString(mimeType);
        dest.writeString(fileName);
        dest.writeString(cookie);
        dest.writeInt(id);
    }

    private DownloadEntry(Parcel in) {
        downloadUrl = in.readString();
        filePath = in.readString();
        showNotification = in.readByte() == 1;
        retried = in.readByte() == 1;
        type = in.readInt();
        referer = in.readString();
        mimeType = in.readString();
        fileName = in.readString();
        cookie = in.readString();
        id = in.readInt();
    }

    public static final Creator<DownloadEntry> CREATOR = new Creator<DownloadEntry>() {
        @Override
        public DownloadEntry createFromParcel(Parcel in) {
            return new DownloadEntry(in);
        }

        @Override
        public DownloadEntry[] newArray(int size) {
            return new DownloadEntry[size];
        }
    };
}
