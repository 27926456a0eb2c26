/*
 * Builds the centered, HTML-styled toasts and the confirmation dialogs used when a topic panel is
 * added to the home screen or moved within it. The static methods format a message, inflate
 * R.layout.topic_add_toast into a Toast created from AppHelper.getContext(), and show it. The
 * instance methods look up a PanelData through MenuPanelManager, word the question from the
 * panel's visibility, and show a ConfirmDialogView. The dialogView field holds the dialog that is
 * open: the showTopicMoveDialog overloads do nothing while it is set, and their listeners set it
 * back to null.
 */
package com.nhn.android.search.proto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.proto.panel.ConfirmDialogView;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.MainNavigator;

public class TopicPanelHelper {

    /**
     * Verb shown in the move dialog, chosen by selectedAction: index 0 (추가, add) for a hidden
     * panel and index 1 (이동, move) for a visible one.
     */
    static String[] actionLabels = {"추가", "이동"};
    /**
     * Korean ordinal words for positions 1 to 10. An order n below 10 reads ordinalLabels[n - 1],
     * so order 3 gives 세; orders of 10 or more are printed as digits instead.
     */
    static String[] ordinalLabels = {"첫", "두", "세", "네", "다섯", "여섯", "일곱", "여덟", "아홉", "열"};
    /**
     * Either 0 or 1, set from the panel's visibility each time a move dialog is built, and used as
     * an index into actionLabels.
     */
    int selectedAction;
    /**
     * Format arguments in order: the panel title (shown in green), the ordinal word, then the
     * action verb. The <br> puts the question on a second line.
     */
    String messageTemplate = "<FONT COLOR='#00c73c'>%s</FONT>주제를 %s 번째 순서로<br>%s 하시겠습니까?";
    /**
     * Last command passed to showTopicMoveDialog. It is stored even when a dialog is already open
     * and nothing new is shown.
     */
    MainNavigator.MenuAddCommand topicInfo;
    /**
     * The dialog on screen. While it is non-null, showTopicMoveDialog opens nothing new; the
     * listeners reset it to null when they close the dialog.
     */
    ConfirmDialogView dialogView;

    /**
     * Uses the single-topic wording when totalCount is 0 or less. A positive count adds 외 N개 after
     * the topic, so topic X with 2 gives X 외 2개. Returns the shown toast so a caller can cancel
     * it.
     */
    public static Toast showTopicsAddedToast(String topic, int totalCount) {
        String message;
        if (totalCount <= 0) {
            message = "홈에 <font color='#00c73c'>" + topic + "</font><font color='#ffffff'> 주제가<br/>추가되었습니다!</font>";
        } else {
            message = "<font color='#00c73c'>" + topic + " 외 " + totalCount + "개</font><font color='#ffffff'> 주제가<br/>추가되었습니다!</font>";
        }
        return showHtmlToast(message, false);
    }

    public static void showPanelAddedToast(String title) {
        String message;
        // Unlike the topic toasts, this one also shows the msg_box view.
        message = "<font color='#00c73c'>" + title + "</font><font color='#ffffff'>판이 추가되었습니다!</font>";
        showHtmlToast(message, true);
    }

    /**
     * Same count rule as showTopicsAddedToast: 0 or less names one topic, and a positive count
     * appends 외 N개.
     */
    public static Toast showTopicOrderChangedToast(String topic, int totalCount) {
        String message;
        if (totalCount <= 0) {
            message = "<font color='#00c73c'>" + topic + "</font><font color='#ffffff'> 주제 순서가<br/>변경되었습니다!</font>";
        } else {
            message = "<font color='#00c73c'>" + topic + " 외 " + totalCount + "개</font><font color='#ffffff'> 주제가<br/>변경되었습니다!</font>";
        }
        return showHtmlToast(message, false);
    }

    private static Toast showHtmlToast(String message, boolean secondLine) {
        return showHtmlToast(message, secondLine, Toast.LENGTH_LONG);
    }

