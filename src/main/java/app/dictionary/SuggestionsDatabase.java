/*
 * Wraps one SQLite file named "suggestions" in a private directory from getDir. The file is
 * unpacked from a zipped asset and then holds a personal dictionary table and a next-word table.
 * ensureDatabaseCopied or onUpgrade does the unpacking; copyDatabaseFromAssets then resets two
 * table-created flags in default shared preferences, creates both tables and closes its handle.
 * The data methods share one handle, open it lazily and are synchronized on this object, so
 * callers can also lock this object directly around raw handle use.
 */
package app.dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SuggestionsDatabase extends SQLiteOpenHelper {

	/**
	 * Opened lazily by openDatabase and set back to null after a copy, so the next call reopens
	 * the fresh file.
	 */
	public SQLiteDatabase database;

    public final Context context;

	public final String databasePath;
	public SharedPreferences preferences;

	public SuggestionsDatabase(Context c) {
        super(c, "suggestions", null, 1);
        context = c;
        databasePath = new ContextWrapper(context).getDir("databases", Context.MODE_PRIVATE).getAbsolutePath()
                + "/";
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase recopies the asset over the existing file; a failed copy is only
		// printed and not rethrown.
		if (newVersion > oldVersion) {
			try {
				copyDatabaseFromAssets();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void copyDatabaseFromAssets() throws IOException {

		InputStream inputStream = context.getAssets().open("databases/suggestions.db");
		String outputFileName = databasePath + "suggestions";

		// Every non-directory entry is written to the same output path, each time truncating it,
		// so with several entries only the last one remains.
		try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
			ZipEntry zipEntry;
			byte[] buffer = new byte[8192];

			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) continue;
				try (FileOutputStream fileOutputStream = new FileOutputStream(outputFileName)) {
					int size;
					while ((size = zipInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, size);
					}
				}
			}
		}
		// Reached only after the whole copy; clearing both created flags makes the create methods
		// below run against the fresh file.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("suggestions_database_updated_2", true);
		editor.putBoolean("personal_dictionary_table_crated", false);
		editor.putBoolean("next_suggestions_table_crated_2", false);
		editor.apply();

		// reobtain writable database
		openDatabase();
		// create tables
		createPersonalDictionaryTable();
		createNextSuggestionsTable();

		database.close();
		database = null;
	}

	public void ensureDatabaseCopied() {
		File file = new File(databasePath + "suggestions");

		// An existing file is never overwritten here, and an IOException is turned into an
		// unchecked Error.
		if (!file.exists()) {

			// lets the helper create its own database before the copy
			getWritableDatabase();
			try {
				copyDatabaseFromAssets();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	public void createNextSuggestionsTable() {
		// The preference flag decides, not the schema. A CREATE that fails, for example on an
		// existing table since no IF NOT EXISTS is used, stores false, so it is tried again on the
		// next call.
		if (!preferences.getBoolean("next_suggestions_table_crated_2", false)) {

			if (database == null) {
				openDatabase();
			}

			SharedPreferences.Editor editor = preferences.edit();
			try {
				database.execSQL(
						"CREATE TABLE next_suggestions_table (word TEXT NOT NULL PRIMARY KEY, next_words TEXT, usage INTEGER DEFAULT 0)");
				editor.putBoolean("next_suggestions_table_crated_2", true);
			} catch (SQLiteException e) {
				editor.putBoolean("next_suggestions_table_crated_2", false);
			}
			editor.apply();
		}
	}

	public void createPersonalDictionaryTable() {

		// Same flag-gated pattern as createNextSuggestionsTable, with a shortcut column in place
		// of next_words.
		if (!preferences.getBoolean("personal_dictionary_table_crated", false)) {

			if (database == null) {
				openDatabase();
			}

			SharedPreferences.Editor editor = preferences.edit();

			try {
				database.execSQL(
						"CREATE TABLE personal_dictionary_table (word TEXT NOT NULL PRIMARY KEY, shortcut TEXT, usage INTEGER DEFAULT 0)");
				editor.putBoolean("personal_dictionary_table_crated", true);
			} catch (SQLiteException e) {
				editor.putBoolean("personal_dictionary_table_crated", false);
			}
			editor.apply();
		}
	}

	/**
	 * Like execute, insert and update: a null handle is opened first.
	 */
	public synchronized void delete(String table, String whereClause, String[] whereArgs) {
		if (database == null) {
			openDatabase();
		}
		database.delete(table, whereClause, whereArgs);
	}

	public boolean deleteDatabaseFile() {
		File file = new File(databasePath + "suggestions");
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	public synchronized void execute(String sql) {
		if (database == null) {
			openDatabase();
		}
		database.execSQL(sql);
	}

	public synchronized void insert(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
		if (database == null) {
			openDatabase();
		}
		database.insertWithOnConflict(table, null, values, conflictAlgorithm);
	}

	@Override
	public synchronized void close() {
		// The field keeps the closed handle, so later lazy checks see it as non-null and don't
		// reopen it, and isDatabaseOpen then reports false.
		if (database != null) {
			database.close();
		}
		super.close();
	}

	/**
	 * Has a side effect: a null handle is opened first.
	 */
	public boolean isDatabaseOpen() {
		if (database == null) {
			openDatabase();
		}
		return database.isOpen();
	}

	public void openDatabase() {
		// No create flag is passed, so opening fails unless the file is already in place.
		database = SQLiteDatabase.openDatabase(
				databasePath + "suggestions",
				null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public synchronized Cursor query(String table, String[] columnNames, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		if (database == null) {
			openDatabase();
		}
		return database.query(table, columnNames, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * limit is SQL LIMIT text, for example "10" for at most ten rows.
	 */
	public synchronized Cursor queryWithLimit(String table, String[] columnNames, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		
		if (database == null) {
			openDatabase();
		}
		return database.query(table, columnNames, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public synchronized void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (database == null) {
			openDatabase();
		}
		database.update(table, values, whereClause, whereArgs);
	}
}
