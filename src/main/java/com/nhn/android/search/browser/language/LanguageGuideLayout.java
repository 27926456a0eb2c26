/*
 * Inflates and runs the web page translation guide UI, switching among a guide popup that offers
 * translation, a progress indicator, a language panel with translated/original toggle buttons and
 * an "always translate" checkbox, and short-lived toast and hint overlays. Callers set a
 * TranslationManager and a SupportedLanguage and then call the show methods; updateGuide,
 * showProgress and showLanguagePanel first call hideViews(false), so their panel replaces the
 * others. Every clickable view reports to one onClick, which forwards requests to the manager and
 * sends click stats whose codes depend on the language and isTwoWdMode. Two checkbox listeners
 * write per-language preferences, and they are detached whenever the code sets a check state
 * itself.
 */
package com.nhn.android.search.browser.language;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;

public class LanguageGuideLayout extends FrameLayout implements OnClickListener
{
  /**
   * Filled by bindViews during construction; several methods still null-check them before use.
   */
  public View guideLayout = null; 
  public ImageView guideIcon = null;
  public TextView guideText = null;
  public TextView descriptionText = null;
  public ViewGroup dicAndTransLayout = null;
  public ViewGroup transLayout = null;
  public CheckBox guideCheckBox = null;
  public View toastLayout = null;
  public TextView toastText = null;
  public View progressLayout = null;
  public View languageLayout = null;
  public Button translateButton = null;
  public Button originalButton = null;
  public CheckBox alwaysTranslateCheckBox = null;
  public TextView translationNoticeText = null;
  public ViewGroup alwaysTranslateLayout = null;
  public View hintLayout = null;
  public TextView hintText = null;
  
  /**
   * Does the page work; when null, clicks only change this UI and send stats.
   */
  public TranslationManager dictionaryPlugIn = null;
  /**
   * Change through setLanguage so that languageChanged and the always-translate checkbox stay in
   * step with it.
   */
  public SupportedLanguage language = null;
  
  /**
   * Compared by selectButton so a second tap on the already selected button does nothing.
   */
  Button selectedButton = null;
  /**
   * Set by setLanguage and consumed by updateGuide, so the guide's icon and texts are rebuilt once
   * after each language switch rather than on every showing.
   */
  private boolean languageChanged = false;
  
  public LanguageGuideLayout(final Context context)
  {
    super(context);
    init(context);
  }
  
