/*
 * Drives the app's activities under Robolectric and checks where each screen goes next and what it
 * shows. The application context and its default SharedPreferences are shared with the activities,
 * so one screen's stored choices (first run, app language, prepared databases, denied permission)
 * steer the next screen built in the same test. started() pops the next intent an activity fired,
 * enableKeyboard fakes the input-method system state, and idle() or idleFor run posted main-looper
 * work so that delayed and asynchronous steps take effect. Each activity is built fresh with
 * buildActivity(...).setup(), which takes it through create, start and resume.
 */
package com.dream.inputmethod.sinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.about.AboutActivity;
import com.dream.inputmethod.sinhala.help.HelpActivity;
import com.dream.inputmethod.sinhala.help.PhoneticsIndexActivity;
import com.dream.inputmethod.sinhala.home.HomeActivity;
import com.dream.inputmethod.sinhala.home.SplashScreen;
import com.dream.inputmethod.sinhala.permissions.MicPermissionActivity;
import com.dream.inputmethod.sinhala.settings.SettingsActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import com.dream.inputmethod.sinhala.wizard.ActivateWizardActivity;
import com.dream.inputmethod.sinhala.wizard.SelectLanguage;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import helpers.AppUpdateInfoListener;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same default preferences file the activities read and write, so a commit() here
     * steers them and their own writes can be asserted.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Pops the activity's next started intent and returns its package-relative class name (such as
     * ".home.HomeActivity") for explicit intents, the action for implicit ones, and null when
     * nothing was started. Because each call consumes the intent, a later call sees only intents
     * started after it.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    /**
     * Runs every task already queued on the paused main looper without moving the clock, so
     * delayed tasks need idleFor instead.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This keyboard enabled in the system settings, and selected when selected is set. */
    private void enableKeyboard(boolean selected) {
        // The id of this InputMethodInfo is built from the package and service class names;
        // writing that id to DEFAULT_INPUT_METHOD makes the keyboard selected, while any other id
        // leaves it enabled but not selected.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(),
                "com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService", "Dream Keyboard", null);
        // The enabled list is replaced by a list holding only this keyboard, so a second call
        // overrides whatever an earlier call set.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                selected ? info.getId() : "other/.Keyboard");
    }

    @Test
    public void splashPreparesOnFirstRunThenRoutesByFirstRun() {
        // The first launch copies the suggestions database into the app's databases directory and
        // records databases_prepared before routing to language selection.
        SplashScreen first = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(".wizard.SelectLanguage", started(first));
        assertTrue(preferences.getBoolean("databases_prepared", false));
        assertTrue(new File(app.getDir("databases", 0), "suggestions").isFile());

        // Until is_first_run is stored as false, later launches still route to SelectLanguage;
        // commit() writes at once, so the next splash built reads the new value and goes home.
        assertEquals(".wizard.SelectLanguage", started(Robolectric.buildActivity(SplashScreen.class).setup().get()));
        preferences.edit().putBoolean("is_first_run", false).commit();
        assertEquals(".home.HomeActivity", started(Robolectric.buildActivity(SplashScreen.class).setup().get()));
    }

    @Test
    public void anInterruptedFirstRunIsCleanedOnDestroy() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Flipping databases_prepared back to false after setup makes the preparation look
        // unfinished, so destroying the splash is expected to delete both copied databases.
        preferences.edit().putBoolean("databases_prepared", false).commit();
        splash.destroy();
        assertFalse(new File(app.getDir("databases", 0), "suggestions").exists());
        assertFalse(new File(app.getDir("databases", 0), "emoji").exists());
    }

    @Test
    public void languageChoiceSwapsTextsStoresItAndTheScreensFollow() {
        SelectLanguage select = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        // Clicking the Sinhala radio button swaps the title and button texts to their Sinhala
        // strings straight away; the choice is stored only when continue is clicked, which also
        // finishes the screen.
        select.findViewById(R.id.sinhala_radio_button).performClick();
        assertEquals(app.getString(R.string.select_language_title_sinhala),
                ((TextView) select.findViewById(R.id.select_language_title_textview)).getText().toString());
        assertEquals(app.getString(R.string.continue_sinhala),
                ((TextView) select.findViewById(R.id.language_continue_button)).getText().toString());
        select.findViewById(R.id.language_continue_button).performClick();
        assertEquals("si", preferences.getString("app_language", ""));
        assertEquals(".wizard.ActivateWizardActivity", started(select));
        assertTrue(select.isFinishing());

        // A HomeActivity built after the choice resolves its strings in the stored language, so
        // the settings label comes back in Sinhala.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("සැකසුම්", home.getString(R.string.settings_home_button));
    }

    @Test
    public void wizardMovesOnAsTheKeyboardIsEnabledAndSelected() {
        ActivityController<ActivateWizardActivity> controller = Robolectric.buildActivity(ActivateWizardActivity.class).setup();
        ActivateWizardActivity wizard = controller.get();
        // The pager starts on page 0, whose button sends the user to the system input-method
        // settings.
        assertEquals(0, wizard.pager.getCurrentItem());
        wizard.findViewById(R.id.wizard_page_button).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started(wizard));

        enableKeyboard(false);
        // onWindowFocusChanged(true) is called by hand, as returning from the settings would
        // trigger it. With the keyboard enabled but not selected the pager moves to page 1, and
        // 200 ms later the wizard is still open.
        wizard.onWindowFocusChanged(true);
        assertEquals(1, wizard.pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(wizard.isFinishing());

        enableKeyboard(true);
        // Once the keyboard is also selected, the next focus return queues the move to
        // HomeActivity; idling 200 ms runs it and the wizard finishes.
        wizard.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(".home.HomeActivity", started(wizard));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void wizardOpenedForThemesGoesOnToTheStore() {
        enableKeyboard(true);
        // With opened_by_themes set and the keyboard already enabled and selected, pausing the
        // wizard is enough for it to start the themes store instead of home.
        Intent intent = new Intent(app, ActivateWizardActivity.class).putExtra("opened_by_themes", true);
        ActivityController<ActivateWizardActivity> controller = Robolectric.buildActivity(ActivateWizardActivity.class, intent).setup();
        controller.pause();
        assertEquals(".themes.ThemesStoreActivity", started(controller.get()));
    }

    private HomeActivity home() {
        // Idling after setup lets posted work, such as the RecyclerView laying out its rows,
        // finish before rows are looked up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows that aren't laid out, so this needs a
     * home built through home(). The tests show row 0 is themes, 1 settings, 2 help and 3 about.
     */
    private static void clickRow(HomeActivity home, int row) {
        RecyclerView list = home.findViewById(R.id.home_recycler_view);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void homeRowsOpenTheirScreens() {
        HomeActivity home = home();
        // Opening HomeActivity clears is_first_run, which is what makes later splash launches go
        // straight home.
        assertFalse(preferences.getBoolean("is_first_run", true));
        clickRow(home, 1);
        assertEquals(".settings.SettingsActivity", started(home));
        clickRow(home, 2);
        assertEquals(".help.HelpActivity", started(home));
        clickRow(home, 3);
        assertEquals(".about.AboutActivity", started(home));
        home.findViewById(R.id.activate_keyboard_button).performClick();
        assertEquals(".wizard.ActivateWizardActivity", started(home));
    }

    @Test
    public void screenTitlesFollowTheAppLanguage() {
        // app_language is stored before any screen is built, so the Settings and Help activities
        // started from the home rows show Sinhala action bar titles. They are built from the very
        // intents home fired, so any extras the rows set are kept.
        preferences.edit().putString("app_language", "si").commit();
        HomeActivity home = home();
        clickRow(home, 1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("සැකසුම්", settings.getSupportActionBar().getTitle().toString());
        clickRow(home, 2);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("උදව්", help.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void themesRowNeedsTheNetworkThenActivation() {
        HomeActivity home = home();
        // The first tap, with the keyboard not yet activated, opens the wizard with
        // opened_by_themes so it can go on to the store once activation is done.
        clickRow(home, 0);
        Intent wizard = shadowOf(home).getNextStartedActivity();
        assertEquals(".wizard.ActivateWizardActivity", wizard.getComponent().getShortClassName());
        assertTrue(wizard.getBooleanExtra("opened_by_themes", false));

        enableKeyboard(true);
        clickRow(home, 0);
        assertEquals(".themes.ThemesStoreActivity", started(home));

        // With no active network the row starts nothing and shows the no-internet toast instead,
        // even though the keyboard is activated by now.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickRow(home, 0);
        assertNull(started(home));
        assertEquals(app.getString(R.string.unable_open_themes_no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** The texts the tips switcher holds (under Robolectric the shown one isn't always current). */
    private static String tip(HomeActivity home) {
        // Both children are joined with a pipe, so a contains check finds a text whether it sits
        // in the shown view or the incoming one.
        TextSwitcher switcher = home.findViewById(R.id.tips_text_switcher);
        return ((TextView) switcher.getChildAt(0)).getText() + "|" + ((TextView) switcher.getChildAt(1)).getText();
    }

    @Test
    public void tipsRotateOnceActivatedElseTheMessageShows() {
        // Without an activated keyboard the switcher holds the not-activated message instead of a
        // tip.
        assertTrue(tip(home()).contains(app.getString(R.string.keyboard_not_activated_message)));

        enableKeyboard(true);
        HomeActivity home = home();
        String[] tips = app.getResources().getStringArray(R.array.keyboard_tips);
        // Once activated, the first tip shows and the activate button is hidden; six seconds of
        // looper time later the second tip has been switched in.
        assertTrue(tip(home).contains(tips[0]));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.activate_keyboard_button).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(tip(home).contains(tips[1]));
    }

    @Test
    public void homeRecreatesWhenTheLanguageChanged() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity before = controller.get();
        // The activity is paused and stopped, app_language changes, and then it restarts.
        // HomeActivity should notice the change and recreate itself, so the old instance ends up
        // destroyed and the controller's current instance reads Sinhala strings.
        controller.pause().stop();
        preferences.edit().putString("app_language", "si").commit();
        controller.restart();
        idle();
        assertTrue(before.isDestroyed());
        assertEquals("සැකසුම්", controller.get().getString(R.string.settings_home_button));
    }

    @Test
    public void anAvailableUpdateStartsTheUpdateFlow() {
        HomeActivity home = home();
        FakeAppUpdateManager updates = new FakeAppUpdateManager(app);
        // The fake replaces the activity's update manager field, and setUpdateAvailable(2) makes
        // it report an update with that version code. AppUpdateInfoListener is given the home
        // activity as both arguments, and its success handler should start the update flow, which
        // the fake reports as a visible confirmation dialog.
        home.appUpdateManager = updates;
        updates.setUpdateAvailable(2);
        AppUpdateInfoListener callback = new AppUpdateInfoListener(home, home);
        updates.getAppUpdateInfo().addOnSuccessListener(callback::onSuccess);
        idle();
        assertTrue(updates.isConfirmationDialogVisible());
    }

    @Test
    public void helpExpandsItsAnswersAndOpensThePhoneticsIndex() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ExpandableListView list = help.findViewById(R.id.help_faqs_listview);
        // The FAQ adapter has six groups, and the first answer's text is a Spanned whose plain
        // text starts with the expected instruction.
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        View answer = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        CharSequence text = ((TextView) answer.findViewById(R.id.list_item_textview)).getText();
        assertTrue(text instanceof Spanned && text.toString().startsWith("Choose the සිංහල tab"));
        // openPhoneticsIndex is a click handler, called here directly with a null view.
        help.openPhoneticsIndex(null);
        assertEquals(".help.PhoneticsIndexActivity", started(help));
    }

    @Test
    public void phoneticsIndexListsFiveGroupsOfLetters() {
        PhoneticsIndexActivity index = Robolectric.buildActivity(PhoneticsIndexActivity.class).setup().get();
        ExpandableListView list = index.findViewById(R.id.phonetics_index_listview);
        // The index has five groups, the first with sixteen letters; child 0 of group 1 pairs a
        // Sinhala letter with two Latin spellings joined by a comma and a space.
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        assertEquals(16, list.getExpandableListAdapter().getChildrenCount(0));
        View row = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        assertEquals("\u0d9a", ((TextView) row.findViewById(R.id.index_item_sinhala_letter)).getText().toString());
        assertEquals("ka, ca", ((TextView) row.findViewById(R.id.index_item_english_letters)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Each row's click starts an intent whose data URI or action is checked, and sharing goes
        // through a chooser.
        assertEquals("Version 1.8.21", ((TextView) about.findViewById(R.id.about_details_app_version)).getText().toString());
        about.findViewById(R.id.about_details_rate_app).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_details_share_app).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(about));
        about.findViewById(R.id.about_details_website).performClick();
        assertEquals("https://www.sample-app.example", shadowOf(about).getNextStartedActivity().getDataString());
        // no app for mailto: nothing starts
        about.findViewById(R.id.about_details_email).performClick();
        assertNull(started(about));
        // no app for fb://: the web page opens instead
        about.findViewById(R.id.about_details_fb_group).performClick();
        assertEquals("https://www.facebook.com/sample.app.page", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutLinkWithNoAppToOpenItSaysSo() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // checkActivities(true) makes startActivity throw when no activity matches, so both links
        // reach the not-found path and show the error toast.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.about_details_fb_page).performClick();
        assertEquals(app.getString(R.string.activity_not_found_error), ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.about_details_privacy_policy).performClick();
        assertEquals(app.getString(R.string.activity_not_found_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void micPermissionGrantedOrDenied() {
        MicPermissionActivity granted = Robolectric.buildActivity(MicPermissionActivity.class).setup().get();
        // requestMicPermission records a RECORD_AUDIO request; the result is then delivered by
        // hand with request code 4, and a grant shows voice_typing_enabled and finishes the
        // screen.
        granted.requestMicPermission(null);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
        granted.onRequestPermissionsResult(4, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.voice_typing_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(granted.isFinishing());

        MicPermissionActivity denied = Robolectric.buildActivity(MicPermissionActivity.class).setup().get();
        // A denial stores mic_permission_denied_permanently and shows the denied toast.
        denied.onRequestPermissionsResult(4, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(preferences.getBoolean("mic_permission_denied_permanently", false));
        assertEquals(app.getString(R.string.voice_typing_permission_denied), ShadowToast.getTextOfLatestToast());

        MicPermissionActivity next = Robolectric.buildActivity(MicPermissionActivity.class).setup().get();
        // A later screen reads that stored flag. Its message starts with the denied text, and its
        // button opens the app's details settings instead of asking again.
        assertTrue(((TextView) next.findViewById(R.id.mic_permission_message)).getText().toString().startsWith("The microphone permission was denied"));
        next.requestMicPermission(null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(next));
    }
}
