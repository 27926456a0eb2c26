package com.nhn.android.search.dao.mainv2;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.R;
import com.nhn.android.search.backup.MyPan;
import com.nhn.android.search.backup.UserDataBackupManager;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.dao.DefaultRequestHandler;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.MySectionItem;
import com.nhn.android.search.lab.logging.NaverLabMySectionAddDeleteLog;
import com.nhn.android.search.preference.AppPreferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 메인 패널 구성 정보를 DB, SharedPreference에 저장하고 로드한다. <br>
 * </br> 서버에서 새로 데이터를 수신했을 경우 해당 데이터를 파싱하여 DB, SharedPreference에 저장한다. <br>
 * </br>
 */
public class MenuPanelManager {
    /**
     * METADATA를 구성하는 URL
     */
    static final String metaDataUrl = ConfigManager.getInstance().getString("meta-data",
            "https://apis.portal.example/mobileapps/main/meta.xml?caller=ANDROID&variation=7&protocol=https");

    /**
     * REST_PANEL을 구성하는 URL
     */
    static final String restPanelUrl = ConfigManager.getInstance().getString("rest-panel",
            "https://apis.portal.example/mobileapps/main/rest.xml?caller=ANDROID&protocol=https");

    /**
     * font size를 변경하기 위한 도메인
     */
    static final String fontSizeDomain = ConfigManager.getInstance().getString("font-size-domain",
            "https://m.portal.example");

    /**
     * MetaData가 구동되지 않았거나 에러가 발생한 경우 폰트 사이즈를 결정하기 위한 변수이다.
     */
    static Vector<WebFontInfo> defaultFontSizes = new Vector<WebFontInfo>() {
        {
            // Each code is matched against the MM_FS cookie value. The sizes rise in steps of 1.5,
            // from 14 to 20.
            add(new WebFontInfo("", true, 14f));
            add(new WebFontInfo("fzoom", true, 15.5f));
            add(new WebFontInfo("fzoom2", true, 17f));
            add(new WebFontInfo("fzoom3", true, 18.5f));
            add(new WebFontInfo("fzoom4", true, 20f));
        }
    };

    public final static String[] tabCodes = {"TODAY", "FUN"};
    public final static String[] fallbackTabCodes = {"TODAY", "FUN"};
    private static MenuPanelManager instance = null;
    /**
     * 현재 선택된 panel정보
     */
    private String currentPanelId = null;
    /**
     * 현재 선택된 tab정보
     */
    private String currentTab = tabCodes[0];
    private PanelData[] allPanels;          // 모든 패널목록
    private PanelData[] visiblePanels;      // 현재 활성화된 패널 목록
    private PanelData[] bufferedPanels;     // 복원된 패널 목록
    private PanelCategory[] tabCategories;  // 탭 정보
    private Vector<PanelBanner> panelBanners; // 패널 배너 정보
    private Vector<PromoBanner> promoBanners; // 프로모션 배너 정보
    /**
     * 복원된 탭 정보
     */
    private PanelCategory[] bufferedTabCategories;
    /**
     * 메타 정보의 마지막 버전
     */
    long dataTimestamp = 0;
    /**
     * 데이터 액세스 레이어
     */
    MenuDao panelStore;

    /**
     * 리프레시 간격(초)
     */
    int refreshIntervalShort = 600;
    /**
     * 기본노출간격(초)
     */
    int refreshIntervalLong = 1800;
    /**
     * 1회성 초기화용 설정 플레그
     */
    boolean skipNextRequest = false;
    /**
     * 1회성 초기화용 설정 플레그
     */
    boolean skipCacheUpdate = false;
    /**
     * 1회성 초기화용 설정 플레그
     */
    boolean needsInitialSave = true;
    /**
     * REST 파널 데이터
     */
    PanelData restPanel = null;
    /**
     * REST response 데이터
     */
    MenuDao.NoticeWindow restResponse = null;
    /**
     * 메인 패널의 마지막 timestamp
     */
    long mainTimestamp = 0;
    /**
     * REST 패널의 timestamp
     */
    long restTimestamp = 0;
    boolean restRequested = false;
    /**
     * 메타 API에서 받은 값을 저장
     */
    String rankingCode = null;
    String tutoDefaultCode = null;
    Vector<WebFontInfo> fontSizes = defaultFontSizes;
    /**
     * 메타 데이터 조회시 필요한 키값 (server side 에서 사용됨)
     */
    String agDigest = "";
    boolean restorePending = false;
    MetadataListener defaultListener = new MetadataListener() {
        @Override
        public void onResult(int resultCode) {
            Logger.d("Metadata", "[" + Thread.currentThread().getId() + "] mDefaultMetaDataListener. onResult() code=" + resultCode);
            // 메타성공시 AG 저장
            if (resultCode == HttpURLConnection.HTTP_OK) {
                if (isAgeBandChanged()) {
                    updateAgeBand();
                }
            }

            if (UserDataBackupManager.isBackupEnabled()) {
                UserDataBackupManager.completeMetaApi();
                UserDataBackupManager.processLogin("BACKUP_META_API_COMPLETE ");
            }
        }
    };
    /**
     * REST, MainDataMap 조회용 binder
     */
    DefaultDataBinder restBinder = null;
    /**
     * 메타 데이터 변경 플래그
     */
    boolean pendingUpdate = false;
    /**
     * 베너 및 MAIN_DATA
     */
    HashMap<String, String> mainDataMap = new HashMap<String, String>();
    private int selectedIndex = -1;
    private boolean dirty = false;
    private Set<String> newPanelIds;
    /**
     * 편집 화면에서 지정한 폰트 사이즈 코드
     */
    public String editedFontSizeCode;

    private MenuPanelManager() {
        // The stored tab replaces the tabCodes[0] default. Preferences are loaded before loadData
        // runs.
        currentTab = AppPreferences.getString(R.string.keySelectedMainTab);
        loadPreferences();
    }

    /**
     * 새로 생긴 mysection 의 id 정보를 반환.
     * visiblePanels 의 my 섹션 id 가 bufferedPanels 에 없으면 새로 생긴 섹션이라고 판단함.
     *
     * @return new my section ids
     */
    private List<String> getNewMySectionIds() {
        List<String> newMySections = new ArrayList<String>();

        // A my section counts as new when no buffered panel has the same id.
        for (PanelData current : visiblePanels) {
            if (!current.isMySection()) {
                continue;
            }

            int count = 0;
            for (PanelData origin : bufferedPanels) {
                if (TextUtils.equals(current.id(), origin.id())) {
                    break;
                }
                count++;
            }

            // count reaches the array length only when the inner loop finished without a match.
            if (count == bufferedPanels.length) {
                newMySections.add(current.id());
            }
        }

        return newMySections;
    }

