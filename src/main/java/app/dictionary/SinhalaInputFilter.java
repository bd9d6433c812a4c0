/*
 * Input filter that accepts an edit only when it is empty, made up solely of Latin letters and
 * spaces, or ends in a Sinhala character. Any other edit is replaced by an empty string.
 */
package app.dictionary;

import android.text.InputFilter;
import android.text.Spanned;

import com.dream.inputmethod.sinhala.suggestions.PersonalDictionaryActivity;

public class SinhalaInputFilter implements InputFilter {

	public SinhalaInputFilter(PersonalDictionaryActivity activity) {
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (source.equals("")) {
			return source;
		}
		if (source.toString().matches("[a-zA-Z ]+")) {
			return source;
		}
		String input = source.toString().trim();
		if(input.length() > 0 ) {
			char c = input.trim().charAt(input.length()-1);
			// U+0D80 to U+0DFF is the Sinhala Unicode block, and only the last non-space character
			// is tested, so a digit followed by U+0D85 passes but U+0D85 followed by a digit is
			// dropped.
			if(c <= 0x0dff  && c >= 0x0d80){
				return source;
			}
		}
		return "";
	}
}
