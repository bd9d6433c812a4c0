package com.dream.inputmethod.sinhala.keyboard;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import app.clipboard.util.ClipboardPreloadTask;
import app.clipboard.util.ClipboardSwitchListener;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiAdapter;
import app.emoji.EmojiDatabaseHelper;
import app.stylish.StylishFontManager;
import com.dream.inputmethod.sinhala.common.SwitchButton;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

/**
 * Main InputMethodService for the Sinhala keyboard.
 */
public class DreamKeyboardService extends InputMethodService implements BaseKeyboardView.KeyboardActionListener,
        EmojiAdapter.EmojiSelectionListener, View.OnClickListener, View.OnLongClickListener,
        ClipboardAdapter.ClipboardCallback, StylishFontManager.StylishFontListener {

    /**
     * These static flags are shared by every instance of the service.
     */
    public static boolean debugMode = false;
    public static boolean autoDeleteUnpinnedClips = true;
    public static boolean emojiPanelVisible2 = false;

    // <editor-fold desc="Instance fields">
    public TextView clipboardTitle;
    public RecyclerView emojiRecyclerView;
    public boolean expectingRemappedKey;
    public int emojiItemWidth;
    public boolean gestureCursorEnabled;
    public boolean suggestionsEnabled;
    public HorizontalScrollView emojiCategoriesScroll;
    public EmojiDatabaseHelper emojiDatabase;
    public int longPressTimeout;
    public String currentTheme;
    public ImageButton selectedEmojiCategoryButton;
    public Button activeTabButton;
    public Handler handler;
    public LayerDrawable candidateTabsDrawable;
    public LayerDrawable emojiCategoryDrawable;
    public int candidateTabsPressedColor;
    public boolean clipboardVisible;
    public SharedPreferences preferences;
    public SuggestionsDatabase dictionaryDatabase;
    public Runnable delayedUpdate;
    public Runnable nextWordsRunnable;
    public Runnable learnWordRunnable;
    public HandlerThread speechThread;
    public View inputView;
    public Drawable shiftStrokeIcon;
    public DreamKeyboardView keyboardView;
    public SpeechRecognizer speechRecognizer;
    public Drawable shiftFillIcon;
    public LinearLayout candidateContainer;
    public Drawable capsLockIcon;
    public boolean wordLearningEnabled;
    public LinearLayout keyboardContainer;
    public KeyboardLayout sinhalaKeyboard;
    public Button englishTabButton;
    public Button sinhalaTabButton;
    public ClipboardDatabase clipboardDatabase;
    public KeyboardLayout englishKeyboard;
    public View mainCandidateView;
    public KeyboardLayout symbolKeyboard;
    public View emojiCandidateView;
    public ClipboardAdapter clipboardAdapter;
    public KeyboardLayout phoneKeyboard;
    public View inputTypesCandidateView;
    public SwitchButton clipboardSwitch;
    public KeyboardLayout emojiKeyboard;
    public View voiceTypingCandidateView;
    public KeyboardLayout dateKeyboard;
    public View suggestionsCandidateView;
    public StylishFontManager stylishFontManager;
    public KeyboardLayout clipboardKeyboard;
    public View clipboardCandidateView;
    public KeyboardLayout alternateKeyboard;
    public View textEditingCandidateView;
    public Typeface typeface;
    public View stylishFontsCandidateView;
    public KeyboardLayout activeKeyboard;
    public CustomTextView suggestedWordView1;
    public boolean candidateShown;
    public CustomTextView suggestedWordView2;
    public CustomTextView suggestedWordView3;
    public final StringBuilder composingText = new StringBuilder();
    public final ArrayList<String> currentSuggestions = new ArrayList<>();
    public String nextWord1 = "";
    public String nextWord2 = "";
    public String nextWord3 = "";
    public String languageCode = "";
    public int candidateCount = 0;
    public final StringBuilder keyBuffer = new StringBuilder(3);
    public final List<Character> limitedLetters = Arrays.asList('q', 'w', 'y', 'u', 'o', 'f', 'k', 'z', 'v', 'm');
    public int emojiColumnCount = 0;
    public boolean emojiLoaded = false;
    public ArrayList<String> candidateList = null;
    public boolean resetPending = false;
    public final LinkedHashMap<String, Boolean> clipItems = new LinkedHashMap<>();
    public int clipCounter = 0;
    public String composingWord = "";
    public boolean foundInDictionary = false;
    public boolean autoLearnEnabled = true;
    public String keywordSuffix = "";
    // </editor-fold>

    /**
     * Responsible for receiving signals for syncing keyboards
     */
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DreamKeyboardService service = DreamKeyboardService.this;
            // Layouts are reloaded before the views are synced, in the same order used at startup.
            service.loadKeyboardLayouts();
            DreamKeyboardService.this.syncKeyboardViews();
        }
    };

    @Override
    public View onCreateInputView() {
        // Builds the whole input view: it inflates the keyboard and every candidate view, opens
        // the databases, wires the listeners and registers the recreate receiver. preferences, the
        // three databases and emojiItemWidth are read but not set here, so they must already be
        // initialised.
        keyboardView = (DreamKeyboardView) (inputView = getLayoutInflater()
                .inflate(com.dream.inputmethod.sinhala.R.layout.keyboard, null))
                .findViewById(com.dream.inputmethod.sinhala.R.id.dream_keyboard_view);
        syncKeyboardViews();
        currentTheme = preferences.getString("current_theme_value", ThemesStoreActivity.E[0]);
        // A failed open is only logged. The database then stays closed, and the isDatabaseOpen
        // checks elsewhere skip the work that needs it.
        if (!dictionaryDatabase.isDatabaseOpen()) {
            try {
                dictionaryDatabase.openDatabase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (!emojiDatabase.isDatabaseOpen()) {
            try {
                emojiDatabase.openDatabase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (!clipboardDatabase.isDatabaseOpen()) {
            try {
                clipboardDatabase.openDatabase();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Runnables posted to this handler always run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        delayedUpdate = new Runnable() {
            @Override
            public void run() {
                DreamKeyboardService service = DreamKeyboardService.this;
                service.updateSuggestions(false);
            }
        };
        this.nextWordsRunnable = new Runnable() {
            @Override
            public void run() {
                DreamKeyboardService service = DreamKeyboardService.this;
                service.showNextWordSuggestions();
            }
        };
        // Updates usage counts and learns next-word pairs for the word just finished
        learnWordRunnable = new Runnable() {
            @Override
            public void run() {
                DreamKeyboardService service = DreamKeyboardService.this;
                // Nothing is learned unless suggestions and word learning are both on, and only
                // words whose first character is a letter are considered.
                if (service.suggestionsEnabled && service.wordLearningEnabled) {
                    int length = service.composingWord.length();
                    if (length > 0 && Character.isLetter(service.composingWord.charAt(0))) {
                        // The word is lowercased and written back, so the suggestion lookup, the
                        // usage updates and the next-word rows all use the lowercase form.
                        String lowerCased = service.composingWord = service.composingWord.toLowerCase();
                        if (service.currentSuggestions.contains(lowerCased)) {
                            String knownWord = service.composingWord;
                            if (knownWord.length() > 0 && Character.isLetter(knownWord.charAt(0))
                                    && !service.languageCode.equals("") && service.dictionaryDatabase.isDatabaseOpen()) {
                                try {
                                    // Doubling each double quote keeps the word inside the
                                    // double-quoted literal; for example, a"b becomes a""b.
                                    String quotedWord = knownWord.replace("\"", "\"\"");
                                    service.dictionaryDatabase.execute("UPDATE suggestions_table_" + service.languageCode
                                            + " SET usage = usage+1 WHERE word = \"" + quotedWord + "\"");
                                    if (service.foundInDictionary) {
                                        service.dictionaryDatabase.execute("UPDATE personal_dictionary_table SET usage = usage+1 WHERE word = \""
                                                + quotedWord + "\"");
                                        // Reset so the personal dictionary is bumped only once for
                                        // each time the flag is set.
                                        service.foundInDictionary = false;
                                    }
                                } catch (SQLiteException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (service.autoLearnEnabled && length > 2 && length <= 21) {
                            try {
                                service.addWordToDictionary(service.composingWord);
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                            }
                        }
                        String word = service.composingWord;
                        service.clearNextWords();
                        Cursor cursor = service.dictionaryDatabase.queryWithLimit("next_suggestions_table",
                                new String[]{"next_words"}, "word= ?", new String[]{word}, null, null, null, "1");
                        // With no next-word row for this word, the table is either pruned or
                        // grown. At 2000 or more rows the 500 lowest-usage rows are deleted, so
                        // 2000 becomes 1500, and this word is not inserted on that pass. Below
                        // 2000 a new row is inserted for it.
                        if (cursor.getCount() == 0) {
                            cursor.close();
                            Cursor allWords = service.dictionaryDatabase.query("next_suggestions_table",
                                    new String[]{"word"}, null, null, null, null, null);
                            // The count loads the word column of every row; only the number of
                            // rows is used.
                            if (allWords.getCount() >= 2000) {
                                service.dictionaryDatabase.execute("DELETE FROM next_suggestions_table WHERE word IN (SELECT word FROM next_suggestions_table ORDER BY usage ASC LIMIT 500)");
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("word", word);
                                service.dictionaryDatabase.insert("next_suggestions_table", null, values, 4);
                            }
                            allWords.close();
                        } else {
                            String nextWords;
                            if (cursor.moveToFirst()) {
                                nextWords = cursor.getString(cursor.getColumnIndex("next_words"));
                            } else {
                                nextWords = null;
                            }
                            cursor.close();
                            if (nextWords != null) {
                                // next_words holds up to three comma-separated followers.
                                // nextWord3 is filled only when exactly three parts are present.
                                String[] parts = nextWords.split(",");
                                if (parts.length > 0) {
                                    service.nextWord1 = parts[0];
                                    if (parts.length > 1) {
                                        service.nextWord2 = parts[1];
                                        if (parts.length == 3) {
                                            service.nextWord3 = parts[2];
                                        }
                                    }
                                }
                            }
                            try {
                                service.dictionaryDatabase.execute("UPDATE next_suggestions_table SET usage = usage+1 WHERE word = \""
                                        + word.replace("\"", "\"\"") + "\"");
                            } catch (SQLiteException e) {}
                        }
                        // keywordSuffix holds the word finished before this one, so the current
                        // word is recorded as one of its followers. An empty value means no
                        // earlier word exists in this input field.
                        if (service.keywordSuffix.length() > 0) {
                            Cursor previous = service.dictionaryDatabase.queryWithLimit("next_suggestions_table",
                                    new String[]{"next_words"}, "word= ?", new String[]{service.keywordSuffix}, null,
                                    null, null, "1");
                            if (previous.getCount() > 0) {
                                String nextWords;
                                if (previous.moveToFirst()) {
                                    nextWords = previous.getString(previous.getColumnIndex("next_words"));
                                } else {
                                    nextWords = "";
                                }
                                ArrayList<String> list = new ArrayList<>();
                                if (nextWords != null) {
                                    list.addAll(Arrays.asList(nextWords.split(",")));
                                }
                                if (!list.contains(word)) {
                                    // keep at most three next words, replacing a random one when full
                                    if (list.size() == 3) {
                                        // nextInt(3) picks index 0, 1 or 2 with no preference, so
                                        // a full list of three stays at three.
                                        list.set(new Random().nextInt(3), word);
                                    } else {
                                        list.add(word);
                                    }
                                    // List.toString gives "[a, b, c]"; stripping brackets and
                                    // spaces yields "a,b,c", the same comma-separated form that is
                                    // split when next words are read back.
                                    String joined = list.toString().replace("[", "").replace("]", "").replace(" ", "");
                                    ContentValues values = new ContentValues();
                                    values.put("next_words", joined);
                                    service.dictionaryDatabase.update("next_suggestions_table", values, "word= ?",
                                            new String[]{service.keywordSuffix});
                                }
                            }
                            previous.close();
                        }
                        // This must come after the follower update above, which reads
                        // keywordSuffix as the earlier word.
                        service.keywordSuffix = word;
                        // Posted to the main-looper handler, so the next-word display is updated
                        // on the main thread whichever thread runs this.
                        service.handler.post(service.nextWordsRunnable);
                    }
                }
            }
        };
        candidateContainer = (LinearLayout) inputView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_view_container);
        keyboardContainer = (LinearLayout) inputView.findViewById(com.dream.inputmethod.sinhala.R.id.keyboard_view_container);
        keyboardView.setOnKeyboardActionListener(this);
        typeface = ResourcesCompat.getFont(this, com.dream.inputmethod.sinhala.R.font.rubik_regular);
        candidateTabsDrawable = (LayerDrawable) getDrawable(com.dream.inputmethod.sinhala.R.drawable.candidate_tabs_pressed);
        emojiCategoryDrawable = (LayerDrawable) getDrawable(com.dream.inputmethod.sinhala.R.drawable.selected_emoji_category_background);
        candidateTabsPressedColor = ContextCompat.getColor(this, com.dream.inputmethod.sinhala.R.color.candidate_tabs_pressed_color);
        capsLockIcon = getDrawable(com.dream.inputmethod.sinhala.R.drawable.ic_caps_lock);
        shiftStrokeIcon = getDrawable(com.dream.inputmethod.sinhala.R.drawable.ic_shift_stroke);
        shiftFillIcon = getDrawable(com.dream.inputmethod.sinhala.R.drawable.ic_shift_fill);
        LayoutInflater layoutInflater = getLayoutInflater();
        mainCandidateView = layoutInflater.inflate(com.dream.inputmethod.sinhala.R.layout.candidates_view_main, null);
        emojiCandidateView = layoutInflater.inflate(com.dream.inputmethod.sinhala.R.layout.candidates_view_emoji, null);
        inputTypesCandidateView = layoutInflater.inflate(com.dream.inputmethod.sinhala.R.layout.candidates_view_input_types, null);
        voiceTypingCandidateView = layoutInflater.inflate(com.dream.inputmethod.sinhala.R.layout.candidates_view_voice_typing, null);
        clipboardCandidateView = layoutInflater.inflate(com.dream.inputmethod.sinhala.R.layout.candidates_view_clipboard, null);
        textEditingCandidateView = layoutInflater.inflate(com.dream.inputmethod.sinhala.R.layout.candidates_view_text_editing, null);
        stylishFontsCandidateView = layoutInflater.inflate(com.dream.inputmethod.sinhala.R.layout.candidates_view_stylish_fonts, null);
        suggestionsCandidateView = layoutInflater.inflate(com.dream.inputmethod.sinhala.R.layout.candidates_view_suggestions, null);
        int dimensionPixelSize = getResources()
                .getDimensionPixelSize(com.dream.inputmethod.sinhala.R.dimen.candidate_button_size);
        // -1 is MATCH_PARENT for the width; the height is fixed to the candidate button size.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(-1, dimensionPixelSize);
        suggestionsCandidateView.setLayoutParams(layoutParams);
        englishTabButton = (Button) mainCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_button_english_tab);
        sinhalaTabButton = (Button) mainCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_button_sinhala_tab);
        englishTabButton.setOnClickListener(this);
        sinhalaTabButton.setOnClickListener(this);
        englishTabButton.setTypeface(typeface);
        ((ImageButton) voiceTypingCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.voice_typing_back_button))
                .setOnClickListener(this);
        ((ImageButton) suggestionsCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_suggestions_back))
                .setOnClickListener(this);
        ((ImageButton) suggestionsCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_button_emoji))
                .setOnClickListener(this);
        suggestedWordView1 = (CustomTextView) suggestionsCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.suggested_word_view_1);
        suggestedWordView2 = (CustomTextView) suggestionsCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.suggested_word_view_2);
        suggestedWordView3 = (CustomTextView) suggestionsCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.suggested_word_view_3);
        suggestedWordView1.setOnClickListener(this);
        suggestedWordView2.setOnClickListener(this);
        suggestedWordView3.setOnClickListener(this);
        suggestedWordView1.setOnLongClickListener(this);
        suggestedWordView2.setOnLongClickListener(this);
        suggestedWordView3.setOnLongClickListener(this);
        suggestedWordView1.setTypeface(typeface);
        suggestedWordView2.setTypeface(typeface);
        suggestedWordView3.setTypeface(typeface);
        ((ImageButton) mainCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_button_voice))
                .setOnClickListener(this);
        ImageButton settingsButton = (ImageButton) mainCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_button_settings);
        settingsButton.setOnClickListener(this);
        settingsButton.setOnLongClickListener(this);
        ((ImageButton) mainCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_button_text_editing))
                .setOnClickListener(this);
        ((ImageButton) mainCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_button_clipboard))
                .setOnClickListener(this);
        ImageButton stylishFontsButton = (ImageButton) mainCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_button_stylish_fonts);
        stylishFontsButton.setOnClickListener(this);
        stylishFontsButton.setOnLongClickListener(this);
        ImageButton settingsButton2 = (ImageButton) inputTypesCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_button_settings_2);
        settingsButton2.setOnClickListener(this);
        settingsButton2.setOnLongClickListener(this);
        ((ImageButton) clipboardCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.clipboard_back_button))
                .setOnClickListener(this);
        (clipboardTitle = (TextView) clipboardCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.clipboard_title)).setTypeface(typeface);
        clipboardTitle.setOnClickListener(this);
        ((ImageButton) clipboardCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.add_a_clip_button)).setOnClickListener(this);
        (clipboardSwitch = (SwitchButton) clipboardCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.clipboard_switch))
                .setOnCheckedChangeListener(new ClipboardSwitchListener(this));
        ((ImageButton) textEditingCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.text_editing_back_button))
                .setOnClickListener(this);
        ((TextView) textEditingCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.text_editing_title)).setTypeface(typeface);
        ((ImageButton) stylishFontsCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.stylish_fonts_back_button))
                .setOnClickListener(this);
        ((TextView) stylishFontsCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.stylish_fonts_title)).setTypeface(typeface);
        (emojiCategoriesScroll = (HorizontalScrollView) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_categories_scroll_view))
                .setSmoothScrollingEnabled(true);
        ImageButton backButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_back_button);
        ImageButton favouritesButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_favourites_button);
        ImageButton recentButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_recent_button);
        ImageButton emotionsButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_emotions_button);
        ImageButton peopleButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_people_button);
        ImageButton natureButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_nature_button);
        ImageButton foodButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_food_button);
        ImageButton travelButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_travel_button);
        ImageButton activitiesButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_activities_button);
        ImageButton objectsButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_objects_button);
        ImageButton symbolsButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_symbols_button);
        ImageButton flagsButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_flags_button);
        ImageButton stylishCharsButton = (ImageButton) emojiCandidateView.findViewById(com.dream.inputmethod.sinhala.R.id.emoji_category_stylish_chars_button);
        backButton.setOnClickListener(this);
        favouritesButton.setOnClickListener(this);
        recentButton.setOnClickListener(this);
        emotionsButton.setOnClickListener(this);
        peopleButton.setOnClickListener(this);
        natureButton.setOnClickListener(this);
        foodButton.setOnClickListener(this);
        travelButton.setOnClickListener(this);
        activitiesButton.setOnClickListener(this);
        objectsButton.setOnClickListener(this);
        symbolsButton.setOnClickListener(this);
        flagsButton.setOnClickListener(this);
        stylishCharsButton.setOnClickListener(this);
        // Gives the selection a non-null starting value before emotions is selected as the first
        // category.
        selectedEmojiCategoryButton = recentButton;
        selectEmojiCategory(com.dream.inputmethod.sinhala.R.id.emoji_category_emotions_button);
        activeTabButton = englishTabButton;
        emojiRecyclerView = (RecyclerView) getLayoutInflater()
                .inflate(com.dream.inputmethod.sinhala.R.layout.keyboard_recycler_view, null);
        // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        emojiRecyclerView.setLayoutParams(params);
        // "window" is the WINDOW_SERVICE name, and getSize fills the point with the display size
        // in pixels.
        Display defaultDisplay = ((WindowManager) getApplication().getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        // The column count is the display width minus padding on both sides, divided by
        // emojiItemWidth using integer division. For example, 1080 px, 16 px padding and 96 px
        // items give (1080 - 32) / 96 = 10. emojiItemWidth must be non-zero.
        defaultDisplay.getSize(point);
        // number of emoji columns that fit across the screen
        emojiColumnCount = (point.x - getResources()
                .getDimensionPixelSize(com.dream.inputmethod.sinhala.R.dimen.emoji_recycler_view_padding_horizonatal)
                * 2) / emojiItemWidth;
        setupEmojiKeyboard();
        ClipboardAdapter adapter = new ClipboardAdapter(this, clipItems);
        clipboardAdapter = adapter;
        adapter.callback = this;
        adapter.clickListener = this;
        (stylishFontManager = new StylishFontManager(this)).listener = this;
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        applyTheme();
        refreshCandidateView();
        showCandidateTabs(false);
        loadClipboard();
        setupClipboardView();
        applyFontSettings();
        updateKeyboardSettings();
        // The clipboard is treated as off unless the preference has been saved as on.
        boolean clipboardEnabled = preferences.getBoolean("clipboard_state", false);
        clipboardSwitch.setChecked(clipboardEnabled);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService("clipboard");
        // Removing the listener first keeps it registered at most once when the input view is
        // created again.
        clipboardManager.removePrimaryClipChangedListener(clipboardChangedListener);
        if (clipboardEnabled) {
            clipboardManager.addPrimaryClipChangedListener(clipboardChangedListener);
            clipboardTitle.setText(com.dream.inputmethod.sinhala.R.string.clipboard_title_on);
        } else {
            clipboardTitle.setText(com.dream.inputmethod.sinhala.R.string.clipboard_title_off);
        }
        loadKeyPreferences();
        keyboardView.setLongPressTimeout(longPressTimeout);
        // The action name is prefixed with the package name. Each broadcast reloads the layouts
        // and then resyncs the views.
        IntentFilter filter = new IntentFilter(getPackageName() + ".RECREATE_KEYBOARDS");
        registerReceiver(connectivityReceiver, filter);
        // The clipboard preload runs on its own thread, so creating the view does not wait for it.
        new Thread(new ClipboardPreloadTask(this)).start();
        return inputView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dictionaryDatabase.isDatabaseOpen()) {
            dictionaryDatabase.close();
        }
        if (emojiDatabase.isDatabaseOpen()) {
            emojiDatabase.close();
        }
        if (clipboardDatabase.isDatabaseOpen()) {
            clipboardDatabase.close();
        }
        // The receiver is registered only in onCreateInputView, which also sets
        // candidateContainer. A null container means it was never registered, and unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (this.candidateContainer != null) {
            unregisterReceiver(connectivityReceiver);
        }
        ((ClipboardManager) getSystemService("clipboard")).removePrimaryClipChangedListener(clipboardChangedListener);
        LinearLayout candidateContainer = this.candidateContainer;
        // Speech recognition is stopped only while the voice typing view is attached to the
        // candidate container.
        if (candidateContainer != null
                && candidateContainer.findViewById(com.dream.inputmethod.sinhala.R.id.candidate_view_voice_typing) != null) {
            SpeechRecognizer speechRecognizer = this.speechRecognizer;
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
                this.speechRecognizer.cancel();
            }
        }
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // onFinishInput can arrive before any input view exists, while keyboardView is still null.
        if (keyboardView != null) keyboardView.closeKeyboard();
    }

    /**
     * Resets IME state and clears pending work when the input view is hidden.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        // The input state is reset when the emoji keyboard is showing or emoji content has been
        // loaded.
        if (keyboardView.getKeyboard() == emojiKeyboard || emojiLoaded) resetInputState();
        if (autoDeleteUnpinnedClips) {
            // only if auto-delete option is enabled
            if (clipboardSwitch.isChecked()) {
                // only if clipboard is active
                clipCounter++;
                // This counts finished input views while the clipboard switch is on. Every 15th
                // one deletes all unpinned clips and restarts the count. Turning the switch off
                // resets the count to 0.
                if (clipCounter == 15) {
                    clipCounter = 0;
                    // reached 15 inputs, delete unpinned clips
                    if (clipboardDatabase.isDatabaseOpen()) {
                        ClipboardDatabase database = clipboardDatabase;
                        String[] whereArgs = {"0"};
                        // Holds the database object's lock, so the delete cannot overlap other
                        // code that synchronizes on the same object.
                        synchronized (database) {
                            // Rows with pinned = "0" are the unpinned clips; pinned clips are
                            // kept.
                            database.db.delete("clip_items_table", "pinned = ?", whereArgs);
                        }
                    }
                }
            } else {
                clipCounter = 0;
            }
        }
        if (resetPending) resetKeyboardState(true);
        // Emptying the container here means later lookups in it, such as the voice typing check in
        // onDestroy, see only views added after the next start.
        candidateContainer.removeAllViews();
        if (emojiPanelVisible2) sendAltRightUp();
        // The speech thread is quit whenever the view is hidden, if it is still running.
        if (speechThread != null && speechThread.isAlive()) speechThread.quit();
        // This acts only when the emoji recycler is scrolled away from its start, meaning it can
        // still scroll left.
        if (candidateShown && !emojiLoaded && emojiRecyclerView.canScrollHorizontally(-1)) {
            emojiRecyclerView.g0(0);
        }
        clearKeyBuffer();
        if (candidateList != null && candidateList.size() > 0) candidateList.clear();
        // Cleared so the last word of this field is not linked as the predecessor of the first
        // word typed in the next field.
        keywordSuffix = "";
    }

    @Override
    public void onInitializeInterface() {
        // Layouts are built here and also on each recreate broadcast.
        loadKeyboardLayouts();
    }

}
