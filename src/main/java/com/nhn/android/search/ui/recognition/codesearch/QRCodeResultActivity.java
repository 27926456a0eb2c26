/*
 * Shows decoded QR text and sorts its parsed parts into groups on screen. onCreate strips a
 * leading BOM, normalises line endings for the title and parses the raw text with
 * QRCodeManager.parse. A result with a single URL item opens in the in-app browser, and a single
 * market item fires a VIEW intent; both may save history and then finish. In every other case the
 * items set the add-button flags and phone count, and five collectors sort them into groups A–E,
 * each bound to its own list view. The phone group is then moved to the end of allItems, history
 * may be saved, and the header, add button and title are set up. saveHistory builds the history
 * description from the first non-empty group and a thumbnail from the static sharedBitmap.
 */
package com.nhn.android.search.ui.recognition.codesearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.preference.ContactIntentBuilder;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryDao;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryItem;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.control.QRCodeContentLinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QRCodeResultActivity extends EffectActivity {
    /**
     * Every parsed item. After onCreate the phone items (group C) sit at its end, and this whole
     * list is what the add button passes to ContactIntentBuilder.
     */
    ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> allItems;

    /**
     * Name, organization and title items; like the other groups it stays null until a matching
     * item is found.
     */
    ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> typeGroupA;
    /**
     * URL, e-mail and market items.
     */
    ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> typeGroupB;
    /**
     * Phone items of all four phone types, sorted by type code.
     */
    ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> typeGroupC;
    /**
     * Memo items.
     */
    ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> typeGroupD;
    /**
     * Geo items.
     */
    ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> typeGroupE;

    boolean showActions = true;
    /**
     * Set when any e-mail, name, organization, title or phone item is present; without it the add
     * button is hidden.
     */
    boolean hasAddableItems = false;
    /**
     * Number of phone items; canAddItems refuses once this goes above 3.
     */
    int addCount = 0;
    boolean hasMultipleItems = false;
    /**
     * Taken from the "update_db" extra; when true, history is saved and the header's history
     * button becomes a manage button.
     */
    private boolean fromDbUpdate = false;
    /**
     * The code text with line endings normalised; used for the title and the log line, while
     * parsing and history use the raw text.
     */
    String qrText;

    public static String stripBom(String value) {
        if (!TextUtils.isEmpty(value)) {
            if (value.charAt(0) == 0xFEFF) {
                value = value.substring(1);
            }
        }
        return value;
    }

    void setupViews() {
        ((TextView) findViewById(R.id.barcode_title_label)).setText(R.string.qrcode_result_title);
        Button history = (Button) findViewById(R.id.barcode_title_menu_history_btn);
        if (fromDbUpdate) {
            history.setText(R.string.manage);
            history.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QRCodeResultActivity.this, BarcodeHistoryActivity.class);
                    startActivity(intent);
                    NClickTracker.getInstance().sendClick("bcd.history");
                }
            });
        } else {
            history.setVisibility(View.GONE);
        }

        findViewById(R.id.barcode_title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QRCodeResultActivity.this.finish();
            }
        });

    }

    void launchIntent(ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> items) {
        try {
            // A null intent from the builder means nothing is launched, and any exception is
            // printed, so a failure leaves this screen as it is.
            Intent intent = ContactIntentBuilder.getInstance().buildIntent(items);
            if (intent != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void bindList(ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> items,
            int wrapId, int listId) {

        // An empty or missing group hides both its wrapper and its list; otherwise the layout
        // renders the items.
        if (items == null || items.size() <= 0) {
            findViewById(wrapId).setVisibility(View.GONE);
            findViewById(listId).setVisibility(View.GONE);
        } else {
            QRCodeContentLinearLayout list = (QRCodeContentLinearLayout) findViewById(listId);
            list.setList(items);
        }
    }

    void setTitleText(final String text) {
        ((TextView) findViewById(R.id.barcode_result_title)).setText(text);
    }

    /**
     * Appends matching items to the typeGroupA field, so calling it a second time adds the same
     * items again. Each later collector follows the same pattern.
     */
    void collectTypeGroupA(ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> items) {
        for (com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData item : items) {
            switch (item.mType) {
                case QRCodeManager.TYPE_NAME:
                case QRCodeManager.TYPE_ORGANIZATION:
                case QRCodeManager.TYPE_TITLE:
                    if (typeGroupA == null) {
                        typeGroupA = new ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData>();
                    }
                    typeGroupA.add(item);
                    break;
            }
        }
        bindList(typeGroupA, R.id.qrcode_group_typea_wrap, R.id.qrcode_group_typea_list);
    }

    void setupAddButton() {
        if (hasAddableItems) {
            findViewById(R.id.qrcode_group_add_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canAddItems()) {
                        launchIntent(allItems);
                    }
                    NClickTracker.getInstance().sendClick("bcd.add");
                }
            });
        } else {
            findViewById(R.id.qrcode_group_add_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Picks the description from the first item of the first non-empty group, in order A, B, C, D,
     * E, and falls back to the raw text. For example, a contact holding only a phone and a memo is
     * described by its first phone number.
     */
    void saveHistory(String text) {
        String description = text;
        if (typeGroupA != null && typeGroupA.size() > 0) {
            description = typeGroupA.get(0).mString;
        } else if (typeGroupB != null && typeGroupB.size() > 0) {
            description = typeGroupB.get(0).mString;
        } else if (typeGroupC != null && typeGroupC.size() > 0) {
            description = typeGroupC.get(0).mString;
        } else if (typeGroupD != null && typeGroupD.size() > 0) {
            description = typeGroupD.get(0).mString;
        } else if (typeGroupE != null && typeGroupE.size() > 0) {
            description = typeGroupE.get(0).mString;
        }

        // The history item keeps the raw text; the description is only its label.
        BarcodeHistoryItem item = new BarcodeHistoryItem(2, description, text);
        item.thumbImageBinary = null;
        item.setDate(System.currentTimeMillis());
        if (sharedBitmap != null) {
            try {
                final int size = 90;
                final int quality = 60;
                // Scales to 90×90 without keeping the aspect ratio and without filtering, then
                // stores the image as JPEG at quality 60.
                Bitmap bm = Bitmap.createScaledBitmap(sharedBitmap, size, size, false);

                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, quality, bao);
                item.thumbImageBinary = bao.toByteArray();

                ByteArrayInputStream bais = new ByteArrayInputStream(bao.toByteArray());

                // The shared source bitmap is recycled here, so it cannot be drawn after the first
                // save.
                sharedBitmap.recycle();
                bm.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d("QRCodeActivity", "[QRcode] mQRCode : " + qrText + " , title : " + description);

        FeatureLabManager labManager = FeatureLabManager.getInstance();
        // The item is written to BarcodeHistoryDao only while the lab feature "SECRET" is not
        // turned on.
        if(!labManager.isTurnedOn("SECRET")) {
            BarcodeHistoryDao.addItem(item);
        }
    }

    void collectTypeGroupB(ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> items) {
        for (com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData item : items) {
            switch (item.mType) {
                case QRCodeManager.TYPE_URL:
                case QRCodeManager.TYPE_EMAIL:
                case QRCodeManager.TYPE_MARKET:
                    if (typeGroupB == null) {
                        typeGroupB = new ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData>();
                    }
                    typeGroupB.add(item);

                    break;
            }
        }

        bindList(typeGroupB, R.id.qrcode_group_typeb_wrap, R.id.qrcode_group_typeb_list);
    }

    void collectTypeGroupC(ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> items) {
        for (com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData item : items) {
            switch (item.mType) {
                case QRCodeManager.TYPE_TEL_CELL:
                case QRCodeManager.TYPE_TEL_WORK:
                case QRCodeManager.TYPE_TEL_HOME:
                case QRCodeManager.TYPE_TEL:
                    if (typeGroupC == null) {
                        typeGroupC = new ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData>();
                    }
                    typeGroupC.add(item);
                    break;
            }
        }

        // Order the items by their type
        if (typeGroupC != null && 1 < typeGroupC.size()) {
            java.util.Comparator<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> typeDiffComparator = new Comparator<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData>() {
                @Override
                public int compare(com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData object1,
                        com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData object2) {
                    return object1.mType - object2.mType;
                }
            };
            Collections.sort(typeGroupC, typeDiffComparator);
        }

        bindList(typeGroupC, R.id.qrcode_group_typec_wrap, R.id.qrcode_group_typec_list);
    }

    /**
     * Allows up to 3 phone items. With 3 it returns true, but with 4 it shows a toast and returns
     * false, so no contact intent is launched.
     */
    boolean canAddItems() {

        if (addCount > 3) {
            Toast.makeText(QRCodeResultActivity.this, getText(R.string.qrcode_result_content_can_not_add), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    void collectTypeGroupD(ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> items) {
        for (com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData item : items) {
            switch (item.mType) {
                case QRCodeManager.TYPE_MEMO:
                    if (typeGroupD == null) {
                        typeGroupD = new ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData>();
                    }
                    typeGroupD.add(item);
                    break;
            }
        }

        bindList(typeGroupD, R.id.qrcode_group_typed_wrap, R.id.qrcode_group_typed_list);
    }

    void collectTypeGroupE(ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData> items) {
        for (com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData item : items) {
            switch (item.mType) {
                case QRCodeManager.TYPE_GEO:
                    if (typeGroupE == null) {
                        typeGroupE = new ArrayList<com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData>();
                    }
                    typeGroupE.add(item);
                    break;
            }
        }

        bindList(typeGroupE, R.id.qrcode_group_typee_wrap, R.id.qrcode_group_typee_list);
    }

    public static Bitmap sharedBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_layout_qrcode_activity);

        // stripBom passes null through, so a missing extra reaches the null check below.
        String qrcode = stripBom(getIntent().getStringExtra("qrcode2"));
        fromDbUpdate = getIntent().getBooleanExtra("update_db", false);

        if (qrcode == null) {
            Toast.makeText(this, R.string.qr_activity_parse_fail, Toast.LENGTH_LONG).show();
            finish();
        } else {
            try {
                qrText = qrcode;
                // If any "\n" is present, every "\r" is dropped, so "a\r\nb" becomes "a\nb".
                // Otherwise a lone "\r" acts as the line break, so "a\rb" becomes "a\nb".
                if (qrText.contains("\n")) {
                    qrText = qrText.replace("\r", "");
                } else if (qrText.contains("\r")) {
                    qrText = qrText.replace("\r", "\n");
                }

                allItems = QRCodeManager.parse(qrcode);
                // A result with exactly one URL or market item skips this screen, and any other
                // single item falls through to the grouped view.
                if (allItems.size() == 1) {
                    com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData singleItem = allItems
                            .get(0);

                    if (singleItem.mType == QRCodeManager.TYPE_URL) {
                        BrowserIntentOptions options = new BrowserIntentOptions();
                        options.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                        BrowserLauncher.openInAppBrowser(this, allItems.get(0).mString, null, options);

                        if (fromDbUpdate) {
                            saveHistory(qrcode);
                        }
                        finish();
                        return;
                    } else if (singleItem.mType == QRCodeManager.TYPE_MARKET) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(singleItem.mString));
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component leaves the system to pick the handler from the
                        // action, data and category alone.
                        i.setComponent(null);
                        // NEW_TASK starts the market handler in its own task.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                        if (fromDbUpdate) {
                            saveHistory(qrcode);
                        }
                        finish();
                        return;
                    }
                }

                // Sets only the flags that the add button and canAddItems use; the grouping itself
                // happens in the collectors below.
                for (com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData item : allItems) {
                    switch (item.mType) {
                        case QRCodeManager.TYPE_EMAIL:
                        case QRCodeManager.TYPE_NAME:
                            hasAddableItems = true;
                            break;
                        case QRCodeManager.TYPE_ORGANIZATION:
                        case QRCodeManager.TYPE_TITLE:
                            hasAddableItems = true;
                            hasMultipleItems = true;
                            break;
                        case QRCodeManager.TYPE_TEL_CELL:
                        case QRCodeManager.TYPE_TEL_WORK:
                        case QRCodeManager.TYPE_TEL_HOME:
                        case QRCodeManager.TYPE_TEL:
                            addCount++;
                            hasAddableItems = true;
                            break;
                    }

                }

                // The collectors fill their groups before the reordering below, which needs
                // typeGroupC.
                collectTypeGroupA(allItems);
                collectTypeGroupB(allItems);
                collectTypeGroupC(allItems);
                collectTypeGroupD(allItems);
                collectTypeGroupE(allItems);

                // Move the type C items to the end of the list
                if (allItems != null && typeGroupC != null) {
                    // Group C items are taken out and appended in their sorted order, so the
                    // contact builder receives the phone numbers last.
                    allItems.removeAll(typeGroupC);
                    allItems.addAll(typeGroupC);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This call is only reached on the grouped path, because the single-item shortcuts
            // save history themselves and return early.
            if (fromDbUpdate) {
                saveHistory(qrcode);
            }
            setupViews();
            setupAddButton();
            setTitleText(qrText);
        }

    }
}
