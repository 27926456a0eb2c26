/*
 * Uploads one photo as an application/octet-stream multipart POST and reports progress to a
 * Handler through Messages whose what is requestType. After a login check, upload builds the body,
 * posts a 101 "started" message, opens a data binder and then resets its file fields. The binder
 * callback posts 200, with the image URL only for requestType 0, or 400 with the parsed error
 * code. A failure to open the request posts 400 with null. cancel stops both the body and the
 * binder.
 */
package com.nhn.android.search.dao.upload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.network.MultipartBody;
import com.nhn.android.search.dao.DefaultRequestHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class PhotoUploader {
    Handler handler = null;
    int requestType = 0;

    private Bitmap bitmap = null;
    private int quality = 20;
    private boolean recycleBitmap;
    private File file = null;
    private String fileName;

    /**
     * Kept as fields so that cancel can stop the body and the binder of the latest upload.
     */
    MultipartBody body = null;
    DefaultDataBinder binder = null;

    /**
     * Read from the reply: the error code on failure and the uploaded image's URL on success.
     */
    class UploadResultDoc extends DataDoc {
        @DataElement(name = "/result/errors/error/reason/code")
        public String errorCode;

        @DataElement(name = "/item/url")
        public String imageUrl;

        public UploadResultDoc() {}
    }

    public PhotoUploader(int type) {
        this.requestType = type;
    }

    private boolean uploadFile(String url) throws IOException {
        body = new MultipartBody();
        ByteArrayOutputStream baos = null;
        // When a bitmap is held, its JPEG bytes take precedence over the file.
        if (bitmap != null) {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        if (baos != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
            body.addPart("application/octet-stream", bis, fileName);
        } else {
            body.addPart("application/octet-stream", file, fileName);
        }

        // request started
        Message message = Message.obtain(handler, requestType, 101, 0, null);
        // handler must be set before upload, because the started message is sent through it
        // directly.
        handler.sendMessage(message);

        try {
            // Final so that the callback below can read the fields the binder fills in.
            final UploadResultDoc doc = new UploadResultDoc();
            binder = new DefaultDataBinder();
            binder.setDataSource(HttpBaseSession.METHOD_POST, body);
            DefaultRequestHandler requestHandler = new DefaultRequestHandler(true, true);
            binder.getDataProfile().setRequestHandler(requestHandler);
            binder.open(url, doc, new DefaultDataBinder.DataBinderListener() {
                @Override
                public void onResult(int status, DefaultDataBinder binder) {

                    if (status == 200) {
                        // success
                        if (requestType == 0) {
                            // Only requestType 0 passes the image URL; other types report success
                            // with a null object.
                            Message.obtain(handler, requestType, 200, 0, doc.imageUrl)
                                    .sendToTarget();
                        } else {
                            Message.obtain(handler, requestType, 200, 0, null).sendToTarget();
                        }
                    } else {
                        // failure
                        Message.obtain(handler, requestType, 400, 0, doc.errorCode).sendToTarget();
                    }
                }
            });
        } catch (Exception e) {
            // Failures while opening are reported as 400 with no error code, and the method still
            // returns true.
            e.printStackTrace();

            Message.obtain(handler, requestType, 400, 0, null).sendToTarget();
        }
        return true;
    }

    public void reset() {
        file = null;
        fileName = null;
        if (bitmap != null) {
            if (recycleBitmap) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The argument is ignored, so any call cancels; exceptions from either step are caught and
     * only printed.
     */
    public void cancel(boolean cancel) {
        try {
            if (body != null) {
                body.cancel();
            }
            if (binder != null) {
                binder.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean upload(String url) throws IOException {
        boolean result = true;
        String id = LoginManager.getInstance().getUserId();
        try {
            // A null or empty user id counts as no login: the fields are reset and false is
            // returned, with no message posted.
            if (id == null || id.length() <= 0) {
                reset();
                result = false;
            } else {
                // uploadFile always returns true, so the fields are reset once the request has
                // been opened, and a later upload needs a new setFile.
                if (uploadFile(url) == true) {
                    reset();
                }
            }
        } catch (Exception e) {
            // Exceptions while building the body also reset the fields and return false.
            e.printStackTrace();
            reset();
            result = false;
        }

        return result;
    }

    /**
     * Returns false when path is not an existing regular file; file then still points at that
     * path, while fileName keeps its old value.
     */
    public boolean setFile(String name, String path) {
        boolean result = true;
        try {
            file = new File(path);
            if (file.isFile() == true) {
                this.fileName = name;
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