    /**
     * Backup 이 필요한 변경 사항이 있는 지 확인.
     *
     * @return 패널 구성이 다르거나 비교할 수 없으면 true
     */
    private boolean shouldBackupPanels() {
        // Missing or empty lists count as different, so a backup is made.
        if (visiblePanels == null || bufferedPanels == null) {
            Logger.d("UserDataBackupManager",
                    "In restoreState, visible null =" + (visiblePanels == null) + ", buffered null = " + (bufferedPanels == null));
            return true;
        } else if (visiblePanels.length <= 0 || bufferedPanels.length <= 0) {
            Logger.d("UserDataBackupManager",
                    "In restoreState, visible length=" + visiblePanels.length + ", buffered length = " + bufferedPanels.length);
            return true;
        } else {
            if (visiblePanels.length != bufferedPanels.length) {
                Logger.d("UserDataBackupManager",
                        "In restoreState, differ length visible:buffered, " + visiblePanels.length + ":" + bufferedPanels.length);
                return true;
            }

            String visibleTmp = "";
            String bufferedTmp = "";
            for (PanelData aVisiblePanel : visiblePanels) {
                visibleTmp = visibleTmp + " " + aVisiblePanel.code;
            }

            for (PanelData aBufferedPanel : bufferedPanels) {
                bufferedTmp = bufferedTmp + " " + aBufferedPanel.code;
            }

            Logger.d("UserDataBackupManager", "In restoreState, same, visible= " + visibleTmp);
            Logger.d("UserDataBackupManager", "In restoreState, same, buffered=" + bufferedTmp);

            // Lists of equal length are compared code by code in order. Any mismatch triggers a
            // backup.
            for (int i = 0; i < visiblePanels.length; i++) {
                if (!TextUtils.equals(visiblePanels[i].code, bufferedPanels[i].code)) {
                    Logger.d("UserDataBackupManager",
                            "In restoreState, differ code, visible=" + visiblePanels[i].code + ", buffered=" + bufferedPanels[i].code);

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * 디비안에 숨겨진 마이섹션들을 모두 제거한다.
     *
     * @return 삭제된 모든 마이섹션들
     */
    private List<String> flushHiddenMySections() {
        List<String> hiddenSections = new ArrayList<String>();
        List<MySectionItem> items = new ArrayList<MySectionItem>();

        for (PanelData item : allPanels) {
            if (item.isMySection() && !item.isVisible()) {
                hiddenSections.add(item.id());
                items.add(new MySectionItem(item));
            }
        }
        // 숨겨진 마이섹션들 삭제 로그를 보낸다.
        if (hiddenSections.size() > 0) {
            panelStore.deleteMenusByCode(hiddenSections);

            NaverLabMySectionAddDeleteLog log = new NaverLabMySectionAddDeleteLog(items);
            LabLogManager.getInstance().send(log);
        }
        return hiddenSections;
    }

    /**
     * MenuPanelManager의 instance를 반환한다. 메인 스레드에서만 호출해야 한다.
     *
     * @return 사용가능한 instance 반환
     */
    public static MenuPanelManager getInstance() {
        // Only the main thread may get the instance this way. The first call builds it and loads
        // all data synchronously.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("not in main thread.");
        }

        if (instance == null) {
            instance = new MenuPanelManager();
            instance.loadData(AppHelper.getContext());
        }

        return instance;
    }

    /**
     * 패널 폰트 정보를 설정한다.
     *
     * @param info 적용할 폰트 정보
     */
    private void setFontSizes(Vector<WebFontInfo> info) {
        // A null or empty list falls back to defaultFontSizes, and that shared Vector itself is
        // assigned.
        if (info == null || info.size() < 1) {
            this.fontSizes = defaultFontSizes;
        } else {
            this.fontSizes = info;
        }
    }

    /**
     * MenuPanelManager 반환한다. 메인 스레드 여부를 검사하지 않는다.
     *
     * @return panel의 정보를 담는 객체
     */
    public static MenuPanelManager getInstanceUnchecked() {
        // This performs the same lazy build as getInstance but without the thread check.
        if (instance == null) {
            instance = new MenuPanelManager();
            instance.loadData(AppHelper.getContext());
        }

        return instance;
    }

    /**
     * 데이터 파싱한다.
     *
     * @param data "[code, code2, code3]" 형식의 문자열
     * @return  파싱된 set 데이터
     */
    private Set<String> parseKeySet(String data) {
        Set<String> keySet = null;

        // 정규화 패턴 생성
        if (!(TextUtils.isEmpty(data))) {
            keySet = new HashSet<String>();
            try {
                // The input is the Arrays.toString form written by updateNewPanelIds. For example,
                // "[A, B]" gives {"A", "B"}. "[]" gives a set holding one empty string. Text that
                // does not match gives an empty set, and an empty input gives null.
                final String regExp = "^\\[(.*)\\]$";
                Pattern rootPattern = Pattern.compile(regExp);
                Matcher matcher = rootPattern.matcher(data);
                if (matcher.matches()) {
                    String[] groups = matcher.group(1).split(",\\s");
                    for (String group : groups) {
                        keySet.add(group);
                    }
                }
            } catch (Throwable t) {
                keySet = null;
            }
        }
        return keySet;
    }

    /**
     * allPanels 중에서 마지막으로 visible 인 패널의 index를 반환함
     *
     * @return 마지막 visible index. visible 패널이 없으면 -1
     */
    public int findLastVisibleIndex() {
        int index = -1;
        for (int i = 0; i < allPanels.length; i++) {
            if (allPanels[i].isVisible()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * 패널 정보를 다시 불러오고 필요하면 백업한다.
     */
    public boolean reloadPanels() {
        return restoreState(true);
    }

    /**
     * 디비상에 있는 모든 마이섹션을 삭제한다.
     *
     * @return 삭제 결과, 마이섹션이 없으면 0
     */
    public int deleteMySections() {
        List<String> mySectionIds = new ArrayList<String>();
        for (int i = 0; i < allPanels.length; i++) {
            if (allPanels[i].isMySection()) {
                mySectionIds.add(allPanels[i].id());
            }
        }

        int countToDelete = mySectionIds.size();
        return (countToDelete > 0) ? panelStore.deleteMenusByCode(mySectionIds) : 0;
    }

    /**
     * 현재 메뉴 위치, 순서 정보를 DB에 저장하고 다시 불러옴.
     */
    public void saveMenuState() {
        persistMenuState(true);
    }

    /**
     * bufferedPanels를 visiblePanels에 반영함.
     */
    public void resetVisiblePanels() {
        // Only the array is copied. Both arrays hold the same PanelData objects.
        visiblePanels = bufferedPanels.clone();
    }

    /**
     * 데이터에 influence를 주었는지 여부를 반환한다.
     *
     * @return  데이터 변경 상태
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * REST_PANEL을 제외한 패널목록을 반환
     *
     * @return REST_PANEL을 제외한 패널목록
     */
    public ArrayList<PanelData> getPanelsExceptRest() {
        ArrayList<PanelData> list = new ArrayList<PanelData>();

        for (int i = 0; i < allPanels.length; i++) {
            if (!"REST".equals(allPanels[i].id())) {
                list.add(allPanels[i]);
            }
        }
        return list;
    }

    /**
     * visible 패널 중에 마이섹션이 있는지 확인한다.
     *
     * @return 마이섹션이 있으면 true
     */
    public boolean hasMySectionPanel() {
        final PanelData[] panels = getVisiblePanels();
        for (final PanelData panel : panels) {
            if (panel.isMySection()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 메뉴 편집 상태로 표시한다.
     */
    public void commitChanges() {
        panelStore.markDirty();
    }

    /**
     * 메뉴 편집 상태를 해제한다.
     */
    public void refreshCache() {
        panelStore.setDirty(false);
    }

    public WebFontInfo getCurrentFontInfo() {
        // Without a cookie, the first entry flagged default wins. In defaultFontSizes every entry
        // is flagged, so the first one is used. A cookie whose code is not listed falls back to
        // the first entry.
        WebFontInfo current = fontSizes.get(0);
        String code = SearchCookieManager.findCookie(fontSizeDomain, "MM_FS");

        if (code == null) {
            for (WebFontInfo size : fontSizes) {
                if (size.isDefault()) {
                    return size;
                }
            }
        } else {
            for (WebFontInfo size : fontSizes) {
                if (size.code.equals(code)) {
                    return size;
                }
            }
        }

        return current;
    }

    /**
     * 현재 패널의 폰트 상태를 반환한다.
     *
     * @return 폰트 정보
     */
    public Vector<WebFontInfo> getFontSizes() {
        return fontSizes;
    }

    /**
     * 편집에서 지정한 폰트 코드가 쿠키에 반영되었으면 편집 값을 지운다.
     *
     * @return 반영이 확인되었으면 true
     */
    public boolean applyFontSizeFromEdit() {
        if (this.editedFontSizeCode != null) {
            String curCode = SearchCookieManager.getInstance().getCookieValue(fontSizeDomain, "MM_FS");
            // The edit value is cleared only once the cookie shows the same code. Until then it
            // stays in memory and in preferences.
            if (curCode != null && curCode.equals(editedFontSizeCode)) {
                AppPreferences.getInstance().setValue("fontSizeCodeFromEdit", (String) null);
                editedFontSizeCode = null;
                return true;
            }
        }
        return false;
    }

    /**
     * 기존에 사용하던 Binder 정보를 초기화 한다.
     */
    public void clearBinder() {
        restBinder = null;
    }

    /**
     * 메뉴가 편집 중인지 여부를 반환한다.
     *
     * @return 편집 상태
     */
    public boolean isMenuEditing() {
        return panelStore != null ? panelStore.isDirty() : false;
    }

    /**
     * 다음 consumePendingUpdate 호출 시 메뉴 상태를 저장하도록 표시한다.
     */
    public void markPendingUpdate() {
        pendingUpdate = true;
    }

    /**
     * 표시된 변경이 있으면 메뉴 상태를 저장한다.
     *
     * @return  저장했으면 true
     */
    public boolean consumePendingUpdate() {
        // The value of the flag before clearing is returned.
        boolean current = pendingUpdate;
        if (pendingUpdate) {
            setDirty(true);
            pendingUpdate = false;
            saveMenuState();
        }
        return current;
    }

    /**
     * 메인 데이터 리스트를 불러온다.
     */
    public void loadMainDataMap() {
        if (mainDataMap == null) {
            mainDataMap = new HashMap<String, String>();
        }
        // The DB is read only while the map is empty. An empty DB result leaves it empty, so the
        // next call reads again.
        if (mainDataMap.size() == 0) {
            Vector<MainData> mainData = panelStore.getMainData();
            if (mainData != null) {
                int count = mainData.size();
                if (count <= 0) {
                    return;
                }
                for (int i = 0; i < count; i++) {
                    mainDataMap.put(mainData.get(i).key, mainData.get(i).value);
                }
            }
        }
    }

    /**
     * 다음 카테고리가 있는지 반환
     *
     * @param offset 반환 offset
     * @param category 카테고리 정보
     * @return 같은 카테고리 안의 index, 없으면 -1
     */
    public int findCategoryIndex(int offset, String category) {
        for (int i = 0; i < visiblePanels.length; i++) {
            // Only the first panel of the category is used as the base. For example, with the
            // category at indices 2..4, offset 1 returns 3 and offset 3 returns -1.
            if (visiblePanels[i].category.getCode().equals(category)) {
                if (i + offset < visiblePanels.length
                        && visiblePanels[i + offset].category.getCode().equals(category)) {
                    return i + offset;
                } else {
                    break;
                }
            }
        }
        return -1;
    }

    /**
     * visible 패널의 정보를 반환
     *
     * @param panelIndex 패널 인덱스
     * @return 패널의 정보 반환
     */
    public PanelData getVisiblePanel(int panelIndex) {
        return visiblePanels[panelIndex];
    }

    /**
     * REST 응답으로 rest 패널을 생성한다.
     *
     * @param aRestResponse REST 응답
     * @return rest 패널, 노출 대상이 아니면 null
     */
    public PanelData buildRestPanel(MenuDao.NoticeWindow aRestResponse) {
        if (aRestResponse == null) {
            return null;
        }

        // The response is remembered even when its panel is not shown, so that later status checks
        // can see its period.
        restResponse = aRestResponse;
        if (aRestResponse.expo.equals("N")
                || aRestResponse.checkPeriod() != 0) {
            restPanel = null;
            return null;
        }

        // A newly built panel is returned but not stored. Callers assign it to restPanel. An
        // existing panel is updated in place instead.
        if (restPanel == null) {
            PanelData noticePanel = new PanelData();

            noticePanel.code = "REST";
            noticePanel.url = aRestResponse.url;
            noticePanel.tabCode = panelStore.todayCategory.getCode();
            // REST uses the fixed sequence 777 for both order fields.
            noticePanel.sequence = 777;
            noticePanel.visible = true;
            noticePanel.mOrderInCategory = noticePanel.sequence; // response에서 따로 받지
            // 않으므로 order와 sequence는 같다.
            noticePanel.mOrderInVisiblesInCategory = noticePanel.sequence;
            noticePanel.title = "";
            noticePanel.nclickCode = "hid";
            noticePanel.timestamp = dataTimestamp;
            noticePanel.category = panelStore.todayCategory;

            return noticePanel;

        } else {
            restPanel.url = aRestResponse.url;
            restPanel.tabCode = panelStore.todayCategory.getCode();
            return restPanel;
        }
    }

    /**
     * 탭 정보를 반환한다.
     *
     * @param mainTabCode 탭 code
     * @return 해당 탭, 없으면 null
     */
    public PanelCategory findTabCategory(String mainTabCode) {
        for (PanelCategory tab : tabCategories) {
            if (tab.getCode().equals(mainTabCode)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * 저장된 설정값을 불러온다.
     */
    void loadPreferences() {
        dataTimestamp = AppPreferences.getLong(R.string.keyLastTimestamp);
        refreshIntervalShort = AppPreferences.getInt(R.string.keyRefreshIntervalShort);
        refreshIntervalLong = AppPreferences.getInt(R.string.keyRefreshIntervalLong);
        mainTimestamp = AppPreferences.getLong(R.string.keyMainTimestamp);
        restTimestamp = AppPreferences.getLong(R.string.keyRestTimestamp);
        agDigest = AppPreferences.getString(R.string.keyAGDigest);
        newPanelIds = parseKeySet(AppPreferences.getInstance().getValue("keyNewPanelList", (String) null));
    }

    /**
     * 리프레시 간격을 적용한다.
     *
     * @param shortGap 짧은 시간 적용
     * @param longGap 긴 시간 적용
     */
    public void setRefreshIntervals(int shortGap, int longGap) {
        refreshIntervalShort = shortGap;
        refreshIntervalLong = longGap;
        AppPreferences.putInt(R.string.keyRefreshIntervalShort, shortGap);
        AppPreferences.putInt(R.string.keyRefreshIntervalLong, longGap);
    }

    /**
     * rest의 timestamp를 저장한다.
     *
     * @param restTimestamp rest 시간
     */
    public void setRestTimestamp(long restTimestamp) {
        this.restTimestamp = restTimestamp;
        AppPreferences.putLong(R.string.keyRestTimestamp, this.restTimestamp);
    }

    /**
     * 캐시된 메뉴 정보를 초기화하고 기본 메뉴를 다시 적용한다.
     *
     * @param context 어플리케이션 정보
     */
    public void resetCache(Context context) {
        // The steps run in this order: clear the stored version, drop and recreate the tables,
        // then load the asset. skipNextRequest makes the next meta request go out without a
        // timestamp.
        dataTimestamp = 0;
        currentTab = null;
        AppPreferences.putLong(R.string.keyLastTimestamp, 0L);
        resetMenuSettings();
        setRefreshIntervals(600, 1800);
        MenuDao.clearMenuTables();
        skipNextRequest = true;
        MenuDao.createTables();
        loadDefaultMenu();
    }

    /**
     * 패널 정보를 업데이트한다.
     *
     * @param insertPanel 갱신할 PANEL 데이터
     */
    public void updatePanel(PanelData insertPanel) {
        panelStore.insertPanel(insertPanel);
        panelStore.markDirty();
    }

    /**
     * timestamp에 대한 메타변경을 요청한다.
     *
     * @param listener 요청 결과를 받는 listener
     */
    public void requestUpdate(final MetadataListener listener, boolean resetCache) {
        Logger.d("Metadata", "[" + Thread.currentThread().getId() + "] requestUpdate() updateCache=" + resetCache);
        // skipCacheUpdate suppresses the cache update for one call only, because it is cleared
        // right after.
        if (!skipCacheUpdate && resetCache) {
            tryUpdateCache();
        }
        skipCacheUpdate = false;

        requestRestPanel();

        // Backup runs only when recovery on login is wanted and the on-create meta call has not
        // been made.
        if (UserDataBackupManager.shouldRecoverOnLogin() && !AppPreferences.getBoolean(R.string.keyHasCallOnCreateMetaApi)) {
            Logger.d("UserDataBackupManager", "keyHasCallOnCreateMetaApi true로 설정.");
            UserDataBackupManager.setBackupEnabled(true);
            UserDataBackupManager.startMetaApi();
        } else {
            Logger.d("UserDataBackupManager", "keyHasCallOnCreateMetaApi false로 설정.");
            UserDataBackupManager.setBackupEnabled(false);
        }

        // The order of these checks matters. needToUpdateByAge is true only when the digest
        // changed and no menu edit is pending, and then the whole list is replaced. If the digest
        // changed during an edit, the second branch asks only for the sequence (timestamp 1) so
        // the edits are kept. Otherwise the request is incremental from the stored timestamp.
        if (needToUpdateByAge()) {
            this.requestReplaceList(listener);
        } else if (isAgeBandChanged()) {
            this.requestUpdateSequence(listener);
        } else {
            this.requestUpdateFromTimestamp(listener);
        }
    }

    /**
     * 튜토리얼의 기본 메타를 요청한다. requestUpdate와 달리 연령대 메타와 백업 상태(META_API_START)는 다루지
     * 않는다: 튜토리얼이 연령대 메타와 백업 정보를 따로 요청한다.
     *
     * @param listener 요청 결과를 받는 listener
     */
    public void requestUpdateForTutorial(final MetadataListener listener, boolean resetCache) {
        Logger.d("Metadata", "[" + Thread.currentThread().getId() + "] requestUpdateForTutorial() updateCache=" + resetCache);
        if (!skipCacheUpdate && resetCache) {
            tryUpdateCache();
        }
        skipCacheUpdate = false;

        requestRestPanel();
        this.requestUpdateFromTimestamp(listener);
    }

    /**
     * 패널 visible 설정
     *
     * @param panelCode id 정보
     * @param isVisible 활성화 여부
     * @param bSequenceUpdate true면 메뉴 상태를 즉시 저장
     */
    public void setPanelVisible(String panelCode, boolean isVisible, boolean bSequenceUpdate) {
        PanelData panel = findPanel(panelCode);
        // Without bSequenceUpdate, the change stays in memory until a later save.
        panel.setVisible(isVisible);
        if (bSequenceUpdate) {
            saveMenuState();
        }
    }

    /**
     * 다음 setPanelState에서 패널이 놓일 위치(visible 패널 중 1부터)를 지정한다.
     *
     * @param order 위치, -1이면 마지막
     */
    public void setPanelInsertOrder(int order) {
        selectedIndex = order;
    }

    /**
     * 패널의 visible 상태를 바꾼다. 보이게 할 때는 setPanelInsertOrder로 지정한 위치로 옮긴다.
     *
     * @param panel 대상 패널
     * @param isVisible 활성화 여부
     * @param bSequenceUpdate true면 메뉴 상태를 즉시 저장
     */
    public void setPanelState(PanelData panel, boolean isVisible, boolean bSequenceUpdate) {
        if (isVisible) {
            // The order is used once; the next call without one appends the panel.
            setPanelVisibleAndMove(panel.id(), selectedIndex);
            selectedIndex = -1;
        } else {
            setPanelVisible(panel.id(), false, bSequenceUpdate);
        }
    }

    /**
     * MAIN_DATA를 반영한다.
     *
     * @param resBanner 변경해야할 메인데이터
     */
    public void updateMainData(HashMap<String, String> resBanner) {
        // 서버에서 응답 온 경우에만 업데이트한다.
        if (resBanner != null && resBanner.size() > 0) {
            if (mainDataMap == null) {
                mainDataMap = new HashMap<String, String>();
            }
            Vector<MainData> mainDatas = new Vector<MainData>();

            for (Map.Entry entry : resBanner.entrySet()) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();

                if (TextUtils.isEmpty(key) || value == null) {
                    continue;
                }

                // Only new or changed entries are written to the DB. add(0) stores them in reverse
                // of the iteration order.
                if (!value.equals(mainDataMap.get(key))) {
                    mainDatas.add(0, new MainData(key, value));
                    mainDataMap.remove(key);
                    mainDataMap.put(key, value);
                    if ("unusedMenuList".equals(key)) {
                        Logger.e("RecommendRemoved", "MainData unusedMenuList=" + value);
                    }
                }
            }
            if (mainDatas != null && mainDatas.size() > 0) {
                panelStore.saveMainData(mainDatas);
            }
        }
    }

    /**
     * 신규 패널 id 목록을 갱신하고 저장한다.
     *
     * @param newItems 반영할 리스트 데이터
     */
    public void updateNewPanelIds(Vector<MenuDao.NewMenuItem> newItems) {
        Set<String> menuCodes = new HashSet<String>();
        for (MenuDao.NewMenuItem item : newItems) {
            menuCodes.add(item.menuCode);
        }

        // 비어있거나 달라진 경우 업데이트
        if (newPanelIds == null || !newPanelIds.equals(menuCodes)) {
            String newList = Arrays.toString(menuCodes.toArray());
            AppPreferences.getInstance().setValue("keyNewPanelShow", Boolean.valueOf(true));
            AppPreferences.getInstance().setValue("keyNewPanelList", newList);
            newPanelIds = menuCodes;
        }
    }

    /**
     * METADATA를 요청한다.
     *
     * @param timestamp 버전 정보
     * @return 요청 시점에 저장된 timestamp 가 0이면 true
     */
    public boolean requestUpdateList(long timestamp, final MetadataListener listener) {
        Logger.d("Metadata", "requestUpdateList() get META from SERVER. timestamp=" + timestamp);

        DefaultDataBinder binder = new DefaultDataBinder(0);

        Uri.Builder builder = Uri.parse(metaDataUrl).buildUpon();
        if (skipNextRequest) {
            skipNextRequest = false;
        } else {
            // A timestamp of -1 means "use the stored version". When skipNextRequest is set, the
            // timestamp parameter is left off once and the flag is cleared. The flag is set after
            // tables are created fresh.
            if (timestamp == -1) {
                timestamp = dataTimestamp;
            }
            builder.appendQueryParameter("timestamp", String.valueOf(timestamp));
        }

        // Timestamps 0 (full replace) and 1 (sequence only) send the current login digest. Every
        // other request sends the digest saved by the last successful meta call.
        if (timestamp == 1 || timestamp == 0) {
            final String aGDigest = LoginManager.getInstance().getAGDigest();
            if (!TextUtils.isEmpty(aGDigest)) {
                builder.appendQueryParameter("a", aGDigest);
            }
        } else if (!TextUtils.isEmpty(agDigest)) {
            builder.appendQueryParameter("a", agDigest);
        }

        final MenuDao.MenuSyncResponse syncRequest = new MenuDao.MenuSyncResponse();
        // timestamp가 0보다 크면 datachange(true)
        if (timestamp > 0) {
            syncRequest.dataChange = 1;
        } else {
            syncRequest.dataChange = 0;
        }
        Logger.d("Metadata", "[" + Thread.currentThread().getId() + "] requestUpdateList() URL=" + builder.toString());

        binder.getDataProfile().setRequestHandler(new DefaultRequestHandler(true, false));
        binder.open(builder.toString(), syncRequest, new DefaultDataBinder.DataBinderListener() {

            @Override
            public void onResult(int resCode, DefaultDataBinder binder) {
                Logger.d("Metadata", "[" + Thread.currentThread().getId() + "] SERVER Response=" + resCode);
                if (resCode == HttpURLConnection.HTTP_OK) {
                    MenuDao.MenuSyncResponse syncResponse = (MenuDao.MenuSyncResponse) binder.getResultDoc();
                    if (syncResponse.resultCode == 200) {
                        applyMetaResult(syncResponse, listener);
                        updateNewPanelIds(syncResponse.newMenuList);

                        rankingCode = syncResponse.menuRanking;
                        tutoDefaultCode = syncResponse.tutoDefault;
                        Logger.d("Metadata",
                                "[" + Thread.currentThread().getId() + "] requestUpdateList() SERVER response ranking=" + rankingCode);
                        Logger.d("Metadata",
                                "[" + Thread.currentThread().getId()
                                        + "] requestUpdateList() SERVER response tutoDefault=" + tutoDefaultCode);
                        // Both codes are persisted so that the getters can fall back to them after
                        // a restart.
                        AppPreferences prefs = AppPreferences.getInstance();
                        prefs.putString(R.string.keyRankingCodeIntent, rankingCode);
                        prefs = AppPreferences.getInstance();
                        prefs.putString(R.string.keyTutoDefaultIntent, tutoDefaultCode);
                    } else if (syncResponse.resultCode == 304) {
                        Logger.d("METADATA", "[" + Thread.currentThread().getId() + "] Response code = 304, No Update");
                        if (listener != null) {
                            listener.onResult(HttpURLConnection.HTTP_NOT_MODIFIED);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(HttpURLConnection.HTTP_BAD_REQUEST);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(HttpURLConnection.HTTP_BAD_REQUEST);
                    }
                }
            }
        });

        // The result reflects only whether a version was stored when this method returns. The
        // server outcome is delivered to the listener.
        return (dataTimestamp == 0) ? true : false;
    }

    /**
     * 메타 리스트를 교체한다.
     *
     * @param listener MetadataListener 데이터 요청 성공시
     * @return 정상 반환
     */
    public boolean requestReplaceList(final MetadataListener listener) {
        Logger.d("Metadata", "[" + Thread.currentThread().getId() + "] requestReplaceList()");
        // Timestamp 0 is stored before the request, so a restart before the response still asks
        // for a full replace.
        dataTimestamp = 0;
        AppPreferences.putLong(R.string.keyLastTimestamp, dataTimestamp);

        return this.requestUpdateList(dataTimestamp, listener);
    }

    /**
     * 메타 정보를 업데이트한다. (타임스탬프만)
     *
     * @param syncResponse 응답 정보
     * @return UPDATE가 정상적으로 되었는지 여부
     */
    protected boolean applyMetaHeader(MenuDao.MenuSyncResponse syncResponse) {
        boolean bResult;
        if (panelStore.writeResponse(syncResponse, true) == true) {
            // The version and intervals are stored only after the response header is written.
            dataTimestamp = syncResponse.timestamp;
            AppPreferences.putLong(R.string.keyLastTimestamp, dataTimestamp);
            AppPreferences.putInt(R.string.keyRefreshIntervalShort, (int) syncResponse.homeRefreshTime);
            AppPreferences.putInt(R.string.keyRefreshIntervalLong, (int) syncResponse.homeResetTime);
            AppPreferences.putLong(R.string.keyLastMetaIntent, dataTimestamp);
            bResult = true;
        } else {
            bResult = false;
        }
        return bResult;
    }

    /**
     * 저장된 timestamp 기준으로 메타를 요청해 받은 변경을 반영한다. 변경이 없으면 listener는 304를 받는다.
     *
     * @param listener 요청 결과를 받는 listener
     */
    public boolean requestMetaUpdate(final MetadataListener listener) {
        return this.requestUpdateFromTimestamp(listener);
    }

    /**
     * 응답의 결과에 따라서 메타정보를 변경하고 디비에 영속화한다.
     *
     * @param response 메타 응답 정보
     * @param listener 메타 요청에 대한 결과값
     * @return 정상적으로 처리되었는지 여부를 반환
     */
    protected boolean applyMetaResult(final MenuDao.MenuSyncResponse response, final MetadataListener listener) {
        // Runs under the instance lock so that two meta responses cannot interleave their writes
        // and merges. A dataChange of 0 marks a response that replaces the whole list; any other
        // value is applied on top of the stored menu.
        synchronized (this) {
            // 응답값이 동기화 타입인지 포지션 값이 지정된 경우 리스트를 교환하지 않음
            final boolean replaceAll = (response.dataChange == 0);

            // 요청 받은 타임스탬프가 현재 타임스탬프보다 보다 작은 경우 이전 메타데이터이므로 요청을 취소함.
            // 교체가 필요한 경우 현재 타임스탬프보다 작더라도 저장함.
            boolean bResult = true;
            // A response whose timestamp is older than or equal to the stored one is dropped
            // unless it replaces the whole list. Both sub-cases return false. The listener
            // receives 701, posted rather than called directly.
            if ((response.timestamp <= dataTimestamp) && !replaceAll) {
                if (response.timestamp < dataTimestamp) {
                    bResult = false;
                } else if (response.timestamp == dataTimestamp) {
                    bResult = false;
                }

                AppHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(701);
                        }
                    }
                });

                return bResult;
            }

            // 서버로부터 받은 응답을 스레드 안전하게 저장한다.
            MenuDao.getAllMenus();
            bResult = panelStore.writeResponse(response, false);
            MenuDao.getAllMenus();
            if (bResult) {
                // Preferences are written only after both the write and the merge succeed. If
                // either fails, keyLastTimestamp keeps its old value and the next request asks
                // again from that version.
                if (panelStore.mergeNewMenu(response.timestamp, replaceAll)) {
                    AppPreferences.putLong(R.string.keyLastTimestamp, response.timestamp);
                    AppPreferences.putInt(R.string.keyRefreshIntervalShort, (int) response.homeRefreshTime);
                    AppPreferences.putInt(R.string.keyRefreshIntervalLong, (int) response.homeResetTime);
                    AppPreferences.putLong(R.string.keyMainTimestamp, response.gnbBadgeTimestamp);
                    AppPreferences.putLong(R.string.keyLastMetaIntent, response.timestamp);
                    AppHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(HttpURLConnection.HTTP_OK);
                            }
                        }
                    });
                    // dataTimestamp is not updated here. The next tryUpdateCache sees this flag,
                    // reloads the panels and calls loadPreferences, which reads keyLastTimestamp
                    // back into dataTimestamp.
                    restorePending = true;
                    bResult = true;
                    AppHelper.showDevToast("Write cache data", Toast.LENGTH_LONG);
                } else {
                    AppHelper.showDevToast("Rollback cache data", Toast.LENGTH_LONG);
                    bResult = false;
                    AppHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(HttpURLConnection.HTTP_BAD_REQUEST);
                            }
                        }
                    });
                }
            } else {
                AppHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(HttpURLConnection.HTTP_BAD_REQUEST);
                        }
                    }
                });
                bResult = false;
            }

            return bResult;
        }
    }

    /**
     * 패널 리스트중에서 현재 페널의 visible 상태를 [정렬에 반영하며] 변경함.
     *
     * @param code 페널 id
     * @param position visibile 될 위치
     * @return 성공/실패 여부
     */
    public boolean setPanelVisibleAndMove(String code, int position) {
        // position is 1-based among the visible panels. A panel already at that position returns
        // false without saving anything.
        int prevPosition = indexOfVisiblePanel(code);
        if (prevPosition != -1 && prevPosition + 1 == position) {
            return false;
        }

        int currentPosition = indexOfPanel(code);

        PanelData currPanel = findPanel(code);

        boolean bModified = false;
        int orderInCateogory = -1;
        int nVisibleCounter = 0;
        // The loop finds the allPanels index of the position-th visible panel, and that index is
        // then used as an mOrderInCategory value. This relies on each panel's order matching its
        // array index.
        for (int i = 0; i < allPanels.length; i++) {
            if (allPanels[i].isVisible()) {
                if (++nVisibleCounter == position) {
                    orderInCateogory = i;
                    break;
                }
            }
        }

        if (position == 1) {
            orderInCateogory = 0;
        }

        // A position past the visible count, such as -1 from addPanel, lands here. The panel takes
        // the last slot and the panel there takes its old index. REST is never moved, so the slot
        // before it is used instead.
        if (orderInCateogory == -1) {
            int index = allPanels.length - 1;
            if (allPanels[index].id().equals("REST")) {
                // REST는 visible을 건드리지 않음.
                index -= 1;
            }

            allPanels[index].mOrderInCategory = currentPosition;
            currPanel.mOrderInCategory = index;

            bModified = true;
        } else {
            // When moving a panel that is already visible to a later slot, the target shifts by
            // one, because the panel's own earlier slot is counted.
            if (orderInCateogory > currentPosition) {
                if (currPanel.isVisible()) {
                    orderInCateogory += 1;
                }
            }

            // Every order at or after the target moves up by one to open a gap. REST keeps its
            // order.
            for (int i = 0; i < allPanels.length; i++) {
                if (allPanels[i].mOrderInCategory >= orderInCateogory) {
                    if (allPanels[i].id().equals("REST")) {
                        continue;
                    }

                    allPanels[i].mOrderInCategory += 1;
                }
            }

            currPanel.mOrderInCategory = orderInCateogory;
            bModified = true;
        }

        if (!currPanel.isVisible()) {
            currPanel.setVisible(true);
        }
        // The edit state is marked only once per editing session.
        if (!panelStore.dirty) {
            commitChanges();
        }

        if (bModified) {
            // saveMenuState writes to the DB and reloads, which replaces allPanels. PanelData
            // references taken before this point belong to the old array.
            saveMenuState();
            setDirty(true);
        }

        return bModified;
    }

    /**
     * menuName으로 메뉴 정보를 요청하고, 결과가 있으면 메타를 갱신한다.
     *
     * @param menuName 메뉴명 정보
     * @param listener 결과 응답 처리
     * @return 항상 true
     */
    public boolean requestMenuName(String menuName, final MetadataListener listener) {
        DefaultDataBinder binder = new DefaultDataBinder();

        String url = MenuPanelManager.metaDataUrl;
        url += "&menuName=" + URLEncoder.encode(menuName);

        // The login digest is read here, not the value saved in the field.
        String agDigest = LoginManager.getInstance().getAGDigest();
        if (!TextUtils.isEmpty(agDigest)) {
            url += "&a=";
            url += URLEncoder.encode(agDigest);
        }

        binder.getDataProfile().setRequestHandler(new DefaultRequestHandler(true, false));
        binder.open(url, new MenuDao.MenuListResponse(), new DefaultDataBinder.DataBinderListener() {
            @Override
            public void onResult(int resCode, DefaultDataBinder binder) {
                MenuDao.MenuListResponse listResponse = (MenuDao.MenuListResponse) binder.getResultDoc();
                if (listResponse.menuList != null && listResponse.menuList.size() > 0) {
                    // getInstance throws off the main thread, so this callback has to be delivered
                    // on the main thread. A match starts a normal meta request from the stored
                    // version.
                    getInstance().requestUpdateList(-1, listener);
                } else {
                    listener.onResult(HttpURLConnection.HTTP_INTERNAL_ERROR);
                }
            }
        });

        return true;
    }

    /**
     * 데이터의 backup과 복원
     */
    public boolean restoreState(boolean bBackupEnabled) {
        return restoreStateWithTabs(bBackupEnabled, new String[0]);
    }

    /**
     * DB에서 메뉴를 다시 불러온다.
     *
     * @param bBackupEnabled 복원 여부
     * @param requestedTabs 추가로 요청할 탭 코드
     * @return 불러온 패널이 있으면 true
     */
    public boolean restoreStateWithTabs(boolean bBackupEnabled, String... requestedTabs) {
        boolean bResult = false;

        HashMap<String, MenuDao.NewMenuItem> cacheNewPanelIds = new HashMap<String, MenuDao.NewMenuItem>();

        ArrayList<PanelData> temp = new ArrayList<PanelData>(2);
        if (restResponse == null) {
            restResponse = MenuDao.NoticeWindow.loadNotice();
        }
        if (restResponse != null && restResponse.checkPeriod() == 0) {
            restPanel = buildRestPanel(restResponse);
        }
        if (restPanel != null) {
            restPanel.category = panelStore.todayCategory;
            restPanel.tabCode = panelStore.todayCategory.getCode();
            restPanel.timestamp = dataTimestamp;
            temp.add(restPanel);
        }
        if (panelStore.getFontInfos() != null && panelStore.getFontInfos().size() > 0) {
            setFontSizes(panelStore.getFontInfos());
        }
        panelBanners = panelStore.getBanners();
        promoBanners = panelStore.getPromoBanners();

        // Only one tab category exists. Both arrays hold the same todayCategory instance.
        tabCategories = new PanelCategory[1];
        bufferedTabCategories = new PanelCategory[1];

        tabCategories[0] = panelStore.todayCategory;
        bufferedTabCategories[0] = panelStore.todayCategory;

        List<String> cacheNewPanelNames = new ArrayList<String>();
        if (allPanels != null) {
            for (PanelData aAllPanel : allPanels) {
                if (aAllPanel.isHighlight()) {
                    cacheNewPanelNames.add(aAllPanel.id());
                }
            }
        }

        // The REST panel, if any, is passed in temp so that it becomes part of allPanels.
        allPanels = panelStore.getMenuArray(tabCodes, temp, requestedTabs);

        if (allPanels != null && allPanels.length > 0) {
            // The highlight flags are collected from the old allPanels before getMenuArray
            // replaces it above. They are reapplied by id, because the reload creates new PanelData objects.
            bufferedPanels = buildVisiblePanels(allPanels);
            bResult = true;

            for (PanelData aBufferedPanel : bufferedPanels) {
                if (cacheNewPanelNames.contains(aBufferedPanel.id())) {
                    aBufferedPanel.setHighlight(true);
                }
            }

            temp.clear();

            cacheNewPanelIds.clear();
            cacheNewPanelNames.clear();

            if (bBackupEnabled) {
                Logger.d("Metadata", "restoreState(). doBackup=true");

                // A backup is made only when the visible order of codes differs from the rebuilt
                // one. Only my-section ids missing from bufferedPanels are sent.
                if (shouldBackupPanels()) {
                    UserDataBackupManager.backupMy(MyPan.fromIds(getNewMySectionIds()));
                }
            }
        } else {
            panelStore.lastError = "restoreState::buildVisiblePanels";
            bResult = false;
        }

        return bResult;
    }

    /**
     * 패널 데이터를 생성한다.
     *
     * @param allPanels 모든 패널정보
     * @return 패널 정보 생성(visible)
     */
    PanelData[] buildVisiblePanels(PanelData[] allPanels) {
        if (allPanels == null || allPanels.length <= 0) {
            CrashReporter.getInstance(AppHelper.getContext()).report(
                    "[VisiblePanel] buildVisiblePanels has invalid param! " + "panels=" + (allPanels == null ? "null" : allPanels.length));
        }

        PanelData[] buffer = new PanelData[allPanels.length];

        int k = 0;
        int visibleCategoryOrder = 0;

        for (int i = 0; i < buffer.length; i++) {
            // Every panel's category is overwritten with the single cached tab category.
            allPanels[i].category = panelStore.todayCategory;

            if (allPanels[i].visible) {
                // Visible panels are numbered 0..k-1 in array order and hidden ones get -1. For
                // example, visible flags T,F,T give 0,-1,1.
                allPanels[i].mOrderInVisiblesInCategory = visibleCategoryOrder;

                buffer[k++] = allPanels[i];
                visibleCategoryOrder++;
            } else {
                allPanels[i].mOrderInVisiblesInCategory = -1;
            }
        }

        // If no panel is visible, the first one is forced visible so that a non-empty input never
        // yields an empty visible list. This changes the shared PanelData in memory only.
        if (k <= 0) {
            if (buffer.length > 0) {
                allPanels[0].visible = true;
                allPanels[0].mOrderInVisiblesInCategory = 0;

                buffer[0] = allPanels[0];
                k = 1;
            }

            CrashReporter.getInstance(AppHelper.getContext()).report(
                    "[VisiblePanel] Visible Panel Count is 0! TotalPanelSize=" + buffer.length + " Now VisibleCount=" + k);
        }

        // The buffer is trimmed to the k panels actually visible.
        return Arrays.copyOf(buffer, k);
    }

    /**
     * 위치를 visible 패널 개수로 나눈 나머지를 반환
     *
     * @param pos 패널의 위치
     */
    public int wrapToVisibleCount(int pos) {
        // Java % keeps the sign, so 7 with 5 visible panels gives 2 and -1 gives -1.
        return (pos % getVisibleCount());
    }

    /**
     * 복원된 탭 정보 중 해당 탭을 반환한다.
     *
     * @param mainTabCode 탭 code
     * @return 해당 탭, 없으면 null
     */
    public PanelCategory findBufferedTabCategory(String mainTabCode) {
        for (PanelCategory tab : bufferedTabCategories) {
            if (tab.getCode().equals(mainTabCode)) {
                return tab;
            }
        }

        return null;
    }

    /**
     * 저장된 메뉴 정보를 불러온다. 실패하면 캐시를 초기화한다.
     *
     * @param context 어플리케이션 정보
     */
    public void loadData(Context context) {
        editedFontSizeCode = AppPreferences.getInstance().getValue("fontSizeCodeFromEdit", (String) null);
        panelStore = new MenuDao();
        panelStore.editPending = AppPreferences.getBoolean(R.string.keyMenuEditPending);
        // keyLastMetaIntent is filled from the older keyLastTimestamp value when only that one
        // exists.
        long lastTimestamp = AppPreferences.getLong(R.string.keyLastMetaIntent);
        if (lastTimestamp == 0 && dataTimestamp > 0) {
            lastTimestamp = dataTimestamp;
            AppPreferences.putLong(R.string.keyLastMetaIntent, lastTimestamp);
        }
        Logger.d("Metadata", "loadData() lastTimeStamp=" + lastTimestamp);

        // If no meta version was ever stored, the bundled asset menu is used, and the next request
        // omits the timestamp.
        if (lastTimestamp == 0) {
            skipNextRequest = true;
            MenuDao.createTables();
            loadDefaultMenu();
            resetVisiblePanels();
        } else {
            try {
                restoreState(false);
                // A stored menu with fewer than 3 panels is replaced by the bundled default.
                if (allPanels == null || allPanels.length < 3) {
                    loadDefaultMenu();
                }
                resetVisiblePanels();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while restoring drops the tables and rebuilds from the bundled
                // default.
                resetCache(context);
            }
        }
        loadMainDataMap();
    }

    /**
     * 숨겨진 마이섹션을 지우고 패널 순서, visible 상태를 DB에 저장한 뒤 다시 불러온다.
     *
     * @param bBackupEnabled 다시 불러올 때 백업 여부
     */
    public void persistMenuState(boolean bBackupEnabled) {
        // Hidden my sections are deleted first. The loop below therefore skips them, since their
        // rows are already gone.
        panelStore.editPending = false;
        flushHiddenMySections();

        for (int i = 0; i < allPanels.length; i++) {
            if (!allPanels[i].isMySection() || allPanels[i].isVisible()) {
                ContentValues values = new ContentValues();
                values.put("mOrderInCategory", Integer.valueOf(allPanels[i].mOrderInCategory));
                values.put("visible", Boolean.valueOf(allPanels[i].visible));
                AppHelper.getDb().update("home_menu_tbl35", values, "code=?", new String[]{allPanels[i].code});
            }
        }

        // The timestamp is written only on the first save after needsInitialSave is set.
        if (needsInitialSave) {
            panelStore.updateTimestamp(dataTimestamp);
            needsInitialSave = false;
        }

        // The reload fills allPanels and bufferedPanels. visiblePanels changes only through
        // resetVisiblePanels or loadDefaultMenu.
        restoreState(bBackupEnabled);
    }

    /**
     * 패널이 현재 메타 버전에 해당하는지 확인한다.
     *
     * @param panel 확인할 패널
     * @return REST, 마이섹션이거나 timestamp가 최신이면 true
     */
    public boolean isPanelCurrent(PanelData panel) {
        boolean bCurrent = true;
        // REST and my sections are always treated as current. Other panels are stale when their
        // timestamp is older than the stored version.
        if (!panel.id().equals("REST") && !panel.isMySection() && dataTimestamp > panel.timestamp) {
            bCurrent = false;
        }
        return bCurrent;
    }

    /**
     * 순서 정보만 다시 받도록 메타를 요청한다.
     *
     * @param listener 요청 결과를 받는 listener
     */
    public boolean requestUpdateSequence(final MetadataListener listener) {
        Logger.d("Metadata", "[" + Thread.currentThread().getId() + "] requestUpdateSequence()");
        // Timestamp 1 is stored before the request, so a restart before the response still asks
        // for the sequence only.
        dataTimestamp = 1;
        AppPreferences.putLong(R.string.keyLastTimestamp, dataTimestamp);

        return this.requestUpdateList(dataTimestamp, listener);
    }

    /**
     * 패널 목록에 REST 패널이 있는지 확인한다.
     *
     * @param panels 패널 목록
     */
    public boolean containsRestPanel(PanelData[] panels) {
        if (panels != null) {
            for (PanelData panel : panels) {
                if ("REST".equalsIgnoreCase(panel.id())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * visible 패널의 정보를 반환. 범위를 벗어나면 null
     *
     * @param panelIndex 패널 인덱스
     */
    public PanelData getVisiblePanelOrNull(int panelIndex) {
        if (panelIndex >= 0 && panelIndex < visiblePanels.length) {
            return visiblePanels[panelIndex];
        }
        return null;
    }

    /**
     * visible 패널 중 id에 해당하는 패널을 반환한다.
     *
     * @param code 패널 id
     */
    public PanelData findVisiblePanel(String code) {
        for (PanelData item : visiblePanels) {
            if (item.id().equals(code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 데이터 변경 상태를 설정한다.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * 패널을 추가하고 visible 상태로 만든다.
     *
     * @param panel 추가할 패널
     */
    public boolean addPanel(PanelData panel) {
        commitChanges();
        panelStore.appendPanel(panel);
        return setPanelVisibleAndMove(panel.id(), -1);
    }

    /**
     * 저장된 timestamp 기준으로 메타를 요청한다.
     *
     * @param listener 요청 결과를 받는 listener
     */
    public boolean requestUpdateFromTimestamp(final MetadataListener listener) {
        return this.requestUpdateList(dataTimestamp, listener);
    }

    /**
     * REST_PANEL의 상태를 확인한다.
     *
     * @return 추가해야 하면 1, 제거해야 하면 -1, 그대로면 0
     */
    public int getRestPanelStatus() {
        int resultIndex = 0;

        if (allPanels == null) {
            return resultIndex;
        }

        // This assumes REST, when present, is always the last panel. The return value is a length
        // delta used by fillRestPanel.
        int index = allPanels.length;
        boolean hasRestPanel = allPanels[index - 1].id().equals("REST");

        if (restResponse != null) {
            // When a response is known, the method returns 1 if the response is inside its period
            // and the panel is missing, -1 if the period is over and the panel is present, and 0
            // otherwise.
            if (restResponse.checkPeriod() == 0 || !hasRestPanel) {
                if (restResponse.checkPeriod() == 0 && !hasRestPanel) {
                    restPanel = buildRestPanel(restResponse);
                    resultIndex = 1;
                } else {
                    resultIndex = 0;
                }
            } else {
                resultIndex = -1;
            }
        } else if (restPanel != null) {
            resultIndex = (hasRestPanel) ? 0 : 1;
        } else {
            // With neither a response nor a panel, an existing REST panel is removed.
            resultIndex = hasRestPanel ? -1 : 0;
        }

        return resultIndex;
    }

    /**
     * code에 해당하는 패널을 반환한다.
     *
     * @param code 패널 id
     * @return 패널, 없으면 null
     */
    public PanelData findPanel(String code) {
        if (allPanels != null) {
            for (PanelData item : allPanels) {
                if (item.id().equals(code)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 지연 후 편집한 폰트 사이즈의 반영 여부를 확인한다.
     * 
     * @param delayMilis 지연 시간(ms)
     */
    public void scheduleFontSizeCheck(int delayMilis) {
        AppHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyFontSizeFromEdit();
            }
        }, delayMilis);
    }

    /**
     * 다음 메뉴 저장 시 timestamp 도 저장할지 설정한다.
     *
     * @param needsInitialSave 저장 여부
     */
    public void setNeedsInitialSave(boolean needsInitialSave) {
        this.needsInitialSave = needsInitialSave;
    }

    /**
     * 신규 패널 정렬
     *
     * @param hiddenOnly true면 보이지 않는 패널만 포함
     * @return 신규 패널 목록, 신규 패널 정보가 없으면 null
     */
    public List<PanelData> getSortedNewPanels(boolean hiddenOnly) {
        // null means no new-panel list was loaded, which is different from an empty result.
        if (newPanelIds == null) {
            return null;
        }

        List<PanelData> list = new ArrayList<PanelData>();

        for (PanelData item : allPanels) {
            if (newPanelIds.contains(item.id()) && (!hiddenOnly || !item.isVisible())) {
                list.add(item);
            }
        }

        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                PanelData p1 = (PanelData) lhs;
                PanelData p2 = (PanelData) rhs;
                // Newer createTime sorts first. Equal times fall back to the higher
                // mOrderInCategory first. For example, createTime 200 vs 100 gives 100 - 200 =
                // -100, so the 200 panel comes first.
                return (int) (p1.createTime != p2.createTime ? p2.createTime - p1.createTime : p2.getOrderInCategory()
                        - p1.getOrderInCategory());
            }
        });
        return list;
    }

    /**
     * 폰트 정보를 timestamp와 함께 저장하고 timestamp를 1로 바꾼다.
     */
    public void saveTimestamp() {
        try {
            panelStore.replaceFontInfo(dataTimestamp, fontSizes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The in-memory version becomes 1 whether or not the font write succeeded.
        dataTimestamp = 1;
    }

    /**
     * 해당 카테고리별 패널 반환
     *
     * @param tabName 탭 정보명
     * @return 패널 정보를 반환
     */
    @TargetApi(9)
    public PanelData[] getPanelsInCategory(String tabName) {
        int startCategoryIndex = -1;
        int endCategoryIndex = visiblePanels.length; // default is end of
        // visiablePanels

        for (int i = 0; i < visiblePanels.length; i++) {
            if (startCategoryIndex == -1) { // first match
                // Only the first contiguous run of the category is returned. The result is null
                // when the category has no visible panel.
                if (TextUtils.equals(visiblePanels[i].category.getCode(), tabName)) {
                    startCategoryIndex = i;
                }
            } else { // otherwise find another category index
                if (!TextUtils.equals(visiblePanels[i].category.getCode(), tabName)) {
                    endCategoryIndex = i;
                    break;
                }
            }
        }
        if (startCategoryIndex == -1) {
            return null;
        } else {
            return Arrays.copyOfRange(visiblePanels, startCategoryIndex, endCategoryIndex);
        }
    }

    /**
     * 부모 id가 같은 첫 번째 visible 패널을 가져온다.
     *
     * @param parentId 패널 ID
     * @return 패널 정보반환
     */
    public PanelData findPanelByParentId(String parentId) {
        for (int i = 0; i < visiblePanels.length; i++) {
            if (visiblePanels[i].parentId().equals(parentId)) {
                return visiblePanels[i];
            }
        }
        return null;
    }

    /**
     * 리프레시 간격을 저장하고 신규 메뉴 테이블을 비운다.
     */
    public void resetMenuSettings() {
        AppPreferences.putInt(R.string.keyPrevRefreshIntervalShort, refreshIntervalShort);
        AppPreferences.putInt(R.string.keyPrevRefreshIntervalLong, refreshIntervalLong);
        try {
            AppHelper.getDb().delete("new_home_menu_tbl35", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 짧은 리프레시 간격을 반환한다.
     */
    public int getRefreshIntervalShort() {
        return refreshIntervalShort;
    }

    /**
     * 현재 패널의 id 정보 설정
     */
    public void setCurrentPanelId(String id) {
        this.currentPanelId = id;
    }

    /**
     * 긴 리프레시 시간을 반환
     */
    public int getRefreshIntervalLong() {
        return refreshIntervalLong;
    }

    /**
     * 해당 패널이 포함된 index 정보 반환한다.
     *
     * @param code the panel id
     */
    public int indexOfPanel(String code) {
        for (int i = 0; i < allPanels.length; i++) {
            if (allPanels[i].id().equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * AG 데이터를 체크한다.
     *
     * @return AG digest 가 바뀌었으면 true
     */
    public boolean isAgeBandChanged() {
        String newAgDigest = LoginManager.getInstance().getAGDigest();
        // Only a non-empty new digest can count as a change. A login state with an empty digest
        // never triggers an update.
        boolean changed = (((TextUtils.isEmpty(agDigest) && !TextUtils.isEmpty(newAgDigest))) || (!TextUtils.isEmpty(agDigest) && !TextUtils
                .isEmpty(newAgDigest) && !agDigest.equals(newAgDigest)));

        Logger.d("Metadata", "checkAgedBand() mAGDigest=" + (agDigest == null ? "null" : agDigest) + " agDigest="
                + (newAgDigest == null ? "null" : newAgDigest) + " changed = " + changed);

        return changed;
    }

    /**
     * visiblePanels에서 주어진 id의 패널 index 반환.
     */
    public int indexOfVisiblePanel(String code) {
        for (int i = 0; i < visiblePanels.length; i++) {
            if (visiblePanels[i].id().equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 선택된 카테고리의 index를 번환한다.
     *
     * @param selectedTab selected tab
     */
    public int getCategoryIndex(String selectedTab) {
        PanelCategory tabCategory = findBufferedTabCategory(selectedTab);
        if (tabCategory != null) {
            // The result is -1 if the tab's panel is not visible. An unknown tab returns 0.
            int selectedIndex = indexOfVisiblePanel(tabCategory.getLabel());
            return selectedIndex;
        }
        return 0;
    }

    /**
     * 메타정보를 다시 요청한다.
     */
    public void reloadMeta() {
        requestUpdate(defaultListener, true);
    }

    /**
     * 메타데이터를 업데이트한다. (rest panel포함)
     */
    public void tryUpdateCache() {
        Logger.d("Metadata", "tryingUpdateCache() mWillRestore=" + restorePending);
        // A pending merge takes priority. Otherwise only the REST panel is reconciled.
        if (restorePending) {
            reloadPanels();
            loadPreferences();
            setDirty(true);
            AppHelper.showDevToast("Data updated...!!", Toast.LENGTH_LONG);
            restorePending = false;
        } else {
            fillRestPanel();
        }
    }

    /**
     * 주어진 패널의 코드를 가진 패널이 전체 패널목록에 있는지 확인.
     *
     * @param code the panel's code
     * @return 있으면 true
     */
    public boolean containsCode(String code) {
        for (PanelData item : allPanels) {
            if (item.code.equals(code)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 내부 데이터중에 restpanel이 없을경우 더해줌
     */
    public void fillRestPanel() {
        int status = getRestPanelStatus();
        int oldLength = allPanels.length;
        if (status != 0) {
            // status is the change in length. +1 appends restPanel in the new last slot, and -1
            // drops the last entry, which is REST.
            PanelData[] newAllPanels = Arrays.copyOf(allPanels, oldLength + status);
            if (status == 1) {
                newAllPanels[oldLength] = restPanel;
            }
            allPanels = newAllPanels;

            PanelData[] newVisiblePanels;
            if (visiblePanels == null) {
                oldLength = bufferedPanels.length;
                newVisiblePanels = Arrays.copyOf(bufferedPanels, oldLength + status);
            } else {
                oldLength = visiblePanels.length;
                newVisiblePanels = Arrays.copyOf(visiblePanels, oldLength + status);
            }

            if (status == 1) {
                newVisiblePanels[oldLength] = restPanel;
            }

            // The result goes to bufferedPanels. visiblePanels keeps its old contents until
            // resetVisiblePanels.
            bufferedPanels = newVisiblePanels;

            setDirty(true);
        }

    }

    /**
     * font 사이즈를 설정
     *
     * @param code 코드 번호
     */
    public void setFontSizeCodeFromEdit(String code) {
        editedFontSizeCode = code;
        UserDataBackupManager.backupFont(editedFontSizeCode);
        AppPreferences.getInstance().setValue("fontSizeCodeFromEdit", editedFontSizeCode);
    }

    /**
     * 업데이트를 해야하는 지 체크.
     * 
     * @return AG digest 가 바뀌었고 메뉴 편집 중이 아니면 true
     */
    public boolean needToUpdateByAge() {
        Logger.d("Metadata", "needToUpdateByAge() checkAgeBand()");
        boolean needToUpdate = isAgeBandChanged();

        // A pending menu edit blocks the full replace.
        if (panelStore.dirty) {
            Logger.d("Metadata", "needToUpdateByAge() mMenuEdited. needToUpdateByAge = false");
            needToUpdate = false;
        }

        return needToUpdate;
    }

    /**
     * 패널 이동
     *
     * @param code 패널 ID
     */
    public boolean movePanelAfterLast(String code) {
        // Both indices are positions in allPanels and are used directly as order values.
        int prevLastVisibleIndex = findLastVisibleIndex();
        int prevMenuIndex = indexOfPanel(code);

        PanelData newLastPanel = findPanel(code);
        if (prevLastVisibleIndex > prevMenuIndex) {
            int sequence = prevLastVisibleIndex + 1;

            for (int j = prevLastVisibleIndex + 1; j < allPanels.length; j++) {
                if (allPanels[j].id().equals(code) == false) {
                    allPanels[j].mOrderInCategory = sequence++;
                }
            }

            newLastPanel.mOrderInCategory = prevLastVisibleIndex;
        } else {
            int k;
            for (k = prevMenuIndex + 1; k < prevLastVisibleIndex; k++) {
                allPanels[k].mOrderInCategory = k - 1;
            }

            newLastPanel.mOrderInCategory = prevLastVisibleIndex;
        }

        if (!panelStore.dirty) {
            commitChanges();
        }

        // Saving reloads the arrays, and the dirty flag then tells observers that the menu
        // changed.
        saveMenuState();
        setDirty(true);

        return true;
    }

    /**
     * 로그인 정보의 AG digest 를 저장한다.
     */
    public void updateAgeBand() {
        final String agDigest = LoginManager.getInstance().getAGDigest();

        Logger.e("Metadata", "[" + Thread.currentThread().getId() + "] updateAge(). agDigest=" + (agDigest == null ? "null" : agDigest));
        // An empty digest never overwrites the stored one.
        if (!TextUtils.isEmpty(agDigest)) {
            this.agDigest = agDigest;
            AppPreferences.putString(R.string.keyAGDigest, this.agDigest);
        }
    }

    /**
     * 새로 로드된 패널인 경우 추가된 표시를 함
     *
     * @param panelCode the panel code
     */
    public boolean markPanelAsNew(String panelCode) {
        PanelData modifyTarget = findPanel(panelCode);
        if (modifyTarget != null) {
            // The bit with value 2 is set and the other attribute bits are kept. The change is
            // persisted at once.
            modifyTarget.mAttribute |= 2;
            panelStore.updateAttribute(modifyTarget);
            return true;

        }
        return false;
    }

    /**
     * ranking code를 반환한다.
     */
    public String getRankingCode() {
        if (rankingCode == null) {
            rankingCode = AppPreferences.getString(R.string.keyRankingCodeIntent);
        }
        return rankingCode;
    }

    /**
     * main data map을 반환한다.
     *
     * @param key the map의 key값
     * @return 데이터 반환
     */
    public String getMainData(String key) {
        return mainDataMap != null ? mainDataMap.get(key) : null;
    }

    /**
     * tutoDefault code를 반환한다.
     */
    public String getTutoDefaultCode() {
        if (tutoDefaultCode == null) {
            tutoDefaultCode = AppPreferences.getString(R.string.keyTutoDefaultIntent);
        }
        return tutoDefaultCode;
    }

    /**
     * REST 패널을 요청한다.
     *
     * @return 요청관련 플래그
     */
    public boolean requestRestPanel() {
        // 이전에 생성되어있는 binder가 없다면 요청을 하고 flag를 바꾼다.
        if (restBinder == null) {
            restBinder = new DefaultDataBinder(0);
            restBinder.getDataProfile().setRequestHandler(new DefaultRequestHandler(true, false));

            restBinder.open(restPanelUrl, new MenuDao.NoticeWindow(), new DefaultDataBinder.DataBinderListener() {
                @Override
                public void onResult(int resCode, DefaultDataBinder binder) {
                    MenuDao.NoticeWindow noticeResponse = (MenuDao.NoticeWindow) binder.getResultDoc();
                    updateMainData(noticeResponse.getMainDataMap());
                    // Result code 1 with an exposure flag ending in "Y" saves the notice and
                    // builds the panel. Any other exposure flag resets the stored exposure and
                    // keeps the response, so that getRestPanelStatus can remove the panel.
                    if (noticeResponse.resultCode == 1) {
                        if (noticeResponse.expo.endsWith("Y")) {
                            noticeResponse.saveNotice();
                            restPanel = buildRestPanel(noticeResponse);
                            Logger.d("METADATA", "REST Response code = 1 : Write Rest Data");
                        } else {
                            MenuDao.NoticeWindow.resetExpo();
                            restPanel = null;
                            restResponse = noticeResponse;
                        }
                    } else {
                        // On a failed response, an existing REST panel is kept unless the stored
                        // response's period check is positive.
                        if (restResponse != null) {
                            if (restResponse.checkPeriod() > 0) {
                                MenuDao.NoticeWindow.resetExpo();
                                restPanel = null;
                            }
                        } else {
                            restPanel = null;
                        }
                    }

                    AppHelper.showDevToast("REST Show : " + noticeResponse.expo, Toast.LENGTH_SHORT);
                    restBinder = null;
                }
            });

            return true;
        }

        // 이전 요청이 완료되지 않았다면 false를 반환한다.
        return false;
    }

    /**
     * 메뉴 동작을 기본값으로 적용한다.
     *
     * @return 항상 false
     */
    public boolean loadDefaultMenu() {
        Logger.e("Metadata", "APPLY tab_menu_meta.xml");
        InputStream reader = AppHelper.openAsset("tab_menu_meta.xml");

        DefaultDataBinder binder = new DefaultDataBinder(0);
        // Blocking mode makes the parsed document available right after open returns.
        binder.getDataProfile().mBlockingMode = true;
        binder.open(reader, new MenuDao.MenuSyncResponse(), null);

        MenuDao.MenuSyncResponse syncResponse = (MenuDao.MenuSyncResponse) binder.getResultDoc();
        applyMetaHeader(syncResponse);

        dataTimestamp = syncResponse.timestamp;
        refreshIntervalShort = (int) syncResponse.homeRefreshTime;
        refreshIntervalLong = (int) syncResponse.homeResetTime;

        setFontSizes(syncResponse.fontList);

        if (syncResponse.menuList.size() > 0) {
            tabCategories = new PanelCategory[1];
            bufferedTabCategories = new PanelCategory[1];
            tabCategories[0] = panelStore.todayCategory;
            bufferedTabCategories[0] = panelStore.todayCategory;
            allPanels = syncResponse.menuList.toArray(new PanelData[0]);
            visiblePanels = buildVisiblePanels(allPanels);
            // visiblePanels and bufferedPanels share one array after a default load.
            bufferedPanels = visiblePanels;

            panelBanners = syncResponse.bannerList;
            promoBanners = syncResponse.promoBannerList;
        }

        return false;
    }

    /**
     * 탭 정보를 초기화 한다.
     */
    public void resetTabCategories() {
        for (PanelCategory tabCategory : tabCategories) {
            tabCategory.setLabel(null);
        }
    }

    /**
     * 복원된 탭 정보를 반환한다.
     *
     * @return PanelCategory[]
     */
    public PanelCategory[] getBufferedTabCategories() {
        return bufferedTabCategories;
    }

    /**
     * 모든 패널의 정보를 array로 반환한다.
     */
    public PanelData[] getAllPanels() {
        return allPanels;
    }

    /**
     * 탭의 카테고리 개수 반환
     */
    public int getBufferedCategoryCount() {
        return bufferedTabCategories.length;
    }

    /**
     * 모든 visible 패널의 갯수를 반환한다.
     *
     * @return visible패널의 전체 갯수
     */
    public int getVisibleCount() {
        return visiblePanels.length;
    }

    /**
     * visible 패널 어레이를 반환한다.
     */
    public PanelData[] getVisiblePanels() {
        return visiblePanels;
    }

    /**
     * buffer형식으로 패널 어레이를 반환한다.
     *
     * @return visible 패널 어레이
     */
    public PanelData[] getBufferedPanels() {
        return bufferedPanels;
    }

    /**
     * 현재 패널의 id를 반환한다. 지정되지 않았으면 첫 번째 패널의 id를 사용한다.
     */
    public String getCurrentPanelId() {
        if (currentPanelId == null) {
            // With no panel selected, the first panel of allPanels is used and remembered.
            currentPanelId = allPanels[0].id();
        }
        return currentPanelId;
    }

    public interface MetadataListener {
        public void onResult(int resultCode);
    }
}
