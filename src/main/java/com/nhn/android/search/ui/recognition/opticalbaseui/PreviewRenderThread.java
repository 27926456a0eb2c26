/*
 * Draws on a SurfaceView from its own looper thread, while a small state machine decides when to
 * draw; the machine runs on the thread that built the object. Callers set a requested state
 * through requestPreview, requestCapture or stopRender. The machine then steps from IDLE through
 * WAIT_SURFACE toward that state, using surfaceReady from the holder callbacks. In PREVIEW, each
 * onFrameDone lets processState post one MSG_DRAW to the worker, which locks the canvas, calls
 * RenderCallback.onDraw and posts MSG_CONTINUE back, so the cycle repeats. start() must run before
 * anything is drawn, because the worker handler is created in run().
 */
package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 서피스뷰를 도화지로 쓰는 렌더스레드를 구현하지 않고 쉽게 도화지를 그릴 수 있게 해줍니다.<br/>
 * 
 * 동작방식<br/>
 * 1. 서피스가 생성되면 잠시 후 시작됩니다.<br/>
 * 2. Preview, Capture 중 하나의 모드로 작동합니다. <br/>
 * 3. 서피스가 파괴되면 렌더링 작업을 중단합니다.
 *
 */
public class PreviewRenderThread extends Thread {
    
    /**
     * 서피스를 그릴 때 사용할 콜백을 정의합니다.
     */
    public static interface RenderCallback {
        /** 캡처 상태에서 벗어날 때 호출됨 */
        public void onStart();

        /** 그림을 그려달라는 요청 */
        public boolean onDraw(Canvas canvas);

        /** 서피스를 점검 */
        public boolean onCheckSurface(SurfaceView surface);
        
    }

    /** 내부 상태들 */
    static final int STATE_IDLE = 0, STATE_WAIT_SURFACE = 1, STATE_CAPTURE = 2, STATE_PREVIEW = 4, STATE_DESTROY = 5, STATE_EXIT = 6;

    /** 핸들러 메시지들 */
    static final int MSG_STOP = -1, MSG_DRAW = 0, MSG_SURFACE_READY = 0, MSG_CONTINUE = 1;

    SurfaceView surfaceView;
    /**
     * uiHandler runs on the constructing thread's looper and drives the state machine.
     * workerHandler is created in run() on this thread and stays null until then.
     */
    Handler uiHandler, workerHandler;
    /**
     * state is where the machine is and requestedState is where callers want it; processState
     * moves the first toward the second.
     */
    int state, requestedState;
    /**
     * frameDone gates the next preview draw. looping stops processState from re-entering itself,
     * for example from inside a callback. surfaceReady follows the surface holder callbacks.
     */
    boolean frameDone, looping, surfaceReady;
    RenderCallback callback;

