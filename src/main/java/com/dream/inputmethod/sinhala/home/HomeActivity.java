/*
 * Runs the main menu screen, which holds a vertical list of four navigation buttons, a line of
 * tips or an activation prompt, an activate-keyboard button, a banner ad and a check for an app
 * update. onCreate builds the views once. onStart runs on every return to the screen: it reloads
 * the activity if the saved app language changed, then switches the tips area depending on whether
 * the keyboard is activated. When activated it shows rotating tips, otherwise a fixed
 * not-activated message.
 */
package com.dream.inputmethod.sinhala.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.wizard.ActivateWizardActivity;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import common.ActivationUtils;
import common.BaseActivity;

import helpers.AppUpdateInfoListener;
import helpers.TipsRunnable;

public class HomeActivity extends BaseActivity implements HomeButtonAdapter.ButtonClickListener {

    public RecyclerView recyclerView;
    public TextSwitcher tipsSwitcher;

    public AdView adView;
    public Runnable tipsRunnable;

    public String appLanguage;
    public SharedPreferences preferences;
    public Handler handler;
    public Button activateKeyboardButton;
    public int tipIndex = 0;
    public AppUpdateManager appUpdateManager;
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_home);

        // Reaching this screen clears the first-run flag. SplashScreen reads that flag on later
        // launches to choose between the language picker and this screen.
        if (preferences.getBoolean("is_first_run", true)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_first_run", false);
            editor.apply();
        }

        // Remembered so onStart can detect a change to the saved language and rebuild the screen.
        appLanguage = preferences.getString("app_language", "en");

        recyclerView = findViewById(R.id.home_recycler_view);

        // Parallel arrays: index i gives the icon and label of button i. HomeButtonAdapter maps
        // positions 0 to 3 to themes, settings, help and about, so any reordering here must match
        // its click switch. The adapter counts items from the label array, so the icon array must
        // be at least as long.
        int iconResId[] = {R.drawable.ic_home_themes, R.drawable.ic_home_settings, R.drawable.ic_home_help, R.drawable.ic_home_about};
        int[] labelResId = {R.string.themes_home_button, R.string.settings_home_button, R.string.help_home_button, R.string.about_home_button};

        HomeButtonAdapter buttonAdapter = new HomeButtonAdapter(this, iconResId, labelResId);
        // The adapter acts on clicks only while this listener is set, and casts it back to
        // HomeActivity to start activities.
        buttonAdapter.listener = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(buttonAdapter);

        tipsSwitcher = findViewById(R.id.tips_text_switcher);
        // Bound to the main looper, so anything posted to it runs on the UI thread, where views
        // may be touched.
        handler = new Handler(Looper.getMainLooper());

        activateKeyboardButton = findViewById(R.id.activate_keyboard_button);
        activateKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ActivateWizardActivity.class);
                startActivity(intent);
            }
        });

        adView = new AdView(this, "HOME_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = findViewById(R.id.banner_ad_container);
        adContainer.addView(adView);

        adView.loadAd();

        // Asks the store whether an update is available, and listens for the answer
        appUpdateManager = AppUpdateManagerFactory.create(this);
        AppUpdateInfoListener updateInfoListener = new AppUpdateInfoListener(this, this);
        // MAIN_THREAD makes the success callback run on the UI thread. No failure listener is
        // attached, so nothing runs if the query fails.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD, updateInfoListener);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Removes every pending callback and message on this handler, so nothing posted to it runs
     * while stopped. onStart starts the tips again when the keyboard is activated.
     */
    @Override
    public void onStop() {
        super.onStop();
        tipsSwitcher.clearAnimation();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        String savedLanguage = preferences.getString("app_language", "en");
        // On a first start appLanguage already equals the saved value. recreate therefore runs
        // only after the preference changed while this activity existed, and the new onCreate then
        // reads the new value.
        if (!appLanguage.equals(savedLanguage)) {
            appLanguage = savedLanguage;
            recreate();
        }

        // When activated, the button is shrunk to a 1-pixel width, disabled and hidden. The tips
        // area loses its end margin so it can take the freed space.
        if (ActivationUtils.isKeyboardActivated(this)) {
            ConstraintLayout.LayoutParams activateButtonParams = (ConstraintLayout.LayoutParams) activateKeyboardButton.getLayoutParams();
            activateButtonParams.width = 1;
            activateKeyboardButton.setLayoutParams(activateButtonParams);
            activateKeyboardButton.setEnabled(false);
            activateKeyboardButton.setVisibility(View.INVISIBLE);

            ConstraintLayout.LayoutParams tipsTextViewParams = (ConstraintLayout.LayoutParams) tipsSwitcher.getLayoutParams();
            tipsTextViewParams.rightMargin = 0;
            tipsSwitcher.setLayoutParams(tipsTextViewParams);
            tipsSwitcher.setText("");
            tipsSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in));
            tipsSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out));
            String[] tipsArray = getResources().getStringArray(R.array.keyboard_tips);
            tipsRunnable = new TipsRunnable(this, tipsArray);
            // Run once here on the UI thread to show the first tip. A fresh TipsRunnable with the
            // current tips array is made on every start.
            tipsRunnable.run();
        } else {
            Context context = getApplicationContext();
            int margin = context.getResources().getDimensionPixelSize(R.dimen.tips_view_margin_end);
            ConstraintLayout.LayoutParams activateButtonParams = (ConstraintLayout.LayoutParams) activateKeyboardButton.getLayoutParams();
            // -2 is WRAP_CONTENT, which undoes the 1-pixel width set in the activated branch. The
            // end margin from the dimension resource makes room for the button beside the tips.
            activateButtonParams.width = -2;
            activateKeyboardButton.setLayoutParams(activateButtonParams);
            activateKeyboardButton.setEnabled(true);
            activateKeyboardButton.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams tipsTextViewParams = (ConstraintLayout.LayoutParams) tipsSwitcher.getLayoutParams();
            tipsTextViewParams.rightMargin = margin;
            tipsSwitcher.setLayoutParams(tipsTextViewParams);
            // Stops any slide animation left from the activated state before the fixed message is
            // shown.
            tipsSwitcher.clearAnimation();
            tipsSwitcher.setText(getString(R.string.keyboard_not_activated_message));
        }
    }
}
