/*
 * Lets the user pick one of the fonts listed by FontManager, preview it with a chosen font size,
 * and save the choice. loadFonts fills the list and restores the saved selection. Tapping a font
 * whose path is still a remote http address leads through showDownloadPrompt to a download or
 * update dialog; downloadFontArchive then fetches and unzips the archive and reloads the list. The
 * OK button runs applySelection, which writes display name, path and name to AppPreferences and
 * clears the font cache. selectedIndex and selectedFont are the state that all of these read and
 * write.
 */
package com.nhn.android.search.lab.feature.font;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.nhn.android.font.FontInfo;
import com.nhn.android.font.FontManager;
import com.nhn.android.guitookit.AutoFrameLayout;
import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.network.HttpFileDownload;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.FeatureDialog;
import com.nhn.android.search.lab.feature.ProgressDialog2;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.lab.logging.FontItemLog;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.AppRestarter;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.edit.tab.SectionEditFontSizeController;
import com.nhn.android.search.ui.webengine.WebEngineHelper;
import com.nhn.android.system.ZipFileUtil;

import java.io.File;

public class FontSettingActivity extends EffectActivity {
    /**
     * Filled by loadFonts and replaced after a successful download; a path starting with "http"
     * marks an entry not yet downloaded.
     */
    FontInfo[] fonts = null;
    FontInfo selectedFont;
    @DefineView(id = R.id.font_list_item)
    ListView fontList;

    /**
     * Position of the chosen font in fonts. It stays -1 when no stored name matched, and
     * applySelection then saves nothing.
     */
    int selectedIndex = -1;
    @DefineView(id = R.id.font_setting_ok)
    ImageView okButton;

    @DefineView(id = R.id.font_setting_cancel)
    ImageView closeButton;

    @DefineView(id = R.id.font_setting_font_controller)
    SectionEditFontSizeController fontSizeController;

    /**
     * Non-null only between showDownloadProgress and dismissDownloadProgress, which resets it to
     * null.
     */
    ProgressDialog2 progressDialog;
    HttpFileDownload fileDownloader;
    File zipFile;