    /**
     * Every styled toast goes through here. It inflates the shared topic_add_toast layout with no
     * parent, toggles the msg_box view, centers the toast, and renders the message through
     * Html.fromHtml so the font colour tags take effect.
     */
    private static Toast showHtmlToast(String message, boolean secondLine, int duration) {
        Context context = AppHelper.getContext();
        Toast toast = new Toast(context);
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.topic_add_toast, null);
        View messageBox = viewGroup.findViewById(R.id.msg_box);
        // GONE rather than INVISIBLE, so the hidden box takes no space in the toast.
        messageBox.setVisibility(secondLine ? View.VISIBLE : View.GONE);
        toast.setGravity(Gravity.CENTER,0, 0);
        toast.setDuration(duration);
        toast.setView(viewGroup);
        TextView messageTextView = (TextView) viewGroup.findViewById(R.id.msg);
        messageTextView.setText(Html.fromHtml(message));
        toast.show();
        return toast;
    }

    /**
     * Shows text (html) in the look of the topic toasts and returns the shown toast.
     */
    public static Toast makeStyledToast(String text, int duration) {
        return showHtmlToast(text, false, duration);
    }

    /**
     * Shows text as a plain toast and returns the shown toast.
     */
    public static Toast makeToast(String text, int duration) {
        // Uses the platform's default toast look, unlike makeStyledToast.
        Toast toast = Toast.makeText(AppHelper.getContext(), text, duration);
        toast.show();
        return toast;
    }

    /**
     * Builds its toast inline, like showHtmlToast, but leaves msg_box as inflated. When changed is
     * true it uses the "order changed" wording; otherwise it uses the "added to home" wording.
     */
    public static void showOrderChangedToast(String topic, int startingOrder, boolean changed) {
        Context context = AppHelper.getContext();
        Toast toast = new Toast(context);
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.topic_add_toast, null);
        toast.setGravity(Gravity.CENTER,0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(viewGroup);
        String ptn;
        if (!changed) {
            ptn = "홈에 <font color='#00c73c'>%s</font><font color='#ffffff'> 주제가<br/>%s 번째 순서로 추가되었습니다!</font>";
        } else {
            ptn = "<font color='#00c73c'>%s</font><font color='#ffffff'> 주제가 %s 번째 순서로<br/>변경되었습니다!</font>";
        }
        String pos;
        // startingOrder must be at least 1. Order 1 reads ordinalLabels[0] (첫) and order 9 reads
        // ordinalLabels[8]; from 10 on the number itself is used, so 12 gives 12.
        if (10 > startingOrder) {
            pos = ordinalLabels[startingOrder - 1];
        } else {
            pos = String.format("%d", startingOrder);
        }
        String message = String.format(ptn, topic, pos);
        TextView messageTextView = (TextView) viewGroup.findViewById(R.id.msg);
        messageTextView.setText(Html.fromHtml(message));
        toast.show();
    }


    /**
     * Asks whether to add or move the panel named by topicInfo.panelId at position
     * topicInfo.panelOrder. The panel must exist in MenuPanelManager, because its visibility and
     * title are read without a null check. context must be an Activity, since confirming finishes
     * it.
     */
    public void showTopicMoveDialog(final Context context, final MainNavigator.MenuAddCommand topicInfo) {
        PanelData panelData = MenuPanelManager.getInstance().findPanel(topicInfo.panelId);
        int num = topicInfo.panelOrder;

        this.topicInfo = topicInfo;
        if (dialogView == null) {
            // A visible panel can only be moved and a hidden one only added, so the verb follows
            // isVisible().
            selectedAction = panelData.isVisible() ? 1 : 0;
            String pos;
            if (10 > num) {
                pos = ordinalLabels[num - 1];
            } else {
                pos = String.format("%d", num);
            }
            String message = String.format(messageTemplate, panelData.title, pos, actionLabels[selectedAction]);
            dialogView = new ConfirmDialogView(context);
            dialogView.show(message, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Records the requested position with MenuPanelManager before setPanelState
                    // changes the panel.
                    MenuPanelManager.getInstance().setPanelInsertOrder(topicInfo.panelOrder);
                    PanelData panel = MenuPanelManager.getInstance().findPanel(topicInfo.panelId);
                    boolean toastMsg = true;
                    // A hidden panel is being added, which earns the "added" toast. An already
                    // visible panel is placed again at the new order, with no toast.
                    if(!panel.isVisible()) {
                        MenuPanelManager.getInstance().setPanelState(panel,true,true);
                    }
                    else {
                        MenuPanelManager.getInstance().setPanelInsertOrder(topicInfo.panelOrder);
                        MenuPanelManager.getInstance().setPanelState(panel, true, true);
                        toastMsg = false;
                    }
                    dialog.dismiss();
                    // Makes the panel current before the Activity closes. The toast is shown after
                    // finish() and is built on AppHelper.getContext() rather than on this
                    // Activity.
                    MenuPanelManager.getInstance().setCurrentPanelId(topicInfo.panelId);
                    ((Activity) context).finish();
                    if(toastMsg) {
                        TopicPanelHelper.showTopicsAddedToast(panel.title, 0);
                    }
                    dialogView = null;
                }

            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialogView = null;
                }
            });
        }
    }

    /**
     * Same message and guard as the overload above, but the confirm action is entirely the
     * caller's listener. The built-in cancel listener dismisses the dialog and clears dialogView.
     */
    public void showTopicMoveDialog(final Context context, final MainNavigator.MenuAddCommand topicInfo, DialogInterface.OnClickListener listener) {
        PanelData panelData = MenuPanelManager.getInstance().findPanel(topicInfo.panelId);
        int num = topicInfo.panelOrder;

        this.topicInfo = topicInfo;
        if (dialogView == null) {
            selectedAction = panelData.isVisible() ? 1 : 0;
            String pos;
            if (10 > num) {
                pos = ordinalLabels[num - 1];
            } else {
                pos = String.format("%d", num);
            }
            String message = String.format(messageTemplate, panelData.title, pos, actionLabels[selectedAction]);
            dialogView = new ConfirmDialogView(context);
            dialogView.show(message, listener, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialogView = null;
                }
            });
        }
    }


    /**
     * Asks to move to a visible panel or to add a hidden one, with the caller's listeners on both
     * buttons. Nothing is shown when panelId matches no panel. Unlike showTopicMoveDialog, it
     * opens a new dialog even if dialogView is already set.
     */
    public void showMoveOrAddDialog(Context context, String panelId, DialogInterface.OnClickListener okBtn, DialogInterface.OnClickListener cancelBtn) {
        PanelData panelData = MenuPanelManager.getInstance().findPanel(panelId);
        if(panelData != null){
            String message;
            if(panelData.isVisible()){
                message = "<font color='#00c73c'>"+ panelData.title + "</font>판으로 이동하시겠습니까?";
                dialogView = new ConfirmDialogView(context);
                dialogView.show(message, okBtn, cancelBtn);
            }
            else{
                message = "<font color='#00c73c'>"+ panelData.title + "</font>판을 추가할까요?";
                dialogView = new ConfirmDialogView(context);
                dialogView.show(message, okBtn, cancelBtn);
            }
        }
    }

    /**
     * Wires showMoveOrAddDialog to a default confirm action. It makes the panel visible, closes
     * the Activity, shows a toast if the panel was newly added, then reports clkCode to
     * NClickTracker. context must be an Activity.
     */
    public void showPanelDialog(final Context context, final String panelId, final String clkCode) {
        DialogInterface.OnClickListener confirmClk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The panel is looked up again when the button is clicked, so the toast decision
                // uses its visibility at that moment.
                PanelData panelData = MenuPanelManager.getInstance().findPanel(panelId);
                boolean toastMsg = true;
                if (!panelData.isVisible()) {
                    MenuPanelManager.getInstance().setPanelState(panelData, true, true);
                } else {
                    MenuPanelManager.getInstance().setPanelState(panelData, true, true);
                    toastMsg = false;
                }
                dialog.dismiss();
                ((Activity) context).finish();
                if (toastMsg) {
                    TopicPanelHelper.showTopicsAddedToast(panelData.title, 0);
                }
                dialogView = null;
                NClickTracker.getInstance().sendClick(clkCode);
            }
        };
        DialogInterface.OnClickListener cancelClk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogView = null;
            }
        };
        showMoveOrAddDialog(context, panelId, confirmClk, cancelClk );
    }
}
