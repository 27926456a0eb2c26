/*
 * Turns an incoming push, given either as a Bundle or as a JSON string, into the static maps
 * messageMap and pDataMap, then either shows a status-bar notification with an optional popup
 * activity and a badge update, or hands weather pushes to WeatherNotiService. Each entry point
 * first calls clearPushData, then parses: the push fields go into messageMap, and the
 * comma-separated "p" field is split by parsePData into pDataMap. The result then goes to doNotify
 * or showWeatherNotification. All of this state is static and shared between calls.
 * showNotification must run before showPopupFromData, because the icon download in
 * showNotification is what fills popupImage for the popup.
 */
package com.nhn.android.search.notification.v2;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.pushserivce.PushServiceBaseConnector;
import com.nhn.android.search.notification.AlarmWakeLock;
import com.nhn.android.search.notification.BadgeNotificator;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.search.weather.WeatherNotiService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one push at a time flows through the shared fields below, and each
 * later step reads what the parse step left there.
 */
@TargetApi(16)
public class PushNotification {

    /**
     * Set from the "badge" field by both parsers and reset to 0 by clearPushData; doNotify sends a
     * numeric badge event only when it is above 0, and the plain push badge event otherwise.
     */
    public static int badgeCount = 0;
    /**
     * Written by isSupported from the first comma field of its argument; clearPushData resets it
     * to -1.
     */
    public static float version = -1f;
    /**
     * Reloaded from the "keyPushNotiNotificationIndex" preference (default 0) each time doNotify
     * shows a push.
     */
    public static int notiIndex = 0;
    /**
     * Incremented once per showNotification call; clearPushData does not reset it.
     */
    public static int shownCount = 0;
    /**
     * Filled only by parsePData, with the keys p_version, p_landingUrl, p_serviceId, p_messageId
     * and p_pushCount, each holding "" rather than null.
     */
    public static HashMap<String, String> pDataMap; // p 파라미터의 Values값 Map
    /**
     * After parseBundle it holds all thirteen known keys, with "" for missing ones; after
     * parseMessage it holds only the keys present in the parsed row, so a get can return null.
     */
    public static HashMap<String, String> messageMap; // 메세지 파라미터 값들의 Map
    /**
     * getServiceType and showNotification use locals of the same name derived from pDataMap, not
     * this field.
     */
    private static SERVICE_TYPE serviceType = SERVICE_TYPE.NAVER;
    /**
     * Set by both parsers through getNotiType from the "notitype" field.
     */
    private static NOTIFICATION_TYPE notiType = NOTIFICATION_TYPE.NORMAL;
    /**
     * PNG bytes of the scaled large icon. It is set only when the popup view preference is on and
     * the purl download succeeded, and it is sent as the popup's "image" extra.
     */
    private static byte[] popupImage = null;

