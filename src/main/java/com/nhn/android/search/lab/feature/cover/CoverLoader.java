/*
 * Fetches the cover list JSON from the server, caches the raw reply as default_cover.dat in the
 * given directory, and reads that file back; both paths report through a CoverLoadCallback.
 * fetchRemoteCovers builds the request URL from the login digest and enqueues the request.
 * CoverFetchCallback then parses the body, writes the same bytes to the cache file and calls
 * onLoaded with fromServer set to true. loadDefaultCover parses the file on the calling thread and
 * calls onLoaded with fromServer set to false. On both paths a reply whose timestamp is 0 goes to
 * onEmpty instead, and an empty server reply is not cached.
 */
package com.nhn.android.search.lab.feature.cover;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.naver.api.security.client.MACManager;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class CoverLoader {

    private static final String digestUrl = ServerConfig.defaultCoverApiUrl + "?version=1&digest=";

    /**
     * The nested classes mirror the JSON fields that Gson fills; a timestamp of 0 is treated as
     * having no data on both load paths.
     */
    public static class CoverResponse {
        public CoverTheme theme;
        public List<CoverEntry> entries = new ArrayList<>();
        public boolean enabled = false;
        public boolean forced = false;
        public String version;
        public long timestamp;
    }

    public static class CoverEntry {
        public String key;
        public String name;
        public String url;
        public String previewUrl;
        public String thumbnailUrl;
        public String copyright;
    }

    public static class CoverTheme {
        public String title;
        public long timestamp;
        public String version;
        public List<CoverDetail> details;
        public List<CoverImage> photos;
    }

    public static class CoverDetail {
        public String key;
        public String name;
        public String colorHex;
        public String thumbnailUrl;
        public String imageUrl;
        public String textColor;
        public String description;
        public String author;
        public ArrayList<CoverTag> tags = new ArrayList<>();
        public String shareUrl;
        public boolean selected = false;
        public boolean downloaded = false;
        public boolean locked = false;
        public boolean visible = false;
    }

    public static class CoverTag {
        public String key;
        public String value;
    }

    public static class CoverImage {
        public String key;
        public String name;
        public String thumbnailUrl;
        public String imageUrl;
        public boolean premium;
        public int textColor;
    }

    interface CoverApi {
        OkHttpClient client = new OkHttpClient.Builder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://dummy.com/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        @GET
        Call<ResponseBody> requestCover(@Url String url);
    }

    /**
     * Returns true once the request is enqueued, and the result arrives later through the
     * callback. False means building or enqueuing the request threw, and in that case no callback
     * fires.
     */
    public static boolean fetchRemoteCovers(Context context, CoverLoadCallback callback, File cacheDir) {
        boolean res = true;
        try {
            String digest = LoginManager.getInstance().getAGDigest();
            // A fixed fallback digest is used when login provides none.
            if (TextUtils.isEmpty(digest)) {
                digest = "on5I";
            }
            String requestUrl = digestUrl + digest;
            // The request goes to the URL returned by MACManager.getEncryptUrl, not to the plain
            // URL.
            String encryptUrl = MACManager.getEncryptUrl(requestUrl);
            CoverApi.retrofit.create(CoverApi.class).requestCover(encryptUrl)
                    .enqueue(new CoverFetchCallback(callback, context, cacheDir));
        } catch (Throwable e) {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * A len of 0 or less writes the whole array. sync forces the data to disk before close, and
     * any error is printed and swallowed so the caller carries on.
     */
    private static void writeFile(File file, byte[] data, int len) {
        if (file == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            if (!file.exists()) file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(data, 0, len > 0 ? len : data.length);
            fos.flush();
            fos.getFD().sync();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs synchronously, so the callback has already run when this returns. It returns true when
     * the file was parsed, whether it led to onLoaded or onEmpty; it returns false with no
     * callback when the file is missing or reading fails.
     */
    public static boolean loadDefaultCover(Context context, CoverLoadCallback callback, File cacheDir) {
        boolean ret = false;
        File file = new File(cacheDir, "default_cover.dat");
        if (file != null && file.exists() && file.isFile()) {
            FileReader reader = null;
            try {
                Gson gson = new Gson();
                reader = new FileReader(file);
                CoverResponse res = gson.fromJson(reader, CoverResponse.class);
                if (res != null && res.timestamp != 0L) {
                    callback.onLoaded(context, res, false);
                } else {
                    callback.onEmpty();
                }
                ret = true;
            } catch (Throwable t) {
                t.printStackTrace();
                ret = false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Stores a successful reply as default_cover.dat, so loadDefaultCover reads the same list
     * later, and hands the parsed list on.
     */
    static class CoverFetchCallback implements Callback<ResponseBody> {
        private final CoverLoadCallback callback;
        private final Context context;
        private final File cacheDir;

        CoverFetchCallback(CoverLoadCallback callback, Context context, File cacheDir) {
            this.callback = callback;
            this.context = context;
            this.cacheDir = cacheDir;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // A non-success status or a missing body reports failure and leaves the cached
                // file untouched.
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onFailed();
                    return;
                }
                // The body is read once; the same bytes are parsed and cached, so the file matches
                // what loadDefaultCover will later parse.
                byte[] data = response.body().bytes();
                CoverResponse res = new Gson().fromJson(new String(data, "UTF-8"), CoverResponse.class);
                // An empty reply is not cached, so an earlier file stays in place.
                if (res == null || res.timestamp == 0L) {
                    callback.onEmpty();
                    return;
                }
                // The cache is written before onLoaded, so a reload started inside the callback
                // already sees the new file.
                writeFile(new File(cacheDir, "default_cover.dat"), data, data.length);
                callback.onLoaded(context, res, true);
            } catch (Throwable t) {
                t.printStackTrace();
                callback.onFailed();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            callback.onFailed();
        }
    }
}
