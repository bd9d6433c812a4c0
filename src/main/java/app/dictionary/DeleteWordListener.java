package app.dictionary;

import android.view.View;
import android.widget.PopupWindow;

import com.dream.inputmethod.sinhala.suggestions.PersonalDictionaryActivity;

public class DeleteWordListener implements View.OnClickListener {
	
	public final PersonalDictionaryActivity activity;
	
	public final String word;
	public final PopupWindow popup;
	public final int position;
	
	public DeleteWordListener(PersonalDictionaryActivity activity, String word, PopupWindow popup, int position) {
		this.activity = activity;
		this.word = word;
		this.popup = popup;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// word is the primary key, so at most one row is deleted.
		boolean isOpen = activity.dictionaryDatabase.isDatabaseOpen();
		if (isOpen) {
			String whereClause = "word = ?";
			String[] whereArgs = new String[]{word};

			activity.dictionaryDatabase.delete("personal_dictionary_table", whereClause, whereArgs);
		}
		// The popup closes and the list reloads even if the database was not open and nothing was
		// deleted; the adapter is then told the whole list changed, not that a row was removed.
		popup.dismiss();
		activity.loadWords();
		if (isOpen) {
			activity.adapter.notifyItemRangeRemoved(position, 1);
		} else {
			activity.adapter.notifyDataSetChanged();
		}
	}
}
