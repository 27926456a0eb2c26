/*
 * Sends images to the image search service with Retrofit and reports the outcome. saveAndUpload
 * writes a bitmap to a temporary JPEG file and hands it to uploadFile. uploadFile posts it as a
 * multipart request and answers through the given Handler with one message: the parsed result on
 * success, an empty message otherwise. An instance keeps the handler, the temporary file and the
 * pending call, so cancel can silence the reply, delete the file and abort the request. Static
 * helpers search by image URL with a short-timeout client and callback, and ask the service to
 * drop a stored handle.
 */
package com.nhn.android.search.ui.recognition.searchbyimage;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class SbiImageUploader {
    public static final String BASE_URL = ServerConfig.sbiApiUrl;
    Handler handler;
    File tempFile;
    Call<SBISearchResult> uploadCall;

    /**
     * Builds a Retrofit proxy on each call and posts the command, service type and handle id as
     * form fields.
     */
    public static void removeHandle(String handleID) {
        SbiApi.apiRetrofit.create(SbiApi.class).sendRemoveHandle(MultipartBody.Part.createFormData("sm", "removehandle"), MultipartBody.Part.createFormData("st", "sbix.image"), MultipartBody.Part.createFormData("id", handleID)).enqueue(new Callback<ResponseBody>() {
            // The result of the removal is ignored.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }
        });
    }

    /**
     * Always returns true; the outcome arrives later on the handler. The part is labelled
     * image/jpeg whatever the file holds. Each callback nulls the handler after sending, so at
     * most one message goes out. Each callback also deletes tempFile, which only saveAndUpload
     * sets.
     */
    public boolean uploadFile(File file, Handler handler) {
        this.handler = handler;
        this.uploadCall = SbiApi.apiRetrofit.create(SbiApi.class).uploadImage(MultipartBody.Part.createFormData("st", "sbix.image"), MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file)));
        this.uploadCall.enqueue(new Callback<SBISearchResult>() {
            @Override
            public void onResponse(Call<SBISearchResult> call, Response<SBISearchResult> response) {
                // A non-2xx status and a 2xx with an empty body both count as failure.
                SBISearchResult result = response.isSuccessful() ? response.body() : null;
                if (SbiImageUploader.this.handler != null) {
                    if (result != null) {
                        SbiImageUploader.this.handler.sendMessage(SbiImageUploader.this.handler.obtainMessage(7043645, result));
                    } else {
                        SbiImageUploader.this.handler.sendEmptyMessage(7043644);
                    }
                    SbiImageUploader.this.handler = null;
                }
                if (SbiImageUploader.this.tempFile != null) {
                    SbiImageUploader.this.tempFile.delete();
                }
            }

            @Override
            public void onFailure(Call<SBISearchResult> call, Throwable t) {
                if (SbiImageUploader.this.handler != null) {
                    SbiImageUploader.this.handler.sendEmptyMessage(7043644);
                    SbiImageUploader.this.handler = null;
                }
                if (SbiImageUploader.this.tempFile != null) {
                    SbiImageUploader.this.tempFile.delete();
                }
            }
        });
        return true;
    }

    /**
     * The handler is nulled first, so the failure callback a cancelled call produces sends no
     * message. The temporary file is removed and the field cleared, so later callbacks skip it.
     */
    public void cancel() {
        this.handler = null;
        if (this.tempFile != null) {
            this.tempFile.delete();
            this.tempFile = null;
        }
        if (this.uploadCall != null) {
            try {
                this.uploadCall.cancel();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Interface fields are static and final, so both clients and Retrofit instances are built
     * once, when the interface is first used, and shared by every call. The interceptors pass each
     * request on unchanged.
     */
    public interface SbiApi {
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        }).build();
        Retrofit apiRetrofit = new Retrofit.Builder().baseUrl(SbiImageUploader.BASE_URL).client(httpClient).addConverterFactory(GsonConverterFactory.create()).build();
        /**
         * Only searchWithCallback uses this client: connecting may take 2 seconds and each read 3
         * seconds before the call fails.
         */
        OkHttpClient shortTimeoutClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        }).connectTimeout(2L, TimeUnit.SECONDS).readTimeout(3L, TimeUnit.SECONDS).build();
        Retrofit timeoutRetrofit = new Retrofit.Builder().baseUrl(SbiImageUploader.BASE_URL).client(shortTimeoutClient).addConverterFactory(GsonConverterFactory.create()).build();

        @GET("sbiSearch")
        Call<SBISearchResult> searchByUrl(@Query("st") String stType, @Query("imgurl") String imgUrl);

        @Multipart
        @POST("sbiSearch")
        Call<SBISearchResult> uploadImage(@Part MultipartBody.Part stType, @Part MultipartBody.Part imgFile);

        @Multipart
        @POST("sbiSearch")
        Call<ResponseBody> sendRemoveHandle(@Part MultipartBody.Part command, @Part MultipartBody.Part stType, @Part MultipartBody.Part handle);
    }

    /**
     * Always returns true. A null callback is allowed and drops the reply. A non-2xx response or
     * empty body reports onUploadError with null, while a network failure or timeout passes the
     * exception.
     */
    public static boolean searchWithCallback(String url, final UploadCallback callback) {
        SbiApi.timeoutRetrofit.create(SbiApi.class).searchByUrl("sbix.image", url).enqueue(new Callback<SBISearchResult>() {
            @Override
            public void onResponse(Call<SBISearchResult> call, Response<SBISearchResult> response) {
                SBISearchResult result;
                if (response.isSuccessful()) {
                    result = response.body();
                } else {
                    result = null;
                }
                if (callback == null) {
                    return;
                }
                if (result != null) {
                    callback.onUploadSuccess(result);
                } else {
                    callback.onUploadError(null);
                }
            }

            @Override
            public void onFailure(Call<SBISearchResult> call, Throwable t) {
                if (callback == null) {
                    return;
                }
                callback.onUploadError(t);
            }
        });
        return true;
    }

    /**
     * The file name carries the current time in milliseconds, so successive uploads get distinct
     * names. A null bitmap still yields an empty file that gets uploaded. On a write error the
     * method returns false and uploads nothing, but the file stays recorded so cancel can still
     * delete it.
     */
    public boolean saveAndUpload(Bitmap bitmap, Handler result) {
        this.tempFile = AppStorage.getCacheSubDirWithFallback(AppHelper.getContext(), "sbi-" + System.currentTimeMillis(), true);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(this.tempFile);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
        return uploadFile(this.tempFile, result);
    }

    public interface UploadCallback {
        void onUploadSuccess(SBISearchResult result);

        void onUploadError(Throwable error);
    }
}
