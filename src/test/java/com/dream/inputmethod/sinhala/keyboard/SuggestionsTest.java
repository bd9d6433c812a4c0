/*
 * Checks word suggestions, learning and prediction end to end. Words are typed through
 * KeyboardHost, the suggestions thread is drained, and the three suggestion views or the
 * dictionary tables are read. The helpers open a SuggestionsDatabase for each query or statement
 * and close it again, so a test can seed rows or inspect what the service wrote between key
 * presses. Preferences are committed before a new host is built, since each service reads them
 * when it starts.
 */
package com.dream.inputmethod.sinhala.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.text.InputType;

import androidx.preference.PreferenceManager;

import app.dictionary.SuggestionsDatabase;

import com.dream.inputmethod.sinhala.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuggestionsTest {

    /**
     * The three views are joined with bars, so no suggestions at all reads as "||".
     */
    private static String shown(KeyboardHost host) {
        return host.service.suggestedWordView1.getText() + "|" + host.service.suggestedWordView2.getText()
                + "|" + host.service.suggestedWordView3.getText();
    }

    private static SuggestionsDatabase database() {
        SuggestionsDatabase database = new SuggestionsDatabase(RuntimeEnvironment.getApplication());
        database.openDatabase();
        return database;
    }

    /**
     * Returns the first column of the first row, or null when the query matches nothing.
     */
    private static String value(String sql, String... args) {
        SuggestionsDatabase database = database();
        Cursor cursor = database.database.rawQuery(sql, args);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        database.close();
        return value;
    }

    private static void execute(String sql, Object... args) {
        SuggestionsDatabase database = database();
        database.database.execSQL(sql, args);
        database.close();
    }

    @Test
    public void prefixShowsThreeSuggestionsAndATapReplacesTheWord() {
        KeyboardHost host = new KeyboardHost();
        // The leading "x " keeps the word off the field's start, where suggestions come
        // capitalised.
        host.type("x he").suggestions();
        assertEquals("help|hello|here", shown(host));
        host.service.suggestedWordView2.performClick();
        host.idle();
        // The tapped suggestion replaces the partial word and adds a space, and the field's first
        // letter was capitalised as typed.
        assertEquals("X hello ", host.text());

        // Switches to the Sinhala input, whose suggestions come from its own words.
        host.service.sinhalaTabButton.performClick();
        host.type("ma").suggestions();
        assertEquals("මව|මම|මිතුරා", shown(host));
    }

    @Test
    public void prefixMatchesComeBeforeTheEndingFallback() {
        KeyboardHost host = new KeyboardHost();
        execute("INSERT INTO suggestions_table_122 (word, frequency) VALUES ('zoo', 1), ('zzoo', 2), ('zebra', 9)");
        host.type("x zoo").suggestions();
        // zebra has the highest frequency but no match. zoo matches as a prefix and is listed
        // before zzoo, which only matches by ending.
        assertEquals("[zoo, zzoo]", host.service.currentSuggestions.toString());
    }

    @Test
    public void wordsAreLearntAndTheNextWordIsPredicted() throws InterruptedException {
        KeyboardHost host = new KeyboardHost();
        host.type("x hello ").suggestions();
        // A word followed by a space is counted once in the bundled table.
        assertEquals("1", value("SELECT usage FROM suggestions_table_104 WHERE word = ?", "hello"));
        host.type("world ").suggestions();
        assertEquals("world", value("SELECT word FROM personal_dictionary_table WHERE word = ?", "world"));
        // The pair of words typed one after the other is stored as a prediction.
        assertEquals("world", value("SELECT next_words FROM next_suggestions_table WHERE word = ?", "hello"));
        // a restarted input quits the old suggestions thread for its new one
        Thread first = host.service.speechThread;
        host.service.onStartInputView(host.editorInfo, true);
        // Waits up to five seconds, since quitting a looper does not end its thread at once.
        first.join(5000); // a quit looper ends its thread a moment later
        assertFalse(first.isAlive());
        host.type("hello ").suggestions();
        // After "hello " with no new letters, the one prediction is shown in the middle view.
        assertEquals("|world|", shown(host));
    }

    @Test
    public void aFullPersonalDictionaryIsPrunedInsteadOfGrowing() {
        KeyboardHost host = new KeyboardHost();
        SuggestionsDatabase database = database();
        database.database.beginTransaction();
        // A single transaction keeps the 2000 inserts fast; usages run from 0 to 1999.
        for (int i = 0; i < 2000; i++) {
            database.database.execSQL("INSERT INTO personal_dictionary_table (word, usage) VALUES (?, ?)", new Object[]{"w" + i, i});
        }
        database.database.setTransactionSuccessful();
        database.database.endTransaction();
        database.close();
        host.type("x brandnew ").suggestions();
        // With 2000 rows plus the new word, the table is cut to 1500, and the row with usage 0 is
        // among those dropped.
        assertEquals("1500", value("SELECT COUNT(*) FROM personal_dictionary_table"));
        assertEquals(null, value("SELECT word FROM personal_dictionary_table WHERE word = ?", "w0"));
    }

    @Test
    public void emojiAreSuggestedByNameWhenTurnedOn() {
        KeyboardHost host = new KeyboardHost();
        host.type("x dog").suggestions();
        // The suggestion is matched against the same escaped string the test uses.
        assertTrue(host.service.currentSuggestions.contains("\uD83D\uDC36"));

        // commit writes at once, so the next host reads the turned-off setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("emoji_suggestions", false).commit();
        KeyboardHost off = new KeyboardHost();
        off.type("x dog").suggestions();
        assertFalse(off.service.currentSuggestions.contains("\uD83D\uDC36"));
    }

    @Test
    public void aLongPressedSuggestionCanBeRemoved() {
        KeyboardHost host = new KeyboardHost();
        host.type("x he").suggestions();
        host.service.suggestedWordView1.performLongClick();
        // The long press opens a confirmation dialog, and its positive button deletes the word
        // from the table and clears its slot.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(null, value("SELECT word FROM suggestions_table_104 WHERE word = ?", "help"));
        assertEquals("", host.service.suggestedWordView1.getText().toString());
    }

    @Test
    public void aCapitalisedSuggestionIsRemovedAsTheListHoldsIt() {
        KeyboardHost host = new KeyboardHost();
        host.type("he").suggestions();
        // At the field's start the suggestion is shown capitalised, yet the lower-case row is the
        // one deleted.
        assertEquals("Help", host.service.suggestedWordView1.getText().toString());
        host.service.suggestedWordView1.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(null, value("SELECT word FROM suggestions_table_104 WHERE word = ?", "help"));
    }

    @Test
    public void removingAPredictedWordRewritesTheNextWords() {
        KeyboardHost host = new KeyboardHost();
        execute("INSERT INTO next_suggestions_table (word, next_words) VALUES ('hello', 'world,wide,web'), ('hi', '\uD83D\uDE00,there')");
        host.type("x hello ").suggestions();
        // The stored order "world,wide,web" is shown as "wide|world|web": the first prediction
        // takes the middle view.
        assertEquals("wide|world|web", shown(host));
        host.service.suggestedWordView1.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positive_button).performClick();
        // Removing the word in the first view rewrites the stored list without it.
        assertEquals("world,web", value("SELECT next_words FROM next_suggestions_table WHERE word = ?", "hello"));

        host.type("hi ").suggestions();
        host.service.suggestedWordView1.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positive_button).performClick();
        // The stored list begins with an escaped entry; after the removal, the rewritten list must
        // hold no "null" text.
        assertFalse(value("SELECT next_words FROM next_suggestions_table WHERE word = ?", "hi").contains("null"));
    }

    @Test
    public void noSuggestionsOrLearningInPasswordsOrWhenTurnedOff() {
        KeyboardHost password = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.type("hello secretword ").suggestions();
        assertEquals("||", shown(password));
        // In a password field the word's usage stays at 0, and a new word is not added to the
        // personal dictionary.
        assertEquals("0", value("SELECT usage FROM suggestions_table_104 WHERE word = ?", "hello"));
        assertEquals(null, value("SELECT word FROM personal_dictionary_table WHERE word = ?", "secretword"));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("word_suggestions", false).commit();
        KeyboardHost off = new KeyboardHost();
        off.type("x he").suggestions();
        // With word suggestions turned off, an ordinary field shows nothing either.
        assertEquals("||", shown(off));
    }
}
