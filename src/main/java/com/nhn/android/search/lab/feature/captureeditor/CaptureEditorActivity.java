/*
 * Hosts the capture editor. It loads the image named by the launch intent's data Uri into an
 * EditorLayout once storage permission is granted, then switches between a view mode and crop or
 * draw edit modes. Top-bar and bottom-bar clicks go through onClickTop and onClickBottom, which
 * start, confirm or cancel an edit and toggle panels with setEditMode and resetEditMode.
 * cropConfirmed and drawConfirmed record whether an edit was applied; they choose the exit-dialog
 * wording and decide whether the source image is deleted after a save. Inner handler classes
 * forward brush, eraser and editor-change events between the control views and the EditorLayout.
 */
package com.nhn.android.search.lab.feature.captureeditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.common.PermissionDeniedHandler;
import com.nhn.android.system.FileUtils;
import com.nhn.android.system.RuntimePermissions;

public class CaptureEditorActivity extends EffectActivity {

    /**
     * Decoded image handed to editorLayout; it is owned here and recycled in onDestroy.
     */
    private Bitmap bitmap;

    private Uri imageUri; // 로딩 할 imageUri

    // UI
    private View editorContainer; // 에디터의 상태에 따라 배경 색상 등을 변경한다.
    private EditorLayout editorLayout;
    private BrushControlView brushControl;
    private EraserControlView eraserControl;

    private TextView titleText;

    private View topBar; // Top bar.
    private View cropPanel; // 자르기 컨트롤 Panel
    private View drawPanel; // 그리기 컨트롤 Panel

    private View closeButton; // top 좌측 닫기 버튼.
    private View cancelButton; // top 좌측 취소 버튼.
    private View doneButton; // top 우측 완료 버튼.
    private View confirmButton; // top 우측 확인 버튼.

    private View scrollToolButton;
    private View brushToolButton;
    private View eraseToolButton;
    private View undoButton;

    private AlertDialog exitDialog;

    /**
     * cropConfirmed becomes true after an applied crop, and drawConfirmed takes the result of
     * undo(true). Both feed the exit-dialog wording and the deletion of imageUri after a save.
     */
    private boolean cropConfirmed;
    private boolean drawConfirmed;