    /**
     * Builds the tap target for a notification. The link string becomes the intent data, and
     * openedFromTray travels as the "inPopup" extra. NEW_TASK is required because the intent is
     * started outside an activity through a PendingIntent, and CLEAR_TOP reuses an existing
     * SchemeProcessActivity in that task.
     */
    public static Intent createIntent(Context context, String linkUrl, String notiId, boolean openedFromTray) {
        Intent intent = new Intent(context, SchemeProcessActivity.class);
        intent.setAction("com.nhn.android.search.action.PUSHNOTI");
        intent.putExtra("pushnoti", true);
        intent.putExtra("inPopup", openedFromTray);
        intent.putExtra("notiId", notiId);
        intent.setData(Uri.parse(linkUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Downloads an image on the calling thread, decodes it, and scales it to a 40dp square. It
     * returns null on any network, HTTP or decode failure. When the popup view preference is on,
     * it also PNG-encodes the result, and keeps the bytes only if createPopupThumb is true.
     */
    private static Bitmap downloadBitmap(Context context, String url, boolean createPopupThumb) {
        URL imgURL = null;
        Bitmap iconImg = null;

        HttpURLConnection conn = null;
        InputStream is;
        try {
            imgURL = new URL(url);
            conn = (HttpURLConnection) imgURL.openConnection();
            if (conn != null) {
                // Only the connect timeout is bounded at 10 seconds; the decode then reads from
                // the open stream.
                conn.setConnectTimeout(10000);
                // A response other than 200 leaves iconImg null, so the caller falls back to a
                // bundled drawable or shows no picture.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    iconImg = BitmapFactory.decodeStream(is);
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnects in finally, so the connection is released whether decoding succeeded,
            // failed or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }

        Bitmap newIconImg = null;
        if (iconImg != null) {
            try {
                // Both sides are scaled to the same 40dp size, so a non-square source is stretched
                // rather than cropped.
                newIconImg = Bitmap.createScaledBitmap(iconImg, ScreenInfo.dp2px(40.0f), ScreenInfo.dp2px(40.0f),
                        true);
                // createScaledBitmap can hand back the same object when no scaling is needed;
                // recycling it then would invalidate the bitmap being returned.
                if (newIconImg != iconImg) {
                    iconImg.recycle();
                }

                // Encoding happens only with the popup view preference on. The big-picture
                // download passes false, so popupImage keeps the bytes from the purl icon.
                if (PushDataManager.getPreferenceBooleanData("keyUsePushNotiPopupView", false)) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    newIconImg.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    if (createPopupThumb) {
                        popupImage = stream.toByteArray();
                    }

                    stream.close();
                }

            } catch (Exception e) {
                // 이미지 처리 실패는 무시
            } catch (OutOfMemoryError e) {
            } catch (Error e) {
            }
        }

        // If scaling threw, this is still null; if only the PNG step threw, the scaled bitmap is
        // still returned.
        return newIconImg;
    }

    /**
     * Builds the key that ties together the stored count, the notification id (its hashCode), the
     * delete intent and the popup. For example, service id "mail" and pid "123" give "me_mail123",
     * and when both are missing every such push shares "me_". It needs both maps to be non-null.
     */
    private static String buildNotiId() {
        String messageId = messageMap.get("pid");
        if (TextUtils.isEmpty(messageId)) {
            messageId = "";
        }

        String serviceId = pDataMap.get("p_serviceId");
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = "";
        }

        return "me_" + serviceId + messageId;
    }

    /**
     * Resets per-push state before each parse, so a previous push's badge, image and maps cannot
     * leak into the next one; notiType, notiIndex and shownCount are left as they are.
     */
    public static void clearPushData(Context context) {
        messageMap = null;
        pDataMap = null;
        version = -1f;
        badgeCount = 0;
        popupImage = null;
    }

    /**
     * Shows an already parsed push: the tray notification first, then the popup, then the badge
     * event, then a wake-up if the screen is locked. It needs messageMap and pDataMap to be filled
     * by a successful parse.
     */
    public static void doNotify(Context context, int pushAlarmId) {
        String mContent = messageMap.get("content");
        Logger.d("PushNotification", "doNotify() mContent = " + mContent);
        // An empty "content" shows nothing and sends no badge event; only an error is logged.
        if (mContent != null && mContent.length() > 0) {
            notiIndex = AppPreferences.getInstance().getIntValue("keyPushNotiNotificationIndex", 0);
            // Must come before showPopupFromData, because the purl download inside it is what sets
            // popupImage.
            PushNotification.showNotification(context);
            PushNotification.showPopupFromData(context);

            Logger.d("PushNotification", "doNotify() mBadgeCount = " + badgeCount);
            // A parsed badge above 0 is sent as an explicit count; 0, a negative value or an
            // unparsable badge falls back to the generic push badge event.
            if (badgeCount > 0) {
                BadgeNotificator.getInstance().broadcastBadgeEvent(context, badgeCount);
            } else {
                BadgeNotificator.getInstance().broadcastPushBadgeEvent(context);
            }

            onNotified(context);

        } else {
            Logger.e("PushNotification", "doNotify() mContent is null");
        }
    }

    /**
     * Only a successful parse with the weather service id goes to the weather path. Any other
     * successful parse reaches doNotify, and a failed parse shows nothing.
     */
    public static void showPush(Context context, Bundle bundle, int pushAlarmId) {
        Logger.d("PushNotification", "notify() message bundle = " + bundle);
        // Clearing first also resets badgeCount to 0, so a push without a numeric badge cannot
        // reuse the previous push's count.
        PushNotification.clearPushData(context);
        boolean isSuccess = parseBundle(bundle);
        // getServiceType reads the p_serviceId that parseBundle just stored through parsePData.
        if (isSuccess && getServiceType() == SERVICE_TYPE.WEATHER) {
            showWeatherNotification(context);
        } else if (isSuccess) {
            doNotify(context, pushAlarmId);
        }
    }

    /**
     * Same flow as showPush, but the push arrives as a JSON string.
     */
    public static void showPushMessage(Context context, String message, int pushAlarmId) {
        Logger.d("PushNotification", "notify() message = " + message);
        PushNotification.clearPushData(context);
        boolean isSuccess = parseMessage(message);
        if (isSuccess) {
            if (getServiceType() == SERVICE_TYPE.WEATHER) {
                showWeatherNotification(context);
            } else {
                doNotify(context, pushAlarmId);
            }
        }
    }

    /**
     * Packs the action type, then the action code in big-endian order, into a five-byte array sent
     * as the popup's "image" extra. For example, actionType 1 and actionCode 0x01020304 give {1,
     * 1, 2, 3, 4}. Nothing is shown unless the popup view preference is on.
     */
    public static void addBreakNotification(Context context, String pData, String title, String content, String summary,
                                         String bigText, int actionType, int actionCode, String notiId) {

        // Each shift followed by a byte cast keeps 8 bits; for 0x01020304, >>24 gives 1, >>16
        // gives 0x0102, which casts to 2, and so on.
        byte code1 = (byte) (actionCode >> 24);
        byte code2 = (byte) (actionCode >> 16);
        byte code3 = (byte) (actionCode >> 8);
        byte code4 = (byte) (actionCode);

        // The service id is the third comma field of pData; with fewer fields it is null, and the
        // popup then takes the non-REPORT branch.
        String serviceID = getNid(pData);
        byte[] imageData = new byte[]{(byte) actionType, code1, code2, code3, code4};

        showPopup(context, title, content, summary, bigText, pData, serviceID, notiId, imageData);
    }

    /**
     * Sends the action type alone as a one-byte "image" extra; the cast keeps the low 8 bits, so
     * 300 becomes 44.
     */
    public static void addNotification(Context context, String pData, String title, String content, String summary,
                                       String bigText, int actionType, String notiId) {

        String serviceID = getNid(pData);
        byte[] imageData = new byte[]{(byte) actionType};

        showPopup(context, title, content, summary, bigText, pData, serviceID, notiId, imageData);
    }

    /**
     * Starts the popup activity only when the "keyUsePushNotiPopupView" preference is on;
     * otherwise this method does nothing. The full-screen activity is used on the lock screen, and
     * the regular popup activity otherwise.
     */
    private static void showPopup(Context context, String title, String content, String summary, String bigText,
                                  String pData, String serviceID, String notiId, byte[] imageData) {
        if (PushDataManager.getPreferenceBooleanData("keyUsePushNotiPopupView", false)) {
            Class<?> cls = PushNotificationPopupActivity.class;

            KeyguardManager kgMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // True while the keyguard blocks input, which is the only case that switches to the
            // full-screen activity.
            if (kgMgr.inKeyguardRestrictedInputMode()) {
                // 잠금상태
                cls = PushNotificationFullScreenActivity.class;
                // Broadcasts the finish action only when the full-screen activity is not in
                // full-screen mode but still holds pushData, before the new one is started.
                if (PushNotificationFullScreenActivity.isFullScreen == false) {
                    if (PushNotificationFullScreenActivity.pushData != null) {
                        // 잠금상태에서 메시지 푸시가 팝업으로 열려있는경우에 닫아줌
                        Intent closemessagepush = new Intent(
                                "com.nhn.android.search.action.SMART_RECEIVER_ON_MESSAGEPUSH_NOTI_POPUP_FINISH");
                        context.sendBroadcast(closemessagepush);
                    }
                }
            }

            Logger.d("PushNotification", "Show Popup Clsss Name = " + cls.getName());
            Intent intent = new Intent(context, cls);

            // REPORT popups get the title under "pushSummary" and no title, big text or image
            // extras; every other service gets all extras.
            if (SERVICE_TYPE.REPORT.getServiceId().equals(serviceID)) {
                intent.putExtra("pushSummary", title);
                intent.putExtra("pushContent", content);
                intent.putExtra("pushPdata", pData);
                intent.putExtra("serviceId", serviceID);
                intent.putExtra("notiId", notiId);
            } else {
                intent.putExtra("pushSummary", summary);
                intent.putExtra("pushTitle", title);
                intent.putExtra("pushContent", content);
                intent.putExtra("pushBigText", bigText);
                intent.putExtra("pushPdata", pData);
                intent.putExtra("serviceId", serviceID);
                intent.putExtra("notiId", notiId);

                // imageData is null when no icon bytes were kept, and the extra is then left out.
                if (imageData != null) {
                    intent.putExtra("image", imageData);
                }
            }

            // With "keyActiveAppCheck" on, the popup may open in a separate task, and the
            // "newTask" extra tells the activity which case applies. NO_USER_ACTION keeps the
            // current foreground activity from treating this as a user-initiated leave.
            if (AppPreferences.getInstance().getBooleanValue("keyActiveAppCheck", false)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("newTask", true);
                Logger.d("PushNotification", "showMessage() FLAG_ACTIVITY_MULTIPLE_TASK");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("newTask", false);
            }

            // Starting an activity from a non-activity context requires NEW_TASK, which both
            // branches set.
            context.startActivity(intent);
        }
    }

    /**
     * Forwards a weather bulletin to WeatherNotiService; the sound extra is added only when a
     * resource URI was resolved.
     */
    private static void startWeatherService(Context context, String type, String[] regions, String ymdt, String pdata,
                                            String sound) {
        Logger.d("weather", "weatherType : " + type);
        // regions is non-null here, because the only caller reaches this step only after a parse
        // that required non-empty content.
        for (String str : regions) {
            Logger.d("weather", "regionCode : " + str);
        }
        Intent intent = new Intent(context, WeatherNotiService.class);
        intent.putExtra("extra_notimode", 3);
        intent.putExtra("extra_bulletin_type", type);
        intent.putExtra("extra_bulletin_region", regions);
        intent.putExtra("extra_bulletin_pdata", pdata);
        intent.putExtra("extra_bulletin_ymdt", ymdt);
        if (!TextUtils.isEmpty(sound)) {
            intent.putExtra("extra_bulletin_sound", sound);
        }
        context.startService(intent);
    }

    /**
     * Fills messageMap from the bundle and then pDataMap from its "p" field. It returns true only
     * when the bundle is non-null, "p" splits into at least five fields, and "content" is
     * non-empty. The shared maps, badgeCount and notiType are updated even when it returns false.
     */
    public static boolean parseBundle(Bundle messageBundle) {
        Logger.d("PushNotification", "paringMessage() bundle ");
        boolean isGood = false;

        if (messageBundle == null) {
            return isGood;
        }

        // The existing map is reused and cleared, so callers keeping a reference see the new
        // values.
        if (messageMap == null) {
            messageMap = new HashMap<String, String>();
        } else {
            messageMap.clear();
        }

        // Each missing key is stored as "", so later gets on these thirteen keys never return
        // null.
        messageMap.put("title", messageBundle.getString("title") == null ? "" : messageBundle.getString("title"));
        messageMap.put("content", messageBundle.getString("content") == null ? "" : messageBundle.getString("content"));
        messageMap.put("b_text", messageBundle.getString("b_text") == null ? "" : messageBundle.getString("b_text"));
        messageMap.put("b_img", messageBundle.getString("b_img") == null ? "" : messageBundle.getString("b_img"));
        messageMap.put("origin", messageBundle.getString("origin") == null ? "" : messageBundle.getString("origin"));
        messageMap.put("purl", messageBundle.getString("purl") == null ? "" : messageBundle.getString("purl"));
        messageMap.put("sound", messageBundle.getString("sound") == null ? "" : messageBundle.getString("sound"));
        messageMap.put("p", messageBundle.getString("p") == null ? "" : messageBundle.getString("p"));
        messageMap.put("badge", messageBundle.getString("badge") == null ? "" : messageBundle.getString("badge"));
        messageMap.put("notitype", messageBundle.getString("notitype") == null ? "" : messageBundle.getString("notitype"));
        messageMap.put("pid", messageBundle.getString("pid") == null ? "" : messageBundle.getString("pid"));
        messageMap.put("cnt", messageBundle.getString("cnt") == null ? "" : messageBundle.getString("cnt"));
        messageMap.put("weatherTime", messageBundle.getString("weatherTime") == null ? "" : messageBundle.getString("weatherTime"));

        String mContent = messageMap.get("content");
        String mPData = messageMap.get("p");
        String badgeStr = messageMap.get("badge");

        // Integer.valueOf turns "5" into 5. A non-number only logs and leaves badgeCount at its
        // earlier value, which is 0 after clearPushData.
        if (!TextUtils.isEmpty(badgeStr)) {
            try {
                badgeCount = Integer.valueOf(badgeStr);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        notiType = getNotiType(messageMap.get("notitype"));

        // Fails on an empty "p" or on fewer than five comma fields.
        if (!parsePData(mPData)) {
            return isGood;
        }

        // An empty "p" has already failed in parsePData, so here only an empty content can make
        // the result false.
        if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mPData)) {
            isGood = false;
            Logger.e("PushNotification", "paringMessage() mContent is null || mPData is null");
        } else {
            isGood = true;
        }

        return isGood;
    }

    /**
     * JSON counterpart of parseBundle: the text is turned into a DbRow and its values are copied
     * into messageMap. Unlike parseBundle, only keys present in the row are stored, so missing
     * fields read back as null.
     */
    public static boolean parseMessage(String messageText) {

        Logger.d("PushNotification", "paringMessage() message = " + messageText);
        boolean isGood = false;

        if (TextUtils.isEmpty(messageText)) {
            return isGood;
        }

        DbRow pasingData = null;
        try {
            // Invalid JSON returns false before messageMap is touched; after clearPushData it
            // stays null.
            pasingData = PushServiceBaseConnector.toDbRow(new JSONObject(messageText));
        } catch (JSONException e) {
            e.printStackTrace();
            return isGood;
        }

        if (pasingData == null) {
            Logger.e("PushNotification", "pasingData IS NULL");
            return isGood;
        }

        ContentValues values = pasingData.getConentValues();
        if (messageMap == null) {
            messageMap = new HashMap<String, String>();
        } else {
            messageMap.clear();
        }

        for (String key : values.keySet()) {
            messageMap.put(key, values.getAsString(key));
        }

        // content, p and badge are read from the row itself rather than from messageMap.
        String mContent = pasingData.getValue("content");
        String mPData = pasingData.getValue("p");
        String badgeStr = pasingData.getValue("badge");

        if (!TextUtils.isEmpty(badgeStr)) {
            try {
                badgeCount = Integer.valueOf(badgeStr);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        notiType = getNotiType(pasingData.getValue("notitype"));

        if (!parsePData(mPData)) {
            return isGood;
        }

        // As in parseBundle, an empty p is already rejected above, so only empty content fails
        // here.
        if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mPData)) {
            isGood = false;
            Logger.e("PushNotification", "paringMessage() mContent is null || mPData is null");
        } else {
            isGood = true;
        }

        return isGood;
    }

    /**
     * Returns the text before the first dot of the "sound" field, and only when splitting gives at
     * least two parts. For example, "alert.mp3" gives "alert" and "a.b.c" gives "a". "alert" and
     * "alert." both give null, because split drops trailing empty strings. ".mp3" gives "".
     */
    private static String getSoundName() {
        String soundInfo = messageMap.get("sound");
        // The null check matters after parseMessage, whose map may lack "sound".
        if (soundInfo != null) {
            if (soundInfo.length() > 0) {
                String[] array = soundInfo.split("\\.");
                int size = array.length;
                if (size > 1) {
                    return array[0];
                }
            }
        }
        return null;
    }

    /**
     * Turns the screen on through AlarmWakeLock only while the keyguard is active; an unlocked
     * device is left as it is.
     */
    public static void onNotified(Context context) {
        KeyguardManager kgMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (kgMgr.inKeyguardRestrictedInputMode()) {
            // 잠금상태
            AlarmWakeLock.acquireScreenWakeLock(context);
        }
    }

    /**
     * Splits the comma-separated p field into pDataMap: version, landing URL, service id, message
     * id and push count, in that order. For example, "1,L,mail,42,3" gives p_serviceId "mail" and
     * p_messageId "42". Fields after the fifth are ignored, and a comma inside the URL shifts
     * every later field.
     */
    public static boolean parsePData(String pDataMessage) {
        boolean isGood = false;
        Logger.d("PushNotification", "paringPData() pDataMessage = " + pDataMessage);

        if (TextUtils.isEmpty(pDataMessage)) {
            isGood = false;
            Logger.e("PushNotification", "pData IS NULL");

        } else {
            String mPData[] = pDataMessage.split(",");

            // Reachable when the input holds only commas: ",,," splits into an empty array,
            // because trailing empty strings are dropped.
            if (mPData.length <= 0) {
                isGood = false;
                Logger.e("PushNotification", "messageParing split , IS NULL");
            } else {
                try {
                    // The map is cleared before indexing, so input with fewer than five fields
                    // leaves it empty. The resulting ArrayIndexOutOfBoundsException is caught and
                    // returns false.
                    if (pDataMap == null) {
                        pDataMap = new HashMap<String, String>();
                    } else {
                        pDataMap.clear();
                    }

                    String mVersion = mPData[0];
                    String mLinkUrl = mPData[1];
                    String mServiceId = mPData[2];
                    String mMessageId = mPData[3];
                    String mPushCount = mPData[4];

                    pDataMap.put("p_version", mVersion == null ? "" : mVersion);
                    pDataMap.put("p_landingUrl", mLinkUrl == null ? "" : mLinkUrl);
                    pDataMap.put("p_serviceId", mServiceId == null ? "" : mServiceId);
                    pDataMap.put("p_messageId", mMessageId == null ? "" : mMessageId);
                    pDataMap.put("p_pushCount", mPushCount == null ? "" : mPushCount);

                    Logger.d("PushNotification", "paringPData() mVersion = " + mVersion + " mLinkUrl = " + mLinkUrl);
                    isGood = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return isGood;
    }

    /**
     * Falls back to NAVER when no p data was parsed or when the service id matches no entry.
     */
    private static SERVICE_TYPE getServiceType() {
        SERVICE_TYPE serviceType = SERVICE_TYPE.NAVER;
        if (pDataMap == null) {
            serviceType = SERVICE_TYPE.NAVER;
        } else {
            serviceType = getServiceTypeById(pDataMap.get("p_serviceId"));
        }
        return serviceType;
    }

    /**
     * Builds and posts the tray notification for the parsed push. The per-notiId count is stored
     * in NotificationPrefs, titles and summaries fall back to the SERVICE_TYPE defaults, images
     * are downloaded, and sound or vibration follows the ringer mode. It is posted under
     * notiId.hashCode(), so a repeat of the same service and pid replaces the earlier entry.
     */
    private static void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SERVICE_TYPE serviceType = getServiceType();

        String content = messageMap.get("content");
        String linkUrl = messageMap.get("p");
        String title = messageMap.get("title");
        String bigContent = messageMap.get("b_text");
        String subText = messageMap.get("origin");
        String bigImageUrl = messageMap.get("b_img");
        String messageId = messageMap.get("pid");
        String purl = messageMap.get("purl");
        String cnt = messageMap.get("cnt");

        String serviceId = pDataMap.get("p_serviceId");

        String notiId = buildNotiId();
        // The stored count for this notiId plus one; a stored 2 gives 3, unless "cnt" overrides it
        // below.
        int count = NotificationPrefs.getInt(context, notiId);
        count++;

        // The SERVICE_TYPE fallbacks apply only to empty values. After parseMessage these fields
        // can be null, which TextUtils.isEmpty also treats as empty.
        if (TextUtils.isEmpty(title)) {
            title = serviceType.getTitle();
        }

        if (TextUtils.isEmpty(subText)) {
            subText = serviceType.getDefaultSummary();
        }

        // The expanded text is the content followed by b_text on a new line, when b_text is
        // present.
        String bigText = content;
        if (!TextUtils.isEmpty(bigContent)) {
            bigText += "\n" + bigContent;
        }

        // The whole "p" string, not just its landing URL field, becomes the intent data.
        Intent i = createIntent(context, linkUrl, notiId, false);
        // PendingIntents are matched on action, data, class and categories, not on extras. Two
        // pushes with the same p string therefore share one, and FLAG_UPDATE_CURRENT puts the
        // later notiId into it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        long when = System.currentTimeMillis();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setSmallIcon(serviceType.getSmallIcon());
        notificationBuilder.setTicker(content);
        notificationBuilder.setWhen(when);
        // A numeric "cnt" replaces the computed count and is also what gets stored below; a
        // non-number keeps the incremented value.
        if (!TextUtils.isEmpty(cnt)) {
            try {
                count = Integer.parseInt(cnt);
            } catch (Exception e) {
                // 잘못된 cnt 값은 무시
            }
        }
        // The number badge appears only for counts above 1, so a first delivery shows none.
        if (count > 1) {
            notificationBuilder.setNumber(count);
        }

        // The purl download passes true, so it is also the source of popupImage; on failure the
        // service's bundled large icon is used.
        if (!TextUtils.isEmpty(purl)) {
            Bitmap icon = downloadBitmap(context, purl, true);
            if (icon != null) {
                notificationBuilder.setLargeIcon(icon);
            } else {
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), serviceType.getLargeIcon());
                notificationBuilder.setLargeIcon(largeIcon);
            }

        } else {
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), serviceType.getLargeIcon());
            notificationBuilder.setLargeIcon(largeIcon);
        }

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        notificationBuilder.setContentIntent(contentIntent);

        // With b_img set, the big-picture style is used even if the download fails; it then shows
        // no picture but keeps the title and summary.
        if (!TextUtils.isEmpty(bigImageUrl)) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            Bitmap bigPicture = downloadBitmap(context, bigImageUrl, false);
            if (bigPicture != null) {
                style.bigPicture(bigPicture);
            }
            style.setBigContentTitle(title);

            // REPORT shows the content as the summary line; every other service shows the origin
            // text or its default summary.
            if (SERVICE_TYPE.REPORT.getServiceId().equals(serviceId)) {
                style.setSummaryText(content);
            } else {
                style.setSummaryText(subText);
            }

            notificationBuilder.setStyle(style);

        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(bigText);

            style.setSummaryText(subText);
            notificationBuilder.setStyle(style);
        }

        // Only CNDIC, JPDIC and ENDIC have this flag set. Their settings action uses the service
        // id's hashCode as request code, so each service keeps a separate PendingIntent.
        if (serviceType.isSettingAction()) {
            Intent settingIntent = new Intent(context, SchemeProcessActivity.class);
            settingIntent.setAction("com.nhn.android.search.action.PUSHNOTI");
            settingIntent.setData(Uri.parse("pushnotisetup"));
            settingIntent.putExtra("pushnotisetup", true);
            settingIntent.putExtra("pushServiceId", pDataMap.get("p_serviceId"));
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent settingPending = PendingIntent.getActivity(context, serviceId.hashCode(), settingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.btn_notice_setting, "알림 설정", settingPending);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // MAIL, TALK and REPORT use 2, which NotificationCompat defines as PRIORITY_MAX; all
            // other services use 0, the default priority.
            notificationBuilder.setPriority(serviceType.getPriority());
        }

        Intent deleteIntent = new Intent(context, PushNotificationDeleteReceiver.class);
        // The notiId set as data makes each delete PendingIntent distinct despite the shared
        // request code 0.
        deleteIntent.setData(Uri.parse(notiId));
        PendingIntent deletePending = PendingIntent.getBroadcast(context, 0, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setDeleteIntent(deletePending);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setLights(0xFF00FF00, 1000, 500);


        // Sound and vibration are applied only while "keyUsePushNotiPopupSet" is off; with it on,
        // the notification posts with no defaults.
        if (PushDataManager.getPreferenceBooleanData("keyUsePushNotiPopupSet", false) == false) {
            AudioManager am = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                // Silent mode adds neither sound nor vibration.
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    String soundName = PushNotification.getSoundName();
                    boolean noSpecificSoundName = TextUtils.isEmpty(soundName);
                    boolean noExistSoundName = true;

                    // getField throws NoSuchFieldException when no raw resource has that name, and
                    // the catch then selects the default sound.
                    if (!noSpecificSoundName) {
                        try {
                            if (R.raw.class.getField(soundName) != null) {
                                noExistSoundName = false;
                            }
                        } catch (Exception e) {
                            noExistSoundName = true;
                        }
                    }

                    if (noSpecificSoundName || noExistSoundName) {
                        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    } else {
                        // Plays the bundled raw resource by name through an android.resource URI.
                        String resName = "android.resource://" + context.getPackageName() + "/raw/" + soundName;
                        notificationBuilder.setSound(Uri.parse(resName));
                    }
                    break;
            }
        }
        shownCount++;


        // The count is persisted before posting, so the next push with the same notiId continues
        // from it.
        NotificationPrefs.putInt(context, notiId, count);

        manager.notify(notiId.hashCode(), notificationBuilder.build());

    }

