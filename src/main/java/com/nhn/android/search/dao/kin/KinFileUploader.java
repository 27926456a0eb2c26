/*
 * Uploads one file for a kin question as a multipart POST and reports the outcome through a
 * Handler. The caller sets the handler and the file, then calls upload, which fills the URL's %s
 * with the logged-in user id and opens a data binder with this object as its listener. type
 * chooses the reply document: 0 reads photo file info, and any other value reads audio file info.
 * onResult posts a Message whose what is type and whose arg1 is 200 with the file info, or 400
 * with the error message.
 */
package com.nhn.android.search.dao.kin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder.DataBinderListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.network.MultipartBody;
import com.nhn.android.system.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class KinFileUploader implements DataBinderListener {
    Handler handler = null;

    private Bitmap bitmap = null;
    private int quality = 20;
    private boolean recycleBitmap;
    private File file = null;
    String fileName;
    private boolean cancelled = false;
    DataDoc resultDoc = null;

    class KinPhotoDoc extends DataDoc {
        @DataElement(name = "/fileInfos/fileInfo")
        public String fileInfo;

        @DataElement(name = "/result/error/message")
        public String errorMessage;

        public KinPhotoDoc() {}
    }

    class KinAudioDoc extends DataDoc {
        @DataElement(name = "/audioFileInfos/audioFileInfo")
        public String audioFileInfo;

        @DataElement(name = "/result/error/message")
        public String errorMessage;

        public KinAudioDoc() {}
    }

    int type = 0;

    public KinFileUploader(int type) {
        this.type = type;
    }

    DefaultDataBinder binder;

    private boolean uploadInternal(String url) throws IOException {
        ByteArrayOutputStream baos = null;
        if (bitmap != null) {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        // The reply document must match type, because onResult casts the binder's result to the
        // class chosen here.
        if (type == 0) {
            resultDoc = new KinPhotoDoc();
        } else {
            resultDoc = new KinAudioDoc();
        }
        binder = new DefaultDataBinder(0);
        MultipartBody extra = new MultipartBody();
        if (file != null) {
            String mimeType = "image/jpeg";
            String ext = FileUtils.getFileExt(file);
            // When FileUtils reports an extension, it becomes the subtype after "image/";
            // otherwise image/jpeg stays.
            if (ext != null) {
                mimeType = "image/" + ext;
            }
            extra.addPart(mimeType, file, fileName);
        } else {
            extra.addPart("image/jpeg", new ByteArrayInputStream(baos.toByteArray()), fileName);
        }
        binder.setDataSource(HttpBaseSession.METHOD_POST, extra);
        com.nhn.android.search.dao.DefaultRequestHandler requestHandler = new com.nhn.android.search.dao.DefaultRequestHandler(true, true);
        binder.getDataProfile().setRequestHandler(requestHandler);
        // The outcome arrives in onResult; returning true only means the request was opened.
        binder.open(url, resultDoc, this);

        return true;
    }

    /**
     * Drops the bitmap, recycling it only when recycleBitmap is set, and clears the file and the
     * cancelled flag.
     */
    public void reset() {
        file = null;
        cancelled = false;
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
     * Closes the binder of the latest upload, if one was opened, whatever value the flag has.
     */
    public void cancel(boolean cancel) {
        this.cancelled = cancel;

        if (binder != null) {
            binder.close();
        }
    }

    public boolean upload(String url) throws IOException {
        boolean result = false;
        // Without a login the uploader is reset and false is returned, and no message is posted.
        if (!LoginManager.getInstance().isLoggedIn()) {
            reset();
        } else {
            // url must hold exactly one %s, as the upload URLs in KinQuestionRegistrar do.
            url = String.format(url, LoginManager.getInstance().getUserId());
            uploadInternal(url);
            result = true;
        }
        return result;
    }

    /**
     * Only records the name and the path; whether the file exists isn't checked here.
     */
    public boolean setFile(String name, String path) {
        fileName = name;
        file = new File(path);
        return true;
    }

    @Override
    public void onResult(int status, DefaultDataBinder binder) {
        String result = null;
        String errorMessage = "";
        // Any other status leaves result null and errorMessage empty, so a 400 message carrying ""
        // is posted.
        if (status == 200) {
            if (type == 0) {
                result = ((KinPhotoDoc)binder.getResultDoc()).fileInfo;
                errorMessage = ((KinPhotoDoc)binder.getResultDoc()).errorMessage;
            } else {
                result = ((KinAudioDoc)binder.getResultDoc()).audioFileInfo;
                errorMessage = ((KinAudioDoc)binder.getResultDoc()).errorMessage;
            }

        }

        // A 200 reply without file info is still reported as 400, with the parsed error message,
        // which may be null.
        if (result != null) {
            Message.obtain(handler, type, 200, 0, result).sendToTarget();
        } else {
            Message.obtain(handler, type, 400, 0, errorMessage).sendToTarget();
        }
    }
}
