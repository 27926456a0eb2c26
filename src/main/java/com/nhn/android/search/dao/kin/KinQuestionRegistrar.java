/*
 * Collects the parameters of a kin question, uploads its photo and audio attachments, and posts
 * the question as a URL-encoded form. Uploads run through KinFileUploader instances that report to
 * uiHandler, which adds each returned file info to params before passing the result on to the
 * listener. register then sends all collected params to registerUrl. binderListener turns the
 * reply into a message with what 2 on fileHandler, which marks the registrar finished and calls
 * the listener. An attachment is included only if its upload has reported back before register is
 * called.
 */
package com.nhn.android.search.dao.kin;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder.DataBinderListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.network.DataContentBody;
import com.nhn.android.network.HttpBaseSession;
import com.nhn.android.network.HttpEntity;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.kin.KinDirSession;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.Enumeration;

public class KinQuestionRegistrar {
    private static final String registerUrl = ConfigManager.getInstance().getString("kin",
                                                                                    ServerConfig.mobileApiUrl)
            + "/mobileapps/kin/registerKinQuestion.xml";
    /**
     * Its %s is filled with the user id by KinFileUploader.upload.
     */
    public static final String photoUploadUrl = ConfigManager.getInstance().getString("kin",
                                                                                      ServerConfig.mobileApiUrl)
            + "/mobileapps/kin/uploadAppKinPhoto.xml?userId=%s";
    public static final String audioUploadUrl = ConfigManager.getInstance().getString("kin",
                                                                                      ServerConfig.mobileApiUrl)
            + "/mobileapps/kin/uploadAppKinAudio.xml?userId=%s";
    private String cookie = null;
    /**
     * When set, the next register call only clears the flag and sends nothing.
     */
    private boolean skipNextResult = false;
    KinFileUploader audioUploader = null;
    KinFileUploader photoUploader = null;
    /**
     * False between a register call and its result message; isFinished reports it.
     */
    private boolean finished = true;
    private String userId = "";
    DataBinderListener binderListener = null;
    /**
     * Sent as audioEncodingFlag Y or N once an audio upload succeeds; it is taken from the latest
     * uploadAudio call.
     */
    private boolean aacEncoded = true;

    /**
     * type is 0 for photo, 1 for audio or 2 for registration; result is 200 on success and 400
     * otherwise.
     */
    public static interface KinRegisterListener {
        public void onRegisterResult(int type, int result, String resultString);
    }

    /**
     * Parsed from the registration reply: the link to the posted question and the server's result
     * code.
     */
    class RegisterResultDoc extends DataDoc {
        @DataElement(name = "/kin/linkUrl")
        public String linkUrl;

        @DataElement(name = "/kin/resultCode")
        public int resultCode;
    }

