/*
 * Exercises the settings screens by changing preferences through their widgets and checking stored
 * values, toasts, alert dialogs and the running keyboard. Each test first launches the splash so
 * the databases are prepared, then opens SettingsActivity. header() mimics a tap on a root header,
 * screen() returns whichever preference fragment now fills the settings container, and dialog()
 * finds the open preference dialog. The helpers idle the main looper where posted transactions or
 * dialogs must land before the assertions.
 */
package com.dream.inputmethod.sinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import app.dictionary.SuggestionsDatabase;

import com.dream.inputmethod.sinhala.home.SplashScreen;
import com.dream.inputmethod.sinhala.keyboard.KeyboardHost;
import com.dream.inputmethod.sinhala.settings.SettingsActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    @Before
    public void open() {
        // Launching the splash prepares the databases the suggestion tests query; the intent it
        // starts is popped and ignored.
        shadowOf(Robolectric.buildActivity(SplashScreen.class).setup().get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreferenceFragmentCompat screen() {
        // The root and each header's screen all go into the same container id, so after navigation
        // this returns the screen now shown.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Opens the root's header at the index, as a tap on it does. */
    private PreferenceFragmentCompat header(int index) {
        PreferenceFragmentCompat root = screen();
        Preference header = root.getPreferenceScreen().getPreference(index);
        // Calling onPreferenceStartFragment runs the activity's own navigation handler.
        // executePendingTransactions commits the fragment swap at once, so the screen returned is
        // the new one.
        settings.onPreferenceStartFragment(root, header);
        settings.getSupportFragmentManager().executePendingTransactions();
        return screen();
    }

    private DialogFragment dialog() {
        idle();
        // The preference dialog is added by a posted transaction, so the looper is idled first;
        // the tag is the fixed one the preference library gives its dialogs.
        return (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
    }

    @Test
    public void headersOpenTheirScreensAndBackReturnsToTheRoot() {
        assertEquals(settings.getString(R.string.title_activity_settings), settings.getTitle().toString());
        // The header at index 5 retitles the activity to the gestures header and shows its
        // preferences. Navigating up pops back to the root title and its themes header.
        header(5);
        assertEquals(settings.getString(R.string.header_gestures), settings.getTitle().toString());
        assertNotNull(screen().findPreference("gesture_sensitivity"));
        settings.onSupportNavigateUp();
        idle();
        assertEquals(settings.getString(R.string.title_activity_settings), settings.getTitle().toString());
        assertNotNull(screen().findPreference("themes_header"));
    }

    @Test
    public void layoutSettingsRebuildTheRunningKeyboard() {
        // KeyboardHost holds a running keyboard service whose Sinhala layout starts with 34 keys.
        // Turning number_row on rebuilds it to 44 while the service is alive, and the next input
        // start hands the rebuilt keyboard to the view, where key 41 is labelled ENGLISH.
        KeyboardHost host = new KeyboardHost();
        assertEquals(34, host.service.sinhalaKeyboard.keys.size());
        TwoStatePreference numberRow = header(1).findPreference("number_row");
        numberRow.setChecked(true);
        idle();
        assertEquals(44, host.service.sinhalaKeyboard.keys.size());
        host.startInput();
        assertEquals(44, host.service.keyboardView.getKeyboard().keys.size());
        assertEquals("ENGLISH", host.service.keyboardView.getKeyboard().keys.get(41).label.toString());
    }

    @Test
    public void vibrationStrengthIsSetInItsDialogAndSavedOnOkOnly() {
        PreferenceFragmentCompat preferencesScreen = header(1);
        preferencesScreen.findPreference("vibrate_strength").performClick();
        DialogFragment dialog = dialog();
        TextView value = dialog.getDialog().findViewById(R.id.seek_bar_value);
        // The dialog shows the stored value with an ms suffix, starting at 25; the plus key raises
        // it by one to 26, and OK stores 26.
        assertEquals("25ms", value.getText().toString());
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS));
        assertEquals("26ms", value.getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(26, preferences.getInt("vibrate_strength", 0));

        preferencesScreen.findPreference("vibrate_strength").performClick();
        dialog = dialog();
        // On the second opening, minus and then setProgress(0) bring the shown value down to 1ms,
        // its lowest. Cancel discards it, so the stored value stays 26.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS));
        SeekBar bar = dialog.getDialog().findViewById(R.id.sbp_seekbar);
        bar.setProgress(0);
        assertEquals("1ms", ((TextView) dialog.getDialog().findViewById(R.id.seek_bar_value)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(26, preferences.getInt("vibrate_strength", 0));
    }

    @Test
    public void appLanguageRecreatesTheScreen() {
        ListPreference language = header(1).findPreference("app_language");
        language.setValue("si");
        idle();
        // The recreate may or may not have finished the old instance by now, so either a destroyed
        // instance or a new one in the controller is accepted.
        assertTrue(settings.isDestroyed() || controller.get() != settings);
    }

    /**
     * Opens its own SuggestionsDatabase and counts rows whose word matches exactly, through a
     * bound parameter. The cursor and the database are both closed so the next open sees committed
     * data.
     */
    private static int words(String table, String word) {
        SuggestionsDatabase database = new SuggestionsDatabase(RuntimeEnvironment.getApplication());
        database.openDatabase();
        Cursor cursor = database.database.query(table, null, "word = ?", new String[]{word}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    @Test
    public void resettingSuggestionsForgetsLearntWords() {
        SuggestionsDatabase database = new SuggestionsDatabase(app);
        database.openDatabase();
        // A learnt word goes into one table. After the reset is confirmed it is gone, while the
        // word hello in suggestions_table_104 is still there and a done toast shows.
        database.database.execSQL("INSERT INTO suggestions_table_122 (word) VALUES ('zzlearnt')");
        database.close();
        assertEquals(1, words("suggestions_table_122", "zzlearnt"));

        header(2).findPreference("reset_suggestions_data").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.alert_dialog_positive_button).performClick();
        assertEquals(0, words("suggestions_table_122", "zzlearnt"));
        assertEquals(1, words("suggestions_table_104", "hello"));
        assertEquals(settings.getString(R.string.suggestions_reset_done_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emojiSuggestionsFollowWordSuggestionsAndSizeIsClamped() {
        // With word suggestions off, the emoji suggestions switch is disabled.
        preferences.edit().putBoolean("word_suggestions", false).commit();
        PreferenceFragmentCompat emoji = header(4);
        assertFalse(emoji.findPreference("emoji_suggestions").isEnabled());

        emoji.findPreference("emoji_size").performClick();
        DialogFragment dialog = dialog();
        SeekBar bar = dialog.getDialog().findViewById(R.id.sbp_seekbar);
        // The size dialog opens at 50, and setProgress(10) is raised to 40, the lowest size
        // allowed; OK then stores 40.
        assertEquals(50, bar.getProgress());
        bar.setProgress(10);
        assertEquals(40, bar.getProgress());
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(40, preferences.getInt("emoji_size", 0));
    }

    private File font(String key) {
        // The downloaded font for a style key lives in the app's emoji_fonts directory, so the key
        // android gives emoji_font_android.ttf.
        return new File(app.getDir("emoji_fonts", 0), "emoji_font_" + key + ".ttf");
    }

    private AlertDialog chooseFont(ListPreference fonts, String key) {
        fonts.setValue(key);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void emojiFontIsDownloadedThroughTheStorageOrTheOldOneIsKept() {
        ListPreference fonts = header(4).findPreference("emoji_font_style");
        // Choosing android asks to download first. Confirming writes the file, shows the
        // downloaded toast and stores the style, and switching back to default deletes the file
        // again.
        AlertDialog download = chooseFont(fonts, "android");
        download.findViewById(R.id.alert_dialog_positive_button).performClick();
        idle();
        assertTrue(font("android").isFile());
        assertEquals(settings.getString(R.string.emoji_font_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals("android", preferences.getString("emoji_font_style", ""));
        chooseFont(fonts, "default");
        assertFalse(font("android").exists());

        // the storage has no font of this name: the download fails and the choice goes back
        download = chooseFont(fonts, "apple");
        // When the download fails, no file is left and the stored style stays default.
        download.findViewById(R.id.alert_dialog_positive_button).performClick();
        idle();
        assertEquals(settings.getString(R.string.emoji_font_download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(font("apple").exists());
        assertEquals("default", preferences.getString("emoji_font_style", ""));
    }

    @Test
    public void fullEmojiSetNeedsTheAndroidFont() {
        // Turning the full set on without the android font is undone at once and a dialog asks
        // first. Confirming checks the switch and stores the android font style.
        TwoStatePreference fullSet = header(4).findPreference("enable_full_emoji_set");
        fullSet.setChecked(true);
        idle();
        assertFalse(fullSet.isChecked());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.enable_full_emoji_set_dialog_title),
                ((TextView) alert.findViewById(R.id.alert_dialog_title)).getText().toString());
        alert.findViewById(R.id.alert_dialog_positive_button).performClick();
        idle();
        assertTrue(fullSet.isChecked());
        assertEquals("android", preferences.getString("emoji_font_style", ""));
    }

    @Test
    public void turningTheDeleteGestureOffTurnsUndoOff() {
        PreferenceFragmentCompat gestures = header(5);
        TwoStatePreference delete = gestures.findPreference("gesture_delete");
        TwoStatePreference undo = gestures.findPreference("gesture_undo_delete");
        // Undo starts checked, and unchecking delete unchecks it at once without running the
        // looper.
        assertTrue(undo.isChecked());
        delete.setChecked(false);
        assertFalse(undo.isChecked());
    }

    @Test
    public void themesHeaderNeedsTheNetworkThenActivation() {
        // The keyboard isn't activated in this test, so the themes header opens the wizard. With
        // no network nothing starts and the no-internet toast shows instead.
        screen().findPreference("themes_header").performClick();
        assertEquals(".wizard.ActivateWizardActivity", shadowOf(settings).getNextStartedActivity().getComponent().getShortClassName());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen().findPreference("themes_header").performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(settings.getString(R.string.unable_open_themes_no_internet), ShadowToast.getTextOfLatestToast());
    }
}