    /**
     * Parses the first comma field as a float into version and accepts values up to 2.0. For
     * example, "1.5,..." passes and "2.1,..." fails. An unparsable field, including the empty
     * string, returns false and leaves version unchanged.
     */
    public static boolean isSupported(String messageText) {
        String mVersionRow[] = messageText.split(",");
        boolean isGood = false;

        if (mVersionRow.length <= 0) {
            isGood = false;
            Logger.e("PushNotification", "messageParing split , IS NULL");
        } else {
            try {
                version = Float.parseFloat(mVersionRow[0]);
                isGood = version <= 2.0f ? true : false;
            } catch (Exception e) {
                isGood = false;
            }
        }

        return isGood;
    }

    /**
     * Returns the second comma field, or null when there are fewer than two; for example
     * "1,L,mail" gives "L".
     */
    public static String getLandingUrl(String pDataMessage) {
        if (!TextUtils.isEmpty(pDataMessage)) {
            String linkRow[] = pDataMessage.split(",");
            if (linkRow.length > 1) {
                return linkRow[1];
            }
        }

        return null;
    }

    /**
     * Shows the popup for the parsed push. The origin goes in as the summary, b_text as the big
     * text, the whole p string as pData, and popupImage as the image. It must run after
     * showNotification has had the chance to set popupImage.
     */
    private static void showPopupFromData(Context context) {
        String suBtext = messageMap.get("origin");

        String title = messageMap.get("title");
        String content = messageMap.get("content");
        String bigContent = messageMap.get("b_text");

        String linkUrl = messageMap.get("p");
        String serviceId = pDataMap.get("p_serviceId");
        String notiId = buildNotiId();

        showPopup(context, title, content, suBtext, bigContent, linkUrl, serviceId, notiId, popupImage);
    }

