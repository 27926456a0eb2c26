/*
 * Handles a weather bulletin intent. It checks the weather-notification setting and gets one
 * network location fix. It turns that fix into an address, which must start with one of the
 * intent's region codes, then fetches the bulletin for that address. A matching bulletin is posted
 * as a system notification and handed to PushNotification. Failures come back either as a
 * BulletinResponse with a negative statusCode or as an IllegalStateException whose message carries
 * an error code; handleBulletinIntent catches and logs all of them. Its finally block then sends a
 * statistics hit, whatever the outcome.
 */
package com.nhn.android.search.weather;

import android.accounts.NetworkErrorException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.naver.api.security.client.MACManager;
import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.location.GeoPoint;
import com.nhn.android.search.location.LocationUtils;
import com.nhn.android.search.location.NLocationException;
import com.nhn.android.search.notification.v2.PushNotification;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.HttpLogSender;

public final class WeatherBulletinNotifier {

    /**
     * Fetches the bulletin and sorts the outcome. A failed request gives statusCode -1 and an
     * empty result gives -7; both are returned, not thrown. A server error code is thrown as an
     * exception. The error code is read only after a successful load with a positive resultCount,
     * and only a usable document comes back with statusCode 0.
     */
    private static BulletinResponse fetchBulletin(Context context, String gpsAddr, String bulletinType, String ymdt) {
        
        DefaultDataBinder request = new DefaultDataBinder(0);
        // The checks after open() read succeeded at once and never wait on their own, so they rely
        // on this blocking mode.
        request.getDataProfile().mBlockingMode = true;
        BulletinResponse response = new BulletinResponse();
        DefaultDataBinder.DataListener listener = new DefaultDataBinder.DataListener() {
            @Override
            public void onLoadCompleted(int status, DataDoc body) {
                // Marks the bound document as received.
                ((BulletinResponse) body).succeeded = true;
            }
        };
        
        try {
            // A null bulletinType or region makes replace() throw. The catch below turns that into
            // statusCode -1. Only a null ymdt becomes an empty string.
            String encrypted = MACManager.getEncryptUrl(WeatherNotiConstants.bulletinUrlTemplate.replace("[[REGION_CODE]]", gpsAddr).replace("[[BULLETIN_TYPE]]",
                    bulletinType).replace("[[BULLETIN_YMDT]]", ymdt == null ? "" : ymdt));
            
            Logger.d("WeatherNoti_d", "encrypted : " + encrypted);
            request.open(encrypted, response, listener);
            
        } catch (Exception e) {
            response.succeeded = false;
        }
        
        // A fresh BulletinResponse(-1) drops any fields that were partly bound before the failure.
        // Its changeSeq is null, which the stats code in handleBulletinIntent turns into an empty
        // string.
        if (response.succeeded == false) {
            response = new BulletinResponse(-1);
            
        } else if (response.resultCount <= 0) {
            response = new BulletinResponse(-7);
            
        } else if (!TextUtils.isEmpty(response.errorCode)) {
            // Server codes map to messages: WE004 and WE005 to -1, WE007 to -3, WE023 to -8, and
            // any other non-empty code to -4. Because these throw, the caller's bulletinResponse
            // stays null.
            if (response.errorCode.equals("WE004") || response.errorCode.equals("WE005")) {
                throw new IllegalStateException("error code : -1");
            } else if (response.errorCode.equals("WE007")) {
                throw new IllegalStateException("error code : -3");
            } else if (response.errorCode.equals("WE023")) {
                throw new IllegalStateException("error code : -8");
            }
            throw new IllegalStateException("error code : -4");
        }
        
        return response;
    }
    
