/*
 * Runs the processing stage: feeds the stored input text to AudioDataManager and relays interim
 * and final text to the view and the event sender. setInput must be called before onWork. onWork
 * chooses the recognition callback on Lollipop and newer or the processing callback on KitKat, and
 * starts nothing on older versions. Both callbacks show interim text, store the final text in
 * output and pass it with event 21 to playAudioThenEvent. Errors show a message and send 21 with
 * no text. Callbacks are created in onInit and dropped in onFinish, and onFinish and onError
 * results are ignored once the event sender is not alive.
 */
package com.naver.voicewriter.component;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nhn.android.search.R;
import com.naver.voicewriter.component.event.EventSender;
import com.naver.voicewriter.datamanager.AudioDataManager;
import com.naver.voicewriter.ui.specific.VoiceCommentView;
import com.nhn.android.login.logger.Logger;

final class ProcessingComponent extends BaseStatePresenter {

    private final String TAG = ProcessingComponent.class.getSimpleName();

    private final VoiceCommentView viewHost;
    private final MediaPlayer player;

    private ViewCallback viewCallback;
    private StateCallback stateCallback;
    private ProcessingCallback processingCallback;
    private RecognitionCallback recognitionCallback;

    private String output;
    private String input;

    /**
     * Message codes for the handler below; only statusIdle is acted on.
     */
    private final int statusIdle = 0;
    private final int statusBusy = 1;

    /**
     * Bound to the looper of the thread that constructs this presenter; a statusIdle message
     * replaces the process text with the waiting string, and other codes are ignored. Pending
     * messages are removed in onFinish.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case statusIdle: {
                    String string = viewHost.getString(R.string.msg_waiting);
                    viewHost.showProcessText(string);
                }
                break;
            }

        }
    };

    ProcessingComponent(
            final EventSender<Integer> eventSender,
            final VoiceCommentView viewHost,
            final MediaPlayer player) {
        super(eventSender);
        this.viewHost = viewHost;
        this.player = player;
    }

    /**
     * Hands the text, or null on error paths, to the inherited playAudioThenEvent together with
     * event 21.
     */
    private void sendStatus(final String string) {
        playAudioThenEvent(string, 21);
    }

    /**
     * Results and status share one path, so a result also ends with event 21.
     */
    private void sendResult(final String string) {
        sendStatus(string);
    }

    /**
     * Sends 32 and then 5, in that order; it is called only from the recognition callback's
     * onEndProcess.
     */
    private void releaseAudio() {
        getEventSender().sendEvent(32);
        getEventSender().sendEvent(5);
    }

    @Override
    public void onInit() {
        Logger.info(TAG, "onInit is called!!!!!!!!!!!!");
        viewCallback = new ViewCallback();
        recognitionCallback = new RecognitionCallback();
        processingCallback = new ProcessingCallback();
        stateCallback = new StateCallback();
        // Only the view callback is registered with the view; the recognition and processing
        // callbacks go to AudioDataManager in onWork.
        viewHost.registerCallback(viewCallback);

    }

    void setInput(final String text) {
        this.input = text;
    }

    @Override
    public void onWork() {
        Logger.info(TAG, "onWork is called!!!!!!!!!!!!");

        // Lollipop and newer use recognitionCallback, whose onEndProcess also sends 32 and 5;
        // KitKat uses processingCallback; below KitKat no processing starts and this method sends
        // no event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioDataManager.getInstance().start(recognitionCallback, input, 16000, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AudioDataManager.getInstance().start(processingCallback, input, 16000, false);
        }
    }

    @Override
    public void onFinish() {
        Logger.info(TAG, "onFinish is called!!!!!!!!!!!!");
        viewCallback = null;
        recognitionCallback = null;
        processingCallback = null;
        stateCallback = null;
        // Drops any pending waiting-message posts so none reach the view after the stage has
        // finished.
        handler.removeCallbacksAndMessages(null);
        getEventSender().cancel();
    }

    @Override
    public void onInterrupted() {
        Logger.error(TAG, "[onInterrupted]  called");
        Logger.error(TAG, "[onInterrupted]  called");
        Logger.error(TAG, "[onInterrupted]  called");
        // Only stateCallback is cleared here; the other callbacks stay set, and event 21 is sent
        // directly rather than through playAudioThenEvent.
        this.stateCallback = null;
        getEventSender().sendEvent(21);
    }

    /**
     * Null before the view first initializes, empty after it does, then the last text from
     * onEndProcess or onFinish.
     */
    String getOutput() {
        return this.output;
    }

    private class RecognitionCallback extends BaseRecognitionCallback {
        @Override
        public void onProcess(String text) {
            viewHost.showProcessText(text);
        }

        @Override
        public void onEndProcess(String text) {
            // Unlike onFinish, this path has no isAlive check; it hands the text on with event 21
            // and then sends 32 and 5.
            output = text;

            sendResult(output);
            releaseAudio();
        }

        @Override
        public void onFinish(String text) {
            if (getEventSender().isAlive()) {
                output = text;
                sendResult(output);
            } else {
                Logger.info(TAG, "processing:onFinish : not alive");
            }
        }

        @Override
        public void onError(final ErrorInfo errorInfo) {
            // After a failure the message is shown and event 21 still goes out, with no text.
            if (getEventSender().isAlive()) {
                showMessageFromErrorInfo(errorInfo);
                sendStatus(null);
            } else {
                Logger.info(TAG, "processing:onError : not alive");
            }
        }
    }

    private class ProcessingCallback extends BaseProcessingCallback {
        @Override
        public void onProcess(final String text) {
            viewHost.showProcessText(text);
        }

        @Override
        public void onEndProcess(final String text) {
            output = text;
            sendResult(output);
        }

        @Override
        public void onFinish(final String text) {
            if (getEventSender().isAlive()) {
                output = text;

                // Unlike the recognition callback, a null final text is stored but nothing is
                // sent, so no event 21 follows.
                if(text != null) {
                    sendResult(output);
                }
            } else {
                Logger.info(TAG, "processing:onFinish : not alive");
            }
        }

        @Override
        public void onError(final ErrorInfo errorInfo) {
            if (getEventSender().isAlive()) {
                showMessageFromErrorInfo(errorInfo);
                sendStatus(null);
            } else {
                Logger.info(TAG, "processing:onError : not alive");
            }
        }
    }

    private class ViewCallback extends UiCallback {
        @Override
        public void onViewInitialized() {
            // Clears the previous output each time the view reports it is initialized, then
            // redraws.
            output = "";

            viewHost.invalidate();
        }
    }

    private class StateCallback implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }
}
