/*
 * Validates a new personal dictionary password from two text fields and, when valid, stores its
 * hash in the activity's shared preferences. The trimmed input is checked in order for being
 * empty, shorter than four characters, and not matching the confirmation. The first check that
 * fails puts an error on its field and keeps the dialog open. A matching pair is hashed, a saved
 * or changed message is shown, and the dialog closes.
 */
package app.dictionary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.suggestions.PersonalDictionaryActivity;

import app.util.RuntimeUtils;
import security.FileStore;

public class SavePasswordListener implements View.OnClickListener {
	
	public final PersonalDictionaryActivity activity;
	
	public final EditText passwordInput;
	public final EditText confirmPasswordInput;
	public final AlertDialog dialog;
	
	public SavePasswordListener(PersonalDictionaryActivity activity, EditText passwordInput, EditText confirmPasswordInput,
			AlertDialog dialog) {
		this.activity = activity;
		this.passwordInput = passwordInput;
		this.confirmPasswordInput = confirmPasswordInput;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		final String password = passwordInput.getText().toString().trim();
		final String confirmedPassword = confirmPasswordInput.getText().toString().trim();

		if (password.length() == 0) {
			passwordInput.requestFocus();
			passwordInput.setError(activity.getString(R.string.password_not_entered_error));
		} else if (password.length() < 4) {
			passwordInput.requestFocus();
			passwordInput.setError(activity.getString(R.string.password_length_error));
		} else if (password.equals(confirmedPassword)) {
			Context context = activity.getApplicationContext();
			String encryptedPassword = FileStore.hash(password);
			// An empty hash counts as failure: only the error toast is shown, nothing is stored,
			// and the dialog still closes below.
			if (encryptedPassword.equals("")) {
				RuntimeUtils.showToastFromResource(context, R.string.unable_to_set_password_error, Toast.LENGTH_LONG);
			} else {
				// An empty stored value means no password existed yet, which picks the saved
				// message rather than the changed one.
				String oldPassword = activity.prefs.getString("personal_dictionary_password", "");
				String message;
				if (oldPassword.equals("")) {
					message = activity.getString(R.string.password_saved);
					// make options menu to execute onPrepareOptionsMenu method
					activity.invalidateOptionsMenu();
				} else {
					message = activity.getString(R.string.password_changed);
				}
				RuntimeUtils.showToast(context, message, Toast.LENGTH_SHORT);

				SharedPreferences.Editor editor = activity.prefs.edit();
				// Only the hash is written, replacing any earlier one under the same key.
				editor.putString("personal_dictionary_password", encryptedPassword);
				editor.apply();
			}
			dialog.cancel();
		} else {
			confirmPasswordInput.requestFocus();
			confirmPasswordInput.setError(activity.getString(R.string.passwords_does_not_match_error));
		}
	}
}
