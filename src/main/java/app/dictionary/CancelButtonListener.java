/*
 * Click handler that cancels the activity's add-word dialog, reading the dialog from the
 * activity's field at click time rather than holding it.
 */
package app.dictionary;

import android.view.View;

import com.dream.inputmethod.sinhala.suggestions.PersonalDictionaryActivity;

public class CancelButtonListener implements View.OnClickListener {
	
	public final PersonalDictionaryActivity activity;
	
	public CancelButtonListener(PersonalDictionaryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.addWordDialog.cancel();
	}
}
