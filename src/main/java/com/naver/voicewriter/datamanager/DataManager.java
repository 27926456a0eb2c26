package com.naver.voicewriter.datamanager;

import android.os.Handler;
import android.os.Looper;

import com.naver.voicewriter.common.AppConfig;
import com.naver.voicewriter.common.CodeMessageException;
import com.naver.voicewriter.component.BaseResponseCallback;
import com.naver.voicewriter.component.ErrorInfo;
import com.naver.voicewriter.component.ErrorType;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.SearchApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the voice comment service (ConfigManager key "voicecomment-api", or
 * "voicecomment-dev-api" while AppConfig uses the development server): registering the processed
 * audio as the page's comment, and synthesizing speech for a text. Each request runs on a worker
 * thread; its callback is answered on the main thread.
 */
public final class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    private int type = 0;
    private String typeString;

    private DataManager() {
    }

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public int getType() {
        return type;
    }

    /**
     * Switches the data type and its language string for the next requests.
     */
    public void requestChangeType(int type, String typeString) {
        this.type = type;
        this.typeString = typeString;
    }

    /**
     * Registers the audio file that text names (the processing's output) as the comment of the
     * page's comment box that apiKey names (its query: ticket, templateId, cpNo); onEndResponse
     * gets the comment's key that the service answers.
     */
    public void request(final BaseResponseCallback callback, final String text, final String apiKey) {
        inBackground(new Work() {
            @Override
            String run() throws Exception {
                byte[] answer = post("/voicecomment/register?" + apiKey, "audio/wav", read(new File(text)));
                return new JSONObject(new String(answer, "UTF-8")).getString("key");
            }

            @Override
            void answer(String key) {
                callback.onEndResponse(key);
            }

            @Override
            void fail(ErrorInfo error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Synthesizes text with that speaker and speed; onFinish gets the file of the audio.
     */
    public void requestSynthesize(final BaseResponseCallback callback, final String text, final String speaker, final short speed) {
        inBackground(new Work() {
            @Override
            String run() throws Exception {
                return synthesize("text=" + URLEncoder.encode(text, "UTF-8") + "&speaker=" + URLEncoder.encode(speaker, "UTF-8")
                        + "&speed=" + speed);
            }

            @Override
            void answer(String file) {
                callback.onFinish(file);
            }

            @Override
            void fail(ErrorInfo error) {
                callback.onError(error);
            }
        });
    }

    /**
     * A request to the service: run() on a worker thread, then answer() with its result, or fail()
     * with the error it threw, on the main thread.
     */
    abstract static class Work {
        abstract String run() throws Exception;

        abstract void answer(String result);

        abstract void fail(ErrorInfo error);
    }

    static void inBackground(final Work work) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable reply;
                try {
                    final String result = work.run();
                    reply = new Runnable() {
                        @Override
                        public void run() {
                            work.answer(result);
                        }
                    };
                } catch (final Exception e) {
                    reply = new Runnable() {
                        @Override
                        public void run() {
                            work.fail(errorOf(e));
                        }
                    };
                }
                new Handler(Looper.getMainLooper()).post(reply);
            }
        }).start();
    }

    /**
     * The service's synthesis for the form, kept in a file of the app's cache; its path.
     */
    static String synthesize(String form) throws IOException, CodeMessageException {
        byte[] audio = post("/voicecomment/synthesize", "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
        File file = File.createTempFile("voicecomment", ".wav", SearchApplication.getAppContext().getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(audio);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    /**
     * POSTs body to the service's path; the answer, or a CodeMessageException with the HTTP status
     * other than 200.
     */
    static byte[] post(String path, String contentType, byte[] body) throws IOException, CodeMessageException {
        String server = AppConfig.getInstance().isDebugMode()
                ? ConfigManager.getInstance().getString("voicecomment-dev-api", "http://dev.voicecomment.portal.example")
                : ConfigManager.getInstance().getString("voicecomment-api", "http://voicecomment.portal.example");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new CodeMessageException(connection.getResponseCode(), connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            try {
                return read(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return read(in);
        } finally {
            in.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The service's HTTP status as the code (0 when it can't be reached or its answer can't be
     * read).
     */
    private static ErrorInfo errorOf(Exception e) {
        int code = e instanceof CodeMessageException ? Integer.parseInt(((CodeMessageException) e).getCode()) : 0;
        return new ErrorInfo(ErrorType.SERVICE_UNAVAILABLE, code, e.getMessage());
    }
}
