package com.dream.inputmethod.sinhala.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.common.SwitchButton;
import app.emoji.EmojiAdapter;
import font.StylishFontManager;
import scroll.ScrollToPositionRunnable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DreamKeyboardService extends InputMethodService
        implements BaseKeyboardView.
        KeyboardActionListener,
        EmojiAdapter.EmojiSelectionListener,
        View.OnClickListener,
        View.OnLongClickListener,
        ClipboardAdapter.ClipboardCallback ,StylishFontManager.StylishFontListener{

    public final StringBuilder composingText = new StringBuilder();

    public int backspaceCount = 0;

    public final ArrayList<String> emojiList = new ArrayList<>();
    public final ArrayList<String> emojiHistory = new ArrayList<>();

    public boolean autoPeriodEnabled;
    public boolean altPressed2;
    public boolean autoCapitalize;
    public boolean capsEnabled;

    public ClipboardAdapter clipboardPanel;
    public int clipCounter = 0;

    public final List<Character> sinhalaVowelSigns = Arrays.asList(
            '\u0dcf', '\u0dd0', '\u0dd2', '\u0dd4', '\u0dd9', '\u0ddc',
            '\u0dd1', '\u0dd3', '\u0dd6', '\u0dd8', '\u0df2', '\u0ddb',
            '\u0dda', '\u0ddd', '\u0dde');
    public LinearLayout candidateContainer;

    public View suggestionPanel;
    public KeyboardLayout emojiKeyboard;
    public KeyboardLayout sinhalaKeyboard, alternateKeyboard,
            phoneKeyboard, dateKeyboard;
    public KeyboardLayout activeKeyboard;
    public Keyboard.Key keyboardActionListener;
    public Drawable altBackground, iconActive, iconIdle;
    public DreamKeyboardView keyboardView;
    public Typeface typeface;
    public SpeechRecognizer speechRecognizer;
    public boolean altPressed;
    public View emojiPanel, candidateBar;

    public static boolean isAutoCorrectOn = false;
    public static boolean directInputMode = false;
    public static boolean commaSwitchesKeyboard = false;

    public static boolean autoHideSuppressed = false;
    public static boolean gestureResetFlag= false;

    public static boolean emojiPanelVisible = false;

    public View candidateRow;
    public CustomTextView suggestedWordView1, suggestedWordView2, suggestedWordView3;
    public int candidateIndex2;

    public int candidateCount = 0;
    public Button sinhalaTabButton, englishTabButton;
    public LayerDrawable candidateTabsDrawable;

    public boolean isPlainTextField = false;

    public Button activeTabButton;

    public int emojiCategoryIndex = 0;
    public int emojiBaseOffset = 0;
    public boolean autoCapitalize3Flag = false;

    public int emojiCategoriesCount;

    public final List<Character> limitedLetters = Arrays.asList(
            'q', 'w', 'y',
            'u', 'o',
            'f', 'k',
            'z', 'v', 'm');

    public View clipboardView;
    public SharedPreferences preferences;

    public TextView clipboardTitle;
    public String colorThemeSpec;
    public SwitchButton clipboardSwitch;
    public ClipboardDatabase clipboardDatabase;
    public RecyclerView emojiRecyclerView;

    public String previousWord = "";
    public String currentWord = "";
    public String currentSuggestion = "";
    public char lastChar = '\0';
    public boolean recentEmojiDirty = false;
    public ArrayList<String> cachedItems = null;

    public final void deleteCharBefore(int cursor) {
        char c;
        if (directInputMode) {
            // Precondition: cursor is at least 1 and no greater than composingText.length(), since
            // the character before it is read without a check.
            c = composingText.charAt(cursor - 1);
            // Deleting a dependent vowel sign leaves its consonant with a virama (U+0DCA) instead
            // of removing the whole syllable.
            if (sinhalaVowelSigns.contains(c)) {
                composingText.replace(cursor - 1, cursor, "\u0dca");
            } else if (c == '\u0dca') {
                // Only when at least four characters precede the cursor can virama + ZWJ + ra/ya
                // sit before this virama.
                if (cursor > 3) {
                    String last = composingText.substring(cursor - 4, cursor - 1);
                    if (last.equals("\u0dca\u200d\u0dbb") || last.equals("\u0dca\u200d\u0dba")) {
                        // This drops the ZWJ, the ra or ya and the final virama, so the earlier
                        // consonant keeps its own virama.
                        composingText.delete(cursor - 3, cursor);
                    } else {
                        // Removes the consonant together with its virama.
                        composingText.delete(cursor - 2, cursor);
                    }
                } else if (cursor > 1) {
                    composingText.delete(cursor - 2, cursor);
                } else {
                    // With a single character left, only the virama itself can go.
                    composingText.delete(cursor - 1, cursor);
                }
            } else {
                String last = composingText.toString();
                // A word ending in virama + ZWJ + ra/ya loses the joined ra or ya and the ZWJ,
                // keeping the virama on the base consonant.
                if (last.endsWith("\u0dca\u200d\u0dbb") || last.endsWith("\u0dca\u200d\u0dba")) {
                    composingText.delete(cursor - 2, cursor);
                } else if (consonantChars.contains(c)) {
                    // A bare consonant is not removed; it gains a virama, and a later backspace
                    // clears it.
                    composingText.append('\u0dca');
                } else {
                    composingText.delete(cursor - 1, cursor);
                }
            }
        } else {
            // Outside direct input mode, backspace always removes exactly one char.
            composingText.delete(cursor - 1, cursor);
        }
    }

    public final void handleKeyCode2(int keyCode) {
        // Pending composing text is committed first, so the key's text lands after it and not
        // inside it.
        commitComposing();

        CharSequence beforeCursor;
        boolean delimiter2 = false;
        String separator = "";
        if (autoCapitalize && isPlainTextField) {
            boolean puncuationCharSelected = (keyCode == '.' ||
                    keyCode == ',' ||
                    keyCode == '!' ||
                    keyCode == '?' ||
                    keyCode == ':' ||
                    keyCode == ';');
            if (puncuationCharSelected) {
                // Reads the two chars before the cursor; the first of them decides whether
                // punctuation gets a trailing space.
                beforeCursor = getCurrentInputConnection().getTextBeforeCursor(2, 0);
                if (beforeCursor != null && beforeCursor.length() == 2) {
                    String word_separators = getString(R.string.word_separators);
                    char spaceChar = beforeCursor.charAt(0);
                    String spaceChar2 = String.valueOf(spaceChar);
                    // When that char is not in R.string.word_separators, a space is added after
                    // the punctuation, so "ab" then '.' gives "ab. ".
                    delimiter2 = !word_separators.contains(spaceChar2);
                }
                if (delimiter2) {
                    separator = " ";
                }
            }
        }

        Keyboard currentKeyboard;
        if (keyCode >= '0' && keyCode <= '9') {
            // Maps '0'..'9' onto Android key codes; KEYCODE_0 is 7, so '5' is sent as 12.
            sendKeyCode(keyCode - '0' + 7);
        } else if (keyCode == ',') {
            currentKeyboard = keyboardView.getKeyboard();
            if (commaSwitchesKeyboard && !isAutoCorrectOn) {
                // Comma-switch mode applies only on these three layouts; on the others the comma
                // still goes through commitSeparator.
                if (currentKeyboard == sinhalaKeyboard || currentKeyboard == phoneKeyboard || currentKeyboard == dateKeyboard) {
                    showEmojiPanel(false);
                } else {
                    commitSeparator(separator);
                }
            } else {
                commitSeparator(separator);
            }
        } else if (keyCode == 0x20) {
            // While gestureResetFlag is set, the space is dropped entirely, including the
            // auto-period step.
            if (!gestureResetFlag) {
               if (autoPeriodEnabled) {
                    // a space typed after a word or after a space may turn into a period
                    String newInput = ".";
                    beforeCursor = getCurrentInputConnection().getTextBeforeCursor(2, 0);
                    String trimInput = (beforeCursor != null ? beforeCursor.toString().trim() : "");
                    // Both chars before the cursor are blank; the period is inserted only if the
                    // char before them is not already a space or a period.
                    if (trimInput.equals("")) {
                        beforeCursor = getCurrentInputConnection().getTextBeforeCursor(3, 0);
                        char c1 = (char) 0;
                        if (beforeCursor != null && beforeCursor.length() > 0) {
                            c1 = beforeCursor.charAt(0);
                        }
                        char space = ' ';
                        if (c1 != space && c1 != '.') {
                            getCurrentInputConnection().deleteSurroundingText(2, 0);
                            getCurrentInputConnection().commitText(newInput, 1);
                        }
                    } else {
                        // "end " followed by space becomes "end. ", because the trailing space is
                        // replaced by a period and the new space is committed below.
                        if (trimInput.length() > 0 && !trimInput.equals(".")) {
                            getCurrentInputConnection().deleteSurroundingText(1, 0);
                            getCurrentInputConnection().commitText(newInput, 1);
                        }
                    }
                }
                getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
            }
        } else {
            String word = (char) keyCode + separator;
            getCurrentInputConnection().commitText(word, 1);
            clearKeyBuffer();
        }
        // Runs after every key path, including digits and the comma.
        hideEmojiPanelIfIdle();
    }

    public final void resetClipboardPanel() {
        clipboardPanel.selectionMode = false;
        clipboardPanel.selectedItems.clear();
        // Views are deselected before the list is cleared, so no highlight outlives selection
        // mode.
        for (TextView textView : clipboardPanel.selectedViews) {
            textView.setSelected(false);
        }
        clipboardPanel.selectedViews.clear();
        // The title follows the stored clipboard state, which counts as off when it was never set.
        if (preferences.getBoolean("clipboard_state", false)) {
            clipboardTitle.setText(R.string.clipboard_title_on);
        } else {
            clipboardTitle.setText(R.string.clipboard_title_off);
        }

        ImageView backButton = clipboardView.findViewById(R.id.clipboard_back_button);
        ImageView addButton = clipboardView.findViewById(R.id.add_a_clip_button);

        // Restores the normal icons that selection mode swaps out.
        backButton.setImageResource(R.drawable.ic_candidate_button_back);
        addButton.setImageResource(R.drawable.ic_candidate_button_add);
    }

    public final void selectTopTab(Button button) {
        SharedPreferences.Editor edit = preferences.edit();

        // The Sinhala tab stores "2" and every other tab "1" as the keyboard shown on start.
        if (button == sinhalaTabButton)
            edit.putString("keyboard_on_start", "2");
        else
            edit.putString("keyboard_on_start", "1");
        edit.apply();

        Button previous = activeTabButton;
        activeTabButton = button;

        // Precondition: activeTabButton is non-null before the first call.
        previous.setBackground(null);
        activeTabButton.setBackground(candidateTabsDrawable);
        if (com.google.android.play.core.oblanex.a_2.n(colorThemeSpec) || com.google.android.play.core.oblanex.a_2.l(colorThemeSpec)) {
            boolean iconsColor = preferences.getInt("keyboard_candidate_icons_color", 0) != 0;
            if (!iconsColor) {
                // -1 is opaque white (0xFFFFFFFF) and -16777216 is opaque black (0xFF000000). They
                // apply only while keyboard_candidate_icons_color is 0.
                previous.setTextColor(-1);
                activeTabButton.setTextColor(-16777216);
            }
        } else if (com.google.android.play.core.oblanex.a_2.m(colorThemeSpec)) {
            previous.setTextColor(ContextCompat.getColor(this, R.color.candidate_items_color));
            activeTabButton.setTextColor(ContextCompat.getColor(this, R.color.rgb_theme_color_1));
        }
    }

    public final void showEmotionsCategory() {
        selectCategoryButton(R.id.emoji_category_emotions_button);
        keyboardView.setEmojiCategoryName(R.string.emoji_category_emotion);
        emojiCategoryIndex = 3;
    }

    public final void ensureCandidateView() {
        Keyboard currentKeyboard = keyboardView.getKeyboard();
        // A keyboard view with no keyboard yet is treated as showing the Sinhala layout.
        if (currentKeyboard == null) {
            currentKeyboard = sinhalaKeyboard;
        }
        // The candidate view is replaced only when the suggestions view is not already in the
        // container.
        if (candidateContainer.findViewById(R.id.candidate_view_suggestions) == null) {
            if (currentKeyboard == sinhalaKeyboard || currentKeyboard == phoneKeyboard || currentKeyboard == dateKeyboard) {
                setCandidateView(candidateBar);
            } else {
                setCandidateView(suggestionPanel);
            }

        }
    }

    public final void showRecentEmojiCategory() {
        selectCategoryButton(R.id.emoji_category_recent_button);
        Keyboard currentKeyboard = keyboardView.getKeyboard();
        // Key 2's label is read before the category name is changed, so the comparison below sees
        // the earlier title.
        CharSequence recentCategoryTitle = currentKeyboard.keys.get(2).label;
        keyboardView.setEmojiCategoryName(R.string.emoji_category_recent);
        emojiCategoryIndex = 2;
        if (recentEmojiDirty) {
            // refresh recents
            boolean compare = !getString(R.string.emoji_category_recent).contentEquals(recentCategoryTitle);
            if (compare) {
                //Remove old list first
                int startPos = emojiCategoriesCount + emojiBaseOffset;
                int size = emojiHistory.size();
                //If we have less than # emoji in the category
                if (size > emojiCategoriesCount) {
                    emojiList.subList(startPos, emojiCategoriesCount + startPos).clear();
                } else {
                    emojiList.subList(startPos, size + startPos).clear();
                }
                // load recent emojis
                loadEmojiSection("recent_emojis", startPos, false);

                // Posted so the scroll runs after the list has been reloaded.
                emojiRecyclerView.post(new ScrollToPositionRunnable(this, startPos));
                // Cleared only after a reload; if the titles matched, recents stay marked for
                // refresh.
                recentEmojiDirty = false;
            }
        }
    }


    public final void updateKeyIcon() {
        Keyboard mainKeyboard = keyboardView.getKeyboard();
        if (mainKeyboard == sinhalaKeyboard) {
            // keyIndexes[0] selects the key whose icon reflects three states: suppressed auto-hide
            // while active, active, and idle.
            Keyboard.Key lastKey = sinhalaKeyboard.keys.get(sinhalaKeyboard.keyIndexes[0]);
            if (autoHideSuppressed && keyboardView.isActive()) {
                lastKey.icon = altBackground;
            } else if (keyboardView.isActive()) {
                lastKey.icon = iconActive;
            } else if (!keyboardView.isActive()) {
                lastKey.icon = iconIdle;
            }
        }
    }

    //Clear the tracked words
    public final void clearComposingWord() {
        previousWord = "";
        currentWord = "";
        currentSuggestion = "";
    }

    public final void vibrateForDuration(int duration) {
        if (altPressed) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect needs API 26; older releases take the duration in milliseconds
            // directly.
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(duration);
            }
        }
    }
}
