/*
 * Robolectric tests that the bundled databases get unpacked or copied into app storage and then
 * open with the expected tables. They cover the suggestions database, the clipboard database and
 * the emoji database. count() reads a cursor's row count and closes the cursor, so the queries
 * leave no cursor open.
 */
package com.dream.inputmethod.sinhala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import app.clipboard.ClipboardDatabase;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiDatabaseHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void suggestionsZipIsUnpackedWithWordsAndPersonalTables() {
        SuggestionsDatabase database = new SuggestionsDatabase(context);
        database.ensureDatabaseCopied();
        // The unpacked file is found by appending "suggestions" directly to databasePath.
        assertTrue(new File(database.databasePath + "suggestions").isFile());

        database.openDatabase();
        // The limit is passed as the string "3". Exactly three rows back means the bundled table
        // holds at least three words starting with "he".
        assertEquals(3, count(database.queryWithLimit("suggestions_table_104", new String[]{"word"},
                "word LIKE ?", new String[]{"he%"}, null, null, "frequency DESC", "3")));
        assertTrue(count(database.queryWithLimit("suggestions_table_3523", new String[]{"word"},
                null, null, null, null, null, "5")) > 0);
        // the tables the app creates on a fresh copy
        assertEquals(0, count(database.query("personal_dictionary_table", null, null, null, null, null, null)));
        assertEquals(0, count(database.query("next_suggestions_table", null, null, null, null, null, null)));
        database.close();
    }

    @Test
    public void theFirstWriteAfterACopyOrOnANewHelperIsKept() {
        SuggestionsDatabase copied = new SuggestionsDatabase(context);
        copied.ensureDatabaseCopied();
        ContentValues values = new ContentValues();
        values.put("word", "mama");
        // CONFLICT_IGNORE silently drops a clashing row, so the two inserts use different words.
        copied.insert("personal_dictionary_table", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        SuggestionsDatabase other = new SuggestionsDatabase(context);
        // The same ContentValues is reused; put replaces "word", so only the word changes.
        values.put("word", "api");
        other.insert("personal_dictionary_table", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // The second helper sees both rows, so both helpers work on the same database file and
        // each write persisted.
        assertEquals(2, count(other.query("personal_dictionary_table", null, null, null, null, null, null)));
        copied.close();
        other.close();
    }

    @Test
    public void clipboardDatabaseIsCopiedWithItsTable() {
        ClipboardDatabase database = new ClipboardDatabase(context);
        // Copies the database into place; openDatabase then opens that copy.
        database.prepareDatabase();
        database.openDatabase();
        assertTrue(database.isDatabaseOpen());
        database.database.execSQL("INSERT INTO clip_items_table (clip_item) VALUES ('hello')");
        // The insert sets no pinned value, yet the row matches pinned = 0, so the column defaults
        // to 0.
        assertEquals(1, count(database.database.query("clip_items_table", null, "pinned = 0", null, null, null, null)));
        database.close();
    }

    @Test
    public void emojiDatabaseIsJoinedFromItsTwoParts() {
        EmojiDatabaseHelper database = new EmojiDatabaseHelper(context);
        database.copyIfMissing();
        database.openDatabase();
        // Both counts pin the bundled emoji data: two rows in the Flags group and two skin-tone
        // variants of waving hand.
        assertEquals(2, count(database.queryEmojis("emoji_table", new String[]{"emoji"}, "main_group = ?",
                new String[]{"Flags"}, null, null, null)));
        assertEquals(2, count(database.queryEmojis("emoji_table", new String[]{"emoji"}, "name LIKE ?",
                new String[]{"waving hand: %skin tone"}, null, null, null)));
        database.close();
    }
}