    // top 바 배경 색상 (일반 모드 / 편집 모드)
    private final int viewModeColor = 0xFF00C73C;
    private final int editModeColor = 0xFF545965;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_editor);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        imageUri = intent.getData();
        if (imageUri != null) {
            // UI 표시하고, 로딩.
            initViews();
            // Views are bound before the permission request so the callback can hand the bitmap
            // straight to editorLayout. Every failure path, including a denial, shows a message or
            // the denial handler and then finishes.
            RuntimePermissions.requestStorage(this, new RuntimePermissions.OnPermissionResult() {
                @Override
                public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
                    if (granted) {
                        // 권한 획득됨. 계속 로딩
                        try {
                            // Any exception while resolving the path or decoding falls to the
                            // catch below and ends the activity the same way as a null bitmap.
                            String path = FileUtils.getRealPathFromURI10(CaptureEditorActivity.this, imageUri);
                            bitmap = decodeBitmap(path);
                            if (bitmap != null) {
                                editorLayout.setBitmap(bitmap); // 뷰렛아웃에 비트맵을 세팅한다.
                            } else {
                                Toast.makeText(CaptureEditorActivity.this, R.string.capture_editor_image_not_found, Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            Toast.makeText(CaptureEditorActivity.this, R.string.capture_editor_image_not_found, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }

                    } else {
                        PermissionDeniedHandler.onDenied(CaptureEditorActivity.this, requestCode);
                        finish();
                        return;
                    }
                }
            });

        } else {
            Toast.makeText(this, R.string.capture_editor_image_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded against null, which is the case when loading failed or never ran, and against
        // recycling twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        super.onDestroy();
    }

    /**
     * Returns null for a null path or when BitmapFactory cannot decode the file, because decoded
     * is set whenever decodeFile returns without throwing, even if it returns null.
     */
    private Bitmap decodeBitmap(String path) {
        boolean decoded = false;

        if (path == null)
            return null;

        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Only an OutOfMemoryError repeats the loop, and each retry shrinks the result:
        // inSampleSize goes 0, 2, 4, 8, so a 4000 px wide image is tried at full size, then at
        // 2000, 1000 and 500 px.
        while (!decoded) {
            try {
                bmp = BitmapFactory.decodeFile(path, options);
                decoded = true; // 디코딩이 정상적으로 완료되면 while 문 탈출을 위해..
            } catch (OutOfMemoryError e) {
                // options.inSampleSize 2배씩 증가 (기본값 0 이면 1부터 시작)
                options.inSampleSize = 2 * Math.max(1, options.inSampleSize);
                // 비트맵을 로딩하다가 OOM(OutOfMemory) 에러로 decode 작업이 중단되면
                // inSampleSize 값을 2배 증가하여 다시 decode 시도를 한다. (그래도 메모리 에러 나면 다시 2배 증가...)
            }
        }
        return bmp;
    }

    private void initViews() {
        // 에디터 컨테이너
        editorContainer = findViewById(R.id.capture_editor_container);
        // 에디터
        editorLayout = (EditorLayout) findViewById(R.id.capture_editor_layout);
        editorLayout.setListener(new EditorLayoutHandler());
        // 브러쉬 컨트롤
        brushControl = (BrushControlView) findViewById(R.id.brush_control);
        brushControl.setListener(new BrushControlHandler());
        // 지우개 컨트롤
        eraserControl = (EraserControlView) findViewById(R.id.eraser_control);
        eraserControl.setListener(new EraserControlHandler());
        // 타이틀 텍스트
        titleText = (TextView) findViewById(R.id.title);
        // top 바
        topBar = findViewById(R.id.top_bar);
        // 자르기 컨트롤 Panel
        cropPanel = findViewById(R.id.layout_crop_info);
        // 그리기 컨트롤 Panel
        drawPanel = findViewById(R.id.layout_draw_control);
        // 좌측 상단 닫기
        closeButton = findViewById(R.id.close_button);
        // 좌측 상단 취소
        cancelButton = findViewById(R.id.cancel_button);
        // 우측 상단 완료
        doneButton = findViewById(R.id.image_button);
        // 우측 상단 확인
        confirmButton = findViewById(R.id.confirm_button);
        // 도구 스크롤
        scrollToolButton = findViewById(R.id.btn_scroll);
        // 도구 브러쉬
        brushToolButton = findViewById(R.id.btn_brush);
        // 도구 지우개
        eraseToolButton = findViewById(R.id.btn_erase);
        // 도구 되돌리기
        undoButton = findViewById(R.id.btn_undo);
        // Undo starts disabled; EditorLayoutHandler.onDrawingChanged is the only code that enables
        // it.
        undoButton.setEnabled(false);

        // Starts in view mode, which shows close and done and hides cancel and confirm.
        setEditMode(false, "캡쳐 에디터");
    }

    @Override
    protected boolean onBackKeyPressed() {

        boolean isChanged = false;

        // In draw or crop mode this only logs the click and falls through to the confirm check
        // below; in view mode it shows the exit dialog and returns early.
        if (editorLayout.isDrawMode()) {
            NClickTracker.getInstance().sendClick("cap*d.cancel");
        } else if(editorLayout.isCropMode()){
            NClickTracker.getInstance().sendClick("cap*c.cancel");
        }else{

            // A confirmed crop or drawing switches the dialog to the unsaved-changes message.
            if(cropConfirmed || drawConfirmed ) isChanged = true;
            showExitDialog(isChanged);
            NClickTracker.getInstance().sendClick("cap.close");
            return true;
        }

        // 확인버튼이 눌리지 않은 경우는 바로 뷰를 원래 있던 상태로 변경한다.
        if (confirmButton.isEnabled()) {
            // An enabled confirm button means the editor has reported a change, so the user is
            // asked first; otherwise the edit is dropped at once.
            showExitDialog(true);
        } else {
            handleCancel();
        }
        return true; // 무조건 처리. (더이상 BACK키 처리 진행 안되도록)
    }

    private void showExitDialog(boolean isChanged) {
        // Built once and reused, with only the message changing per call. Its positive button runs
        // handleCancel, which drops the edit in an edit mode, and in view mode deletes the image
        // at imageUri and finishes.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this).setNegativeButton("아니오", null).setPositiveButton("네", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleCancel();
                }
            }).create();
        }

        if (isChanged) {
            exitDialog.setMessage("변경된 내용을 저장하지 않고 이동하시겠습니까?");
        } else {
            exitDialog.setMessage("캡쳐 에디터를 종료하시겠습니까?\n" + "이미지가 저장되지 않습니다.");
        }
        exitDialog.show();
    }

    private void handleCancel() {
        // Draw/Crop 모드라면 편집을 취소하고, 아니면 이미지를 지우고 종료한다.
        if (editorLayout.isDrawMode()) {
            editorLayout.undo(false); // 기존 쌓인 그리기를 undo 함.
            resetEditMode();

        } else if (editorLayout.isCropMode()) {
            resetEditMode();
        } else {
            // Leaving from view mode deletes the source entry through the content resolver and
            // then closes, whether or not any edit was confirmed.
            getContentResolver().delete(imageUri, null, null);
            finish();
        }
    }

    /**
     * 현재 편집모드를 해제한다.
     */
    private void resetEditMode() {
        // Restores the view-mode top bar and editor state and hides all four edit panels, so
        // nothing from either mode stays visible. The container colour is reset because crop mode
        // darkens it.
        setEditMode(false, "캡쳐 에디터");
        editorLayout.showViewMode();

        drawPanel.setVisibility(View.GONE);
        brushControl.setVisibility(View.GONE);
        eraserControl.setVisibility(View.GONE);
        cropPanel.setVisibility(View.GONE);

        editorContainer.setBackgroundColor(0xFF505050);
    }

    public void onClickTop(View v) {
        switch (v.getId()) {
            // Cancel and close share the back-key path, so they get the same logging, dialog and
            // cancel behaviour.
            case R.id.cancel_button:
            case R.id.close_button:
                onBackKeyPressed();
                break;
            case R.id.image_button:
            case R.id.confirm_button:
                if (editorLayout.isDrawMode()) {
                    // drawConfirmed is replaced by the result of undo(true), not combined with any
                    // earlier value.
                    drawConfirmed = editorLayout.undo(true);
                    resetEditMode();
                    NClickTracker.getInstance().sendClick("cap*d.ok");
                } else if (editorLayout.isCropMode()) {
                    // The crop is applied before leaving crop mode; cropConfirmed then stays true
                    // for the rest of the activity's life.
                    editorLayout.applyCrop();
                    cropConfirmed = true;
                    resetEditMode();
                    NClickTracker.getInstance().sendClick("cap*c.ok");
                } else { // 편집 모드가 아닌 상태에서 완료버튼을 누른 경우는 이미지를 저장후 finish 해야함.
                    boolean isSaved = editorLayout.saveImage();
                    if (isSaved) {
                        Toast.makeText(this, R.string.capture_editor_image_saved, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.capture_editor_image_saved_error, Toast.LENGTH_SHORT).show();
                    }
                    // The image at imageUri is deleted only after a confirmed crop or drawing has
                    // been saved. An unedited image is left in place.
                    if (isSaved && (cropConfirmed || drawConfirmed)) {
                        getContentResolver().delete(imageUri, null, null);
                    }
                    NClickTracker.getInstance().sendClick("cap.ok");
                    // The editor closes after a save attempt whether or not the save succeeded.
                    finish();
                }

                break;
        }

    }

    public void onClickBottom(View v) {
        switch (v.getId()) {
            case R.id.btn_crop:
                // Crop mode sets the title, shows the crop panel and uses a darker container
                // background, which resetEditMode later undoes.
                setEditMode(true, "자르기");
                editorLayout.startCrop();
                cropPanel.setVisibility(View.VISIBLE);

                // 배경 색상 변경
                editorContainer.setBackgroundColor(0xFF393939);
                NClickTracker.getInstance().sendClick("cap.crop");
                break;
            case R.id.btn_draw:
                setEditMode(true, "그리기");
                editorLayout.startDrawing();
                // Drawing opens with the scroll tool selected and both size controls hidden.
                updateToolSelection(true, false, false);
                drawPanel.setVisibility(View.VISIBLE);
                NClickTracker.getInstance().sendClick("cap.draw");
                break;
            case R.id.btn_zoom_in:
                editorLayout.fitWidth();
                NClickTracker.getInstance().sendClick("cap*c.zoomin");
                break;
            case R.id.btn_zoom_out:
                editorLayout.fitToScreen();
                NClickTracker.getInstance().sendClick("cap*c.zoomout");
                break;
            case R.id.btn_scroll:
                // Each tool button sets the editor state and the matching tool selection, and that
                // selection decides which size control is visible.
                editorLayout.setState(EditorLayout.State.NONE);
                updateToolSelection(true, false, false);
                NClickTracker.getInstance().sendClick("cap*d.scroll");
                break;
            case R.id.btn_brush:
                editorLayout.setState(EditorLayout.State.BRUSH);
                updateToolSelection(false, true, false);
                NClickTracker.getInstance().sendClick("cap*d.draw");
                break;
            case R.id.btn_erase:
                editorLayout.setState(EditorLayout.State.ERASE);
                updateToolSelection(false, false, true);
                NClickTracker.getInstance().sendClick("cap*d.erase");
                break;
            case R.id.btn_undo:
                // The undo button calls clearDrawings rather than undo; its enabled state is set
                // only by onDrawingChanged.
                editorLayout.clearDrawings();
                NClickTracker.getInstance().sendClick("cap*d.undo");
                break;
        }
    }

    /**
     * 편집 모드 여부에 따라 상단 UI를 변경한다.
     */
    private void setEditMode(boolean isEditMode, String title) {
        titleText.setText(title);

        if (isEditMode) {
            closeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            // Confirm is disabled on every entry to an edit mode, and only onCropChanged enables
            // it again.
            confirmButton.setEnabled(false);
            topBar.setBackgroundColor(editModeColor);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            // Confirm is only hidden here and keeps its enabled state; the next setEditMode(true)
            // resets it.
            confirmButton.setVisibility(View.GONE);
            topBar.setBackgroundColor(viewModeColor);
        }
    }

    /**
     * Draw 편집 모드에서 스크롤, 브러쉬, 지우개 중 하나를 선택한다.
     */
    private void updateToolSelection(boolean scroll, boolean brush, boolean erase) {
        // Callers pass one true flag; if brush and erase were both true, brush would decide which
        // size control shows.
        scrollToolButton.setSelected(scroll);
        brushToolButton.setSelected(brush);
        eraseToolButton.setSelected(erase);

        if (brush) {
            brushControl.setVisibility(View.VISIBLE);
            eraserControl.setVisibility(View.GONE);
        } else if (erase) {
            brushControl.setVisibility(View.GONE);
            eraserControl.setVisibility(View.VISIBLE);
        } else {
            brushControl.setVisibility(View.GONE);
            eraserControl.setVisibility(View.GONE);
        }
    }

    private class EditorLayoutHandler implements EditorLayout.EditorListener {

        @Override
        public void onCropChanged(boolean isChanged) {
            // Confirm availability follows whether the editor reports a crop change.
            confirmButton.setEnabled(isChanged);
        }

        @Override
        public void onDrawingChanged(boolean isChanged) {
            undoButton.setEnabled(isChanged);
        }
    }

    private class BrushControlHandler implements BrushControlView.BrushControlListener {

        @Override
        public void onBrushSizeChanged(int size) {
            // Sizes arrive as the brushSizes values from BrushControlView and are passed on
            // unchanged as the brush width.
            editorLayout.setBrushWidth(size);
        }

        @Override
        public void onBrushColorChanged(int color) {
            editorLayout.setBrushColor(color);
        }
    }

    private class EraserControlHandler implements EraserControlView.SizeSelectListener {

        @Override
        public void onSizeSelected(int size) {
            // Eraser size picks go straight to the editor.
            editorLayout.setEraserWidth(size);
        }
    }
}
