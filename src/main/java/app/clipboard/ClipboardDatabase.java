package app.clipboard;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClipboardDatabase extends SQLiteOpenHelper {

    public final Context context;
    public final String databasePath;
    public SQLiteDatabase database;

    /**
     * Constructor takes and keeps a reference of the passed context in order to access
     * to the application assets and resources.
     *
     * @param context the application context instance.
     */
    public ClipboardDatabase(Context context) {
        super(context, "clipboard_items", null, 1);
        this.context = context;
        // The path ends with a slash so file names append directly, as in databasePath +
        // "clipboard_items".
        this.databasePath = new ContextWrapper(context).getDir("databases", Context.MODE_PRIVATE).getAbsolutePath() + "/";
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public synchronized void close() {
        // The database opened by openDatabase is closed before the helper's own connection.
        if ((database != null)) database.close();
        super.close();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    public final void copyDatabase() throws IOException {
        InputStream is = context.getAssets().open("databases/clipboard_items.db");
        // Overwrites any existing file at this path with the bundled asset, replacing its earlier
        // contents.
        try (is; FileOutputStream os = new FileOutputStream(databasePath + "clipboard_items")) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            is.close();
        }

        // The flag is written only after the copy finishes; if the copy throws, it stays unset.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("clipboard_database_updated_1", true);
        editor.apply();
    }

    /**
     * Prepare the database stored locally.
     */
    public void prepareDatabase() {
        // Copy the bundled database only if it is not there yet
        if (!new File(databasePath + "clipboard_items").exists()) {
            // The helper's database is opened before the copy, which may run onCreate or onUpgrade
            // first.
            this.getWritableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                // The IOException is rethrown as an unchecked Error, without attaching the
                // original exception.
                throw new Error("Error copying database");
            }
        }
    }

    public boolean deleteDatabase() {
        boolean deleted = false;
        File dbFile = new File(databasePath + "clipboard_items");
        if (dbFile.exists()) {
            // Returns false both when the file is absent and when deletion fails.
            deleted = dbFile.delete();
        }
        return deleted;
    }

    public boolean isDatabaseOpen() {
        if (database == null) return false;
        else return database.isOpen();
    }

    public void openDatabase() {
        // Until this runs, database is null and isDatabaseOpen returns false.
        database = SQLiteDatabase.openDatabase(databasePath + "clipboard_items", null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A failed copy here is only logged, and the updated flag is then not set.
        if (newVersion > oldVersion) {
            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
