/*
 * Shows one recognized music track and its like state. bindTrack fills the lyrics, three info rows
 * and the album title view, and starts a like-status request when the user is logged in. A tap on
 * the like area pauses the album title, asks for login if needed, checks connectivity and then
 * sends a like or unlike request. The single dataBinder field holds the current request, and each
 * listener acts only on the binder still stored there. The host must forward onActivityResult and
 * call releaseResources.
 */
package com.nhn.android.search.ui.recognition;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataResultCode;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpFileDownload;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.dao.DefaultRequestHandler;
import com.nhn.android.search.dao.musicsearch.MusicSearchResult;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity.SearchKeyBlocker;

import java.lang.reflect.Method;
import java.net.URLEncoder;

@SuppressLint("NewApi")
public class MusicTrackLikeView extends LinearLayout implements View.OnClickListener, LoginEventListener {
    public Activity activity = null;
    public String trackId;
    public HttpFileDownload downloader = null;
    String thumbnailPath = null;
    private LoginManager loginManager = null;
    private boolean loginPending = false;
    private boolean busy = false;
    public String extraText = null;
    public MusicSearchAlbumTitleView albumTitleView;
    Dialog dialog = null;
    MusicSearchResult searchResult = null;
    private ProgressDialog progressDialog = null;
    private String likeTrackId = null;
    private String trackTitle = null;
    private View likeContainer;
    private ImageView likeIcon;
    /**
     * Null until a status or like answer arrives; toggleLike treats null as not liked, so the
     * first tap sends a like request.
     */
    private Boolean liked;
    /**
     * albumTitleView gets this handler in the constructor; a message with what 10 starts a web
     * search for the track, and other codes are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    searchOnWeb();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the request in flight; replacing it or setting it to null makes the listeners drop the
     * older result.
     */
    private DefaultDataBinder dataBinder;

    public MusicTrackLikeView(Activity activity) {
        super(activity);
        this.activity = activity;
        ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_music_track_info, this, true);