    /**
     * Returns the third comma field, or null when there are fewer than three; addNotification and
     * addBreakNotification use it as the service id.
     */
    public static String getNid(String pDataMessage) {
        if (!TextUtils.isEmpty(pDataMessage)) {
            String thirdRow[] = pDataMessage.split(",");
            if (thirdRow.length > 2) {
                return thirdRow[2];
            }
        }

        return null;
    }

    /**
     * For weather pushes, "content" carries comma-separated region codes, "notitype" the bulletin
     * type and "weatherTime" the time. Any exception is logged and the service is then not
     * started.
     */
    private static void showWeatherNotification(Context context) {
        if (messageMap != null) {
            String type = messageMap.get("notitype");
            String regions = messageMap.get("content");
            String ymdt = messageMap.get("weatherTime");
            String pData = messageMap.get("p");
            String sound = null;
            try {
                String[] regionCode = null;
                if (!TextUtils.isEmpty(regions)) {
                    regionCode = regions.split(",");
                }

                String soundName = getSoundName();
                if (!TextUtils.isEmpty(soundName)) {
                    try {
                        // A sound URI is passed only when a raw resource with that name exists;
                        // otherwise the service gets no sound extra.
                        if (R.raw.class.getField(soundName) != null) {
                            sound = "android.resource://" + context.getPackageName() + "/raw/" + soundName;
                        }
                    } catch (Exception e) {
                        sound = null;
                    }
                }

                startWeatherService(context, type, regionCode, ymdt, pData, sound);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search by id string, not by constant name. TALK answers to "shopwdw" and PAY to
     * "checkout", for example. A null or unknown id gives NAVER.
     */
    public static SERVICE_TYPE getServiceTypeById(String serviceId) {
        SERVICE_TYPE[] arrayList = SERVICE_TYPE.values();
        for (SERVICE_TYPE item : arrayList) {
            if (item.getServiceId().equals(serviceId)) {
                return item;
            }
        }

        return SERVICE_TYPE.NAVER;
    }

    /**
     * With NORMAL the only constant, every path through this method returns NORMAL.
     */
    private static NOTIFICATION_TYPE getNotiType(String notiTypeId) {

        if (TextUtils.isEmpty(notiTypeId)) {
            return NOTIFICATION_TYPE.NORMAL;
        }
        try {
            NOTIFICATION_TYPE[] arrayList = NOTIFICATION_TYPE.values();
            for (NOTIFICATION_TYPE item : arrayList) {
                if (item.getTypeId().equals(notiTypeId)) {
                    return item;
                }
            }
            return NOTIFICATION_TYPE.NORMAL;
        } catch (Exception e) {
            return NOTIFICATION_TYPE.NORMAL;
        }
    }

    /**
     * Per-service display data. Its fields supply the small and large icons, the fallback title,
     * the fallback summary line, whether a settings action is added, and the notification
     * priority.
     */
    public enum SERVICE_TYPE {
        NAVER("naver", R.drawable.portal_logo, R.drawable.portal, "미리내", "미리내 알림", false, 0),
        NAVERME("naverme", R.drawable.portal_logo, R.drawable.portal, "미리내", "미리내 알림", false, 0),
        MAIL("mail", R.drawable.mail_logo, R.drawable.mail, "미리내 메일", "미리내 메일", false, 2),
        BLOG("blog", R.drawable.blog_logo, R.drawable.blog, "미리내 블로그", "미리내 블로그", false, 0),
        CAFE("cafe", R.drawable.cafe_logo, R.drawable.cafe, "미리내 카페", "미리내 카페", false, 0),
        KIN("kin", R.drawable.kin_logo, R.drawable.kin, "미리내 지식iN", "미리내 지식iN 답변", false, 0),
        HAPPYBEAN("happybean", R.drawable.happybean_logo, R.drawable.happybean, "해피빈", "해피빈", false, 0),
        CNDIC("cndic", R.drawable.cndic_logo, R.drawable.cndic, "미리내 사전", "미리내 중국어 사전", true, 0),
        JPDIC("jpdic", R.drawable.jpdic_logo, R.drawable.jpdic, "미리내 사전", "미리내 일본어 사전", true, 0),
        ENDIC("endic", R.drawable.endic_logo, R.drawable.endic, "미리내 사전", "미리내 영어 사전", true, 0),
        TOOLBAR("toolbar", R.drawable.toolbar_logo, R.drawable.toolbar, "미리내 툴바", "내 스마트폰으로 보내기", false, 0),
        MOVIE("movie", R.drawable.movie_logo, R.drawable.movie, "미리내 영화", "미리내 영화 예매", false, 0),
        TALK("shopwdw", R.drawable.talk_logo, R.drawable.talk, "미리내 톡톡", "미리내 톡톡", false, 2),
        BOOKING("booking", R.drawable.booking_logo, R.drawable.booking, "미리내 예약", "미리내 예약", false, 0),
        NID("nid", R.drawable.nid_logo, R.drawable.nid, "미리내", "미리내 회원정보", false, 0),
        STOCK("stock", R.drawable.stock_logo, R.drawable.stock, "미리내 증권", "미리내 증권", false, 0),
        PAY("checkout", R.drawable.pay_logo, R.drawable.pay, "미리내 페이", "미리내 페이", false, 0),
        WEATHER("weather", R.drawable.portal_logo, R.drawable.portal, "미리내 날씨", "미리내 날씨", false, 0),
        LAND("land", R.drawable.land_logo, R.drawable.land, "미리내 부동산", "미리내 부동산 신규 매물", false, 0),
        ROOM("room", R.drawable.room_logo, R.drawable.room, "미리내 원룸", "미리내 원룸 신규 매물", false, 0),
        REPORT("report", R.drawable.portal_logo, R.drawable.portal, "", "미리내 속보", false, 2);

        private String serviceId = null;
        private int largeIcon;
        private int smallIcon;
        private String title;
        private String summary;

        private boolean settingAction;
        private int priority;

        /**
         * Note the argument order: small icon, then large icon, then summary, then title. In the
         * table, the third string is the summary fallback and the fourth the title fallback;
         * REPORT's summary is empty.
         */
        private SERVICE_TYPE(String serviceID, int smallIcon, int largeIcon, String summary, String title,
                             boolean isSettingAction, int priority) {

            this.serviceId = serviceID;
            this.smallIcon = smallIcon;
            this.largeIcon = largeIcon;
            this.summary = summary;
            this.title = title;
            this.settingAction = isSettingAction;
            this.priority = priority;

        }

        /**
         * Used as the sub text whenever a push has no "origin".
         */
        public String getDefaultSummary() {
            return summary;
        }

        public int getLargeIcon() {
            return largeIcon;
        }

        public int getPriority() {
            return priority;
        }

        public String getServiceId() {
            return serviceId;
        }

        public int getSmallIcon() {
            return smallIcon;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSettingAction() {
            return settingAction;
        }
    }

    /**
     * The "notitype" of a push; an empty or unknown type is NORMAL.
     */
    public enum NOTIFICATION_TYPE {
        /**
         * Matched against the push's "notitype" string through getTypeId.
         */
        NORMAL("normal");

        private String typeId;

        private NOTIFICATION_TYPE(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeId() {
            return typeId;
        }
    }

}
