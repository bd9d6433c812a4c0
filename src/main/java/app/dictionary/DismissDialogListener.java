/*
 * Click handler that cancels the alert dialog handed to its constructor, doing the same as the
 * close-dialog listener.
 */
package app.dictionary;

import android.app.AlertDialog;
import android.view.View;

import com.dream.inputmethod.sinhala.suggestions.PersonalDictionaryActivity;

public class DismissDialogListener implements View.OnClickListener {
	
	public final AlertDialog dialog;
	
	public DismissDialogListener(PersonalDictionaryActivity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