    public KinQuestionRegistrar() {
        binderListener = new DataBinderListener() {
            @Override
            public void onResult(int status, DefaultDataBinder binder) {
                RegisterResultDoc doc = (RegisterResultDoc)binder.getResultDoc();
                try {
                    // A linkUrl means success: it is URL-decoded and sent with 200. Otherwise the
                    // numeric resultCode is sent with 400.
                    if (doc.linkUrl != null) {
                        Message
                                .obtain(fileHandler, 2, 200, 0,
                                        URLDecoder.decode(doc.linkUrl)).sendToTarget();
                    } else {
                        Message.obtain(fileHandler, 2, 400, 0, doc.resultCode).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any failure while reading the reply, such as a malformed escape in linkUrl,
                    // still posts a 400, so the registrar leaves the unfinished state.
                    e.printStackTrace();
                    Message.obtain(fileHandler, 2, 400, 0, null).sendToTarget();
                }
            }
        };

        fileHandler = new Handler(new Callback() {
            public boolean handleMessage(Message msg) {
                // Reached only for registration results; finished is set before the listener runs,
                // so the listener can see it.
                finished = true;
                listener.onRegisterResult(msg.what, msg.arg1, msg.obj != null ? msg.obj.toString()
                        : null);
                return false;
            }
        });

        uiHandler = new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String resultString = (String)msg.obj;
                switch (msg.what) {
                    case 0:
                        // A null file info, as on a failed upload, adds nothing, but the listener
                        // still hears the result.
                        if (resultString != null) {
                            params.addAttachFile(resultString);
                        }

                        if (listener != null) {
                            listener.onRegisterResult(msg.what, msg.arg1, resultString);
                        }
                        break;

                    case 1:
                        if (resultString != null) {
                            // Audio is always marked as a recording rather than a music search.
                            params.setAudio(resultString, aacEncoded, false);
                        }
                        if (listener != null) {
                            listener.onRegisterResult(msg.what, msg.arg1, resultString);
                        }
                        break;
                }
                return false;
            }
        });
        // The user id, cookie and client IP are read once here; reset refreshes only the cookie.
        userId = LoginManager.getInstance().getUserId();
        cookie = LoginManager.getInstance().getCookie();
        // openFlag and juniorFlag start as N; register overwrites both from the session.
        params.addParam("userId", userId);
        params.addParam("openFlag", "N");
        params.addParam("juniorFlag", "N");
        params.addParam("userIp", getLocalIp());
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, which may be
     * IPv4 or IPv6. It returns null when there is none or when a SocketException occurs.
     */
    public String getLocalIp() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface)en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.e("", ex.toString());
        }
        return null;
    }

    KinRegisterListener listener = null;

    Handler uiHandler = null;

    public void setListener(KinRegisterListener listener) {
        this.listener = listener;
    }

    public void setSkipNextResult(boolean skip) {
        this.skipNextResult = skip;
    }

    public KinRequestParams params = new KinRequestParams();

    /**
     * Sends currentDir.dirId as dirId, session title as title and content as contents.
     * allowUnder14 sets juniorFlag, publicId sets openFlag, and a positive point is sent as
     * betPoint. If opening the request throws, the listener is not called.
     */
    public void register(KinDirSession session) {
        // Consumes a pending skip, so only this one call is dropped.
        if (skipNextResult) {
            skipNextResult = false;
            return;
        }
        params.setQuestion(session.currentDir.dirId, session.title, session.content);
        params.addParam("juniorFlag", session.allowUnder14 ? "Y" : "N");
        params.addParam("openFlag", session.publicId ? "Y" : "N");
        // A point of 0 or less sends no betPoint, but a betPoint left by an earlier call stays in
        // params.
        if (session.point > 0) {
            params.addParam("betPoint", String.format("%d", session.point));
        }
        // Set before the request so that isFinished is false until fileHandler receives the
        // result.
        finished = false;
        try {
            this.binder = new DefaultDataBinder(0);
            // The form body is built from params at this moment, so params added later don't reach
            // this request.
            this.binder.setDataSource(HttpBaseSession.METHOD_POST, createParams());
            com.nhn.android.search.dao.DefaultRequestHandler requestHandler = new com.nhn.android.search.dao.DefaultRequestHandler(true, true);
            binder.getDataProfile().setRequestHandler(requestHandler);
            this.binder.open(registerUrl, new RegisterResultDoc(), binderListener);

        } catch (Exception ex) {
            ex.printStackTrace();
            finished = true;
        }
    }

    DefaultDataBinder binder;

    /**
     * Starts a photo upload as type 0; on success the file info comes back through uiHandler and
     * becomes an attachFile param. Returns false without a login.
     */
    public boolean uploadPhoto(String file, Handler handler) throws IOException {
        photoUploader = new KinFileUploader(0);
        photoUploader.setHandler(uiHandler);
        photoUploader.setFile("file", file);
        boolean started = photoUploader.upload(photoUploadUrl);
        return started;
    }

    /**
     * Starts an audio upload as type 1 and remembers aacEncoded for the audio params that are set
     * when the upload succeeds.
     */
    public boolean uploadAudio(String file, boolean aacEncoded, Handler handler) throws IOException {
        audioUploader = new KinFileUploader(1);
        audioUploader.setHandler(uiHandler);
        audioUploader.setFile("audioFileInfo", file);
        this.aacEncoded = aacEncoded;
        boolean started = audioUploader.upload(audioUploadUrl);
        return started;
    }

    /**
     * Clears every collected param and marks the registrar finished and not skipping.
     */
    public void reset() {
        cookie = LoginManager.getInstance().getCookie();
        params.clear();
        finished = true;
        skipNextResult = false;
    }

    public boolean isFinished() {
        return finished;
    }

    Handler fileHandler;

    /**
     * Turns params, in their current order, into a URL-encoded form body.
     */
    HttpEntity createParams() throws Exception {
        return DataContentBody.createUrlEncodedContent(params.params
                .toArray(new NameValuePair[0]));
    }

    public void cancelAudio() {
        if (audioUploader != null) {
            audioUploader.cancel(true);
        }
    }

    public void cancelPhoto() {
        if (photoUploader != null) {
            photoUploader.cancel(true);
        }
    }
}
