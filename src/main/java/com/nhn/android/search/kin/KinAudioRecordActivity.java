/*
 * Drives a single microphone recording of up to 60 seconds, with a level meter, elapsed and
 * remaining time, and a progress bar. The first onResume waits for the progress bar area to be
 * laid out, sizes one second of bar, and asks for the microphone permission. Once the permission
 * is granted it starts recording with AAC, falling back to AMR_NB. While recording, timerTask
 * polls the recorder every 200 ms to update the meter, times and bar. Recording stops on the
 * record button, on the recorder's own limits, on complete, on finish or on destroy, and the
 * recording, recorded, recorder and filePath fields carry state between these paths.
 */
package com.nhn.android.search.kin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.common.AppStorage;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.system.RuntimePermissions;

import java.io.File;

/**
 * Records up to 60 seconds of microphone audio to a cache file. On completion the file path goes
 * to KinDirSession.audioPath with RESULT_OK.
 */
public class KinAudioRecordActivity extends EffectActivity {

    ImageView micIcon;
    View progressBar;

    TextView elapsedText;
    TextView remainText;

    ImageButton recordButton;
    ImageButton stopButton = null;
    ToggleButton toggleButton = null;

    /**
     * recording is true from startRecording until stopRecording. recorded is true only after a
     * stop that kept the file, and it gates both the delete prompt and a RESULT_OK on complete.
     */
    boolean recording = false;
    boolean recorded = false;

    String filePath;

    /**
     * Pixels of progress bar per elapsed second, set once the bar area has a width.
     */
    int barUnitWidth;

    MediaRecorder recorder = null;
    boolean initialized = false;

    /**
     * Last whole second shown, so the texts and bar change once per second even though the timer
     * runs every 200 ms.
     */
    int elapsedSeconds = 0;
    Handler handler = new Handler();

    long startTime = 0;

    Runnable timerTask = new Runnable() {
        @Override
        public void run() {

            // The task reschedules itself only while recording with a live recorder, so
            // stopRecording ends the loop without removing it.
            if (recorder != null && recording) {

                // getMaxAmplitude gives the peak since the previous call, mapped to meter levels 0
                // to 3. For example, 5000 falls in the 3000 to 7999 band and gives level 2.
                int amplitude = recorder.getMaxAmplitude();

                int level = 0;
                if (amplitude < 1000) {
                    level = 0;
                } else if (amplitude < 3000) {
                    level = 1;
                } else if (amplitude < 8000) {
                    level = 2;
                } else {
                    level = 3;
                }

                levelView.setLevel(level);

                // Whole seconds since start, truncated: 12.9 s gives 12, shown as 00:12 elapsed
                // and 00:48 remaining.
                int elapsed = (int) ((System.currentTimeMillis() - startTime) / 1000);

                if (elapsedSeconds != elapsed) {
                    elapsedSeconds = elapsed;

                    if (elapsedSeconds <= 60) {
                        // 시간 text 표시
                        elapsedText.setText(String.format("00:%02d", elapsedSeconds));
                        remainText.setText(String.format("00:%02d", 60 - elapsedSeconds));

                        // .. bar update
                        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                        // At 60 s the bar takes the full area width, because 60 units fall short
                        // of it. A 610 px area gives 10 px units and 600 px at 60 s, so the last
                        // 10 px are filled here.
                        if (elapsedSeconds == 60) {
                            View bar = findViewById(R.id.bar_area);
                            params.width = bar.getWidth();
                        } else {
                            params.width = barUnitWidth * elapsedSeconds;
                        }
                        progressBar.setLayoutParams(params);
                    }
                }

                // 60초가 되면 이미 시작 때 setDuration 을 했기 때문에 알아서 filter 된다.

                handler.postDelayed(this, 200);
            }
        }
    };

    private void setRecordingUi(boolean recording) {
        // Marks the record button as selected while recording and resets the meter to 0.
        recordButton.setSelected(recording);
        levelView.setLevel(0);
    }

    KinAudioMainView levelView;

    private int computeBarUnitWidth() {

        View bar = findViewById(R.id.bar_area);
        int width = bar.getWidth();

        // Integer division over 61 units: a 300 px area gives 4 px per second.
        return width / 61;
    }