  /**
   * Shows the text, then posts a Runnable that hides the toast after delayMillis; if either view
   * is missing nothing happens.
   */
  private void showToast(final CharSequence text, final int delayMillis)
  {
    if( toastLayout != null && toastText != null)
    {
      toastText.setText(text);
      toastLayout.setVisibility(View.VISIBLE);
      
      postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          if( toastLayout != null)
          {
            toastLayout.setVisibility(View.GONE);
          }
        }
        
      }, delayMillis);
    }
  }
  
  private void sendStat( final String code )
  {
    // A null code means no stat exists for this language or action, so nothing is sent.
    if( code != null )
    {
      NClickTracker.getInstance().sendClick(code);  
    }  
  }
  
  /**
   * Only two cases are handled: both services, or translation only; for any other pair the
   * description and both layouts keep their previous state.
   */
  private void updateDescription( final boolean isDicSupported, final boolean isTransSupported )
  {
    if( isDicSupported && isTransSupported )
    {
      descriptionText.setText(Html.fromHtml(getResources().getString(R.string.wct_desc_service_both)));
      transLayout.setVisibility(View.GONE);
      dicAndTransLayout.setVisibility(View.VISIBLE);
    }
    else if( !isDicSupported && isTransSupported )
    {
      descriptionText.setText(Html.fromHtml(getResources().getString(R.string.wct_desc_service_trans_only)));
      dicAndTransLayout.setVisibility(View.GONE);
      transLayout.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Returns true only when the selection moves. With translate selected, tapping translate again
   * returns false and onClick skips reloading the page and sending a stat.
   */
  private boolean selectButton(final Button button)
  {
    boolean changed = false;
    if( selectedButton != button  )
    {
      changed = true;
      selectedButton = button;
      if( button == translateButton )
      {
        translateButton.setSelected(true);
        originalButton.setSelected(false);  
      }
      else if( button == originalButton )
      {
        translateButton.setSelected(false);
        originalButton.setSelected(true);  
      }
    }
    
    return changed;
  }
  
  /**
   * Held in a field so showHint posts the same instance each time.
   */
  private Runnable hideHintRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if( hintLayout != null )
      {
        hintLayout.setVisibility(View.GONE);
      }
    }
  };
  
  private void showHint()
  {
    if( hintLayout != null && hintText != null )
    {
      String text = getResources().getString(R.string.wct_desc_wcthint);
      hintText.setText(Html.fromHtml(text));
      hintLayout.setVisibility(View.VISIBLE);
      
      // The hint hides itself after 5000 ms, that is 5 seconds.
      postDelayed(hideHintRunnable, 5000);
    }  
  }
  
  private void setGuideIcon( int iconResId )
  {
    guideIcon.setImageResource(iconResId);
  }
  
  private void setGuidePopupPageText( String langName )
  {
    // The [[LANGUAGE]] placeholder in the resource string is replaced by the short language name
    // before the string is rendered as HTML.
    String description = getResources().getString(R.string.wct_desc_service_dic).replace("[[LANGUAGE]]", langName);
    guideText.setText(Html.fromHtml(description));
  }
  
  /**
   * Shows the guide only while no manager is set or the manager is inactive; otherwise the call
   * changes nothing. The flag is cleared before the refresh, so a null language still consumes it
   * and its icon and texts are not rebuilt later.
   */
  public void updateGuide()
  {
    if( dictionaryPlugIn == null || !dictionaryPlugIn.isActive() )
    {
      hideViews( false );
      if( guideLayout != null )
      {
        if( languageChanged )
        {
          languageChanged = false;
          if(language != null)
          {
            setGuideIcon(language.mIconResId);
            setGuidePopupPageText(language.getLangShortName(getContext()));
            updateDescription(language.mIsDicSupported, language.mIsTransSupported);
          }
        }
        
        guideLayout.setVisibility(View.VISIBLE);
      }
    }
  }
  
  public void init( final Context context )
  {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Attaching to this view (true) makes the inflated views children of this layout, so bindViews
    // can find them from this.
    inflater.inflate(R.layout.wct_dic_guide_layout, this, true);
    
    bindViews(LanguageGuideLayout.this);
  }
  
  /**
   * Expects every listed ID in v: several lookups are used without a null check and would throw on
   * a layout missing them.
   */
  public void bindViews( View v)
  {
    guideLayout = v.findViewById(R.id.WctDicGuideLayout);
    
    toastLayout = v.findViewById(R.id.WctDicGuideToastLayout);
    toastText = (TextView)v.findViewById(R.id.WctDicGuideToastText);
    
    guideIcon = (ImageView)v.findViewById(R.id.WctDicGuideImage);
    guideText = (TextView)v.findViewById(R.id.WctDicGuideText);
    descriptionText = (TextView)v.findViewById(R.id.WctDicGuideTranDescText);
    dicAndTransLayout = (ViewGroup)v.findViewById(R.id.WctDicGuideTranDicLayout);
    transLayout = (ViewGroup)v.findViewById(R.id.WctDicGuideTranLayout);
    
    v.findViewById(R.id.WctDicGuideNowBtn).setOnClickListener(this);
    v.findViewById(R.id.WctDicGuideNowBtn2).setOnClickListener(this);
    
    guideCheckBox = (CheckBox)v.findViewById(R.id.WctDicGuideCheckBox);
    // Registered here and reattached by hideViews after its silent reset.
    guideCheckBox.setOnCheckedChangeListener(guideCheckListener);
        
    v.findViewById(R.id.WctDicGuideLabel).setOnClickListener(this);
    v.findViewById(R.id.WctDicGuideCancelBtn).setOnClickListener(this);
    progressLayout = v.findViewById(R.id.WctDicGuideProgress);
    
    v.findViewById(R.id.WctDicGuideConfirmBtn).setOnClickListener(this);
    v.findViewById(R.id.DicCancelBtn).setOnClickListener(this);
    
    languageLayout = v.findViewById(R.id.WctLanguageSelLayout);
    translateButton = (Button)v.findViewById(R.id.WctTranDicButtonSel);
    translateButton.setOnClickListener(this);
    originalButton = (Button)v.findViewById(R.id.WctOrgDicButtonSel);
    originalButton.setOnClickListener(this);
    
    alwaysTranslateCheckBox = (CheckBox)v.findViewById(R.id.WctAlwaysTransCheckBox);
    alwaysTranslateCheckBox.setOnCheckedChangeListener(alwaysTranslateListener);
    
    alwaysTranslateLayout = (ViewGroup)v.findViewById(R.id.WctAlwaysTransCheckLayout);
    alwaysTranslateLayout.setOnClickListener(this);
    
    translationNoticeText = (TextView)v.findViewById(R.id.WctTranslationNoticeText);
    
    v.findViewById(R.id.WctTranCloseButton).setOnClickListener(this);
    
    hintLayout = v.findViewById(R.id.WctDicHintLayout);
    hintText = (TextView)v.findViewById(R.id.WctDicHintText);
  }  
  
  // selects the "2wd" instead of the "wct" prefix for stat codes
  public boolean isTwoWdMode = false;
  
  /**
   * A new language, or a hidden panel, shows the full panel (hiding the other views); if the same
   * language's panel is already up, only the translate button is reselected. The local
   * languageChanged hides the field of the same name.
   */
  public void selectLanguage( final SupportedLanguage language )
  {
    boolean languageChanged = false;
    if( this.language != language )
    {
      setLanguage(language);
      languageChanged = true;
    }
    
    if(languageLayout != null)
    {
      if( languageChanged || languageLayout.getVisibility() != View.VISIBLE )
      {
        showLanguagePanel();
      }
      else
      {
        selectButton(translateButton);
      }
    }
  }
  
  /**
   * withoutCurPanel true leaves the language panel and toast as they are; the guide, progress and
   * hint are always hidden. Progress uses INVISIBLE rather than GONE, so it keeps its layout
   * space.
   */
  public void hideViews( boolean withoutCurPanel )
  {
    if(guideLayout != null)
    {
      guideLayout.setVisibility(View.GONE);
    }
    
    if( progressLayout != null)
    {
      progressLayout.setVisibility(View.INVISIBLE);
    }
    
    if( !withoutCurPanel && languageLayout != null )
    {
      languageLayout.setVisibility(View.GONE);
    }
    
    if( !withoutCurPanel && toastLayout != null )
    {
      toastLayout.setVisibility(View.GONE);
    }
    
    if( hintLayout != null )
    {
      hintLayout.setVisibility(View.GONE);
    }
    
    if( guideCheckBox != null)
    {
      // The listener is detached while the box is unchecked, so the reset does not write a
      // preference.
      guideCheckBox.setOnCheckedChangeListener(null);
      guideCheckBox.setChecked(false);
      guideCheckBox.setOnCheckedChangeListener(guideCheckListener);
    }
  }
  
  public void showProgress()
  {
    hideViews(false);
    
    if( progressLayout != null)
    {
      progressLayout.setVisibility(View.VISIBLE);
    }  
  }
  
  /**
   * Korean gets no always-translate row; INVISIBLE keeps the row's space so the panel does not
   * change height.
   */
  public void showLanguagePanel()
  {
    hideViews( false );
    
    if( languageLayout != null)
    {
      if( language != null )
      {
        if( language == SupportedLanguage.KOREAN )
        {
          alwaysTranslateLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
          alwaysTranslateLayout.setVisibility(View.VISIBLE);
          String translationNotice = getResources().getString(R.string.wct_desc_translation_notice).replace("[[LANGUAGE]]", language.getLangShortName(getContext()));
          translationNoticeText.setText(translationNotice);
        }
      }
      
      // selectButton changes nothing when translate is already the selected button.
      selectButton(translateButton);
      languageLayout.setVisibility(View.VISIBLE);
    }
  }
  
  public void showToolbarTip()
  {
    // The tip is shown only while the "TOOLBAR" lab feature is off, for 2000 ms.
    if( !FeatureLabManager.getInstance().isTurnedOn("TOOLBAR") )
    {
      showToast( Html.fromHtml(getResources().getString(R.string.wct_desc_service_toolbar_tip)), 2000 );
    }
  }
  
  public void showNotice()
  {
    // Plain text, shown for 3000 ms.
    showToast( getResources().getString(R.string.wct_desc_translation_view2), 3000 );
  }
  
  public SupportedLanguage getLanguage()
  {
    return language;
  }
  
  /**
   * The preference is stored inverted: checking the box stores false for showing the guide popup.
   */
  private OnCheckedChangeListener guideCheckListener = new OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      if( language != null )
      {
        AppPreferences.getInstance().putValue(language.mShowGuidePopupPrefId, Boolean.valueOf(!isChecked) );
      }
    }
  };
  
  /**
   * Unlike the guide box, the checked state is stored as is.
   */
  private OnCheckedChangeListener alwaysTranslateListener = new OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      if( language != null )
      {
        AppPreferences.getInstance().putValue(language.mAlwaysTranslationPrefId, Boolean.valueOf(isChecked));
      }
    }
  };
  
  /**
   * Stat codes are the "2wd" or "wct" prefix plus a language and action part; a language with no
   * case leaves the code null, so sendStat sends nothing. Korean has codes only for translate,
   * original and off.
   */
  @Override
  public void onClick(final View v)
  {
    switch( v.getId() )
    {
    case R.id.WctDicGuideNowBtn:
    case R.id.WctDicGuideNowBtn2:
      if( dictionaryPlugIn != null )
      {
        // Asks the manager to translate; the hint is shown even when no manager is set.
        dictionaryPlugIn.handleTranslateRequest(true, false);
      }
      
      showHint();
      
      String translateOnStat = null;
      if(language != null)
      {
        switch( language )
        {
        case ENGLISH:
          translateOnStat = isTwoWdMode ? "2wd*d.entranson" : "wct*d.entranson";
          break;
        case JAPANESE:
          translateOnStat = isTwoWdMode ? "2wd*d.jptranson" : "wct*d.jptranson";
          break;
        case SIMPLIFIED_CHINESE:
        case TRADITIONAL_CHINESE:
          translateOnStat = isTwoWdMode ? "2wd*d.cntranson" : "wct*d.cntranson";
          break;
        default:
        }
      }
      sendStat(translateOnStat);
      
      break;
    // The guide gives way to progress while the manager finishes; the stat code here is the same
    // for every language.
    case R.id.WctDicGuideConfirmBtn:
      if( guideLayout != null )
      {
        guideLayout.setVisibility(View.GONE);
        
        if( progressLayout != null )
        {
          progressLayout.setVisibility(View.VISIBLE);
        }
      
        if( dictionaryPlugIn != null )
        {
          dictionaryPlugIn.finishTranslation(true, false);
        }
      }
    
      if(isTwoWdMode)
      {
        sendStat("2wd*d.enon");
      }
      else
      {
        sendStat("wct*d.enon");
      }
      break;
    // Acts only when the selection really moves to translate, and only with a manager set.
    case R.id.WctTranDicButtonSel:
      if(selectButton(translateButton))
      {
        if( dictionaryPlugIn != null )
        {
          dictionaryPlugIn.showTranslatedPage();
          
          showHint();
          
          String translateStat = null;
          if(language != null)
          {
            switch( language )
            {
            case ENGLISH:
              translateStat = isTwoWdMode ? "2wd*d.entrans" : "wct*d.entrans";
              break;
            case JAPANESE:
              translateStat = isTwoWdMode ? "2wd*d.jptrans" : "wct*d.jptrans";
              break;
            case SIMPLIFIED_CHINESE:
            case TRADITIONAL_CHINESE:
              translateStat = isTwoWdMode ? "2wd*d.cntrans" : "wct*d.cntrans";
              break;
            case KOREAN:
              translateStat = isTwoWdMode ? "2wd*d.krtrans" : "wct*d.krtrans";
              break;
            default:
            }
          }
          sendStat(translateStat);
        }
      }
      
      break;
    // Mirrors the translate case but shows no hint.
    case R.id.WctOrgDicButtonSel:
      if(selectButton(originalButton))
      {
        if( dictionaryPlugIn != null )
        {
          dictionaryPlugIn.showOriginalPage();
          
          String originalStat = null;
          if(language != null)
          {
            switch( language )
            {
            case ENGLISH:
              originalStat = isTwoWdMode ? "2wd*d.enorg" : "wct*d.enorg";
              break;
            case JAPANESE:
              originalStat = isTwoWdMode ? "2wd*d.jporg" : "wct*d.jporg";
              break;
            case SIMPLIFIED_CHINESE:
            case TRADITIONAL_CHINESE:
              originalStat = isTwoWdMode ? "2wd*d.cnorg" : "wct*d.cnorg";
              break;
            case KOREAN:
              originalStat = isTwoWdMode ? "2wd*d.krorg" : "wct*d.krorg";
              break;
            default:
            }
          }
          sendStat(originalStat);
        }
      }
      break;
    // Hides every view, asks the manager to stop translating and may show the toolbar tip.
    case R.id.WctTranCloseButton:
      hideViews( false );
      
      if( dictionaryPlugIn != null )
      {
        dictionaryPlugIn.handleTranslateRequest(false, true);
      }
      
      showToolbarTip();
      String translateOffStat = null;
      if(language != null)
      {
        switch( language )
        {
        case ENGLISH:
          translateOffStat = isTwoWdMode ? "2wd*d.entransoff" : "wct*d.entransoff";
          break;
        case JAPANESE:
          translateOffStat = isTwoWdMode ? "2wd*d.jptransoff" : "wct*d.jptransoff";
          break;
        case SIMPLIFIED_CHINESE:
        case TRADITIONAL_CHINESE:
          translateOffStat = isTwoWdMode ? "2wd*d.cntransoff" : "wct*d.cntransoff";
          break;
        case KOREAN:
          translateOffStat = isTwoWdMode ? "2wd*d.krtransoff" : "wct*d.krtransoff";
          break;
        default:
        }
      }
      sendStat(translateOffStat);
      
      break;
    // If "don't show again" is checked the preference is written false here as well, and the
    // toolbar tip follows. guideCheckBox and guideLayout are used without null checks.
    case R.id.WctDicGuideCancelBtn:
      if( guideCheckBox.isChecked() )
      {
        if( language != null )
        {
          AppPreferences.getInstance().putValue(language.mShowGuidePopupPrefId, Boolean.valueOf(false));
        }
        showToolbarTip();
      }
      
      guideLayout.setVisibility(View.GONE);
      String guideCloseStat = null;
      if(language != null)
      {
        switch( language )
        {
        case ENGLISH:
          guideCloseStat = isTwoWdMode ? "2wd*d.enguideclose" : "wct*d.enguideclose";
          break;
        case JAPANESE:
          guideCloseStat = isTwoWdMode ? "2wd*d.jpguideclose" : "wct*d.jpguideclose";
          break;
        case SIMPLIFIED_CHINESE:
        case TRADITIONAL_CHINESE:
          guideCloseStat = isTwoWdMode ? "2wd*d.cnguideclose" : "wct*d.cnguideclose";
          break;
        default:
        }
      }
      sendStat(guideCloseStat);  
      
      break;
    // Toggling the box fires guideCheckListener, which writes the preference.
    case R.id.WctDicGuideLabel:
      guideCheckBox.setChecked(!guideCheckBox.isChecked());
      break;
    // Toggling fires alwaysTranslateListener, which writes the per-language preference.
    case R.id.WctAlwaysTransCheckLayout:
      alwaysTranslateCheckBox.setChecked(!alwaysTranslateCheckBox.isChecked());
      break;
    // Same flow as close, but the manager is told to finish with a false result and the stat code
    // does not depend on the language.
    case R.id.DicCancelBtn:
      hideViews(false);
      if( dictionaryPlugIn != null )
      {
        dictionaryPlugIn.finishTranslation(false, true);
      }
      showToolbarTip();
    
      if(isTwoWdMode)
      {
        sendStat("2wd*d.enoff");
      }
      else
      {
        sendStat("wct*d.enoff");
      }
      break;
    }
  }
  
  public void setDictionaryPlugIn(TranslationManager dictionaryPlugIn)
  {
    this.dictionaryPlugIn = dictionaryPlugIn;
  }

  /**
   * On a change the flag is set and the checkbox is loaded from the language's preference with its
   * listener detached, so loading does not write the value back. A null language sets the flag and
   * clears the field but leaves the row as it was.
   */
  public void setLanguage(SupportedLanguage language)
  {
    if( this.language != language )
    {
      languageChanged = true;
      
      if( language != null )
      {
        if( language == SupportedLanguage.KOREAN )
        {
          alwaysTranslateLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
          alwaysTranslateLayout.setVisibility(View.VISIBLE);
          alwaysTranslateCheckBox.setOnCheckedChangeListener(null);
          alwaysTranslateCheckBox.setChecked( AppPreferences.getInstance().getBoolean(language.mAlwaysTranslationPrefId, false) );
          alwaysTranslateCheckBox.setOnCheckedChangeListener(alwaysTranslateListener);
        }
      }
    }
    
    // Assigned in every case, after the checks above have compared against the old value.
    this.language = language;
  }

  // cleared while the page may open no new windows; the guide popup is then not offered
  private boolean guideEnabled = true;

  /**
   * Disabling also hides a guide that is showing; enabling does not bring it back.
   */
  public void setGuideEnabled( boolean enabled )
  {
    guideEnabled = enabled;
    if( !enabled && guideLayout != null )
    {
      guideLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Does nothing while disabled; otherwise updateGuide decides whether to show the guide.
   */
  public void showGuidePopup()
  {
    if( guideEnabled )
    {
      updateGuide();
    }
  }

  // dictionary (tooltip) mode is on: the guide and panels make way for the page
  public void showToolTipMode()
  {
    hideViews( false );
  }

  /**
   * The hint hides itself after 5 seconds.
   */
  public void showToolTipGuide()
  {
    showHint();
  }

  // translation was asked for and is under way
  public void showTranslationMode()
  {
    showProgress();
  }

  /**
   * setLanguage must come first so that showLanguagePanel reads the new language for the notice
   * text and the always-translate row; the notice toast is then shown over the panel.
   */
  public void showTranslated( SupportedLanguage language )
  {
    setLanguage(language);
    showLanguagePanel();
    showNotice();
  }
}
