/*
 * Manages a read-only emoji SQLite file built by joining two bundled assets into a private
 * directory rather than by running SQL. copyIfMissing writes the file on first use, openDatabase
 * opens it read-only into database, and queryEmojis runs on that handle. openDatabase must
 * therefore succeed before any query. close and queryEmojis synchronize on the helper, so a close
 * cannot run in the middle of a query.
 */
package app.emoji;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import com.dream.inputmethod.sinhala.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmojiDatabaseHelper extends SQLiteOpenHelper {

    public final Context context;
    public String databasePath;
    public SQLiteDatabase database;

    public EmojiDatabaseHelper(Context context) {
        super(context, "emoji", null, 1);
        this.context = context;
        // getDir returns a private app directory and creates it if needed; the database file is
        // this path plus "emoji".
        databasePath = new ContextWrapper(context).getDir("databases", Context.MODE_PRIVATE).getAbsolutePath() + "/";
    }

    /**
     * Empty because the tables come from the copied assets, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            try {
                // A copy failure here is only logged, leaving the old file or a partly written
                // one.
                copyFromAssets(".db");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    public boolean isDatabaseOpen() {
        if (database == null) {
            return false;
        }
        return database.isOpen();
    }

    public void openDatabase() {
        database = SQLiteDatabase.openDatabase(databasePath + "emoji", null, SQLiteDatabase.OPEN_READONLY);
    }

    public void copyIfMissing() {
        if (!new File(databasePath + "emoji").exists()) {
            this.getReadableDatabase();

            try {
                copyFromAssets(".db");
            } catch (IOException e) {
                // Unlike in onUpgrade, a failed first copy is fatal: the checked IOException
                // becomes an Error.
                throw new Error("Error copying database");
            }

        }
    }

    public boolean deleteDatabaseFile() {
        File file = new File(databasePath + "emoji");
        if (file.exists()) {
            // Returns false both when the file is absent and when deletion fails.
            return file.delete();
        }
        return false;
    }

    public final void copyFromAssets(String fileExtension) throws IOException {

        // Both assets are opened up front. Their bytes are written back to back into one file:
        // emoji first, then the asset named by the extra_words string.
        InputStream[] source = new InputStream[]{
                context.getAssets().open("databases/emoji" + fileExtension),
                context.getAssets().open("databases/" + context.getString(R.string.extra_words) + fileExtension)
        };

        File outputFile = new File(databasePath + "emoji");

        // FileOutputStream truncates any existing file, so each copy replaces the database instead
        // of appending to it.
        try (OutputStream destination = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024];
            int length;
            for (InputStream inputStream : source) {
                while ((length = inputStream.read(buffer)) != -1) {
                    destination.write(buffer, 0, length);
                }
                inputStream.close();
            }
        }

        // The flag is set only after both assets have been written without an exception.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("emoji_database_updated_2", true);
        editor.apply();
    }

    public synchronized Cursor queryEmojis(String tableName, String[] columns, String query, String[] whereArgs, String groupBy, String having, String orderBy) {
        return database.query(tableName,
                columns,
                query,
                whereArgs,
                groupBy,
                having,
                orderBy);
    }
}
