/*
 * Shows decoded QR code fields as a vertical list of tappable rows and turns a tap into an action.
 * setList walks the QRCodeData items and derives an icon flag, a title flag and a type label for
 * each one. It adds a row for each item, a divider between rows, and an ItemClickListener on each
 * row. The listener maps the item type to an action: a dial or a call/SMS choice for phone
 * numbers, a mail or web view, or a clipboard copy for everything else. Activities are started
 * through startIntentSafely, which catches start failures.
 */
package com.nhn.android.search.ui.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager;
import com.nhn.android.multimedia.recognition.barcodecore.QRCodeManager.QRCodeData;
import com.nhn.android.search.R;
import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.system.SystemInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRCodeContentLinearLayout extends LinearLayout {

    /**
     * Compiled once and applied after dashes are removed: an optional minus, digits, an optional
     * dot and more digits. A number such as "+821012345678" fails on the plus, so it goes to the
     * call/SMS dialog instead of the dialer.
     */
    private Pattern numberPattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
    /**
     * Holds the list last given to setList; getCount reads its size.
     */
    ArrayList<QRCodeData> items;

    /**
     * Handles the two-item dialog built by showTelDialog. Index 0 places the call directly with
     * ACTION_CALL, and index 1 opens an SMS composer addressed to the number.
     */
    class TelDialogListener implements DialogInterface.OnClickListener {
        private String phoneNumber;

        public TelDialogListener(String value) {
            this.phoneNumber = value;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + this.phoneNumber));
                startIntentSafely(intent, true);
            } else if (which == 1) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + this.phoneNumber));
                startIntentSafely(intent, true);
            }
        }

    }

    class ItemClickListener implements OnClickListener {

        /**
         * Holds a QRCodeData action code produced by actionOf, not the QRCodeManager type passed
         * in.
         */
        int type;
        String value;

        /** type is the row's QRCodeManager.TYPE_ code; the click takes the QRCodeData action it means. */
        public ItemClickListener(int type, String value) {
            this.type = actionOf(type);
            // An email value gets a "mailto:" prefix unless it already has one, so the MAIL branch
            // can hand it to ACTION_VIEW as a mail URI.
            this.value = type == QRCodeManager.TYPE_EMAIL && !value.startsWith("mailto:") ? "mailto:" + value : value;
        }

        /**
         * Every phone variant collapses to TEL; any type not listed here becomes CONTENT and is
         * copied on tap.
         */
        private int actionOf(int type) {
            switch (type) {
            case QRCodeManager.TYPE_URL:
                return QRCodeData.WEB;
            case QRCodeManager.TYPE_EMAIL:
                return QRCodeData.MAIL;
            case QRCodeManager.TYPE_TEL_CELL:
            case QRCodeManager.TYPE_TEL_WORK:
            case QRCodeManager.TYPE_TEL_HOME:
            case QRCodeManager.TYPE_TEL:
                return QRCodeData.TEL;
            default:
                return QRCodeData.CONTENT;
            }
        }

        @Override
        public void onClick(View v) {
            Intent i;
            switch (this.type) {
            case QRCodeData.TEL:
                // Removes every "tel:" occurrence, then drops dashes only for the pattern test;
                // the dial URI keeps the dashes. Example: "tel:010-1234-5678" becomes
                // "01012345678", matches, and dials "tel:010-1234-5678".
                String telNo = value.replace("tel:", "");
                String replaceTel = telNo.replaceAll("-", "");
                Matcher matcher = numberPattern.matcher(replaceTel);

                if (matcher.matches()) {
                    i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo));
                    startIntentSafely(i, true);
                } else {
                    showTelDialog(telNo);
                }
                break;
            case QRCodeData.MAIL:
            case QRCodeData.SMS:
            case QRCodeData.MMS:
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                startIntentSafely(i, true);
                break;
            case QRCodeData.WEB:
                if (value.startsWith("http://") == false && value.startsWith("https://") == false) {
                    value = "http://" + value;
                }

                i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                startIntentSafely(i, true);
                break;
            case QRCodeData.CONTENT:
                // Copies the raw value with the text-package clipboard manager; nothing is shown
                // to the user here.
                ClipboardManager cm = (android.text.ClipboardManager) getContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                cm.setText(value);
                break;
            case QRCodeData.KAKAO:
                if (QRCodeManager.launchKakao(getContext(), value) == false)
                    QRCodeManager.installKakao(getContext());
                break;

            case QRCodeData.LINE:
                if (QRCodeManager.launchLINE(getContext(), value) == false)
                    QRCodeManager.installLINE(getContext());
                break;

            default:
                break;
            }
        }
    }

    /**
     * Any exception from startActivity is caught. The no-telephony alert appears only when
     * showAlertOnFail is set and the device lacks telephony; any other failure passes without a
     * message.
     */
    private void startIntentSafely(Intent intent, boolean showAlertOnFail) {
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            if (showAlertOnFail == true) {
                if (SystemInfo.supportsTelephony(getContext()) == false) {
                    AlertDialogFactory.showNoTelephonyAlert(getContext());
                    return;
                }
            }
        }
    }

    public QRCodeContentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QRCodeContentLinearLayout(Context context) {
        super(context);
        init();
    }

    public AlertDialog showTelDialog(String value) {
        AlertDialog dialog;
        // The order of these two strings fixes the indices that TelDialogListener checks: 0 for
        // call and 1 for SMS.
        String[] items = { getContext().getResources().getString(R.string.barcode_tel_call_title),
                getContext().getResources().getString(R.string.barcode_tel_sms_title) };
        if (value.toLowerCase().startsWith("tel:")) {
            value = value.replace("tel:", "");
        }
        // The number, without its "tel:" prefix, becomes the dialog title and is handed to the
        // listener.
        dialog = new AlertDialog.Builder(this.getContext()).setTitle(value).setItems(items, new TelDialogListener(value))
                .create();
        dialog.show();
        return dialog;
    }

    public View createItemView(int dividerWidth, boolean hasIcon, boolean hasTitle, String title, String content) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false, so the row gets this layout's params while addItemView
        // decides when to add it.
        View view = layoutInflater.inflate(R.layout.search_barcode_item, this, false);

        // GONE also frees the icon area's space, so rows without an action have no empty gap.
        if (hasIcon == false) {
            view.findViewById(R.id.search_barcode_actionIconLayout).setVisibility(View.GONE);
        }

        TextView titleText = (TextView) view.findViewById(R.id.search_barcode_item_title);
        TextView contentText = (TextView) view.findViewById(R.id.search_barcode_item_content);

        // When hasTitle is false, the title view is hidden and only the content text shows.
        if (hasTitle) {
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        contentText.setText(content);

        return view;
    }

    public View addItemView(int type, boolean hasIcon, boolean hasTitle, String title, String content,
            boolean hasDivider) {
        View view = createItemView(type, hasIcon, hasTitle, title, content);

        addView(view);
        // The divider is a plain full-width view 1 dp tall, added right after its row.
        if (hasDivider) {
            View dividerView = new View(getContext());

            dividerView.setBackgroundColor(0xfff1f1f1);

            int height = 1;
            addView(dividerView, LayoutParams.MATCH_PARENT, ScreenInfo.dp2px(height));
        }

        return view;
    }

    public void init() {
        // The 1 dp padding leaves a strip of this background colour visible around the rows.
        setBackgroundColor(0xffe5e5e5);
        int padding = ScreenInfo.dp2px(1);
        setPadding(padding, padding, padding, padding);
        setOrientation(LinearLayout.VERTICAL);

    }

    /**
     * Types listed here show the action icon on their row.
     */
    boolean isActionType(int type) {
        switch (type) {
        case QRCodeManager.TYPE_URL:
        case QRCodeManager.TYPE_EMAIL:
        case QRCodeManager.TYPE_TEL_CELL:
        case QRCodeManager.TYPE_TEL_WORK:
        case QRCodeManager.TYPE_TEL_HOME:
        case QRCodeManager.TYPE_TEL:
        case QRCodeManager.TYPE_GEO:
        case QRCodeManager.TYPE_MARKET:
            return true;
        default:
            return false;
        }
    }

    /**
     * Any type without its own case falls back to the name label.
     */
    String getTypeLabel(int type) {

        int resId = R.string.qrcode_type_name;
        switch (type) {
        case QRCodeManager.TYPE_URL:
            resId = R.string.qrcode_type_url;
            break;
        case QRCodeManager.TYPE_EMAIL:
            resId = R.string.qrcode_type_email;
            break;
        case QRCodeManager.TYPE_NAME:
            resId = R.string.qrcode_type_name;
            break;
        case QRCodeManager.TYPE_ORGANIZATION:
            resId = R.string.qrcode_type_organization;
            break;
        case QRCodeManager.TYPE_TITLE:
            resId = R.string.qrcode_type_title;
            break;
        case QRCodeManager.TYPE_TEL_CELL:
            resId = R.string.qrcode_type_tel_cell;
            break;
        case QRCodeManager.TYPE_TEL_WORK:
            resId = R.string.qrcode_type_tel_work;
            break;
        case QRCodeManager.TYPE_TEL_HOME:
            resId = R.string.qrcode_type_tel_home;
            break;
        case QRCodeManager.TYPE_TEL:
            resId = R.string.qrcode_type_tel;
            break;
        case QRCodeManager.TYPE_MARKET:
            resId = R.string.qrcode_type_market;
            break;
        default:
            break;
        }

        return getResources().getString(resId);
    }

    /**
     * Only MEMO and GEO report false, which hides the row's title in setList.
     */
    boolean isSupportedType(int type) {
        switch (type) {
        case QRCodeManager.TYPE_MEMO:
        case QRCodeManager.TYPE_GEO:
            return false;
        }
        return true;
    }

    /**
     * Zero when no list has been set or setList got null.
     */
    public int getCount() {

        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Rows are appended to whatever children the layout already has; this method removes none. A
     * null list is stored as null and adds nothing.
     */
    public void setList(ArrayList<QRCodeData> list) {
        this.items = list;
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                final QRCodeData item = this.items.get(i);
                boolean hasIcon = isActionType(item.mType);
                boolean supportedType = isSupportedType(item.mType);
                String typeLabel = getTypeLabel(item.mType);

                // Every row but the last gets a divider: three items give dividers after rows 0
                // and 1.
                boolean hasDivider = i < (this.items.size() - 1);
                View view = addItemView(i, hasIcon, supportedType, typeLabel, item.mString, hasDivider);

                // The listener gets the raw QRCodeManager type and string and derives its own
                // action from them.
                view.setOnClickListener(new ItemClickListener(item.mType, item.mString));
            }
        }
    }
}