        albumTitleView = (MusicSearchAlbumTitleView) findViewById(R.id.album_track_title_view);
        albumTitleView.setMessageHandler(handler);
        // initViews also registers this view as a login listener, which releaseResources undoes.
        initViews();
    }

    private DefaultDataBinder.DataBinderListener likeStatusListener = new DefaultDataBinder.DataBinderListener() {
        @Override
        public void onResult(int returnCode, DefaultDataBinder dataBinder) {
            // Identity check: a result from a binder that was cleared by the back key or replaced
            // by a newer request no longer matches the field and is dropped.
            if (MusicTrackLikeView.this.dataBinder == null || MusicTrackLikeView.this.dataBinder != dataBinder) {
                return;
            }
            // Clearing the field marks the request as finished before its result is read.
            MusicTrackLikeView.this.dataBinder = null;
            if (dataBinder.isClosed()) {
                return;
            }
            if (returnCode == DataResultCode.DATABINDER_RES_SUCCESS) {
                LikeResultDoc doc = (LikeResultDoc) dataBinder.getResultDoc();
                // code stays -1 when the response has no /code, so only an explicit 0 counts; a
                // likeItYn other than Y or N leaves both the icon and liked unchanged.
                if (doc.code == 0) {
                    if ("Y".equals(doc.likeItYn)) {
                        likeIcon.setImageResource(R.drawable.ico_like_on);
                        liked = true;
                    } else if ("N".equals(doc.likeItYn)) {
                        likeIcon.setImageResource(R.drawable.ico_like_off);
                        liked = false;
                    }
                }
            }
        }
    };

    private DefaultDataBinder.DataBinderListener likeAddListener = new DefaultDataBinder.DataBinderListener() {
        @Override
        public void onResult(int returnCode, DefaultDataBinder dataBinder) {
            if (MusicTrackLikeView.this.dataBinder == null || MusicTrackLikeView.this.dataBinder != dataBinder) {
                return;
            }
            MusicTrackLikeView.this.dataBinder = null;
            if (dataBinder.isClosed()) {
                return;
            }

            // Starts as the failure text, so a transport error and a nonzero code both show it;
            // only code 0 switches to the success text.
            int messageId = R.string.like_added_fail;
            if (returnCode == DataResultCode.DATABINDER_RES_SUCCESS) {
                LikeResultDoc doc = (LikeResultDoc) dataBinder.getResultDoc();
                if (doc.code == 0) {
                    likeIcon.setImageResource(R.drawable.ico_like_on);
                    liked = true;
                    messageId = R.string.like_added;
                }
            }
            // The toast and hideProgress run for every matching result and close the dialog that
            // likeTrack opened.
            Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
            hideProgress();
        }
    };

    private DefaultDataBinder.DataBinderListener unlikeListener = new DefaultDataBinder.DataBinderListener() {
        @Override
        public void onResult(int returnCode, DefaultDataBinder dataBinder) {
            if (MusicTrackLikeView.this.dataBinder == null || MusicTrackLikeView.this.dataBinder != dataBinder) {
                return;
            }
            MusicTrackLikeView.this.dataBinder = null;
            if (dataBinder.isClosed()) {
                return;
            }
            // A failed transport only closes the progress dialog; a server answer with a nonzero
            // code also shows a toast that reuses the like failure text.
            if (returnCode == DataResultCode.DATABINDER_RES_SUCCESS) {
                LikeResultDoc doc = (LikeResultDoc) dataBinder.getResultDoc();
                if (doc.code == 0) {
                    likeIcon.setImageResource(R.drawable.ico_like_off);
                    liked = false;
                } else {
                    Toast.makeText(activity, R.string.like_added_fail, Toast.LENGTH_LONG).show();
                }
            }
            hideProgress();
        }
    };

    private void fetchLikeStatus(String trackId) {
        try {
            // The track id is appended after TRACK_; for example, id 123 asks for
            // contentsIds=TRACK_123.
            String URL = "https://api.example/mobileapps/likeit/common_likeItContentListByTotalCount.json?serviceId=MUSIC&contentsIds=TRACK_" + trackId;
            // No earlier binder is closed here; replacing the field is enough, because the old
            // binder's result then fails the identity check.
            dataBinder = new DefaultDataBinder(1);
            dataBinder.getDataProfile().setRequestHandler(new DefaultRequestHandler(true, true));
            dataBinder.open(URL, new LikeResultDoc(), likeStatusListener);
        } catch (Throwable t) {
        }
    }

    private void unlikeTrack(String trackId) {
        try {
            // Any pending request, such as the status fetch, is closed before the new one replaces
            // it in the field.
            if(dataBinder != null)
                dataBinder.close();
            String URL = "https://api.example/mobileapps/likeit/common_unLikeItContent.json?serviceId=MUSIC&timeLineShare=N&contentsId=TRACK_" + trackId;
            dataBinder = new DefaultDataBinder(1);
            dataBinder.getDataProfile().setRequestHandler(new DefaultRequestHandler(true, true));
            dataBinder.open(URL, new LikeResultDoc(), unlikeListener);
            // The progress dialog opens only after open returns; if anything throws, the catch
            // skips the dialog.
            showProgress();
        } catch (Throwable t) {
        }
    }

    private void likeTrack(String trackId) {
        try {
            if(dataBinder != null)
                dataBinder.close();
            String URL = "https://api.example/mobileapps/likeit/common_likeItContentAdd.json?serviceId=MUSIC&timeLineShare=N&contentsId=TRACK_" + trackId;
            dataBinder = new DefaultDataBinder(1);
            dataBinder.getDataProfile().setRequestHandler(new DefaultRequestHandler(true, true));
            dataBinder.open(URL, new LikeResultDoc(), likeAddListener);
            showProgress();
        } catch (Throwable t) {
        }
    }

    private void initViews() {
        findViewById(R.id.itunes_arrow).setOnClickListener(this);
        likeContainer = findViewById(R.id.like_container);
        likeIcon = (ImageView) likeContainer.findViewById(R.id.like_icon);
        likeContainer.setOnClickListener(this);

        loginManager = LoginManager.getInstance();
        LoginManager.getInstance().addLoginEventListener(this);
    }

    private void onLikeClicked() {
        // The album title is paused on every tap, even when the like request is then skipped.
        suspendAlbumTitle();
        if (busy)
            return;
        // When the user is not logged in, ensureLoggedIn opens the login dialog with request code
        // 10, and onActivityResult calls toggleLike after a successful login.
        if(ensureLoggedIn(false))
            toggleLike();
    }

    private void toggleLike() {
        // checkConnectivity returns true when online; otherwise the retry listener runs toggleLike
        // again once it reports a connection.
        if (NetworkState.checkConnectivity(activity, true, new NetworkState.RetryListener() {
            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    toggleLike();
                }
            }
        })) {
            if (liked == null || !liked) {
                likeTrack(likeTrackId);
                NClickTracker.getInstance().sendClick("msc.like");
            } else {
                unlikeTrack(likeTrackId);
                NClickTracker.getInstance().sendClick("msc.unlike");
            }
        }
    }

    private void openMusicApp() {
        // Nothing happens until a track id has been bound.
        if (trackId != null) {
            if(getContext().getPackageManager().getLaunchIntentForPackage("com.nhn.android.music") != null) {
                try {
                    // An installed build with a versionCode under 102 gets the install dialog
                    // instead of the deep link; if the package info cannot be read, the launch is
                    // still tried.
                    if (getContext().getPackageManager().getPackageInfo("com.nhn.android.music", 0).versionCode < 102)
                    {
                        showInstallMusicDialog();
                        return;
                    }
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
                String uriString = String.format("comnhncorpnavermusic://listen?trackIds=%s&version=3", trackId);
                try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                        // Request code 12 is not one that this view's onActivityResult reacts to;
                        // that method only handles 10.
                        activity.startActivityForResult(intent, 12);
                }
                catch (Exception e) {
                    // A launch failure, such as no activity for the link, falls back to the
                    // install dialog.
                    showInstallMusicDialog();
                    e.printStackTrace();
                }
            }
            else {
                showInstallMusicDialog();
            }
        }
    }

    private void showInstallMusicDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle("뮤직앱설치");
        builder.setMessage(getResources().getString(R.string.service_not_available));
        builder.setOnKeyListener(SearchKeyBlocker.getInstance());
        builder.setPositiveButton(getContext().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the app's details page in the store; the cancel button only dismisses the
                // dialog.
                String uriString = String.format("market://details?id=%s", "com.nhn.android.music");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                getContext().startActivity(intent);
            }

        });
        builder.setNegativeButton(getContext().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    LinearLayout createInfoRow(MusicSearchResult searchResult, String title, String text, boolean underline) {
        View rowItem = LayoutInflater.from(getContext()).inflate(R.layout.music_search_info_row, null);
        TextView textView = (TextView) rowItem.findViewById(R.id.tag_info_title);
        textView.setText(title);
        textView = (TextView) rowItem.findViewById(R.id.tag_info_text);
        textView.setText(text);
        // In bindTrack only the release-date row, the last one added, gets the bottom line color.
        if (underline)
            rowItem.findViewById(R.id.tag_info_bottom_line).setBackgroundColor(0xffe5e5e5);
        // The cast requires the root of the row layout to be a LinearLayout.
        return (LinearLayout) rowItem;
    }

    void searchOnWeb() {
        // Artist and title are joined with a space; for example, artist A and title B give "A B",
        // which URLEncoder.encode turns into A+B.
        String query = searchResult.artist + " " + searchResult.title;
        if (query != null) {
            BrowserIntentOptions options = new BrowserIntentOptions();
            // REORDER_TO_FRONT brings an existing browser activity forward instead of stacking a
            // new one.
            options.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
            BrowserLauncher.openInAppBrowser(
                    getContext(), "http://music.example/search/search?query="
                            + URLEncoder.encode(query), null, options);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the one that ensureLoggedIn passes to loginWithDialog; the like is
        // retried only when the user is now logged in.
        if (requestCode == 10 && LoginManager.getInstance().isLoggedIn()) {
            toggleLike();
        }
    }

    void showNoLyricsMessage(MusicSearchResult searchResult, int viewId) {
        TextView lyricsView = (TextView) findViewById(viewId);
        // Only the lyricsText view gets the message; other ids are ignored.
        if (viewId == R.id.lyricsText) {
            if (lyricsView != null) {
                lyricsView.setText(R.string.no_lyrics_to_correct);
                lyricsView.setGravity(Gravity.CENTER);
            }
        }
    }

    void setLyricsText(final MusicSearchResult searchResult, int viewId, String text) {
        TextView lyricsView = (TextView)findViewById(viewId);
        // Null or empty text leaves the view untouched.
        if (lyricsView != null && text != null && text.length() > 0) {
            if( viewId == R.id.lyricsText ){
                lyricsView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                                                    ContextMenuInfo menuInfo) {
                        try {
                            // setTextIsSelectable is looked up by reflection at run time; when the
                            // call succeeds no menu item is added, and when it throws the menu
                            // gets the track title as its header and a copy item.
                            Method method = TextView.class.getMethod("setTextIsSelectable", new Class[] { boolean.class });
                            method.invoke(lyricsView, new Object[] { true });

                        } catch (Exception e) {
                            menu.setHeaderTitle(trackTitle);
                            menu.add(R.string.correct_lyrics)
                                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            // Without selectable text the whole lyrics are copied.
                                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                            clipboard.setPrimaryClip(ClipData.newPlainText(trackTitle, lyricsView.getText()));
                                            return true;
                                        }
                                    });
                        }
                    }
                });
            }
            lyricsView.setText(text);
        }
    }

    public void bindTrack(MusicSearchResult searchResult, boolean isShowCdImage) {
        // likeTrackId and trackId both take track_id; the like requests send likeTrackId.
        likeTrackId = searchResult.track_id;
        trackTitle = searchResult.title;
        trackId = searchResult.track_id;
        View lyricsContainer = findViewById(R.id.lyricsLayout);
        // Empty lyrics hide the whole lyrics block; for adult tracks (adult equal to YES in any
        // case) the no-lyrics message replaces the text.
        if (TextUtils.isEmpty(searchResult.lyrics)) {
            lyricsContainer.setVisibility(View.GONE);
        } else {
            if (searchResult.adult.equalsIgnoreCase("YES"))
                showNoLyricsMessage(searchResult, R.id.lyricsText);
            else
                setLyricsText(searchResult, R.id.lyricsText, searchResult.lyrics);
        }

        this.searchResult = searchResult;
        InfoListPanel panel = (InfoListPanel) findViewById(R.id.tag_info_panel);

        // Rows are added in the order album, genre, release date, and only the last one gets the
        // underline.
        panel.addItem(createInfoRow(searchResult, activity.getString(R.string.musicAlbum), searchResult.album, false));
        panel.addItem(createInfoRow(searchResult, activity.getString(R.string.musicGenre), searchResult.genre, false));
        panel.addItem(createInfoRow(searchResult, activity.getString(R.string.music_releasedate), searchResult.rel_date, true));

        trackId = searchResult.track_id;
        albumTitleView.setIsAdultOnly("YES".equalsIgnoreCase(searchResult.adult));
        albumTitleView.setTitle(searchResult.title);
        albumTitleView.setArtist(searchResult.artist);
        albumTitleView.setTrackId(trackId);
        albumTitleView.bindAlbum(searchResult, downloader, isShowCdImage);
        // The thumbnail path is read only after bindAlbum has been given this track.
        thumbnailPath = albumTitleView.getThumbnailPath();

        // Logged-out users skip the status fetch, which leaves liked null, so a tap sends a like.
        if (LoginManager.getInstance().isLoggedIn()) {
            fetchLikeStatus(likeTrackId);
        }
    }

    public boolean ensureLoggedIn(boolean logout) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            // Returns false right after opening the login dialog; the like is retried later
            // through onActivityResult.
            LoginManager.getInstance().loginWithDialog(activity, 10);
            return false;
        }

        return true;
    }

    public void showProgress() {
        // Each call makes a new dialog and overwrites the field, so hideProgress dismisses only
        // the latest one.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getText(R.string.text_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The search key is swallowed. Back closes and clears the current request, so its
                // listener drops any late result, and then returns false so the dialog still
                // cancels.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(dataBinder != null){
                        dataBinder.close();
                        dataBinder = null;
                    }
                }
                return false;
            }
        });
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Setting the field to null makes a second hideProgress call do nothing.
            progressDialog = null;
        }
    }

    /**
     * Called when the owner goes away: stops the album title and leaves the login listeners.
     */
    public void releaseResources() {
        finishAlbumTitle();
        LoginManager.getInstance().removeLoginEventListener(this);
    }

    public void suspendAlbumTitle() {
        if (albumTitleView != null)
            albumTitleView.onPause();
    }

    public void finishAlbumTitle() {
        if (albumTitleView != null)
            albumTitleView.finish();
    }

    /**
     * Does the same as suspendAlbumTitle: both call albumTitleView.onPause.
     */
    public void pauseAlbumTitle() {
        if (albumTitleView != null)
            albumTitleView.onPause();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itunes_arrow:
                openMusicApp();
                // The click stat is sent whether or not the app opened.
                NClickTracker.getInstance().sendClick("msc.appb");
                break;
            case R.id.like_container:
                onLikeClicked();
                break;
        }
    }

    @Override
    public void onLoginEvent(int id, String result) {
        switch (id) {
            case LoginManager.EVENT_LOGIN:
                // A successful login closes any progress dialog; other events and results are
                // ignored.
                if (result.equals("success")) {
                    if (loginPending)
                        loginPending = false;
                    hideProgress();
                }
                break;
        }
    }

    /**
     * Maps the response paths onto fields; the -1 defaults mark values missing from the answer,
     * and the listeners act only when code is 0.
     */
    private static class LikeResultDoc extends DataDoc {
        @DataElement(name = "/code")
        public int code = -1;

        @DataElement(name = "/result/resultStatusCode")
        public int statusCode = -1;

        @DataElement(name = "/result/contents/likeItYn")
        public String likeItYn;
    }
}