    private File getOutputFile() {

        // Uses AppStorage's cache root when it has one, else the app's own cache directory. The
        // file name is fixed, so every recording targets the same path.
        File root = AppStorage.getCacheRoot(KinAudioRecordActivity.this);

        File file = null;

        if (root != null) {
            file = new File(root.getAbsolutePath(), "examplecorp_kin_sound.m4a");
        }

        else {
            file = new File(getCacheDir().getAbsolutePath(), "examplecorp_kin_sound.m4a");
        }
        return file;
    }

    public void requestMicPermission() {
        // Returns early while a microphone request is already pending. After the request, a denial
        // leaves recording unstarted, and only a grant calls startRecording.
        if (RuntimePermissions.isMicRequestPending(this)) {
            return;
        }

        RuntimePermissions.requestMic(this, new RuntimePermissions.OnPermissionResult() {

            @Override
            public void onResult(int requestCode, boolean allowed, String[] deniedPermissions) {

                if (!allowed) {
                    return;
                }

                startRecording();
            }
        });
    }

    protected void startRecorderWithEncoder(int encoder) throws Exception {
        // Stores the fresh recorder in the field before configuring it, so on failure the caller
        // can release the partly built one.
        recorder = new MediaRecorder();

        File file = getOutputFile();
        filePath = file.getAbsolutePath();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(encoder);

        // Totals 60,100 ms; when it is reached, the info listener sees MAX_DURATION_REACHED and
        // stops while keeping the file.
        recorder.setMaxDuration(60 * 1000 + 100);
        recorder.setOutputFile(filePath);

        recorder.setOnInfoListener(new android.media.MediaRecorder.OnInfoListener() {

            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {

                // UNKNOWN info counts as a failure and deletes the file; the two limit events stop
                // and keep what was recorded.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
                    Toast.makeText(KinAudioRecordActivity.this, R.string.kin_audio_init_error, Toast.LENGTH_LONG).show();
                    stopRecording(true);
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    Toast.makeText(KinAudioRecordActivity.this, "용량이 부족합니다.", Toast.LENGTH_LONG).show();
                    stopRecording(false);
                } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording(false);
                }
            }

        });

        // prepare follows all the setters and precedes start; if either throws, startRecording
        // moves to its fallback.
        recorder.prepare();
        recorder.start();
    }

    public void startRecording() {
        // Ignores repeat calls while a recording is in progress.
        if (recording) {
            return;
        }

        recorded = false;

        // The UI switches to the recording state before the recorder starts, so a failure below is
        // undone through stopRecording(true).
        recording = true;
        setRecordingUi(recording);

        recordButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        toggleButton.setChecked(true);

        startBlink();
        try {
            // AAC is tried first and AMR_NB second. KinDirSession.aacEncoded is set to true for
            // AAC and false for AMR_NB.
            startRecorderWithEncoder(MediaRecorder.AudioEncoder.AAC);
            KinDirSession.getInstance().aacEncoded = true;
        } catch (Exception e) {

            try {
                // Releases the AAC attempt before retrying with AMR_NB, since
                // startRecorderWithEncoder replaces the field.
                if (recorder != null) {
                    recorder.release();
                }
                startRecorderWithEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                KinDirSession.getInstance().aacEncoded = false;
            } catch (Exception e2) {
                e.printStackTrace();

                Toast.makeText(KinAudioRecordActivity.this, R.string.kin_audio_init_error, Toast.LENGTH_LONG).show();
                // With recording still true, stopRecording resets the UI and releases the
                // recorder.
                stopRecording(true);
                return;
            }

        }

        // Timer state restarts from zero only after a recorder has started.
        elapsedSeconds = 0;

        startTime = System.currentTimeMillis();
        handler.postDelayed(timerTask, 200);

        micIcon.setImageResource(R.drawable.voice_bt_stop);

        progressBar.setBackgroundColor(0xFFDC0616);
        elapsedText.setTextColor(0xFFDC0616);
    }

    public void stopRecording(boolean delete) {
        // Returns at once unless a recording is live, so only the first of repeated calls from the
        // buttons, finish and onDestroy does anything. Passing delete true removes the file, while
        // false marks it recorded.
        if (recording == false || recorder == null) {
            return;
        }

        recording = false;

        setRecordingUi(recording);
        stopBlink();
        levelView.setLevel(0);

        recordButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        toggleButton.setChecked(false);

        recording = false;

        // If stop throws, both the recorded flag and the file delete are skipped; the recorder is
        // still released and cleared.
        try {
            recorder.stop();
            if (delete == false) {
                recorded = true;
            } else {
                if (filePath != null) {
                    File file = new File(filePath);
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
        }

        recorder = null;

        micIcon.setImageResource(R.drawable.voice_bt_play);

        progressBar.setBackgroundColor(0xFF209913);
        elapsedText.setTextColor(0xFF1FC009);

        elapsedSeconds = 0;

    }

    void startBlink() {

        levelView.setBlinking(true);
    }

    void stopBlink() {
        levelView.setBlinking(false);
    }

    @Override
    public void finish() {
        // Any live recording is stopped and kept before finishing; passing 0, 0 turns off the exit
        // animation.
        stopRecording(false);
        super.finish();

        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_kin_audio_record);

        levelView = (KinAudioMainView) findViewById(R.id.level_view);

        // The record button lives inside the level view's layout, so it is looked up there.
        recordButton = (ImageButton) levelView.findViewById(R.id.record_button);
        stopButton = (ImageButton) findViewById(R.id.stop_button);
        toggleButton = (ToggleButton) findViewById(R.id.voice_stt_button);

        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record button only stops a recording; starting happens from the permission
                // grant.
                if (recording == false) {
                    return;
                }

                stopRecording(false);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while recording. After a kept recording it asks before deleting the
                // file; otherwise it only resets the times and bar.
                if (recording) {
                    return;
                }

                if (recorded) {
                    new AlertDialog.Builder(KinAudioRecordActivity.this).setTitle(R.string.kin_audio_delete_title).setMessage(R.string.kin_audio_delete_msg)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (filePath != null) {
                                        File file = new File(filePath);
                                        file.delete();
                                    }
                                    recorded = false;

                                    elapsedText.setText("00:00");
                                    remainText.setText("00:60");

                                    ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                                    params.width = 0;
                                    progressBar.setLayoutParams(params);

                                }
                            }).setNegativeButton(R.string.no, null).show();

                } else {
                    elapsedText.setText("00:00");
                    remainText.setText("00:60");

                    ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                    params.width = 0;
                    progressBar.setLayoutParams(params);
                }

            }
        });

        View back = findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KinAudioRecordActivity.this.setResult(RESULT_CANCELED);
                KinAudioRecordActivity.this.finish();
            }
        });

        View completeButton = findViewById(R.id.complete_button);
        completeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops and keeps any live recording first, so a tap mid-recording still returns
                // the file.
                stopRecording(false);

                // RESULT_OK and the path go to KinDirSession only when a stop kept the file; the
                // finish below then finds nothing to stop.
                if (filePath != null && recorded) {
                    KinAudioRecordActivity.this.setResult(RESULT_OK);
                    KinDirSession.getInstance().audioPath = filePath;
                } else {
                    KinAudioRecordActivity.this.setResult(RESULT_CANCELED);
                }

                KinAudioRecordActivity.this.finish();
            }
        });

        // These views are looked up last and first used once recording starts, which onResume
        // delays.
        micIcon = (ImageView) findViewById(R.id.kin_mic_icon);
        progressBar = (View) findViewById(R.id.kin_progress_bar);

        elapsedText = (TextView) findViewById(R.id.elapsed_time);
        remainText = (TextView) findViewById(R.id.remain_time);

    }

    @Override
    protected void onDestroy() {

        // A recording still live at destroy is stopped and its file deleted.
        if (recording) {
            stopRecording(true);
        }

        // Drops the timer and the width poll so neither runs after destroy.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Only the first resume schedules setup; later resumes, including after a denied
        // permission, do not ask again.
        if (initialized == false) {

            {
                // Waits 1000 ms, then checks every 100 ms until the bar area has a nonzero width,
                // because barUnitWidth is computed from it.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        View bar = findViewById(R.id.bar_area);
                        if (bar.getWidth() > 0) {
                            barUnitWidth = computeBarUnitWidth();

                            requestMicPermission();

                        } else {
                            handler.postDelayed(this, 100);
                        }
                    }
                }, 1000);
            }

            initialized = true;
            return;
        }

    }

}
