/*
 * Walks the user through keyboard activation in a pager that cannot be swiped, checking progress
 * on onStart and on every window focus change so the checks run again each time the screen
 * returns. Page 0 checks the enabled input methods directly, while page 1 posts a check 100 ms
 * later on a main-thread handler that onDestroy empties. When started with opened_by_themes,
 * pausing after activation opens the theme store.
 */
package com.dream.inputmethod.sinhala.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.home.HomeActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

import common.BaseActivity;
import common.ActivationUtils;

import wizardpages.TabTitleProvider;
import wizardpages.WizardPagerAdapter;

/**
 * Two-page setup wizard. Page 0 waits until this package is an enabled input method; page 1 waits
 * for ActivationUtils.isKeyboardActivated and then finishes.
 */
public class ActivateWizardActivity
  extends BaseActivity
{
  public static final int FIRST_PAGE = 0;
  public ViewPager2 pager;
  /**
   * Runs the delayed page-1 checks on the main thread; onDestroy clears its queue and sets it to
   * null.
   */
  public Handler handler;
  public boolean openedByThemes = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_activate_keyboard);
    
    this.handler = new Handler(Looper.getMainLooper());
    
    this.pager = ((ViewPager2)findViewById(R.id.activate_keyboard_viewpager));
    // With swiping off, pages change only through advanceWizardPage.
    this.pager.setUserInputEnabled(false);
    TabLayout tabLayout = (TabLayout)findViewById(R.id.activate_keyboard_tablayout);
    
    this.pager.setAdapter(new WizardPagerAdapter(this));
    ViewPager2 vp = this.pager;
    TabTitleProvider tabTitleProvider = new TabTitleProvider(this);
    TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, vp, tabTitleProvider);
    tabLayoutMediator.attach();
    
    Intent receivedIntent = getIntent();
    if (receivedIntent.getExtras() != null) {
      this.openedByThemes = receivedIntent.getExtras().getBoolean("opened_by_themes");
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    
    // Drops any queued check so none runs after the activity is destroyed.
    this.handler.removeCallbacksAndMessages(null);
    this.handler = null;
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // Only when the wizard came from the themes screen and the keyboard is already active.
    if (this.openedByThemes) {
      if (ActivationUtils.isKeyboardActivated(this)) {
        startActivity(new Intent(this, ThemesStoreActivity.class));
      }
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    advanceWizardPage();
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    advanceWizardPage();
  }
  
  public final void advanceWizardPage()
  {
    int pageIndex = pager.getCurrentItem();
    if (pageIndex == 0)
    {
      // Moves on once this keyboard is among the enabled input methods
      List<InputMethodInfo> enabledInputMethods = ((InputMethodManager)getApplicationContext()
        .getSystemService(INPUT_METHOD_SERVICE)).getEnabledInputMethodList();
      boolean samePckgName = false;
      for (InputMethodInfo info : enabledInputMethods) {
        // Any enabled input method from this package counts, matched by package name alone.
        if (info.getPackageName().equals(getPackageName())) {
          samePckgName = true;
          break;
        }
      }
      if (samePckgName) {
        pager.setCurrentItem(1);
      }
      // After moving to page 1 the page-1 check waits for the next onStart or focus change.
      return;
    }
    if (pageIndex == 1)
    {
      // Each call queues its own check; the isFinishing test below keeps a later one from acting
      // twice.
      handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          // A second queued check finds the wizard already finishing and does nothing.
          if (!isFinishing() && ActivationUtils.isKeyboardActivated(ActivateWizardActivity.this.getApplicationContext()))
          {
            // A missing "is_first_run" value counts as true, so HomeActivity opens.
            if (PreferenceManager.getDefaultSharedPreferences(ActivateWizardActivity.this.getApplicationContext())
              .getBoolean("is_first_run", true)) {
              ActivateWizardActivity.this.startActivity(new Intent(ActivateWizardActivity.this.getApplicationContext(), 
                HomeActivity.class));
            }
            ActivateWizardActivity.this.finish();
          }
        }
      }, 100L);
    }
  }
  
  /**
   * Back is ignored, so the wizard can only be left by finishing it.
   */
  @Override
  public void onBackPressed() {}
}