    /**
     * Offers to restart the app so the chosen font takes effect. Both buttons prepare the web
     * engine for a restart. The positive one restarts to home at once; the negative one sets
     * pref_key_font_download_complete, so FontFeature keeps asking for a restart in its
     * description. The context must be an Activity, since both branches cast it. The dialog is not
     * cancelable, so one of the two buttons must be pressed.
     */
    public static void showRestartDialog(final Context context) {
        FeatureDialog d = new FeatureDialog();
        d.createDialogWithText(context, "선택한 글꼴을 적용하려면\n앱을 종료한 후 다시 실행해야 합니다.\n지금 바로 재실행 하시겠어요?", "지금이 아니면 Back Key로 앱을 종료한 후\n다시 앱을 실행할 때 적용됩니다.", new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == FeatureDialog.positiveButtonId) {
                    WebEngineHelper.prepareRestart((Activity) context, true);
                    AppRestarter.restartToHome((Activity) context, true);
                    NClickTracker.getInstance().sendClick("fnt_edl.restart");
                } else {
                    WebEngineHelper.prepareRestart((Activity) context, true);
                    AppPreferences.setBoolean(R.string.pref_key_font_download_complete, true);
                    NClickTracker.getInstance().sendClick("fnt_edl.later1");
                }
            }
        }).setCancelable(false);
        d.setButtonText(FeatureDialog.positiveButtonId, "바로 재실행");
        d.setButtonText(FeatureDialog.negativeButtonId, "다음에 하기");
        d.show();
    }

    void loadFonts() {
        // When a font name is stored, the entry with an equal fontName becomes the selection and
        // the stored path is previewed. If none matches, selectedIndex stays -1 and selectedFont
        // stays null. With no stored name, the first entry is selected without a preview.
        fonts = FontManager.getInstance().getFontList(this);

        String currentFontId = AppPreferences.getString(R.string.pref_key_font_name);
        if (!TextUtils.isEmpty(currentFontId)) {
            for (int i = 0; i < fonts.length; i++) {
                if (fonts[i].fontName.equals(currentFontId)) {
                    selectedIndex = i;
                    selectedFont = fonts[i];
                    showPreview(AppPreferences.getString(R.string.pref_key_font_path));
                    break;
                }
            }
        } else {
            selectedIndex = 0;
            selectedFont = fonts[selectedIndex];
        }

        fontList.setItemsCanFocus(true);
        fontList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        fontList.setAdapter(new BaseAdapter() {
            public int getCount() {
                // Zero while fonts is null.
                return fonts == null ? 0 : fonts.length;
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return 0;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when the list hands one back. bind unchecks the radio button,
                // then only the row at selectedIndex is checked again, so a recycled row never
                // keeps an old check.
                FontItemView fontItemView = (FontItemView) convertView;
                if (fontItemView == null) {
                    fontItemView = new FontItemView(parent.getContext());
                    fontItemView.setFocusable(false);
                }

                fontItemView.bind(fonts[position]);
                fontItemView.radioButton.setChecked(selectedIndex == position);

                return fontItemView;
            }
        });

        fontList.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A remote path opens the download prompt and returns before the selection
                // changes.
                final String path = fonts[position].path;
                if (path != null && path.startsWith("http")) {
                    // http로 시작한면 아직 다운로드 받지 않았다고 가정.
                    showDownloadPrompt(FontSettingActivity.this, fonts[position].displayName);
                    NClickTracker.getInstance().sendClick("fnt.download");
                    return;
                }

                selectedFont = fonts[position];
                selectedIndex = position;
                ((FontItemView) view).radioButton.setChecked(true);
                fontList.setSelection(selectedIndex);

                String _path = fonts[selectedIndex].path;
                // For a font not yet installed, FontManager resolves a local path (third argument
                // true). The result is written back into the entry, so the array keeps the
                // resolved path.
                if (!fonts[selectedIndex].installed) {
                    _path = FontManager.getInstance().getFontPath(FontSettingActivity.this, fonts[selectedIndex], true);
                    fonts[selectedIndex].path = _path;
                }

                // A file that cannot be loaded as a typeface shows a toast, but the selection made
                // above stays.
                try {
                    Typeface typeface = Typeface.createFromFile(_path);
                    fontSizeController.setFontPreview(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppHelper.showToast("Font setting failed. extract", Toast.LENGTH_LONG);
                }

                ((BaseAdapter) fontList.getAdapter()).notifyDataSetChanged();
            }

        });

        fontList.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }

    void showDownloadPrompt(Context context, String title) {
        // A state of -1 shows an alert whose positive button opens connection settings, and -2 one
        // that opens storage settings. Any other value allows the download.
        int downloadEnabledType = WebEngineHelper.getDownloadState();
        if (downloadEnabledType == -1) {
            new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.font_download_no_enough).setPositiveButton("설정에서 연결", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            WebEngineHelper.openConnectionSettings(FontSettingActivity.this);
                        }
                    }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else if (downloadEnabledType == -2) {
            new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.font_download_sdcard_missing).setPositiveButton("저장공간 관리", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            WebEngineHelper.openStorageSettings(FontSettingActivity.this);
                        }
                    }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
        } else {
            // 다운로드 가능
            int networkState = AppPreferences.getInt(R.string.pref_key_font_network_state);
            // A stored network state of 0 or 2 asks to download the pack, and anything else asks
            // to update it, naming the tapped font. downloadFontArchive stores 2 after a
            // successful unzip.
            if (networkState == 0 || networkState == 2) {
                showFontDownloadDialog(context);
            } else {
                showFontUpdateDialog(context, title);
            }
        }
    }

    /**
     * Loads the typeface at path into the size controller's preview. Any failure, such as a
     * missing file, ends in a toast instead of an exception.
     */
    void showPreview(String path) {
        try {
            Typeface typeface = Typeface.createFromFile(path);
            fontSizeController.setFontPreview(typeface);
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showToast("Font setting failed.", Toast.LENGTH_LONG);
        }

    }

    /**
     * One list row, inflated from setting_font_cell_view. AutoViewMapper fills the fields marked
     * DefineView from their ids.
     */
    class FontItemView extends AutoFrameLayout {

        @DefineView(id = R.id.setting_cellview_radio)
        public RadioButton radioButton;
        FontInfo font;
        @DefineView(id = R.id.font_cellview_download)
        ImageView downloadIcon;

        public FontItemView(Context context) {
            super(context);
            AutoViewMapper.inflateViewMaps(context, this, R.layout.setting_font_cell_view);
        }

        void bind(FontInfo font) {
            this.font = font;

            radioButton.setText(font.displayName);
            radioButton.setChecked(false);
            // Remote fonts show the download icon and a disabled radio button; local ones hide the
            // icon and enable the button.
            if (font.path != null && font.path.startsWith("http")) {
                downloadIcon.setVisibility(View.VISIBLE);
                radioButton.setEnabled(false);
            } else {
                downloadIcon.setVisibility(View.GONE);
                radioButton.setEnabled(true);
            }
        }
    }

    /**
     * Click codes handed to the size controller, five in all.
     */
    public static final String[] fontSizeCodes = new String[]{
            "fnt.fontsz1", "fnt.fontsz2", "fnt.fontsz3", "fnt.fontsz4", "fnt.fontsz5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inflateViewMaps must run before the lines below, because it fills the DefineView fields
        // they use, including fontList for loadFonts.
        setContentView(AutoViewMapper.inflateViewMaps(this, this, R.layout.setting_font_activity));

        fontSizeController.showFontPreview();
        fontSizeController.setNClicksCodeArray(fontSizeCodes);

        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NClickTracker.getInstance().sendClick("fnt.close");
                // Leaves without saving anything and reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NClickTracker.getInstance().sendClick("fnt.ok");
                // The selection is saved before RESULT_OK is set and the screen closes.
                applySelection();
                setResult(RESULT_OK);
                finish();
            }
        });

        loadFonts();
    }

    /**
     * Uses the Unicode layout of precomposed Hangul syllables, where each syllable is 0xAC00 +
     * (initial × 21 + medial) × 28 + final. The remainder modulo 28 is therefore the
     * final-consonant index, with 0 meaning none. For example, '가' is 0xAC00, offset 0, remainder
     * 0, so the result is false; '각' is 0xAC01, offset 1, remainder 1, so it is true.
     */
    boolean hasFinalConsonant(char completedhangul) {
        final char firstHangul = 0xAC00; //가
        final int syllablesPerInitialCnt = 588; //(21개 모음 X 28개 종성)
        final int consonantCnt = 28; //(종성 27개 + 받침없는 경우)
        if ((completedhangul - firstHangul) % syllablesPerInitialCnt % consonantCnt != 0) {
            // 종성 있음.
            return true;
        } else {
            // 종성 없음.
            return false;
        }
    }

    /**
     * Shows a non-cancelable progress dialog and keeps it in progressDialog, so the download
     * handler can update and dismiss it. Always returns true.
     */
    public boolean showDownloadProgress(final Activity activity) {
        progressDialog = new ProgressDialog2();
        progressDialog.createProgressDialog(activity, "파일 다운로드 중입니다.", new OnClickListener() {
            public void onClick(View view) {
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        progressDialog.setCancelable(false);
        progressDialog.show();
        return true;
    }

    /**
     * The positive button starts downloadFontArchive, and the other refreshes the list. The dialog
     * is not cancelable, so one of them must be pressed.
     */
    void showFontDownloadDialog(Context context) {
        FeatureDialog d = new FeatureDialog();
        d.createDialogWithText(context, "나눔 글꼴팩을 다운로드 하시겠어요?", "나눔 글꼴팩 (약 8MB)", new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == FeatureDialog.positiveButtonId) {
                    downloadFontArchive();
                } else {
                    ((BaseAdapter) fontList.getAdapter()).notifyDataSetChanged();
                }
            }
        }).setCancelable(false);
        d.setDetailText("나눔고딕, 나눔손글씨펜, 나눔명조, 나눔바른고딕, 나눔바른펜, 나눔스퀘어");
        d.setButtonText(FeatureDialog.positiveButtonId, "다운로드");
        d.setButtonText(FeatureDialog.negativeButtonId, "닫기");
        d.show();
    }

    void showFontUpdateDialog(Context context, String title) {
        FeatureDialog d = new FeatureDialog();
        // Appends the Korean subject particle that fits the last syllable of the font name: '이'
        // after a final consonant, '가' otherwise. A name ending in '각' gets '이'. An empty title
        // throws StringIndexOutOfBoundsException here.
        if (hasFinalConsonant(title.charAt(title.length() - 1))) {
            title += '이';
        } else {
            title += '가';
        }
        d.createDialogWithText(context, String.format("%s 포함된 나눔글꼴팩으로 업데이트 하시겠습니까?", title), null, new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == FeatureDialog.positiveButtonId) {
                    downloadFontArchive();
                } else {
                    ((BaseAdapter) fontList.getAdapter()).notifyDataSetChanged();
                }
            }
        }).setCancelable(false);
        d.setButtonText(FeatureDialog.positiveButtonId, "업데이트");
        d.setButtonText(FeatureDialog.negativeButtonId, "닫기");
        d.show();
    }

    void applySelection() {
        // Nothing is saved when no font was matched or chosen.
        if (selectedIndex == -1) return;
        FontInfo font = fonts[selectedIndex];
        // An uninstalled font with an alternate path gets a fresh path from FontManager (third
        // argument false). This replaces the path set on click.
        if (!font.installed && font.alternatePath != null) {
            String path = FontManager.getInstance().getFontPath(this, font, false);
            fonts[selectedIndex].path = path;
        }

        // The font size is saved only when the controller reports a change.
        if (fontSizeController.isFontSizeChanged()) {
            fontSizeController.saveFontSize();
        }

        // loadFonts reads these three keys back and FontFeature.resetFontSettings clears them.
        AppPreferences.setString(R.string.pref_key_font_display_name, selectedFont.displayName);
        AppPreferences.setString(R.string.pref_key_font_path, selectedFont.path);
        AppPreferences.setString(R.string.pref_key_font_name, selectedFont.fontName);

        // The cache is cleared only after the new name and path are stored.
        FontManager.getInstance().clearFontCache(AppHelper.getContext());

        FontItemLog log = new FontItemLog(selectedFont);
        LabLogManager.getInstance().send(log);

    }

    void dismissDownloadProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void downloadFontArchive() {
        // Downloads into files/fonts/cache, creating the folder when it is absent. Results come
        // back through a Handler bound to the looper of the thread that calls this method.
        File downloadDir = new File(AppHelper.getContext().getFilesDir(), "fonts/cache/");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        zipFile = new File(downloadDir, "nanum_v2.zip");

        fileDownloader = new HttpFileDownload("http://appdown.example/app/fonts/nanum_v2.zip",
                zipFile.getAbsolutePath(), new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {

                // A message with what 100 carries the progress in arg1. A message with what 200
                // while the zip exists means the download finished. Any other message just
                // dismisses the progress dialog.
                if (message.what == 100) {
                    if (progressDialog != null) {
                        progressDialog.setProgress(message.arg1);
                    }
                } else if (message.what == 200 && zipFile.exists()) {
                    File destDir = new File(AppHelper.getContext().getFilesDir(), "nanum");
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    // Unzips into files/nanum. Only if FontManager then finds font files is the
                    // zip deleted, the list reloaded and the network state set to 2. Otherwise
                    // only the progress dialog is dismissed.
                    String[] files = ZipFileUtil.unzip(zipFile.getAbsolutePath(), destDir.getPath(), false, null);

                    if (FontManager.hasFontFiles(AppHelper.getContext())) {
                        zipFile.delete();

                        FontManager.getInstance().setFontFiles(files);
                        fonts = FontManager.getInstance().getFontList(FontSettingActivity.this);
                        ((BaseAdapter) fontList.getAdapter()).notifyDataSetChanged();
                        fontList.setSelection(selectedIndex);

                        dismissDownloadProgress();
                        AppPreferences.setInt(R.string.pref_key_font_network_state, 2);
                    } else {
                        dismissDownloadProgress();
                    }
                } else {
                    dismissDownloadProgress();
                }

                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        }));

        fileDownloader.mTotSize = 6718507;
        fileDownloader.mNotiProgress = true;
        fileDownloader.start();

        // The progress dialog appears 10 ms after start, and only when none is showing. Progress
        // messages that arrive earlier are skipped, because progressDialog is still null.
        if (progressDialog == null) {
            AppHelper.postDelayed(new Runnable() {
                public void run() {
                    showDownloadProgress(FontSettingActivity.this);
                }
            }, 10);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
