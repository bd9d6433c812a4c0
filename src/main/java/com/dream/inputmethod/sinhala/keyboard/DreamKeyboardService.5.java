package com.dream.inputmethod.sinhala.keyboard;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.InputMethodService;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import com.dream.inputmethod.sinhala.common.SwitchButton;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiAdapter;
import font.StylishFontManager;
import scroll.EmojiScrollListener;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DreamKeyboardService extends InputMethodService
        implements BaseKeyboardView.KeyboardActionListener, EmojiAdapter.EmojiSelectionListener,
        View.OnClickListener, View.OnLongClickListener, ClipboardAdapter.ClipboardCallback, StylishFontManager.StylishFontListener {
    public static boolean autoHideSuppressed = false;
    public static boolean emojiPanelVisible = false;

    // --- Input Views ---
    public DreamKeyboardView keyboardView;
    public LinearLayout candidateContainer;
    public LinearLayout keyboardContainer;
    public View candidateBar;
    public View emojiCategoryBar;
    public ImageButton selectedCategoryButton;
    public Button candidateButton1;
    public Button candidateButton2;
    public CustomTextView suggestedWordView1;
    public CustomTextView suggestedWordView2;
    public RecyclerView emojiRecyclerView;
    public HorizontalScrollView emojiCategoriesScroll;
    public SwitchButton clipboardSwitch;

    // --- Keyboards ---
    public DreamKeyboard sinhalaKeyboard;
    public DreamKeyboard shiftedKeyboard;
    public DreamKeyboard symbolKeyboard;
    public DreamKeyboard phoneKeyboard;
    public DreamKeyboard dateKeyboard;
    public DreamKeyboard emojiKeyboard;
    public DreamKeyboard englishKeyboard;
    public DreamKeyboard alternateKeyboard;
    public Keyboard.Key currentKey;

    // --- State Management ---
    public final StringBuilder composingText = new StringBuilder();
    public final ArrayList<String> candidateList = new ArrayList<>();
    public String firstSuggestion = "";
    public String secondSuggestion = "";
    public String thirdSuggestion = "";
    public String languageCode = "";
    public boolean pendingState = false;
    public int keyboardType = 0;

    // --- Word Buffers ---
    public final StringBuilder keyBuffer = new StringBuilder(3);
    public final List<Character> limitedLetters =
            Arrays.asList('q', 'w', 'y', 'u', 'o', 'f', 'k', 'z', 'v', 'm');

    public int backspaceCount = 0;
    public final ArrayList<String> emojiList = new ArrayList<>();
    public final ArrayList<String> emojiList2 = new ArrayList<>();
    /**
     * Slot 0 ends the first emoji section, slot 1 the second.
     */
    public final int[] emojiSectionOffsets = new int[2];
    public int emojiSectionIndex = 0;
    public int emojiColumnCount = 0;
    public int emojiSectionSize;
    public final ArrayList<String> recentEmojis = new ArrayList<>();
    public LayerDrawable emojiCategoryDrawable;
    public boolean emojiLoaded = false;
    public boolean isShiftedLayout = false;
    public ArrayList<String> deletedWords = null;
    public boolean micChecked = false;
    public boolean capsEnabled;
    public boolean candidateShown;
    public boolean swipeDeleteEnabled;
    public boolean autoSwitchEnabled;
    public boolean gestureUndoEnabled;
    public SpeechRecognizer speechRecognizer;
    public EmojiAdapter emojiAdapter;

    // --- Database helpers ---
    public ClipboardDatabase clipboardDatabase;
    public SuggestionsDatabase dictionaryDatabase;

    // --- Config & theme ---
    public SharedPreferences preferences;
    public Drawable iconActive;
    public Drawable altBackground;
    public Typeface typeface;
    public String colorThemeSpec;

    public int clipCounter = 0;
    public String previousWord = "";


    // --- Routines ---
    @Override
    public void deleteLastWord() {
        String text;
        if (swipeDeleteEnabled) {
            final BreakIterator instance = BreakIterator.getLineInstance();
            final InputConnection inputConnection = getCurrentInputConnection();
            final ExtractedText extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
            // Editors that cannot return extracted text give null, and then nothing is deleted.
            if (extractedText != null) {
                text = extractedText.text.toString();
                instance.setText(text);
                int i = extractedText.selectionStart;
                // Finds the line-break boundary before the cursor. The span from there to the
                // selection end is selected and removed with a single DEL. When there is no
                // earlier boundary (-1), the span starts at the cursor, so only the current
                // selection is removed.
                int preceding = instance.preceding(i);
                if (preceding == -1) {
                    preceding = i;
                }
                int endIndex = extractedText.startOffset + extractedText.selectionEnd;
                // The length check keeps substring from throwing when the computed end lies past
                // the extracted text. deletedWords must be non-null whenever gesture undo is
                // enabled, and only non-empty spans are recorded.
                if (gestureUndoEnabled && text.length() >= endIndex) {
                    String substring = text.substring(preceding, endIndex);
                    if (!substring.isEmpty()) {
                        deletedWords.add(substring);
                    }
                }
                inputConnection.setSelection(preceding, endIndex);
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        }
    }

    /**
     * Applies the default candidate text color unless the user picked a custom icon color.
     */
    public final void updateCandidateTextColor() {
        boolean enabled;
        final int androidIconColor;
        if (candidateBar != null) {
            // A non-zero stored colour means the user chose one, so the default is not applied.
            enabled = preferences.getInt("keyboard_candidate_icons_color", 0) != 0;
            if (enabled) return;

            androidIconColor = ContextCompat.getColor(this, com.dream.inputmethod.sinhala.R.color.candidate_items_color);
            candidateButton1.setTextColor(androidIconColor);
            candidateButton2.setTextColor(androidIconColor);
        }
    }

    // --- Routines ---
    @Override
    public void onKeyboardStateChanged() {
        if (autoSwitchEnabled) {
            Keyboard kb = keyboardView.getKeyboard();
            // Shift is toggled only on the unshifted Sinhala keyboard, the phone keyboard or the
            // shifted keyboard.
            if ((kb == sinhalaKeyboard && !kb.shifted) || kb == phoneKeyboard || kb == shiftedKeyboard) {
                toggleShiftKeyboard();
            }
        }
    }

    /**
     * selectedCategoryButton must already hold a button before the first call, because the
     * previous highlight is cleared unconditionally.
     */
    public final void selectCategoryButton(int categoryRes) {
        ImageButton previous = selectedCategoryButton;
        selectedCategoryButton = (ImageButton) emojiCategoryBar.findViewById(categoryRes);

        // Move the highlight from the previous button to the newly selected one
        previous.setBackground(null);
        selectedCategoryButton.setBackground(emojiCategoryDrawable);
    }


    /**
     * Inserts the stored emojis for the given key at the given position and, if requested,
     * pads the section with empty cells and records where the section ends.
     */
    public final void loadEmojiSection(String key, int offset, boolean applyLayout) {
        String emojiStr = preferences.getString(key, "");
        ArrayList<String> elements = null;

        // The stored value has the form "[a, b, c]". Brackets and all spaces are stripped before
        // splitting on commas, so spaces inside an item are removed too.
        if (!emojiStr.equals("")) {
            emojiStr = emojiStr.replace("[", "");
            emojiStr = emojiStr.replace("]", "");
            emojiStr = emojiStr.replace(" ", "");
            elements = new ArrayList<>(Arrays.asList(emojiStr.split(",")));
        }

        int requiredCount;
        // Orientation 1 is portrait. A section holds at most 4 rows in portrait and 3 in
        // landscape. Extra stored emojis beyond that are dropped.
        if (getResources().getConfiguration().orientation == 1) { // PORTRAIT
            emojiSectionSize = emojiColumnCount * 4;
        } else { // LANDSCAPE
            emojiSectionSize = emojiColumnCount * 3;
        }

        if (elements != null) {
            if (elements.size() >= emojiSectionSize) {
                emojiList.addAll(offset, elements.subList(0, emojiSectionSize));
                requiredCount = emojiSectionSize;
            } else {
                emojiList.addAll(offset, elements);
                requiredCount = elements.size();
            }
        } else {
            requiredCount = 0;
        }

        if (applyLayout) {
            // Pads the rest of the section plus one extra row of blanks. With 8 columns in
            // portrait (section size 32) and 10 stored emojis, 32 - 10 + 8 = 30 empty cells are
            // added. The blanks go at the list end, so this only lines up when offset is the
            // current end of the list.
            int padding = (emojiSectionSize - requiredCount) + emojiColumnCount;
            for (int i = 0; i < padding; i++) {
                emojiList.add("");
            }

            // Records the start of the trailing blank row, so offset + emojiColumnCount is where
            // the next section begins. Continuing the example, the list holds 40 cells and 32 is
            // stored. The index alternates between slot 0 (first section) and slot 1 (second
            // section).
            emojiSectionOffsets[emojiSectionIndex] = emojiList.size() - emojiColumnCount;
            emojiSectionIndex++;
            if (emojiSectionIndex == 2) emojiSectionIndex = 0;
        }
    }

    public final void hideEmojiPanelIfIdle() {
        // Hides only while the mode is active and auto-hide is not suppressed.
        if (keyboardView.isModeActive() && !autoHideSuppressed) {
            toggleKeyboardMode(false);
        }
    }

    /**
     * Adds the word to the personal dictionary, or trims the least used entries once it is full.
     */
    public final void saveWordToDictionary(String word) {
        if (!languageCode.equals("")
                && dictionaryDatabase.isDatabaseOpen()) {

            Cursor cursor;
            // The lock covers only opening the database and running the count query. The cursor is
            // read and closed outside it.
            synchronized (dictionaryDatabase) {
                if (dictionaryDatabase.database == null) {
                    dictionaryDatabase.openDatabase();
                }
                cursor = dictionaryDatabase.database.rawQuery("SELECT COUNT(\"word\") FROM personal_dictionary_table", null);
            }

            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();

            // Once the table has reached 2000 rows, the 500 least used words are deleted instead.
            // The word passed in is not saved on that call.
            if (count < 2000) {
                ContentValues values = new ContentValues();
                values.put("word", word);
                dictionaryDatabase.insert("personal_dictionary_table", null, values, 4);
            } else {
                dictionaryDatabase.execute("DELETE FROM personal_dictionary_table WHERE word IN (SELECT word FROM personal_dictionary_table ORDER BY usage ASC LIMIT 500)");
            }
        }
    }

    /**
     * Activates or deactivates the keyboard mode.
     */
    public final void toggleKeyboardMode(boolean active) {
        // Only update the view when its state differs, then always refresh the key icon.
        if (keyboardView.isModeActive() != active) {
            keyboardView.setModeActive(active);
        }
        updateKeyIcon();
    }

    public final void attachEmojiRecyclerView() {
        // addView throws for a view that already has a parent, so the recycler is inserted at
        // index 1 only when it is not already in the container.
        if (keyboardContainer.findViewById(com.dream.inputmethod.sinhala.R.id.keyboard_recycler_view) == null) {
            keyboardContainer.addView(emojiRecyclerView, 1);
        }
    }

    // --- Emoji Panel Lifecycle ---

    public final void showEmojiPanel(boolean wasShifted) {
        // keyboardType records the keyboard to return to: 1 Sinhala, 2 phone, 3 date, 4 shifted, 5
        // symbol. Any other keyboard leaves the previous value unchanged.
        Keyboard currentKb = keyboardView.getKeyboard();

        // Remember which keyboard was showing before the emoji panel
        if (currentKb == sinhalaKeyboard) keyboardType = 1;
        else if (currentKb == phoneKeyboard) keyboardType = 2;
        else if (currentKb == dateKeyboard) keyboardType = 3;
        else if (currentKb == shiftedKeyboard) keyboardType = 4;
        else if (currentKb == symbolKeyboard) keyboardType = 5;

        keyboardView.setKeyboard(emojiKeyboard);
        emojiCategoriesScroll.fullScroll(View.FOCUS_LEFT);

        emojiList.clear();
        loadEmojiList("favourite_emojis");
        loadEmojiList("recent_emojis");
        loadEmojiSection("favourite_emojis", 0, true);
        // Starts the recent section right after the favourites section's blank row, which is the
        // current end of the list. This keeps the end-appended padding in loadEmojiSection
        // aligned.
        loadEmojiSection("recent_emojis", emojiSectionOffsets[0] + emojiColumnCount, true);
        emojiList.addAll(emojiList2);
        attachEmojiRecyclerView();

        emojiLoaded = true;
        setCandidateView(emojiCategoryBar);

        int candidateHeight = candidateShown ? emojiRecyclerView.getHeight() : 0;
        // Sizes the grid to fill the height difference between the Sinhala and emoji keyboards.
        // When the candidate bar is shown, the recycler's current height is added.
        int totalHeight = (sinhalaKeyboard.height - emojiKeyboard.height) + candidateHeight;

        ViewGroup.LayoutParams layoutParams = emojiRecyclerView.getLayoutParams();
        layoutParams.height = totalHeight;
        emojiRecyclerView.setLayoutParams(layoutParams);
        emojiRecyclerView.setLayoutManager(new GridLayoutManager(this, emojiColumnCount));
        emojiRecyclerView.setAdapter(emojiAdapter);
        emojiRecyclerView.setBackgroundColor(0x00000000);
        emojiRecyclerView.setItemAnimator(null);
        emojiAdapter.notifyDataSetChanged();

        GridLayoutManager manager = (GridLayoutManager) emojiRecyclerView.getLayoutManager();
        // With no recent emojis, jumps past both stored sections to the first cell after the
        // recent section. Otherwise it lands at the start of the recent section.
        if (recentEmojis.size() == 0) {
            showEmotionsCategory();
            manager.scrollToPositionWithOffset(emojiSectionOffsets[1] + emojiColumnCount, 0);
        } else {
            showRecentEmojiCategory();
            manager.scrollToPositionWithOffset(emojiSectionOffsets[0] + emojiColumnCount, 0);
        }

        emojiRecyclerView.addOnScrollListener(new EmojiScrollListener(this, manager));
        isShiftedLayout = wasShifted;
    }

    public final void applyThemeColors(ImageView categoryIcon, GradientDrawable categoryBg) {
        String colors = colorThemeSpec;
        // The colours are the comma-separated part after the last ':'. At least two entries
        // parseable by Color.parseColor are required, otherwise this throws. Only the first three
        // form the gradient, and the first also fills categoryBg.
        colors = colors.substring(colors.lastIndexOf(':') + 1);
        String[] colorParts = colors.split(",");
        int[] parsedColors;

        if (colorParts.length > 2) {
            parsedColors = new int[]{Color.parseColor(colorParts[0]), Color.parseColor(colorParts[1]), Color.parseColor(colorParts[2])};
        } else {
            parsedColors = new int[]{Color.parseColor(colorParts[0]), Color.parseColor(colorParts[1])};
        }

        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setColors(parsedColors);
        categoryIcon.setImageBitmap(null);
        categoryIcon.setBackground(backDrawable);
        categoryBg.setColor(Color.parseColor(colorParts[0]));
    }

    public final void showPreviewText(String text) {
        BaseKeyboardView view = keyboardView;
        if (view.previewText != null) {
            // Visibility 4 is INVISIBLE. The preview is re-enabled when its text is hidden or the
            // popup has closed, and the text is then replaced either way.
            if (view.previewText.getVisibility() == 4 || !view.previewPopup.isShowing()) {
                view.setPreviewEnabled(true);
                view.showPreview(view.previewKeyCode);
            }
            view.previewText.setText(text);
        }
        restoreDefaultState();
    }


    public final void showRemoveSuggestionDialog(final TextView targetView, final String word) {
        View dialogView = getLayoutInflater().inflate(com.dream.inputmethod.sinhala.R.layout.alert_dialog_remove_suggestion, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.dream.inputmethod.sinhala.R.style.AlertDialog);

        TextView titleView = (TextView) dialogView.findViewById(com.dream.inputmethod.sinhala.R.id.alert_title_view);
        titleView.setTypeface(typeface);
        titleView.setText(getString(com.dream.inputmethod.sinhala.R.string.remove_suggestion_dialog_title));

        TextView messageView = (TextView) dialogView.findViewById(com.dream.inputmethod.sinhala.R.id.input_field_2);
        messageView.setTypeface(typeface);
        messageView.setText(getString(com.dream.inputmethod.sinhala.R.string.remove_suggestion_dialog_message, word));

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        // An input method service has no activity window, so the dialog borrows the keyboard
        // view's window token and is typed as an attached dialog to be allowed on screen.
        window.getAttributes().token = keyboardView.getWindowToken();
        Window typeWindow = dialog.getWindow();
        Objects.requireNonNull(typeWindow);
        typeWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
        dialog.getWindow().setGravity(Gravity.NO_GRAVITY);
        dialog.show();

        Button positiveButton = (Button) dialogView.findViewById(com.dream.inputmethod.sinhala.R.id.positive_button);
        positiveButton.setTypeface(typeface);
        positiveButton.setText(getString(com.dream.inputmethod.sinhala.R.string.remove_translated));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Words from the candidate list are deleted from the language's suggestion table.
                // If that database was not open, it is opened and the delete counts as 0, so the
                // word is then removed from the personal dictionary instead.
                if (candidateList.contains(word)) {
                    String table = "suggestions_table_" + languageCode;
                    String[] args = {word};
                    int deleteCount;
                    synchronized (dictionaryDatabase) {
                        SQLiteDatabase db = dictionaryDatabase.database;
                        if (db == null) {
                            dictionaryDatabase.openDatabase();
                            deleteCount = 0;
                        } else {
                            deleteCount = db.delete(table, "word = ?", args);
                        }
                    }
                    if (deleteCount == 0) {
                        dictionaryDatabase.delete("personal_dictionary_table", "word = ?", new String[]{word});
                    }
                    targetView.setText("");
                } else {
                    // Otherwise the next-word list for previousWord is rebuilt from the
                    // suggestions that start with a letter. It is written back with the chosen
                    // word removed. Nothing is written when no suggestion starts with a letter,
                    // but the toast still shows.
                    String rule = null;
                    if (!firstSuggestion.isEmpty() && Character.isLetter(firstSuggestion.charAt(0))) {
                        rule = firstSuggestion;
                    }
                    if (!secondSuggestion.isEmpty() && Character.isLetter(secondSuggestion.charAt(0))) {
                        rule = rule + "," + secondSuggestion;
                    }
                    if (!thirdSuggestion.isEmpty() && Character.isLetter(thirdSuggestion.charAt(0))) {
                        rule = rule + "," + thirdSuggestion;
                    }

                    if (rule != null) {
                        String newRule;
                        if (targetView == suggestedWordView1) {
                            newRule = rule.replace("," + word, "");
                            secondSuggestion = "";
                        } else if (targetView == suggestedWordView2) {
                            newRule = rule.replace(word + ",", "").replace(word, "");
                            firstSuggestion = "";
                        } else {
                            newRule = rule.replace("," + word, "");
                            thirdSuggestion = "";
                        }
                        ContentValues values = new ContentValues();
                        values.put("next_words", newRule);
                        dictionaryDatabase.update("next_suggestions_table", values, "word= ?", new String[]{previousWord});
                        targetView.setText("");
                    }
                }
                showMessageToast(getString(com.dream.inputmethod.sinhala.R.string.suggestion_removed_message), Toast.LENGTH_SHORT);
                dialog.cancel();
            }
        });

        Button negativeButton = (Button) dialogView.findViewById(com.dream.inputmethod.sinhala.R.id.negative_button);
        negativeButton.setTypeface(typeface);
        negativeButton.setText(getString(com.dream.inputmethod.sinhala.R.string.cancel));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    public final void tintEmojiIcons(View rootView, int color) {
        // rootView must be a ViewGroup. A colour of 0 resets the children: filters are cleared and
        // text goes back to white (-1).
        ViewGroup rootGrp = (ViewGroup) rootView;
        int childCount = rootGrp.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = rootGrp.getChildAt(i);
            if (child instanceof ImageView) {
                ImageView imgView = (ImageView) child;
                if (color == 0) {
                    if (imgView.getColorFilter() != null) {
                        imgView.clearColorFilter();
                    }
                } else {
                    imgView.setColorFilter(color);
                }
            } else if (child instanceof TextView) {
                TextView txtView = (TextView) child;
                if (color == 0) {
                    txtView.setTextColor(-1); // White
                } else {
                    txtView.setTextColor(color);
                }
            } else if (child instanceof HorizontalScrollView) {
                // Inside a scroll view, only ImageViews in the category container are tinted. Text
                // there is left unchanged.
                LinearLayout hsvLayout = (LinearLayout) child.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_categories_container);
                int hsvChildrenCount = hsvLayout.getChildCount();

                for (int k = 0; k < hsvChildrenCount; k++) {
                    View hsvChild = hsvLayout.getChildAt(k);
                    if (hsvChild instanceof ImageView) {
                        ImageView hsvImgView = (ImageView) hsvChild;
                        if (color == 0) {
                            if (hsvImgView.getColorFilter() != null) {
                                hsvImgView.clearColorFilter();
                            }
                        } else {
                            hsvImgView.setColorFilter(color);
                        }
                    }
                }
            }
        }
    }

}
