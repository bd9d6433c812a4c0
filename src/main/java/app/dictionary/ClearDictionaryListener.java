/*
 * Click handler for a confirmation dialog that empties the personal dictionary table, refreshes
 * the activity's word list and then closes the dialog.
 */
package app.dictionary;

import android.app.AlertDialog;
import android.view.View;

import com.dream.inputmethod.sinhala.suggestions.PersonalDictionaryActivity;

public class ClearDictionaryListener implements View.OnClickListener {
	
	public final PersonalDictionaryActivity activity;
	public final AlertDialog dialog;
	
	public ClearDictionaryListener(PersonalDictionaryActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// When the handle is closed, nothing is cleared and the dialog stays open.
		if (activity.dictionaryDatabase.isDatabaseOpen()) {
			// A null where clause deletes every row of the table.
			activity.dictionaryDatabase.delete("personal_dictionary_table", null, null);
			// The list is reloaded before the adapter is notified, so the adapter sees the now
			// empty data.
			activity.loadWords();
			activity.adapter.notifyDataSetChanged();
			dialog.cancel();
		}
	}
}
