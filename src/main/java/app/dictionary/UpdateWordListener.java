/*
 * Saves edits from the activity's add-word dialog to an existing personal dictionary row, found by
 * the word the row had before editing. Both fields are trimmed. An empty word puts an error on the
 * word field, and an unchanged word and shortcut do nothing at all. Otherwise the row is updated
 * when the database reports open, and in either case the dialog closes and the list reloads.
 */
package app.dictionary;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.suggestions.PersonalDictionaryActivity;

public class UpdateWordListener implements View.OnClickListener {
	
	public final PersonalDictionaryActivity activity;
	
	public final String originalWord;
	public final String originalShortcut;
	public final int position;
	
	public UpdateWordListener(PersonalDictionaryActivity activity, String originalWord, String originalShortcut,
			int position) {
		this.activity = activity;
		this.originalWord = originalWord;
		this.originalShortcut = originalShortcut;
		this.position = position;
	}

	@Override
	public void onClick(View v) {

		String word = activity.wordInput.getText().toString().trim();
		String shortcut = activity.shortcutInput.getText().toString().trim();

		if (word.equals("")) {
			activity.wordInput.setError(activity.getString(R.string.word_empty_error));
			activity.wordInput.requestFocus();
		} else if (!word.equals(originalWord) || !shortcut.equals(originalShortcut)) {

			if (activity.dictionaryDatabase.isDatabaseOpen()) {
				ContentValues values = new ContentValues();
				values.put("word", word);
				values.put("shortcut", shortcut);

				String whereClause = "word = ?";
				String[] whereArgs = new String[]{originalWord};

				SuggestionsDatabase database = activity.dictionaryDatabase;
				// Locks the same monitor that SuggestionsDatabase's synchronized methods use, so
				// this raw handle access can't interleave with them.
				synchronized (database) {
					SQLiteDatabase sqliteDatabase = database.database;
					if (sqliteDatabase == null) {
						database.openDatabase();
					} else {
						// CONFLICT_IGNORE leaves the row untouched, without an exception, when the
						// new word already belongs to another row's primary key.
						sqliteDatabase.updateWithOnConflict("personal_dictionary_table", values, whereClause, whereArgs,
								SQLiteDatabase.CONFLICT_IGNORE);
					}
				}
			}
			activity.addWordDialog.cancel();
			activity.loadWords();
			activity.adapter.notifyItemChanged(position);
		}
	}
}
