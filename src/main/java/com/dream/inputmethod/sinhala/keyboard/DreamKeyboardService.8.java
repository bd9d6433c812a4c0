package com.dream.inputmethod.sinhala.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.common.SwitchButton;
import com.dream.inputmethod.sinhala.settings.SettingsActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiAdapter;
import app.emoji.EmojiDatabaseHelper;
import fonts.StylishFontManager;
import gif.AnimatedGifDrawable;
import tasks.ClipboardPreloadTask;
import app.util.RuntimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import pl.droidsonroids.gif.GifInfoHandle;

/**
 * Input method service that keeps the word being typed in composingText and commits it before
 * punctuation is inserted. Static flags carry requests that are acted on at the next
 * onStartInputView.
 */
public class DreamKeyboardService extends InputMethodService implements BaseKeyboardView.KeyboardActionListener, EmojiAdapter.EmojiSelectionListener,
        View.OnClickListener, View.OnLongClickListener, ClipboardAdapter.ClipboardCallback, StylishFontManager.StylishFontListener {

    public static boolean debugMode = false;
    public static boolean emojiSearchActive = false;
    public static boolean clipboardPanelOpen = false;
    public static boolean emojiPanelOpen = false;
    public static boolean pendingEmojiLoad = false;
    public static boolean handwritingEnabled = false;
    public static boolean autoCapitalize2 = false;
    /**
     * Starts true so the first onStartInputView applies the theme.
     */
    public static boolean pendingThemeApply = true;
    public static boolean isAutoCorrectOn = false;
    public static boolean isEmailField = false;
    public static boolean directInputMode = false;
    public static boolean autoHideSuppressed = false;
    public static boolean capsLocked2 = false;
    public static boolean gestureResetFlag = false;
    public static boolean shiftRightDown = false;

    public boolean shiftPressed;
    public boolean altPressed;
    public RecyclerView emojiRecyclerView;
    public boolean gestureDeleteEnabled;
    public int emojiColumnCount;
    public boolean gestureUndoEnabled;
    public boolean gestureCursorEnabled;
    public EmojiAdapter emojiAdapter;
    public boolean autoSwitchEnabled;
    public boolean emojiPanelVisible;
    public boolean autoCapEnabled;
    public EmojiDatabaseHelper emojiDatabase;
    public boolean capsLocked;
    public boolean autoPeriodEnabled;
    public int candidateIndex;
    public String colorThemeSpec;
    public LayerDrawable candidateTabsDrawable;
    public LayerDrawable emojiCategoryDrawable;
    public int candidateTabsPressedColor;
    public boolean doubleSpaceEnabled;
    public boolean validCandidate;
    public SharedPreferences preferences;
    public SuggestionsDatabase dictionaryDatabase;
    public Runnable delayedHide;
    public Keyboard.Key currentKey;
    public HandlerThread speechThread;
    public Handler speechHandler;
    public View inputView;
    public DreamKeyboardView keyboardView;
    public LinearLayout candidateContainer;
    public Drawable shiftDrawable;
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
    public View backspaceView;
    public KeyboardLayout dateKeyboard;
    public View suggestionPanel;
    public SwitchButton clipboardSwitch;
    public KeyboardLayout emojiKeyboard;
    public View voiceTypingPanel;
    public KeyboardLayout emojiKeyboard2;
    public View emojiCategoryRow;
    public StylishFontManager stylishFontManager;
    public KeyboardLayout clipboardKeyboard;
    public View clipboardView;
    public KeyboardLayout alternateKeyboard;
    public View emojiPanel;
    public View candidateRow;
    public KeyboardLayout activeKeyboard;
    public CustomTextView suggestedWordView1;
    public CustomTextView suggestedWordView2;
    public boolean candidateShown;
    public CustomTextView suggestedWordView3;

    public final StringBuilder composingText = new StringBuilder();
    public String secondWord = "";
    public String currentWord = "";
    public String currentSuggestion = "";
    public long lastKeyTime = 0L;
    public int candidateCount = 0;

    public final StringBuilder keyBuffer = new StringBuilder(3);
    public final ArrayList<String> emojiList = new ArrayList<>();
    public boolean emojiLoaded = false;

    public ArrayList<String> candidateList = null;
    public boolean isPlainTextField = false;
    public boolean autoCapitalize3 = false;
    public int clipCounter = 0;
    public LinkedHashMap<Character, String> customMapping = null;
    public char lastChar2 = '\0';
    public char lastKeyCharAlt = '\0';
    public boolean keyboardReady = false;
    public boolean candidateLabelsSet = false;
    public boolean directMode = false;

    @Override
    public boolean onLongClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.candidate_button_settings || viewId == R.id.candidate_button_settings_2) {
            Intent defaultSettings = new Intent(this, SettingsActivity.class);
            defaultSettings.putExtra("opened_from_keyboard", true);
            launchActivity(defaultSettings);
        } else if (viewId == R.id.candidate_button_stylish_fonts) {
            // Long press toggles between the default font (index 0) and the previous one. If no
            // previous font is stored, nothing changes and no toast is shown.
            int selectedFontIndex = preferences.getInt("current_stylish_font_index", 0);
            if (selectedFontIndex == 0) {
                int previousFontIndex = preferences.getInt("previous_stylish_font_index", 0);
                if (previousFontIndex != 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("current_stylish_font_index", previousFontIndex);
                    editor.apply();
                    applyStylishFont();
                    showMessageToast(getString(R.string.previous_font_activated_message), Toast.LENGTH_SHORT);
                }
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("current_stylish_font_index", 0);
                editor.apply();
                applyStylishFont();
                showMessageToast(getString(R.string.default_font_activated_message), Toast.LENGTH_SHORT);
            }
        } else if (viewId == R.id.suggested_word_view_1) {
            String inputText = suggestedWordView1.getText().toString().trim();
            // Removal is only offered for suggestions that start with a letter, so symbols, digits
            // and emoji are skipped.
            if (!inputText.isEmpty() && Character.isLetter(inputText.charAt(0))) {
                showRemoveSuggestionDialog(suggestedWordView1, inputText);
            }
        } else if (viewId == R.id.suggested_word_view_2) {
            String inputText = suggestedWordView2.getText().toString().trim();
            if (!inputText.isEmpty() && Character.isLetter(inputText.charAt(0))) {
                showRemoveSuggestionDialog(suggestedWordView2, inputText);
            }
        } else if (viewId == R.id.suggested_word_view_3) {
            String inputText = suggestedWordView3.getText().toString().trim();
            if (!inputText.isEmpty() && Character.isLetter(inputText.charAt(0))) {
                showRemoveSuggestionDialog(suggestedWordView3, inputText);
            }
        }
        // Runs for every long click, matched or not. Returning true stops a click from following.
        restoreDefaultState();
        return true;
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        super.onStartInput(editorInfo, restarting);
        composingText.setLength(0);
        isTextField = false;
        isAutoCorrectOn = false;
        isEmailField = false;

        int inputType = editorInfo.inputType;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        isPlainTextField = false;
        directMode = false;

        boolean useEmojiKeyboard = false;
        // URI and email fields set isAutoCorrectOn, and only email fields also set isEmailField.
        // Password variations clear isTextField, but the auto-complete flag sets it back.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                isTextField = true;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    isTextField = false;
                } else if (variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                        isEmailField = true;
                    }
                    isAutoCorrectOn = true;
                } else {
                    isPlainTextField = true;
                }

                if ((inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    isTextField = true;
                }
                break;
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                useEmojiKeyboard = true;
                break;
            // Only fields outside the text, number, phone and datetime classes with no variation
            // enter direct mode.
            default:
                if (variation == 0) {
                    directMode = true;
                }
                break;
        }

        // Number, phone and datetime fields start on emojiKeyboard2, and everything else starts on
        // the Sinhala layout.
        activeKeyboard = useEmojiKeyboard ? emojiKeyboard2 : sinhalaKeyboard;

        // The layouts are built together, so checking one guards all six.
        if (sinhalaKeyboard != null) {
            int imeOptions = editorInfo.imeOptions;
            sinhalaKeyboard.setImeOptions(this, imeOptions);
            shiftedKeyboard.setImeOptions(this, imeOptions);
            symbolKeyboard.setImeOptions(this, imeOptions);
            phoneKeyboard.setImeOptions(this, imeOptions);
            dateKeyboard.setImeOptions(this, imeOptions);
            alternateKeyboard.setImeOptions(this, imeOptions);
        }
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        if (dictionaryDatabase != null) {
            dictionaryDatabase.createNextSuggestionsTable();
            dictionaryDatabase.createPersonalDictionaryTable();
        }
        // Runs on every start until the flag is set. The emoji database is closed and reopened
        // even when the file could not be deleted.
        if (!preferences.getBoolean("emoji_database_updated_2", false)) {
            if (emojiDatabase.deleteDatabaseFile()) {
                emojiDatabase.copyIfMissing();
            }
            emojiDatabase.close();
            emojiDatabase.openDatabase();
        }
        if (!preferences.getBoolean("clipboard_database_updated_1", false)) {
            // The clipboard database is only prepared again when its file was actually deleted.
            if (clipboardDatabase.deleteDatabase()) {
                clipboardDatabase.prepareDatabase();
            }
        }
        // A new suggestions thread and handler are created on every onStartInputView.
        speechThread = new HandlerThread("Suggestions_Thread");
        speechThread.start();
        speechHandler = new Handler(speechThread.getLooper());

        if (activeKeyboard == null) {
            activeKeyboard = sinhalaKeyboard;
        }
        if (candidateShown) {
            // emojiColumnCount is used as the row height in pixels (see refreshEmojiRow). A taller
            // row is rebuilt at that height.
            if (emojiRecyclerView.getHeight() > emojiColumnCount) {
                refreshEmojiRow(true);
                emojiRecyclerView.m();
            }
        } else if (bottomBar.findViewById(R.id.keyboard_recycler_view) != null) {
            bottomBar.removeView(emojiRecyclerView);
            emojiRecyclerView.m();
        }
        // The static flags below are one-shot requests, acted on only while debugMode is set. Each
        // is cleared after its work runs, and debugMode is cleared last.
        if (debugMode) {
            loadPreferences();
            if (emojiSearchActive) {
                keyboardView.setLongPressTimeout(candidateIndex);
                emojiSearchActive = false;
            }
            if (clipboardPanelOpen) {
                loadGestureSettings();
                clipboardPanelOpen = false;
            }
            if (emojiPanelOpen) {
                initEmojiAdapter();
                emojiPanelOpen = false;
            }
            if (pendingEmojiLoad) {
                ClipboardPreloadTask preloadTask = new ClipboardPreloadTask(this);
                Thread backgroundThread = new Thread(preloadTask);
                backgroundThread.start();
                pendingEmojiLoad = false;
            }
            if (handwritingEnabled) {
                refreshEmojiRow(false);
                handwritingEnabled = false;
            }
            if (autoCapitalize2) {
                updateLanguageKeys();
                autoCapitalize2 = false;
            }
            debugMode = false;
        }
        if (pendingThemeApply) {
            applyTheme();
            updateCandidateTextColor();
            pendingThemeApply = false;
        }
        if (activeKeyboard == emojiKeyboard2 && candidateShown) {
            if (bottomBar.findViewById(R.id.keyboard_recycler_view) != null) {
                bottomBar.removeView(emojiRecyclerView);
            }
            // Numeric, phone and date fields hide the emoji row. These flags make the next
            // onStartInputView call refreshEmojiRow(false), which adds the row back once the field
            // is done.
            debugMode = true;
            handwritingEnabled = true;
        }
        // A shifted Sinhala layout is unshifted before the start tab is chosen.
        if (keyboardView.getKeyboard() == sinhalaKeyboard && keyboardView.isShifted()) {
            toggleKeyboardMode(false);
        }
        // keyboardReady stays false while the start tab is clicked programmatically and becomes
        // true only after the layout is chosen.
        emojiLoaded = false;
        keyboardReady = false;
        if (activeKeyboard == sinhalaKeyboard) {
            // "2" starts on the Sinhala tab. Any other value starts on the English tab and
            // rechecks auto-capitalisation.
            String startDefault = preferences.getString("keyboard_on_start", "1");
            if (startDefault.equals("2")) {
                sinhalaTabButton.performClick();
            } else {
                englishTabButton.performClick();
                refreshAutoCapitalize();
            }
        } else {
            keyboardView.setKeyboard(activeKeyboard);
        }
        keyboardReady = true;

        ensureCandidateView();
        clearPendingWord();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // Composing is dropped unless the cursor is collapsed at the end of the composing region.
        // Moving the cursor or selecting a range commits the typed text as it is and empties the
        // key buffer.
        if (composingText.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
            composingText.setLength(0);
            InputConnection connection = getCurrentInputConnection();
            if (connection != null) {
                connection.finishComposingText();
            }
            clearKeyBuffer();
        }
        refreshAutoCapitalize();
    }

    public final void initEmojiAdapter() {
        String fontSetting = preferences.getString("emoji_font_style", "default");
        Typeface customFont = null;
        if (!fontSetting.equals("default")) {
            // The setting picks a file in the private emoji_fonts folder: "x" loads
            // emoji_font_x.ttf. A missing file keeps the adapter's default typeface.
            File fontFile = new File(getDir("emoji_fonts", MODE_PRIVATE), "emoji_font_" + fontSetting + ".ttf");
            if (fontFile.exists()) {
                customFont = Typeface.createFromFile(fontFile);
            }
        }
        emojiAdapter = new EmojiAdapter(this, emojiList, customFont);
        emojiAdapter.emojiSelectionListener = this;
        emojiAdapter.longClickListener = this;
    }

    public final void updateCandidateLabels() {
        // The candidate view is switched to the category row only once, and not while the emoji
        // layout is showing.
        if (!candidateLabelsSet && keyboardView.getKeyboard() != emojiKeyboard) {
            setCandidateView(emojiCategoryRow);
            candidateLabelsSet = true;
        }
        suggestedWordView2.setCustomText(matchCase(secondWord));
        suggestedWordView1.setCustomText(matchCase(currentWord));
        suggestedWordView3.setCustomText(matchCase(currentSuggestion));
    }

    // Fills the emoji row with the recent or favourite emojis, or empties it when the row is off.
    public final void refreshEmojiRow(boolean resizing) {
        if (candidateShown) {
            addEmojiRowView();
            emojiRecyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
            emojiRecyclerView.setAdapter(emojiAdapter);
            ViewGroup.LayoutParams layoutParams = emojiRecyclerView.getLayoutParams();
            layoutParams.height = emojiColumnCount;
            emojiRecyclerView.setLayoutParams(layoutParams);
            if (preferences.getBoolean("is_key_border_on", true)) {
                emojiRecyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.emoji_row_color));
            }
            String savedEmojis;
            if (preferences.getString("emoji_row_type", getString(R.string.EMOJI_ROW_TYPE_RECENT))
                    .equals(getString(R.string.EMOJI_ROW_TYPE_FAVOURITE))) {
                savedEmojis = preferences.getString("favourite_emojis", "");
            } else {
                savedEmojis = preferences.getString("recent_emojis", "");
            }
            emojiList.clear();
            if (!savedEmojis.equals("") && !savedEmojis.equals("[]")) {
                // The saved list is stored in bracketed, comma-separated form: "[a, b]" becomes
                // "a" and "b". All spaces are stripped, including any inside an entry.
                String cleaned = savedEmojis.replace("[", "").replace("]", "").replace(" ", "");
                emojiList.addAll(0, Arrays.asList(cleaned.split(",")));
            }
            emojiAdapter.notifyDataSetChanged();
        } else if (!resizing) {
            emojiList.clear();
            emojiAdapter.notifyDataSetChanged();
            hideEmojiRow();
        }
    }

    public final void showMessageToast(String message, int length) {
        // On Android 10 and lower the toast goes through RuntimeUtils and is kept in currentToast.
        // Any failure there falls back to a plain toast.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // The toast sits this far above the bottom: a 600 px input view gives a 250 px offset.
            int yOffset = (int) (inputView.getHeight() / 2.4);
            try {
                Toast toast = RuntimeUtils.makeToast(this, message, length);
                RuntimeUtils.currentToast = toast;
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                RuntimeUtils.currentToast.show();
            } catch (Exception e) {
                Toast.makeText(this, message, length).show();
            }
        } else {
            Toast toast = Toast.makeText(this, message, length);
            int yOffset = (int) (inputView.getHeight() / 2.4);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
            toast.show();
        }
    }

    public final void loadGestureSettings() {
        gestureCursorEnabled = preferences.getBoolean("gesture_cursor_control", false);
        gestureDeleteEnabled = preferences.getBoolean("gesture_delete", true);
        gestureUndoEnabled = preferences.getBoolean("gesture_undo_delete", true);
        autoSwitchEnabled = preferences.getBoolean("gesture_shift_keyboard", true);
        emojiPanelVisible = preferences.getBoolean("gesture_hide_keyboard", true);
        // Cursor gestures reach the service only through inputService, so it is null whenever they
        // are off.
        if (gestureCursorEnabled) {
            keyboardView.inputService = this;
        } else {
            keyboardView.inputService = null;
        }
        gestureResetFlag = false;
        // candidateList exists only when both delete and undo gestures are on. Otherwise it is
        // null, and readers must allow for that.
        if (gestureDeleteEnabled && gestureUndoEnabled) {
            candidateList = new ArrayList<>();
        } else {
            candidateList = null;
        }
    }

    public final void playKeySound(int keyCode) {
        // Key sounds play only while shiftPressed is set. Code 32 gets the space sound, -5 the
        // delete sound, and anything else the standard sound.
        if (shiftPressed) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (keyCode == 32) {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR, 1.0f);
            } else if (keyCode == -5) {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE, 1.0f);
            } else {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0f);
            }
        }
    }

    public final void applyTheme() {
        colorThemeSpec = preferences.getString("current_theme_value", ThemesStoreActivity.colorThemes[0]);
        boolean keyBordersEnabled = preferences.getBoolean("is_key_border_on", true);
        keyboardView.applyKeyTheme(colorThemeSpec, keyBordersEnabled);
        keyboardView.setPrimaryKeysLabelColor(com.google.android.play.core.oblanex.a_2.g(this, colorThemeSpec));
        keyboardView.setSecondaryKeysLabelColor(com.google.android.play.core.oblanex.a_2.h(this, colorThemeSpec));

        int primaryKeysLabelColor = preferences.getInt("keyboard_key_labels_color", 0);
        int secondaryKeysLabelColor = preferences.getInt("keyboard_secondary_labels_color", 0);
        int enterKeyColor = preferences.getInt("keyboard_enter_key_color", 0);
        // A stored value of 0 means no custom colour, so the theme's own colour stays. Fully
        // transparent black therefore cannot be chosen as an override.
        if (primaryKeysLabelColor != 0) {
            keyboardView.setPrimaryKeysLabelColor(primaryKeysLabelColor);
        }
        if (secondaryKeysLabelColor != 0) {
            keyboardView.setSecondaryKeysLabelColor(secondaryKeysLabelColor);
        }
        if (enterKeyColor != 0) {
            keyboardView.setEnterKeyColor(enterKeyColor);
        }

        int iconColor = preferences.getInt("keyboard_candidate_icons_color", 0);
        tintEmojiIcons(candidateBar, iconColor);
        tintEmojiIcons(backspaceView, iconColor);
        tintEmojiIcons(suggestionPanel, iconColor);
        tintEmojiIcons(voiceTypingPanel, iconColor);
        tintEmojiIcons(emojiCategoryRow, iconColor);
        tintEmojiIcons(clipboardView, iconColor);
        tintEmojiIcons(emojiPanel, iconColor);
        tintEmojiIcons(candidateRow, iconColor);
        // With no custom icon colour, the switch thumb falls back to white.
        int thumbColor = (iconColor == 0) ? Color.WHITE : iconColor;
        clipboardSwitch.setThumbColor(SwitchButton.toColorStateList(thumbColor));

        String startKeyboardMode = preferences.getString("keyboard_on_start", "1");
        if (startKeyboardMode.equals("2")) {
            selectTopTab(sinhalaTabButton);
        } else {
            selectTopTab(englishTabButton);
        }

        GradientDrawable indicator = (GradientDrawable) emojiCategoryDrawable.findDrawableByLayerId(R.id.selected_emoji_category_indicator);
        // The category indicator uses the default candidate colour unless a custom icon colour is
        // stored.
        if (iconColor == 0) {
            int defaultColor = ContextCompat.getColor(this, R.color.candidate_items_color);
            indicator.setColor(defaultColor);
        } else {
            indicator.setColor(iconColor);
        }
        keyboardView.applyGradientTheme(com.google.android.play.core.oblanex.a_2.m(colorThemeSpec));
        // Branches are tested in order and the first prefix found wins. Without an input view the
        // background is left as it was.
        if (inputView != null) {
            ImageView backgroundView = inputView.findViewById(R.id.keyboard_theme_background);
            GradientDrawable pressedItem = (GradientDrawable) candidateTabsDrawable.findDrawableByLayerId(R.id.candidate_tabs_pressed_item);

            // color
            if (colorThemeSpec.contains("color_theme:")) {
                // The text after the last ':' is passed to Color.parseColor, so
                // "color_theme:#FF0000" gives red.
                String selectedColor = colorThemeSpec.substring(colorThemeSpec.lastIndexOf(':') + 1);
                backgroundView.setImageBitmap(null);
                backgroundView.setBackgroundColor(Color.parseColor(selectedColor));
                // The second colour theme keeps the fixed pressed colour instead of the background
                // colour.
                if (colorThemeSpec.equals(ThemesStoreActivity.colorThemes[1])) {
                    pressedItem.setColor(candidateTabsPressedColor);
                } else {
                    pressedItem.setColor(Color.parseColor(selectedColor));
                }
            }
            // gradient
            else if (colorThemeSpec.contains("gradient_theme:")) {
                applyThemeColors(backgroundView, pressedItem);
            }
            // special rgb theme
            else if (colorThemeSpec.contains("special_theme:")) {
                if (colorThemeSpec.contains(":RGB")) {
                    backgroundView.setImageBitmap(null);
                    backgroundView.setBackgroundColor(Color.BLACK);
                    pressedItem.setColor(Color.TRANSPARENT);
                }
            }
            // image category
            else if (colorThemeSpec.contains("image_theme_category:")) {
                // A missing image falls back to black, but the pressed colour is set either way.
                String imageFolderPath = preferences.getString("image_theme_path", "");
                File imageFile = new File(imageFolderPath);
                if (imageFile.exists()) {
                    backgroundView.setBackground(null);
                    backgroundView.setImageURI(Uri.fromFile(imageFile));
                } else {
                    backgroundView.setBackgroundColor(Color.BLACK);
                }
                pressedItem.setColor(candidateTabsPressedColor);
            }
            // animated
            else if (colorThemeSpec.contains("animated_theme:")) {
                // This spec is replaced by the second gradient theme and stored, and the gradient
                // colours are applied in its place.
                if (colorThemeSpec.equals("animated_theme:animated_15")) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("current_theme_value", ThemesStoreActivity.gradientThemes[1]);
                    editor.apply();
                    colorThemeSpec = preferences.getString("current_theme_value", ThemesStoreActivity.colorThemes[0]);
                    applyThemeColors(backgroundView, pressedItem);
                } else {
                    // The last two characters must be digits or parseInt throws;
                    // "animated_theme:animated_07" gives 7, padded back to "07", loading
                    // animated_theme_07.gif from the stored folder.
                    int themeNumber = Integer.parseInt(colorThemeSpec.substring(colorThemeSpec.length() - 2));
                    String themeNumberString;
                    if (themeNumber < 10) {
                        themeNumberString = "0" + themeNumber;
                    } else {
                        themeNumberString = String.valueOf(themeNumber);
                    }
                    String directoryPath = preferences.getString("animated_theme_path", "");
                    String imageName = "animated_theme_" + themeNumberString + ".gif";
                    File gifFile = new File(directoryPath, imageName);
                    if (gifFile.exists()) {
                        backgroundView.setBackground(null);
                        AnimatedGifDrawable gifDrawable = null;
                        try {
                            // If the GIF cannot be decoded, the drawable stays null and the
                            // background image is cleared.
                            gifDrawable = new AnimatedGifDrawable(new GifInfoHandle(gifFile.getPath()), null, null, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        backgroundView.setImageDrawable(gifDrawable);
                        pressedItem.setColor(candidateTabsPressedColor);
                    } else {
                        backgroundView.setBackgroundColor(Color.BLACK);
                    }
                }
            }
            // custom image
            else if (colorThemeSpec.contains("custom_theme:")) {
                String customFolderPath = preferences.getString("custom_image_theme_path", "");
                try {
                    // A missing custom_theme.jpeg falls back to a black background.
                    File imageFile = new File(customFolderPath, "custom_theme.jpeg");
                    backgroundView.setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(imageFile)));
                    backgroundView.setBackground(null);
                    pressedItem.setColor(candidateTabsPressedColor);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    backgroundView.setBackgroundColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * Sends only the key-up half, and shiftRightDown records that no right shift is held any more.
     */
    public final void sendShiftRightUp() {
        InputConnection connection = getCurrentInputConnection();
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_RIGHT));
        shiftRightDown = false;
    }

    public final void applyStylishFont() {
        ImageButton stylishFontButton = candidateBar.findViewById(R.id.candidate_button_stylish_fonts);
        int fontIndex = preferences.getInt("current_stylish_font_index", 0);
        // Index 0 means no stylish font: the mapping is dropped and the button shows its normal
        // background.
        if (fontIndex == 0) {
            customMapping = null;
            stylishFontButton.setBackground(getDrawable(R.drawable.candidate_button_background_round));
        } else {
            customMapping = new LinkedHashMap<>();
            String fontData = stylishFontManager.fontMappings.get(fontIndex);
            // Each entry maps its first character to the text after its last ':', so "a:x,b:y"
            // gives a to x and b to y. A repeated first character keeps the later entry.
            String[] mappings = fontData.split(",");
            for (String mapping : mappings) {
                char originalChar = mapping.charAt(0);
                String replacement = mapping.substring(mapping.lastIndexOf(':') + 1);
                customMapping.put(originalChar, replacement);
            }
            stylishFontButton.setBackground(getDrawable(R.drawable.candidate_button_pressed_round));
        }
    }

    /**
     * Replaces the two characters at index-1 and index with newWord: "abcd", index 2, "X" becomes
     * "abd" and then "aXd". Index 0 or below leaves the text unchanged.
     */
    public final void replaceComposingChar(int index, String newWord) {
        if (index > 0) {
            composingText.deleteCharAt(index);
            composingText.replace(index - 1, index, newWord);
        }
    }

    // Shifts the keyboard when the cursor is at the start of the text or of a line.
    public final void refreshAutoCapitalize() {
        // Only plain text fields on the Sinhala layout, outside direct input mode, are
        // auto-shifted.
        if (autoCapEnabled && isPlainTextField && !autoHideSuppressed) {
            BaseKeyboardView keyboardLayout = keyboardView;
            if (keyboardLayout == null) {
                return;
            }
            if (keyboardLayout.getKeyboard() == sinhalaKeyboard && !directInputMode) {
                InputConnection connection = getCurrentInputConnection();
                if (connection == null) {
                    return;
                }
                CharSequence textBefore = connection.getTextBeforeCursor(1, 0);
                if (textBefore != null) {
                    // Shifts when nothing precedes the cursor or the previous character is a
                    // newline, and unshifts otherwise. Null text leaves the shift state as it is.
                    boolean shouldCap = textBefore.length() == 0 || textBefore.equals("\n");
                    toggleKeyboardMode(shouldCap);
                }
            }
        }
    }

    public final void handleKeyCode(int keyCode) {
        // Key 44 is ','. URI fields type '/' and email fields type '@' instead, and the composing
        // word is committed first so the symbol lands after it.
        if (keyCode == 44) {
            if (isAutoCorrectOn) {
                if (isEmailField) {
                    commitComposing();
                    getCurrentInputConnection().commitText("@", 1);
                    clearKeyBuffer();
                } else {
                    commitComposing();
                    getCurrentInputConnection().commitText("/", 1);
                    clearKeyBuffer();
                }
            } else {
                commitComposing();
                getCurrentInputConnection().commitText(",", 1);
                clearKeyBuffer();
            }
        } else if (keyCode == 46) {
            BaseKeyboardView baseKeyboardView = keyboardView;
            Keyboard currentKeyboard = baseKeyboardView.getKeyboard();
            if (currentKeyboard == phoneKeyboard || currentKeyboard == dateKeyboard) {
                commitComposing();
                getCurrentInputConnection().commitText("\u0DF4", 1);
                clearKeyBuffer();
            } else if (currentKeyboard == sinhalaKeyboard || currentKeyboard == shiftedKeyboard || currentKeyboard == symbolKeyboard) {
                if (currentKeyboard == sinhalaKeyboard && directInputMode) {
                    commitComposing();
                    getCurrentInputConnection().commitText("\u0DF4", 1);
                    clearKeyBuffer();
                } else {
                    commitComposing();
                    getCurrentInputConnection().commitText("…", 1);
                    clearKeyBuffer();
                }
            }
        } else if (keyCode == 3540) {
            // When lastChar2 and lastKeyCharAlt hold code points 3545 and 8203, the cluster goes
            // in before the last composed character rather than at the end, and the composing text
            // is re-sent so the editor matches.
            if (lastChar2 == 3545 && lastKeyCharAlt == 8203) {
                composingText.insert(composingText.length() - 1, "්\u200Dර");
                getCurrentInputConnection().setComposingText(composingText, 1);
                updateSuggestions(true);
            } else {
                appendComposing("්\u200Dර");
            }
        } else {
            String translatedKey = keyCodeToLabel(keyCode);
            // An empty label means the code has no text mapping, so it goes through the ordinary
            // key path with capsLocked2 cleared.
            if (translatedKey.equals("")) {
                capsLocked2 = false;
                handleKeyPress(keyCode);
            } else {
                appendComposing(translatedKey);
            }
        }
    }

}
