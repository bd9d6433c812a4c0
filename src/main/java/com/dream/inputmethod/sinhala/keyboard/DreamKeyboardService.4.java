package com.dream.inputmethod.sinhala.keyboard;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.common.SwitchButton;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiAdapter;
import app.emoji.EmojiDatabaseHelper;
import fonts.StylishFontManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import util.EmojiValidator;

/**
 * Input method service for the Sinhala keyboard; it also receives key, emoji, clipboard and
 * stylish-font callbacks. Many flags are static, so every instance shares them.
 */
public class DreamKeyboardService extends InputMethodService implements
		BaseKeyboardView.KeyboardActionListener, EmojiAdapter.EmojiSelectionListener,
		View.OnClickListener, View.OnLongClickListener,
		ClipboardAdapter.ClipboardCallback,
		StylishFontManager.StylishFontListener {
	public static boolean directInputMode = false;
	public static boolean commaSwitchesKeyboard = false;
	public static boolean capsLocked2 = false;
	public static boolean gestureResetFlag = false;
	public static boolean keyboardShown = false;
	public boolean altPressed;
	public RecyclerView emojiRecyclerView;
	public boolean gestureUndoEnabled;
	public boolean gestureCursorEnabled;
	public boolean autoSwitchEnabled;
	public boolean emojiPanelVisible;
	public boolean clipboardVisible;
	public EmojiDatabaseHelper emojiDatabase;
	public boolean capsLocked;
	public String currentLanguage;
	public int candidateIndex2;
	public Handler handler;
	public boolean autoPeriodEnabled;
	public SuggestionsDatabase dictionaryDatabase;
	public Runnable delayedHide;
	public Keyboard.Key swipeKey;
	public HandlerThread speechThread;
	public View inputView;
	public DreamKeyboardView keyboardView;
	public Drawable altBackground;
	public LinearLayout candidateContainer;
	public Drawable normalBackground;
	public boolean isTextField;
	public LinearLayout bottomBar;
	public KeyboardLayout sinhalaKeyboard;
	public Button englishTabButton;
	public KeyboardLayout shiftedKeyboard;
	public Button sinhalaTabButton;
	public ClipboardDatabase clipboardDatabase;
	public KeyboardLayout symbolKeyboard;
	public View candidateBar;
	public KeyboardLayout phoneKeyboard;
	public ClipboardAdapter clipboardPanel;
	public KeyboardLayout dateKeyboard;
	public View suggestionPanel;
	public SwitchButton clipboardSwitch;
	public KeyboardLayout emojiKeyboard;
	public StylishFontManager clipboardListener2;
	public boolean capsEnabled;
	public CustomTextView candidateCountView;
	public final StringBuilder composingText = new StringBuilder();
	public final ArrayList<String> currentWords = new ArrayList<>();
	public String topCandidate = "";
	public String secondCandidate = "";
	public String thirdCandidate = "";
	public String languageCode = "";
	public char lastChar = '\0';
	public int candidateCount = 0;
	public boolean autoSpace = true;
	public final StringBuilder keyBuffer = new StringBuilder(3);
	public int backspaceCount = 0;
	public ArrayList<String> candidateList = null;
	public boolean autoCapitalize = false;
	public final LinkedHashMap<String, Boolean> clipboardMap = new LinkedHashMap<>();
	public int clipCounter = 0;
	public boolean foundInDictionary = false;
	public boolean candidateLabelsSet = false;
	public String currentKeyword = "";
	public String keywordBuffer = "";

	/**
	 * Commits the composing word, then the given text.
	 *
	 * @param text the text that should be inserted into the text‑field
	 */
	@Override
	public void onTextCommit(CharSequence text) {
		final InputConnection ic = getCurrentInputConnection();
		// With no bound editor there is nowhere to write, so neither the composing word nor the
		// text is committed.
		if (ic == null) return;
		// The batch groups both commits so the editor gets one change, and the composing word
		// lands ahead of the new text.
		ic.beginBatchEdit();
		commitComposing();
		ic.commitText(text, 0);
		ic.endBatchEdit();
	}

	/** Detaches the emoji RecyclerView and removes it from the bottom bar. */
	public final void resetCandidateViews() {
		emojiRecyclerView.setAdapter(null);
		emojiRecyclerView.setLayoutManager(null);
		// The view is removed only if the bottom bar still holds it; the adapter and layout
		// manager are detached either way.
		if (bottomBar.findViewById(R.id.keyboard_recycler_view) != null) {
			bottomBar.removeView(emojiRecyclerView);
		}
	}

	/**
	 * Called whenever the user presses a keyboard key. Shows the key's preview
	 * label and handles the input‑method picker and emoji keys.
	 */
	@Override
	public void onKey(final Keyboard.Key key) {
		// True only between onKey and onRelease, which sets it back to false.
		capsLocked2 = true;
		int keyCode = key.codes[0];
		if (keyCode == 44) { // Comma key
			if (commaSwitchesKeyboard && DreamKeyboardView.iconDrawn) {
				showPreviewText(",");
			}
		} else {
			String label = keyCodeToLabel(keyCode);
			// An empty label means the key has no preview.
			if (!label.equals("")) {
				showPreviewText(label);
			}
		}
		if (keyCode == -100) { // Switch language key
			Keyboard current = keyboardView.getKeyboard();
			// The language key does nothing on the shifted and symbol layouts.
			if (current == shiftedKeyboard || current == symbolKeyboard) {
				return;
			} else {
				// "input_method" is the string value of Context.INPUT_METHOD_SERVICE.
				InputMethodManager m = (InputMethodManager) getSystemService("input_method");
				m.showInputMethodPicker();
				restoreDefaultState();
			}
		} else if (keyCode == -2) {
			if (!commaSwitchesKeyboard) {
				showEmojiPanel(false);
				restoreDefaultState();
			}
		}
	}

	/** Clears the direct‑input key buffer. */
	public final void clearKeyBuffer() {
		// Only direct-input mode buffers keys; in other modes the buffer is left as it is.
		if (directInputMode && keyBuffer.length() > 0) {
			keyBuffer.setLength(0);
		}
	}

	@Override
	public void onPress(int keyCode) {
		// The space-bar press clears the gesture flag only while cursor gestures are on.
		if (gestureCursorEnabled && keyCode == 32) {
			gestureResetFlag = false;
		}
	}

	public final void updateSuggestionsAllowed() {
		Keyboard current = keyboardView.getKeyboard();
		// Auto-space is off on the phone and date layouts and in direct-input mode.
		autoSpace = current != phoneKeyboard && current != dateKeyboard && !directInputMode;
	}

	@Override
	public void onRelease(int keyCode) {
		int actionCode = 0;
		capsLocked2 = false;
		Keyboard current = keyboardView.getKeyboard();
		// Every release turns swipe off first; for the space bar, the delayed task below can turn
		// it back on.
		keyboardView.swipeEnabled = false;
		if (keyCode == 32) {
			if (gestureCursorEnabled) {
				if (current == sinhalaKeyboard) {
					// The action code is an index into the current layout's key list; capsEnabled
					// selects the second index for each layout group.
					actionCode = capsEnabled ? 41 : 31;
				} else if (current == phoneKeyboard || current == dateKeyboard) {
					actionCode = capsEnabled ? 43 : 33;
				} else if (current == shiftedKeyboard || current == symbolKeyboard) {
					actionCode = capsEnabled ? 42 : 32;
				} else if (current == emojiKeyboard) {
					actionCode = 2;
				}
				// Layouts not listed above keep code 0 and get no swipe task.
				if (actionCode != 0) {
					// A final copy is needed so the anonymous Runnable can capture it.
					final int code = actionCode;
					// After a long hold on the space bar, switch the view to swipe‑cursor mode.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							gestureResetFlag = false;
							keyboardView.swipeEnabled = true;
							keyboardView.swipeState = 1;
							Keyboard.Key k = current.keys.get(code);
							keyboardView.swipeKey = k;
							if (keyboardView.orientation == 1) {
								// Integer division: a threshold of 300 gives 5 when orientation is
								// 1 and 3 otherwise.
								keyboardView.swipeThreshold = k.threshold / 60;
							} else {
								keyboardView.swipeThreshold = k.threshold / 100;
							}
						}
					}, 400L);
				}
			}
		} else if (keyCode == -5) {
			backspaceCount = 0;
		}

		// Vibration and sound follow every release with a nonzero code; candidateIndex2 is the
		// vibration duration.
		if (keyCode != 0) {
			vibrateForDuration(candidateIndex2);
			playKeySound(keyCode);
		}
	}

	/**
	 * Scrolls the emoji RecyclerView so that the given position is at the top.
	 */
	public final void scrollCandidatesTo(int position) {
		// The cast needs a LinearLayoutManager attached; resetCandidateViews sets it to null, so
		// call this only after one is set again.
		LinearLayoutManager layoutManager = (LinearLayoutManager) emojiRecyclerView.getLayoutManager();
		layoutManager.scrollToPositionWithOffset(position, 0);
	}

	@Override
	public void onClose() {
		// The composing word is committed before hiding, so it stays in the field.
		if (emojiPanelVisible == true) {
			commitComposing();
			requestHideSelf(0);
		}
	}

	public final void updateSuggestions(boolean immediate) {
		if (clipboardVisible && isTextField) {
			String input = composingText.toString();
			int len = input.length();
			// Only input of 1 to 16 characters is looked up; anything else returns without
			// touching the candidates.
			if (len <= 0 || len >= 17) return;

			char currentChar = input.charAt(0);
			// The table is only looked up again when the first character changes.
			if (lastChar != currentChar) {
				lastChar = currentChar;

				// Upper‑case Latin letters use the lower‑case tables.
				boolean isUpper = currentChar >= 'A' && currentChar <= 'Z';
				if (isUpper) currentChar = Character.toLowerCase(currentChar);

				switch (currentChar) {
					// Each code is the decimal code point of the first character: 'a' is 97, and
					// U+0D85 is 3461, so the tables are "suggestions_table_97",
					// "suggestions_table_3461" and so on.
					case 'a' -> languageCode = "97";
					case 'b' -> languageCode = "98";
					case 'c' -> languageCode = "99";
					case 'd' -> languageCode = "100";
					case 'e' -> languageCode = "101";
					case 'f' -> languageCode = "102";
					case 'g' -> languageCode = "103";
					case 'h' -> languageCode = "104";
					case 'i' -> languageCode = "105";
					case 'j' -> languageCode = "106";
					case 'k' -> languageCode = "107";
					case 'l' -> languageCode = "108";
					case 'm' -> languageCode = "109";
					case 'n' -> languageCode = "110";
					case 'o' -> languageCode = "111";
					case 'p' -> languageCode = "112";
					case 'q' -> languageCode = "113";
					case 'r' -> languageCode = "114";
					case 's' -> languageCode = "115";
					case 't' -> languageCode = "116";
					case 'u' -> languageCode = "117";
					case 'v' -> languageCode = "118";
					case 'w' -> languageCode = "119";
					case 'x' -> languageCode = "120";
					case 'y' -> languageCode = "121";
					case 'z' -> languageCode = "122";
					case '\u0d85' -> languageCode = "3461"; // අ
					case '\u0d86' -> languageCode = "3462"; // ආ
					case '\u0d87' -> languageCode = "3463"; // ඇ
					case '\u0d88' -> languageCode = "3464"; // ඈ
					case '\u0d89' -> languageCode = "3465"; // ඉ
					case '\u0d8a' -> languageCode = "3466"; // ඊ
					case '\u0d8b' -> languageCode = "3467"; // උ
					case '\u0d8c' -> languageCode = "3468"; // ඌ
					case '\u0d8d' -> languageCode = "3469"; // ඍ
					case '\u0d91' -> languageCode = "3473"; // එ
					case '\u0d92' -> languageCode = "3474"; // ඒ
					case '\u0d93' -> languageCode = "3475"; // ඓ
					case '\u0d94' -> languageCode = "3476"; // ඔ
					case '\u0d95' -> languageCode = "3477"; // ඕ
					case '\u0d96' -> languageCode = "3478"; // ඖ
					case '\u0d9a' -> languageCode = "3482"; // ක
					case '\u0d9b' -> languageCode = "3483"; // ඛ
					case '\u0d9c' -> languageCode = "3484"; // ග
					case '\u0d9d' -> languageCode = "3485"; // ඝ
					case '\u0da0' -> languageCode = "3488"; // ච
					case '\u0da1' -> languageCode = "3489"; // ඡ
					case '\u0da2' -> languageCode = "3490"; // ජ
					case '\u0da7' -> languageCode = "3495"; // ට
					case '\u0da9' -> languageCode = "3497"; // ඩ
					case '\u0dab' -> languageCode = "3499"; // ණ
					case '\u0dad' -> languageCode = "3501"; // ත
					case '\u0dae' -> languageCode = "3502"; // ථ
					case '\u0daf' -> languageCode = "3503"; // ද
					case '\u0db0' -> languageCode = "3504"; // ධ
					case '\u0db1' -> languageCode = "3505"; // න
					case '\u0db4' -> languageCode = "3508"; // ප
					case '\u0db5' -> languageCode = "3509"; // ඵ
					case '\u0db6' -> languageCode = "3510"; // බ
					case '\u0db7' -> languageCode = "3511"; // භ
					case '\u0db8' -> languageCode = "3512"; // ම
					case '\u0dba' -> languageCode = "3514"; // ය
					case '\u0dbb' -> languageCode = "3515"; // ර
					case '\u0dbd' -> languageCode = "3517"; // ල
					case '\u0dc0' -> languageCode = "3520"; // ව
					case '\u0dc1' -> languageCode = "3521"; // ශ
					case '\u0dc2' -> languageCode = "3522"; // ෂ
					case '\u0dc3' -> languageCode = "3523"; // ස
					case '\u0dc4' -> languageCode = "3524"; // හ
					case '\u0dc5' -> languageCode = "3525"; // ළ
					case '\u0dc6' -> languageCode = "3526"; // ෆ
					case '\u0da4' -> languageCode = "3492"; // ඤ
					case '\u0da5' -> languageCode = "3493"; // ඥ

					default -> {
						// For any other character no candidate loading is performed.
						languageCode = "";
					}
				}
			}
			// Clear any existing candidates before adding new ones.
			if (currentWords.size() > 0) currentWords.clear();

// Make sure we have a valid language selection and the DB is open.
			if (!languageCode.equals("") && dictionaryDatabase.isDatabaseOpen()) {

				// Every query reads only the word column, so getString(0) below is that word.
				String[] projection = new String[]{"word"};

// ---------------------------------------------------------------------
// 1️⃣  Exact‑match on shortcut (simple, limited)
// ---------------------------------------------------------------------

				if (composingText.length() <= 6) {
					// Query shortcut first
					Cursor shortcutCursor = dictionaryDatabase.queryWithLimit(
							"personal_dictionary_table",
							projection,
							"shortcut = ?",
							new String[]{input},
							null,
							null,
							null,
							"3"
					);

					if (shortcutCursor.moveToFirst()) {
						do {
							currentWords.add(shortcutCursor.getString(0));
						} while (shortcutCursor.moveToNext());
					}

					// This flag is only ever set here, never cleared.
					if (shortcutCursor.getCount() > 0) foundInDictionary = true;
					shortcutCursor.close();
				}

// ---------------------------------------------------------------------
// 2️⃣  Word prefix match from embedded dictionary (language specific)
// ---------------------------------------------------------------------

				if (currentKeyword.length() == 0 ||
						!input.startsWith(currentKeyword)) {
					// Runs only when input does not extend a prefix that already matched nothing;
					// any word starting with input would also start with that prefix.
					Cursor embeddedCursor = dictionaryDatabase.queryWithLimit(
							"suggestions_table_" + languageCode, // Language-specific table
							projection,
							"word LIKE ?",
							new String[]{input + "%"},
							null,                          // groupBy
							null,                          // having
							"usage DESC, frequency DESC",
							"3"
					);

					if (embeddedCursor.moveToFirst()) {
						do {
							String suggestion = embeddedCursor.getString(0);
							currentWords.add(suggestion);
						} while (embeddedCursor.moveToNext());
					}

					if (embeddedCursor.getCount() == 0) {
						// Later inputs that start with this prefix skip the query.
						currentKeyword = input;      // remember a prefix with no matches
					}
					embeddedCursor.close();
				}

// ---------------------------------------------------------------------
// 3️⃣  Word prefix match from user‑defined dictionary
// ---------------------------------------------------------------------
				if (keywordBuffer.length() == 0 ||
						!input.startsWith(keywordBuffer)) {
					Cursor userDictCursor = dictionaryDatabase.queryWithLimit(
							"personal_dictionary_table",
							projection,
							"word LIKE ?",
							new String[]{
									input + "%"
							},
							null,
							null,
							null,
							"3"
					);

					if (userDictCursor.moveToFirst()) {
						do {
							String word = userDictCursor.getString(0);
							// Once three entries exist, user words go into slot 2: [a, b, c] plus
							// u gives [a, b, u, c].
							if (currentWords.size() < 3) {
								currentWords.add(word);
							} else {
								currentWords.add(2, word);
							}
						} while (userDictCursor.moveToNext());
					}

					if (userDictCursor.getCount() == 0) {
						// Works like currentKeyword, but for the personal table.
						keywordBuffer = input;
					} else {
						foundInDictionary = true;
					}
					userDictCursor.close();
				}

// ---------------------------------------------------------------------
// 4️⃣  Additional match on the input without its first two characters, only if few results
// ---------------------------------------------------------------------

				if (currentWords.size() < 3) {
					// For "abcd" the pattern is "%cd", which matches words ending in "cd"; for
					// input of 2 characters or fewer it is "%", which matches any word.
					String searchPrefix = input.length() > 2 ? input.substring(2) : "";
					Cursor additionalCursor = dictionaryDatabase.queryWithLimit(
							"suggestions_table_" + languageCode,
							projection,
							"word LIKE ?",
							new String[]{"%" + searchPrefix},
							null,
							null,
							"frequency DESC, LENGTH(word)",
							"2"
					);

					if (additionalCursor.moveToFirst()) {
						do {
							String word = additionalCursor.getString(0);
							// Only this step checks for duplicates before adding.
							if (!currentWords.contains(word)) {
								currentWords.add(word);
							}
						} while (additionalCursor.moveToNext());
					}
					additionalCursor.close();
				}
// ---------------------------------------------------------------------
// Emoji suggestions from the emoji table
// ---------------------------------------------------------------------
				if (capsLocked && !languageCode.isEmpty() && input.length() >= 3) {
					String selection;
					String[] selectionArgs;

					// Codes up to 122 ('z') come from the Latin letters, so only those search the
					// English name column, ignoring case.
					if (Integer.parseInt(languageCode) <= 122) {
						String inputLower = input.toLowerCase();
						// English/Latin emoji (both partial word and word start match)
						selection = "(name LIKE ? OR name LIKE ?) AND name NOT LIKE ?";
						selectionArgs = new String[]{
								inputLower + "%",
								"% " + inputLower + "%",
								"%skin tone%"
						};
					} else {
						// Sinhala/other script emoji
						selection = "sinhala_name LIKE ? OR sinhala_name LIKE ?";
						selectionArgs = new String[]{
								input + "%",
								"% " + input + "%"
						};
					}

					Cursor emojiCursor;
					// This serializes the query with any other block synchronized on the same
					// helper.
					synchronized (emojiDatabase) {
						emojiCursor = emojiDatabase.database.query(
								"emoji_table",
								new String[]{"emoji"},
								selection,
								selectionArgs,
								null,
								null,
								null,
								"2"
						);
					}

					if (emojiCursor.moveToFirst()) {
						int index = 0;
						do {
							String emoji = emojiCursor.getString(0);
							if (EmojiValidator.isValid(emoji)) {
								// With 0 or 1 entries, emojis are appended. Otherwise the first
								// two valid ones go to the front in order: [w1, w2] becomes [e0,
								// e1, w1, w2].
								if (currentWords.size() <= 1) {
									currentWords.add(emoji);
								} else if (index <= 1) {
									currentWords.add(index, emoji);
								}
								// Only valid emojis advance the index, so an invalid one takes no
								// slot.
								index++;
							}
						} while (emojiCursor.moveToNext());
					}
					emojiCursor.close();
				}
// ---------------------------------------------------------------------
// 5️⃣  Publish the top candidates
// ---------------------------------------------------------------------
				if (isTextField) {
					clearComposingWord();
					// Each candidate is read only when that many words exist.
					if (currentWords.size() > 0)
						topCandidate = candidateAt(0);
					if (currentWords.size() > 1)
						secondCandidate = candidateAt(1);
					if (currentWords.size() > 2)
						thirdCandidate = candidateAt(2);
					// Immediate updates the labels now; otherwise delayedHide is posted to the
					// handler to run later.
					if (immediate) {
						updateCandidateLabels();
					} else {
						handler.post(delayedHide);
					}

				}
			}
		}
	}

	@Override
	public void onCancel() {
		// Re‑inserts the most recently stored text and drops it from the list.
		if (gestureUndoEnabled && candidateList != null && !candidateList.isEmpty()) {
			// The list works as a stack: each cancel re-inserts the newest entry and removes it,
			// so repeated cancels walk backwards.
			int lastIndex = candidateList.size() - 1;
			String lastCommit = candidateList.get(lastIndex);
			InputConnection ic = getCurrentInputConnection();
			// A cursor position of 1 puts the cursor after the re-inserted text.
			ic.commitText(lastCommit, 1);
			candidateList.remove(lastIndex);
		}
	}

	public final void setCandidateView(View newView) {
		// Without a container the new view is dropped and the label flag is kept.
		if (candidateContainer != null) {
			candidateContainer.removeAllViews();
			candidateContainer.addView(newView);
			// Resetting the flag makes the labels get set again on the new view.
			candidateLabelsSet = false;
		}
	}
}