    /**
     * Blocks the caller for up to 30 seconds waiting for one network-provider fix, then resolves
     * it to an address string through LocationUtils. No fix gives -2, a NetworkErrorException
     * gives -1 and an NLocationException gives -3, each thrown as an IllegalStateException.
     */
    private static String fetchGpsAddress(final Context context) {
        
        final GeoPoint point = new GeoPoint();
        // The request runs on its own Looper, so the location callback does not depend on the
        // calling thread running a message loop.
        HandlerThread gpsThread = new HandlerThread("thread-weather-gps") {
            
            private LocationListener listener;
            
            @Override
            public void run() {
                super.run();
                // The looper has quit; the listener is unregistered on this thread.
                if (listener != null) {
                    ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
                }
            }
            
            @Override
            protected void onLooperPrepared() {
                // Requests a single location fix and wakes up the waiting caller once it arrives.
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // The listener is kept in the field so that run() can remove it after quit(),
                // including when no fix ever arrived.
                manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener = new LocationListener() {
                    
                    @Override
                    public void onLocationChanged(Location location) {
                        // Locking on context pairs with the caller's wait below. notifyAll wakes
                        // the caller only after both coordinates are stored.
                        synchronized (context) {
                            point.longitude = location.getLongitude();
                            point.latitude = location.getLatitude();
                            context.notifyAll();
                        }
                    }
                    
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                    
                    @Override
                    public void onProviderEnabled(String provider) {
                    }
                    
                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, getLooper());
            }
            
        };
        
        // Waits on the context monitor until the location thread reports a position or the wait times out.
        synchronized (context) {
            // The thread starts while this lock is held. The listener cannot notify until the
            // caller has checked isPending() and entered wait(), which releases the lock, so a fix
            // cannot slip in unseen between those two steps.
            gpsThread.start();
            if (point.isPending()) {
                try {
                    // Waits at most 30000 ms. An interrupt only prints its trace and falls through
                    // to the pending check below.
                    context.wait(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // quit() runs whether or not a fix came. It ends the looper so that run() can unregister
        // the listener.
        gpsThread.quit();
        
        if (point.isPending()) {
            throw new IllegalStateException("error code : -2");
        }
        
        String gpsAddress = "";
        try {
            gpsAddress = LocationUtils.getAddressFromCoord(point.longitude, point.latitude);
        } catch (NetworkErrorException e) {
            throw new IllegalStateException("error code : -1");
        } catch (NLocationException e) {
            throw new IllegalStateException("error code : -3");
        }
        
        return gpsAddress;
    }
    
    /**
     * Hands the bulletin to PushNotification. DUST bulletins are not added here. WARN bulletins go
     * through addBreakNotification with a background drawable chosen by bgType, and every other
     * type through addNotification with the main and sub text.
     */
    private static void sendPushNotification(Context context, int idx, BulletinResponse result, String pdata) {
        if (!"DUST".equals(WeatherNotiConstants.bulletinTypeNames[idx])) {
            if (!"WARN".equals(WeatherNotiConstants.bulletinTypeNames[idx])) {
                PushNotification.addNotification(context, pdata, result.mainText, result.subText, result.source,
                        result.observeTime, idx, "124");
            } else {
                String bgKey = result.bgType;
                WeatherNotiConstants.BreakBGMapping br = WeatherNotiConstants.BreakBGMapping.valueOf(bgKey);
                int drawableId = br.getDrawableId();
                PushNotification.addBreakNotification(context, pdata, result.title, result.applyTime, result.source,
                        result.observeTime, idx, drawableId, "124");
            }
        }
    }
    
    /**
     * Posts under id "124".hashCode(), which is 48691, so each new bulletin replaces the previous
     * one. The type at idx picks one of three custom layouts, and their views are filled through
     * notification.contentView after build().
     */
    private static void showBulletinNotification(Context context, int idx, BulletinResponse result, String pdata,
            String ring) {
        Intent intent = PushNotification.createIntent(context, pdata, "124", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes an existing PendingIntent take the new
        // intent's extras rather than keep older pdata.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int notifyId = "124".hashCode();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = null;
        
        if ("DUST".equals(WeatherNotiConstants.bulletinTypeNames[idx])) {
            builder.setSmallIcon(R.drawable.noti_bulletin_dust_small);
            builder.setTicker(result.title + "\n" + result.source);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            int dustNotiIconId = R.drawable.new_dust_bulletin_noti_icon_other;
            if ("dust_today".equals(result.iconType)) {
                dustNotiIconId = R.drawable.new_dust_bulletin_noti_icon_today;
            }
            // No sound is set when ring is null or empty.
            if (!TextUtils.isEmpty(ring)) {
                builder.setSound(Uri.parse(ring));
            }
            builder.setContent(new RemoteViews(context.getPackageName(), R.layout.noti_layout_bulletin_dust));
            notification = builder.build();
            notification.contentView.setImageViewResource(R.id.noti_bulletin_dust_icon, dustNotiIconId);
            notification.contentView.setTextViewText(R.id.noti_bulletin_dust_title, result.title);
            notification.contentView.setTextViewText(R.id.noti_bulletin_dust_src, result.source);
            notification.contentView.setTextViewText(R.id.noti_bulletin_dust_observetime, result.observeTime);
            notification.contentView.setTextViewText(R.id.noti_bulletin_dust_mainlabel, result.subText);
        } else if ("WARN".equals(WeatherNotiConstants.bulletinTypeNames[idx])) {
            // The small icon is looked up by the drawable name held in iconType; getIdentifier
            // returns 0 when no drawable has that name.
            int smallIconId = context.getResources().getIdentifier(result.iconType, "drawable",
                    context.getPackageName());
            builder.setSmallIcon(smallIconId);
            builder.setTicker("기상특보 " + result.title + "\n" + result.source);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            if (!TextUtils.isEmpty(ring)) {
                builder.setSound(Uri.parse(ring));
            }
            builder.setContent(new RemoteViews(context.getPackageName(), R.layout.noti_layout_bulletin_break));
            notification = builder.build();
            notification.contentView.setTextViewText(R.id.breakmap_title, result.title);
            notification.contentView.setTextViewText(R.id.breakmap_src, result.source);
            notification.contentView.setTextViewText(R.id.breakmap_time, result.observeTime);
            notification.contentView.setTextViewText(R.id.breakmap_add, " " + result.applyTime);
            WeatherNotiConstants.BreakBGMapping br = WeatherNotiConstants.BreakBGMapping.valueOf(result.bgType);
            // idx is reused to hold the background drawable id. It is a local parameter, so the
            // caller's index does not change.
            idx = br.getDrawableId();
            notification.contentView.setImageViewResource(R.id.noti_break_bgimg, idx);
            
        } else {
            // smallIconIds and largeIconIds are indexed in step with bulletinTypeNames. They need
            // an entry for every index the caller passes, which is 1 and up.
            builder.setSmallIcon(WeatherNotiConstants.smallIconIds[idx]);
            builder.setTicker(result.mainText);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            if (!TextUtils.isEmpty(ring)) {
                builder.setSound(Uri.parse(ring));
            }
            builder.setContent(new RemoteViews(context.getPackageName(), R.layout.noti_layout_bulletin_other));
            notification = builder.build();
            notification.contentView.setTextViewText(R.id.noti_bulletin_other_title1, result.mainText);
            notification.contentView.setTextViewText(R.id.noti_bulletin_other_title2, result.subText);
            notification.contentView.setTextViewText(R.id.noti_bulletin_other_source, result.source);
            notification.contentView.setTextViewText(R.id.noti_bulletin_other_observetime, result.observeTime);
            notification.contentView.setImageViewResource(R.id.noti_break_bgimg, WeatherNotiConstants.largeIconIds[idx]);
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifyId, notification);
    }
    
    /**
     * 기상특보 알림 처리
     */
    static void handleBulletinIntent(final Context context, Intent intent) {
        // Any extra may be absent. A null regionCodes makes the loop below throw, and the catch
        // logs that like any other failure.
        String[] regionCodes = intent.getStringArrayExtra("extra_bulletin_region");
        String bulletinType = intent.getStringExtra("extra_bulletin_type");
        String ymdt = intent.getStringExtra("extra_bulletin_ymdt");
        String pdata = intent.getStringExtra("extra_bulletin_pdata");
        String ring = intent.getStringExtra("extra_bulletin_sound");
        
        BulletinResponse bulletinResponse = null;
        String gpsAddr = null;
        try {
            AppPreferences pref = AppPreferences.getInstance();
            // Returning here still runs the finally block. A stats hit is therefore sent even with
            // notifications off, with an empty region and change sequence.
            if (pref.isWeatherNotiEnabled() == false) {
                return;
            }
            
            gpsAddr = fetchGpsAddress(context);
            
            boolean matched = false;
            for (String region : regionCodes) {
                // indexOf == 0 is a prefix test. With region "AB", the address "ABC" matches but
                // "XAB" does not.
                if (gpsAddr.indexOf(region) == 0) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                throw new IllegalStateException("error code : -6");
            }
            
            bulletinResponse = fetchBulletin(context, gpsAddr, bulletinType, ymdt);
            
            // Negative codes, -1 for a failed request and -7 for no result, end here without a
            // notification but still reach the stats in finally.
            if (bulletinResponse.statusCode == 0) {
                
                int idx = -1;
                for (int i = 0; i < WeatherNotiConstants.bulletinTypeNames.length; i++) {
                    if (WeatherNotiConstants.bulletinTypeNames[i].equals(bulletinResponse.changeType)) {
                        idx = i;
                        break;
                    }
                }
                
                // Index 0 is never shown. A changeType naming the first entry, or naming no entry
                // so idx stays -1, skips the notification.
                if (idx >= 1) {
                    // pdata is handled as comma-separated fields whose second field is the landing
                    // url. A url from the server wins. Otherwise an empty field, or "no_url" in
                    // any case, is replaced by the default weather page, so "x,NO_URL,y" with no
                    // server url becomes "x,<default page>,y".
                    if (!TextUtils.isEmpty(pdata)) {
                        String[] tokens = pdata.split(",");
                        if (tokens.length >= 2) {
                            String url = tokens[1];
                            if (!TextUtils.isEmpty(bulletinResponse.url)) {
                                url = bulletinResponse.url;
                                
                            } else if (TextUtils.isEmpty(url) || "no_url".equals(url.toLowerCase())) {
                                url = "http://m.weather.naver.com";
                            }
                            tokens[1] = url;
                        }
                        StringBuilder builder = new StringBuilder();
                        // A comma is added before every field but the first, so a leading empty
                        // field keeps its position. split() also drops trailing
                        // empty fields, so "a,b," rejoins as "a,b".
                        for (int i = 0; i < tokens.length; i++) {
                            if (i > 0) {
                                builder.append(',');
                            }
                            builder.append(tokens[i]);
                        }
                        pdata = builder.toString();
                    }
                    
                    // If showBulletinNotification throws, the push entry and onNotified are
                    // skipped.
                    showBulletinNotification(context, idx, bulletinResponse, pdata, ring);
                    sendPushNotification(context, idx, bulletinResponse, pdata);
                    PushNotification.onNotified(context);
                    
                }
            }
        } catch (Throwable t) {
            // Every failure ends here and is only logged, including the IllegalStateException
            // error codes and runtime errors such as a null extra.
            Logger.e("WB_d", "weather bullet in failed.", t);
            
        } finally {
            try {
                // ts is the device time in milliseconds. ny carries the ymdt from the intent, or
                // is empty when the intent had none.
                String timestamp = System.currentTimeMillis() + "";
                String ny = ymdt != null ? ymdt : "";
                String rc = gpsAddr;
                if (TextUtils.isEmpty(rc)) {
                    rc = "";
                }
                // bulletinResponse is null when fetchBulletin threw or was never reached.
                String cs = bulletinResponse != null ? bulletinResponse.changeSeq : "";
                if (TextUtils.isEmpty(cs)) {
                    cs = "";
                }
                sendBulletinStats(bulletinType, cs, rc, timestamp, ny);
                
            } catch (Throwable t) {
                // Statistics are best effort; failures are ignored.
            }
        }
    }
    
    /**
     * Sends one statistics hit. The Uri.Builder on a placeholder base is used only to produce a
     * percent-encoded query string, which is then placed between the SOU and EOU markers of the
     * log request.
     */
    private static void sendBulletinStats(String type, String changeSeq, String regionCode, String timestamp,
            String serverTimeStamp) {
        
        Uri.Builder ub = Uri.parse("http://dummy.dummy").buildUpon();
        ub.appendQueryParameter("rc", regionCode);
        ub.appendQueryParameter("s", type);
        ub.appendQueryParameter("cs", changeSeq);
        ub.appendQueryParameter("ua", "ANDROID");
        ub.appendQueryParameter("act", "WETR.notice");
        ub.appendQueryParameter("ts", timestamp);
        ub.appendQueryParameter("ny", serverTimeStamp);
        
        String logQuery = String.format("http://l.m.naver.com/l?SOU&%s&EOU", ub.build().getEncodedQuery());
        
        HttpLogSender sender = new HttpLogSender();
        sender.useLoginCookie = true;
        sender.send(logQuery);
    }
    
    /**
     * Bound response document: each DataElement path names the element read into that field.
     * succeeded and statusCode are not bound; the load listener sets succeeded, and statusCode
     * stays 0 unless the failure constructor sets it.
     */
    static class BulletinResponse extends DataDoc {
        
        private boolean succeeded = false;
        
        private int statusCode = 0;
        
        @DataElement(name = "/message/error/code")
        public String errorCode;
        
        /**
         * Count of change entries. Zero or less makes fetchBulletin return statusCode -7.
         */
        @DataElement(name = "/message/result/changes/result")
        public int resultCount;
        
        /**
         * Matched against bulletinTypeNames to pick the index that drives the layout, icons and
         * push path.
         */
        @DataElement(name = "/message/result/changes/change/changeType")
        public String changeType;
        
        @DataElement(name = "/message/result/changes/change/url")
        public String url;
        
        @DataElement(name = "/message/result/changes/change/title")
        public String title;
        
        @DataElement(name = "/message/result/changes/change/main")
        public String mainText;
        
        @DataElement(name = "/message/result/changes/change/sub")
        public String subText;
        
        @DataElement(name = "/message/result/changes/change/src")
        public String source;
        
        @DataElement(name = "/message/result/changes/change/observeTime")
        public String observeTime;
        
        @DataElement(name = "/message/result/changes/change/iconType")
        public String iconType;
        
        /**
         * Passed to BreakBGMapping.valueOf for WARN bulletins to choose the background drawable.
         */
        @DataElement(name = "/message/result/changes/change/bgType")
        public String bgType;
        
        /**
         * Used only as the cs value of the statistics hit.
         */
        @DataElement(name = "/message/result/changes/change/changeSeq")
        public String changeSeq;
        
        @DataElement(name = "/message/result/changes/change/applyTime")
        public String applyTime;
        
        /**
         * Used as the binding target; the default statusCode 0 marks it as usable.
         */
        BulletinResponse() {
        }
        
        /**
         * Builds an empty failure result; fetchBulletin uses -1 and -7.
         */
        BulletinResponse(int statusCode) {
            this.statusCode = statusCode;
        }
        
    }
    
}
