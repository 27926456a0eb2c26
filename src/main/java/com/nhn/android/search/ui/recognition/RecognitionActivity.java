/*
 * Hosts the recognition screens in one activity. The integer type from the start intent picks one
 * fragment, which replaces the content container and is remembered as currentFragment, and each
 * choice is also saved through RecogPanelController. On a fresh start, a missing intent or type
 * throws. When restored from saved state nothing is switched, so currentFragment stays null. Back
 * presses go first to the image search fragment when it is current.
 */
package com.nhn.android.search.ui.recognition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.search.R;
import com.nhn.android.search.proto.RecogPanelController;
import com.nhn.android.search.ui.recognition.codesearch.BarcodeScanFragment;
import com.nhn.android.search.ui.recognition.japanesesearch.JapaneseCameraFragment;
import com.nhn.android.search.ui.recognition.searchbyimage.SBISearchFragment;

/**
 * 음성, 음악, 전역검색 등 단말의 입력장치를 이용한 모든 액션의 기반 Activity. Fragment 단위로 진행되는 뷰를 수용할 컨테이너 Activity 역할을 수행한다.
 */
public class RecognitionActivity extends CommonBaseFragmentActivity {
    /** 입력장치를 이용한 액션에 대한 입력 정보 수신 전용 상수 */
    public static final String EXTRA_RECOG_TYPE = "extra_recog_type";

    /** 음성인식 액션에 대한 타입값 */
    public static final int TYPE_VOICE = 1;

    /** 음악을 통한 정보검색(음악인식) 액션에 대한 타입값 */
    public static final int TYPE_MUSIC = 2;

    /** 코드를 통한 정보검색(코드인식) 액션에 대한 타입값 */
    public static final int TYPE_CODE = 3;

    /**
     * Selects SBISearchFragment; the values must match what callers put under EXTRA_RECOG_TYPE,
     * with 0 meaning no type.
     */
    public static final int TYPE_SBI = 4;

    /**
     * Selects JapaneseCameraFragment.
     */
    public static final int TYPE_JAPANESE = 5;

    /**
     * Assigned in onCreate before switchFragment can use it.
     */
    private FragmentManager fragmentManager;

    /** 현재 사용자 입력장치에 의해 사용되고 있는 View를 포함하고 있는 Fragment */
    private RecognitionFragment currentFragment;

    /** 네이버리 로 부터 불러졌는지 여부 */
    private boolean fromNaveri = false;

    /**
     * 사용자 입력장치의 종류에 따라 입력장치를 사용하기 위한 액션(음성인식, 음악인식, 전역검색 등)에 대한 UI Fragment 를 교체한다.
     * 
     * @param type 사용자 입력장치 종류(TYPE_ 상수 사용).
     */
    private void switchFragment(int type) {
        // newFragment stays null when the requested type is already current or unknown, so no
        // transaction is made.
        RecognitionFragment newFragment = null;
        int newType = 0;
        switch (type) {
        case TYPE_VOICE:
            if (currentFragment == null || !(currentFragment instanceof VoiceRecognitionFragment)) {
                newFragment = new VoiceRecognitionFragment();
                newType = TYPE_VOICE;
                RecogPanelController.saveRecogType(RecogPanelController.RecogType.TYPE_VOICE);
            }
            break;
        case TYPE_MUSIC:
            if (currentFragment == null || !(currentFragment instanceof MusicRecognitionFragment)) {
                newFragment = new MusicRecognitionFragment();
                // The naveri flag reaches the music fragment as an argument that it reads in
                // onCreateView.
                if (fromNaveri) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("arg_from_naveri", true);
                    newFragment.setArguments(bundle);
                }
                newType = TYPE_MUSIC;
                RecogPanelController.saveRecogType(RecogPanelController.RecogType.TYPE_MUSIC);
            }
            break;
        case TYPE_CODE:
            if (currentFragment == null || !(currentFragment instanceof BarcodeScanFragment)) {
                BarcodeScanFragment fragment = new BarcodeScanFragment();
                // The code, image and Japanese fragments get this activity's intent directly
                // through a field.
                fragment.intent = getIntent();
                newFragment = fragment;
                newType = TYPE_CODE;
                RecogPanelController.saveRecogType(RecogPanelController.RecogType.TYPE_CODE);
            }
            break;
        case TYPE_SBI:
            if (currentFragment == null || !(currentFragment instanceof SBISearchFragment)) {
                SBISearchFragment fragment = new SBISearchFragment();
                fragment.intent = getIntent();
                newFragment = fragment;
                newType = TYPE_SBI;
                RecogPanelController.saveRecogType(RecogPanelController.RecogType.TYPE_SBI);
            }
            break;
        case TYPE_JAPANESE:
            if (currentFragment == null || !(currentFragment instanceof JapaneseCameraFragment)) {
                JapaneseCameraFragment fragment = new JapaneseCameraFragment();
                fragment.intent = getIntent();
                newFragment = fragment;
                newType = TYPE_JAPANESE;
                RecogPanelController.saveRecogType(RecogPanelController.RecogType.TYPE_JAPANESE);
            }
            break;
        default:
            break;
        }
        if (newFragment != null && newType != 0) {
            // If the transaction throws IllegalStateException, currentFragment is not updated and
            // the previous fragment stays current.
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.content, newFragment);
                ft.commit();
                currentFragment = newFragment;
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected boolean onBackKeyPressed() {
        // The image search fragment consumes Back when it closed a popup or dropped focus;
        // otherwise default handling applies.
        if (currentFragment instanceof SBISearchFragment) {
            SBISearchFragment sbiFragment = (SBISearchFragment) currentFragment;
            if (sbiFragment.dismissPopupOrCancelFocus()) {
                return true;
            }
        }
        return super.onBackKeyPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_content);

        fragmentManager = getSupportFragmentManager();

        // type stays 0 on restore, which skips switchFragment below.
        int type = 0;
        Intent startIntent = null;

        // 저장된 상태에서 복원될 때는 fragment 를 새로 만들지 않음
        if (savedInstanceState == null) {
            startIntent = getIntent();
            if (startIntent == null) {
                throw new IllegalArgumentException("intent is null");
            }

            type = startIntent.getIntExtra(EXTRA_RECOG_TYPE, 0);
            if (type == 0) {
                throw new IllegalArgumentException("empty type");
            }
            // This must be read before switchFragment, because the music case copies fromNaveri
            // into the fragment arguments.
            if (startIntent.hasExtra("extra_from_naveri")) {
                fromNaveri = startIntent.getBooleanExtra("extra_from_naveri", false);
            }
        }

        if (type != 0) {
            switchFragment(type);
        }
    }
}
