/*
 * Robolectric UI tests for clipboard clips, the personal dictionary screen, its password lock, the
 * settings gate that asks for that password, and shortcut suggestions on the keyboard. Before each
 * test the splash screen is built and set up, and the activity it launches is taken off the queue.
 * Helpers drive the screens by setting fields and clicking buttons, then idle the main looper
 * where work has been posted.
 */
package com.dream.inputmethod.sinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.clipboard.ClipboardDatabase;
import app.dictionary.SuggestionsDatabase;

import com.dream.inputmethod.sinhala.clipboard.AddNewClipActivity;
import com.dream.inputmethod.sinhala.home.SplashScreen;
import com.dream.inputmethod.sinhala.keyboard.KeyboardHost;
import com.dream.inputmethod.sinhala.settings.SettingsActivity;
import com.dream.inputmethod.sinhala.suggestions.PersonalDictionaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import security.FileStore;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * The app's default preferences, where the dictionary password's hash is stored and read.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void prepareDatabases() {
        // getNextStartedActivity pops the splash screen's launch intent, so later started-activity
        // checks see only their own launches.
        shadowOf(Robolectric.buildActivity(SplashScreen.class).setup().get()).getNextStartedActivity();
    }

    private static void idle() {
        // Runs every task posted to the main looper, so UI updates made after a click are done
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int clips(String where) {
        // A fresh helper per call reads what was actually stored, not in-memory state. A null
        // where counts every row.
        ClipboardDatabase database = new ClipboardDatabase(RuntimeEnvironment.getApplication());
        database.openDatabase();
        Cursor cursor = database.database.query("clip_items_table", null, where, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    private static AddNewClipActivity addClip(String text, boolean pinned) {
        AddNewClipActivity activity = Robolectric.buildActivity(AddNewClipActivity.class).setup().get();
        activity.newClipEditText.setText(text);
        activity.pinClipCheckBox.setChecked(pinned);
        // The clip is entered through the activity's own button, as a user would.
        activity.saveClipButton.performClick();
        return activity;
    }

    @Test
    public void addedClipIsSavedOnceAndListedOnTheKeyboard() {
        AddNewClipActivity activity = addClip("  meet at six ", true);
        assertTrue(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clip_item_added), ShadowToast.getTextOfLatestToast());
        // The leading and trailing spaces were trimmed before saving, and the pinned box was
        // stored as 1.
        assertEquals(1, clips("clip_item = 'meet at six' AND pinned = 1"));
        addClip("meet at six", false);
        // The same trimmed text added again, this time unpinned, leaves a single row, so
        // duplicates aren't stored twice.
        assertEquals(1, clips(null));

        KeyboardHost host = new KeyboardHost();
        // Opening the clipboard panel loads the saved clips into the keyboard's adapter.
        host.service.mainCandidateView.findViewById(R.id.candidate_button_clipboard).performClick();
        assertEquals(1, host.service.clipboardAdapter.getItemCount());
        // clipItems maps the clip's text to its pinned flag, which is true here.
        assertTrue(host.service.clipItems.get("meet at six"));
    }

    @Test
    public void blankClipShowsTheErrorAndStays() {
        AddNewClipActivity activity = addClip("   ", false);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.add_clip_item_hint), activity.newClipEditText.getError().toString());
        // Blank input shows the hint as an error, keeps the activity open and saves nothing.
        assertEquals(0, clips(null));
    }

    private static void addWord(PersonalDictionaryActivity activity, String word, String shortcut) {
        // A null argument opens the add dialog, as opposed to editing an existing word.
        activity.showAddWordDialog(null);
        activity.wordInput.setText(word);
        activity.shortcutInput.setText(shortcut);
        activity.positiveButton.performClick();
        idle();
    }

    private static String row(PersonalDictionaryActivity activity, int position, int view) {
        RecyclerView list = activity.findViewById(R.id.personal_dictionary_recycler_view);
        // measure and layout create the view holders that findViewHolderForAdapterPosition needs;
        // 720×2000 leaves room for the rows asked for.
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(view)).getText().toString();
    }

    @Test
    public void dictionaryListsAddsEditsDeletesAndClears() {
        PersonalDictionaryActivity activity = Robolectric.buildActivity(PersonalDictionaryActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.add_words_message);
        assertEquals(activity.getString(R.string.add_words_to_dictionary_message), message.getText().toString());

        // An empty word is rejected even when a shortcut is given.
        addWord(activity, "", "x");
        assertEquals(activity.getString(R.string.word_empty_error), activity.wordInput.getError().toString());
        addWord(activity, "ආයුබෝවන්", "ab");
        addWord(activity, "dream", "");
        // The empty-list message is cleared once words exist.
        assertEquals("", message.getText().toString());
        // The list shows the newest word first: "dream" was added last, sits at position 0 and is
        // labelled "1.", counting from one.
        assertEquals("dream", row(activity, 0, R.id.personal_dictionary_word));
        assertEquals("1.", row(activity, 0, R.id.dictionary_item_index));
        assertEquals("ab", row(activity, 1, R.id.personal_dictionary_shortcut));

        RecyclerView list = activity.findViewById(R.id.personal_dictionary_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.wordInput.setText("dreams");
        activity.positiveButton.performClick();
        // As the assertions show, activity.words keeps insertion order while the list is reversed,
        // so adapter position p maps to index size − 1 − p. With two words, the edited row 0 is
        // index 1.
        assertEquals("dreams", activity.words.get(1));

        // Row 1 is index 0, the first word added; a long click opens a popup holding its delete
        // button.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete_word_button).performClick();
        assertEquals(1, activity.words.size());
        assertEquals("dreams", activity.words.get(0));

        // Clearing asks for confirmation first; only the positive button empties the list.
        shadowOf(activity).clickMenuItem(R.id.clear_dictionary_menu_item);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.alert_dialog_positive_button).performClick();
        assertEquals(0, activity.words.size());
    }

    @Test
    public void shortcutTakesLettersOnlyUpToSix() {
        PersonalDictionaryActivity activity = Robolectric.buildActivity(PersonalDictionaryActivity.class).setup().get();
        activity.shortcutInput.setText("ab1");
        // A text containing a non-letter is dropped whole, rather than only its digit being
        // removed.
        assertEquals("", activity.shortcutInput.getText().toString());
        activity.shortcutInput.setText("abcdefgh");
        // Eight letters are cut to the first six.
        assertEquals("abcdef", activity.shortcutInput.getText().toString());
    }

    private static String setPassword(PersonalDictionaryActivity activity, String first, String second) {
        shadowOf(activity).clickMenuItem(R.id.lock_dictionary_menu_item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText one = dialog.findViewById(R.id.input_field_1);
        EditText two = dialog.findViewById(R.id.input_field_2);
        one.setText(first);
        two.setText(second);
        dialog.findViewById(R.id.positive_button).performClick();
        // Reports the first field's error before the second's, or null when both are clean.
        CharSequence error = one.getError() != null ? one.getError() : two.getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void passwordIsCheckedThenSavedAndChanged() {
        PersonalDictionaryActivity activity = Robolectric.buildActivity(PersonalDictionaryActivity.class).setup().get();
        // A single space counts as nothing entered, so the input is checked after trimming.
        assertEquals(activity.getString(R.string.password_not_entered_error), setPassword(activity, " ", ""));
        // Three characters fail the length check, while the four-character passwords below pass
        // it.
        assertEquals(activity.getString(R.string.password_length_error), setPassword(activity, "abc", "abc"));
        assertEquals(activity.getString(R.string.passwords_does_not_match_error), setPassword(activity, "abcd", "abce"));
        assertNull(setPassword(activity, "abcd", "abcd"));
        // Only the SHA-256 hex of the password is stored, never the text itself.
        assertEquals(FileStore.hash("abcd"), preferences.getString("personal_dictionary_password", ""));
        assertEquals(activity.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());

        Menu menu = shadowOf(activity).getOptionsMenu();
        // Menu creation runs again, so the item's title reflects the saved password.
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.change_dictionary_password_menu_title),
                menu.findItem(R.id.lock_dictionary_menu_item).getTitle().toString());
        assertNull(setPassword(activity, "wxyz", "wxyz"));
        // With a password already saved, setting another one counts as a change.
        assertEquals(activity.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpenTheDictionaryOnlyWithTheRightPassword() {
        // The hash is seeded directly, because the settings gate compares against the stored hash.
        preferences.edit().putString("personal_dictionary_password", FileStore.hash("abcd")).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat header = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The dictionary preferences are the fourth entry of the header screen; reordering that
        // screen would point this at another preference.
        settings.onPreferenceStartFragment(header, header.getPreferenceScreen().getPreference(3));
        settings.getSupportFragmentManager().executePendingTransactions();
        PreferenceFragmentCompat dictionary = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        dictionary.findPreference("open_personal_dictionary").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.input_field);
        field.setText("abce");
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(settings.getString(R.string.incorrect_password_error), field.getError().toString());
        // A wrong password starts no activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
        field.setText("abcd");
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(PersonalDictionaryActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typedShortcutSuggestsItsWord() {
        SuggestionsDatabase database = new SuggestionsDatabase(RuntimeEnvironment.getApplication());
        database.openDatabase();
        // The row is written straight into the suggestions database, so the keyboard must read
        // shortcuts from storage.
        database.database.execSQL("INSERT INTO personal_dictionary_table (word, shortcut) VALUES ('ආයුබෝවන්', 'ab')");
        database.close();
        KeyboardHost host = new KeyboardHost();
        // not at the start of a sentence, where the first letter would be capitalised
        host.type("x ab");
        // Builds the suggestion row for the typed text, which should offer the shortcut's word in
        // the second slot.
        host.suggestions();
        assertEquals("ආයුබෝවන්", host.service.suggestedWordView2.getText().toString());
    }
}