    /**
     * Must be constructed on a thread with a Looper, because uiHandler binds to the current
     * thread's looper.
     */
    public PreviewRenderThread(SurfaceView view, boolean pushBuffers) {

        // 서피스를 준비한다.
        surfaceView = view;

        // 기본은 대기상태로 만든다.
        state = STATE_IDLE;
        requestedState = STATE_IDLE;

        // 핸들러를 준비한다.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                // Posted after each draw. A DESTROY state, which halts processState's loop, is
                // turned back into PREVIEW.
                case MSG_CONTINUE:
                    if (state == STATE_DESTROY)
                        state = STATE_PREVIEW;
                    break;
                case MSG_SURFACE_READY:
                    break;
                }
                // Every message, including the MSG_STOP value sent from run(), ends with a state
                // update.
                processState();
                return false;
            }
        });

        // 서피스를 준비한다.
        final SurfaceHolder holder = surfaceView.getHolder();

        // 서피스 콜백을 등록하고 시작되면 플래그를 세팅한다.
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                // 서피스가 준비되었음을 표시하고 시작 명령을 보낸다.
                surfaceReady = true;
                // The 150 ms delay starts the state machine shortly after creation rather than
                // inside this callback.
                uiHandler.sendEmptyMessageDelayed(MSG_SURFACE_READY, 150);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                // 서피스가 파괴되었음을 표시하고 상태를 갱신한다.
                surfaceReady = false;
                // Drops a pending ready message so it cannot run after the surface is gone.
                uiHandler.removeMessages(MSG_SURFACE_READY);
                processState();
            }

        });

        if (pushBuffers) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * An EXIT request is final, and later requests are ignored. Leaving a PREVIEW request clears
     * frameDone, so an old frame signal cannot trigger a draw.
     */
    private void setRequestedState(int state) {
        if (requestedState != STATE_EXIT) {
            if (requestedState == STATE_PREVIEW && state != STATE_PREVIEW)
                frameDone = false;
            requestedState = state;
        }
    }

    /**
     * Returns false when no callback is set or the check throws.
     */
    private boolean isSurfaceValid() {
        try {
            return callback != null && callback.onCheckSurface(surfaceView);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Removes any queued draw before posting, so at most one is pending. Clearing frameDone means
     * another onFrameDone is needed before the next draw.
     */
    private void scheduleCapture() {
        workerHandler.removeMessages(MSG_DRAW);
        workerHandler.sendEmptyMessage(MSG_DRAW);
        frameDone = false;
    }

    /**
     * Steps the machine until it stalls in WAIT_SURFACE, reaches DESTROY, or shouldExit holds.
     * Example with the surface ready and requestPreview(): IDLE goes to WAIT_SURFACE, then to
     * PREVIEW once workerHandler exists. state now equals requestedState, so the loop ends, and a
     * draw is posted if frameDone is set.
     */
    private void processState() {
        if (!looping) {
            looping = true;
            boolean stalled = false;
            try {
                while (!stalled && !isFinished() && !shouldExit()) {
                    switch (state) {
                    case STATE_IDLE:
                        stateIdle();
                        break;
                    case STATE_WAIT_SURFACE:
                        stateWaitSurface();
                        // If WAIT_SURFACE did not change, for example because workerHandler is
                        // still null, another pass would loop forever, so the loop stops.
                        stalled = state == STATE_WAIT_SURFACE;
                        break;
                    case STATE_CAPTURE:
                        stateCapture();
                        break;
                    case STATE_PREVIEW:
                        statePreview();
                        break;
                    }
                }
                if (state == STATE_PREVIEW && frameDone) {
                    scheduleCapture();
                }
            } catch (Throwable t) {
            }
            // Reached even after a swallowed exception, so later calls can run the loop again.
            looping = false;
        }
    }

    private void stateIdle() {

        if (requestedState == STATE_EXIT) {
            state = STATE_EXIT;
        } else if (surfaceReady) {
            state = STATE_WAIT_SURFACE;
        }
    }

    private void stateWaitSurface() {

        if (!surfaceReady || requestedState == STATE_EXIT) {
            state = STATE_IDLE;
        } else {
            // Without the worker handler nothing can be drawn, so the state stays put and
            // processState stalls.
            if (workerHandler != null)
                switch (requestedState) {
                case STATE_CAPTURE:
                    if (isSurfaceValid()) {
                        state = STATE_CAPTURE;
                    } else {
                        // An invalid surface rewrites the request to WAIT_SURFACE; state then
                        // matches it and shouldExit ends the loop.
                        requestedState = STATE_WAIT_SURFACE;
                    }
                    break;
                case STATE_PREVIEW:
                    state = STATE_PREVIEW;
                    break;
                }
        }
    }

    private void stateCapture() {

        // onStart runs after the state has already moved back to WAIT_SURFACE.
        if (!surfaceReady || requestedState != STATE_CAPTURE) {
            state = STATE_WAIT_SURFACE;
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    private void statePreview() {

        if (!surfaceReady || requestedState != STATE_PREVIEW) {
            state = STATE_WAIT_SURFACE;
        }
    }

    private boolean isFinished() {
        switch (state) {
        case STATE_DESTROY:
            return true;
        }
        return false;
    }

    /**
     * True when idle with no surface, when the request is met on a ready surface, or on EXIT.
     */
    private boolean shouldExit() {
        if (state == STATE_IDLE && !surfaceReady) {
            return true;
        } else if (state == requestedState && surfaceReady) {
            return true;
        } else if (state == STATE_EXIT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on the worker thread through MSG_DRAW. The finally block posts MSG_CONTINUE even when
     * drawing fails, so the UI side always resumes the state machine.
     */
    private void drawToSurface() {

        try {
            if (callback != null) {
                final SurfaceHolder holder = surfaceView.getHolder();
                final Canvas canvas = holder.lockCanvas();
                callback.onDraw(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
        } catch (Throwable x) {
            x.printStackTrace();
        } finally {
            uiHandler.sendEmptyMessage(MSG_CONTINUE);
        }
    }

    // public getter, setter

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }

    /**
     * Does nothing before run() has created the worker handler. MSG_STOP quits the worker looper,
     * which ends the thread, and EXIT becomes the permanent request.
     */
    public void stopRender() {

        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(MSG_STOP);
            setRequestedState(STATE_EXIT);
            processState();
        }
    }

    public void requestCapture() {

        setRequestedState(STATE_CAPTURE);
        processState();
    }

    public void requestPreview() {

        setRequestedState(STATE_PREVIEW);
        processState();
    }

    /**
     * Counts only while preview is requested; processState then posts the draw.
     */
    public void onFrameDone() {

        if (requestedState == STATE_PREVIEW)
            frameDone = true;
        processState();
    }

    // implements Thread

    @Override
    public void run() {

        // Prepares this thread's looper so workerHandler can be bound to it.
        Looper.prepare();

        workerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                    case MSG_DRAW:
                        drawToSurface();
                        break;
                    case MSG_STOP:
                        Looper.myLooper().quit();
                        break;
                    }
                } catch (Throwable x) {

                }
                return false;
            }
        });

        // -1 matches no case in uiHandler, so this only wakes processState now that workerHandler
        // exists, letting a waiting state advance.
        uiHandler.sendEmptyMessage(MSG_STOP);

        Looper.loop();
    }
}
