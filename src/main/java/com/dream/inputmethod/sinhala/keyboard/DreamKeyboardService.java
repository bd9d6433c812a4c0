package com.dream.inputmethod.sinhala.keyboard;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.common.SwitchButton;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiAdapter;
import app.emoji.EmojiDatabaseHelper;
import font.StylishFontManager;
import network.NetworkUtils;
import support.EmojiSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class DreamKeyboardService extends InputMethodService implements BaseKeyboardView.KeyboardActionListener, EmojiAdapter.EmojiSelectionListener, View.OnClickListener, View.OnLongClickListener, ClipboardAdapter.ClipboardCallback, StylishFontManager.StylishFontListener {
    public static boolean debugMode = false;
    public static boolean emojiSearchActive = false;
    public static boolean clipboardPanelOpen = false;
    public static boolean emojiPanelOpen = false;
    public static boolean pendingEmojiLoad = false;
    public static boolean handwritingEnabled = false;
    public static boolean autoCapitalize2 = false;
    public static boolean pendingThemeApply = true;
    public static boolean isAutoCorrectOn = false;
    public static boolean isEmailField = false;
    public static boolean directInputMode = false;
    public static boolean popupOnKeyPress = false;
    public static boolean autoCorrectEnabled = true;
    public static boolean autoDeleteUnpinnedClips = true;
    public static boolean commaSwitchesKeyboard = false;
    public static float keyFontScale = 1.0f;
    public static int gestureSensitivity = 4;
    public static String defaultLayoutId = "1";
    public static boolean autoHideSuppressed = false;
    public static boolean capsLocked2 = false;
    public static boolean gestureResetFlag = false;
    public static boolean emojiPanelVisible2 = false;
    public boolean autoCapitalize;
    public TextView clipboardTitle;
    public boolean autoCapEnabled;
    public RecyclerView clipboardRecyclerView;
    public boolean gestureUndoEnabled;
    public int emojiColumnCount;
    public boolean autoSwitchEnabled;
    public boolean gestureCursorEnabled;
    public boolean autoPeriodEnabled;
    public EmojiAdapter emojiAdapter;
    public boolean capsEnabled;
    public boolean emojiPanelVisible;
    public HorizontalScrollView emojiCategoriesScroll;
    public boolean clipboardVisible;
    public EmojiDatabaseHelper emojiDatabase;
    public boolean doubleSpaceEnabled;
    public boolean capsLocked;
    public boolean shiftPressed;
    public String inputLanguage;
    public int imeAction;
    public int keyboardMode;
    public String previousText;
    public int suggestionCount;
    public ImageButton backspaceButton;
    public Button activeTabButton;
    public Handler handler;
    public LayerDrawable candidateTabsDrawable;
    public LayerDrawable emojiCategoryDrawable;
    public int candidateTabsPressedColor;
    public boolean candidateShown;
    public boolean isShiftedLayout;
    public SharedPreferences preferences;
    public SuggestionsDatabase dictionaryDatabase;
    public Runnable delayedUpdate;
    public Runnable delayedHide;
    public Keyboard.Key languageKey;
    public Runnable learnWordRunnable;
    public Keyboard.Key modeChangeKey;
    public HandlerThread speechThread;
    public Handler speechHandler;
    public View inputView;
    public Drawable altBackground;
    public DreamKeyboardView keyboardView;
    public SpeechRecognizer speechRecognizer;
    public Drawable iconIdle;
    public LinearLayout candidateContainer;
    public Drawable iconActive;
    public boolean isTextField;
    public LinearLayout bottomBar;
    public KeyboardLayout sinhalaKeyboard;
    public Button sinhalaTabButton;
    public KeyboardLayout shiftedKeyboard;
    public Button englishTabButton;
    public ClipboardDatabase clipboardDatabase;
    public KeyboardLayout symbolKeyboard;
    public View candidateView;
    public KeyboardLayout phoneKeyboard;
    public View suggestionPanel;
    public ClipboardAdapter clipboardPanel;
    public KeyboardLayout dateKeyboard;
    public View candidateRow;
    public SwitchButton clipboardSwitch;
    public KeyboardLayout emojiKeyboard;
    public View voiceTypingPanel;
    public KeyboardLayout emojiKeyboard2;
    public View altCandidateView;
    public StylishFontManager stylishFontManager;
    public KeyboardLayout clipboardKeyboard;
    public View backspaceView;
    public KeyboardLayout alternateKeyboard;
    public View emojiPanel;
    public Typeface typeface;
    public View candidateBar;
    public KeyboardLayout activeKeyboard;
    public CustomTextView candidateText1;
    public boolean soundEnabled;
    public CustomTextView candidateText2;
    public boolean vibrationEnabled;
    public CustomTextView candidateText3;
    public final StringBuilder composingText = new StringBuilder();
    public final ArrayList<String> pendingWords = new ArrayList<>();
    public String lastWord = "";
    public String currentWord = "";
    public String currentSuggestion = "";
    public String languageCode = "";
    public char lastChar = '\0';
    public boolean keyRepeating = false;
    public long lastKeyTime = 0L;
    public long lastShiftTime = 0L;
    public int candidateCount = 0;
    public int keyboardType = 0;
    public boolean autoSpace = true;
    public final StringBuilder keyBuffer = new StringBuilder(3);
    public final List<Character> limitedLetters = Arrays.asList('q', 'w', 'y', 'u', 'o', 'f', 'k', 'z', 'v', 'm');
    public int backspaceCount = 0;
    public int emojiScrollPosition = 0;
    public final ArrayList<String> emojiList = new ArrayList<>();
    public final ArrayList<String> emojiList2 = new ArrayList<>();
    public final int[] categoryOffsets = new int[10];
    public final int[] emojiSectionOffsets = new int[2];
    public int pageSlot = 0;
    public int emojiRowCount = 0;
    public int emojisPerRow = 0;
    public final ArrayList<String> recentEmojis = new ArrayList<>();
    public final ArrayList<String> favouriteEmojis = new ArrayList<>();
    public int emojisPerPage = 80;
    public int emojiCategoryIndex = 0;
    public boolean recentEmojiDirty = false;
    public boolean emojiLoaded = false;
    public boolean showAltCandidateView = false;
    public ArrayList<String> candidateList = null;
    public boolean isPlainTextField = false;
    public boolean clipboardListVisible = false;
    public final LinkedHashMap<String, Boolean> clipItems = new LinkedHashMap<>();
    public int clipCounter = 0;
    public LinkedHashMap<Character, String> customMapping = null;
    public int cursorMode = 0;
    public String pendingOutput = "";
    public char lastChar2 = '\0';
    public char lastKeyCharAlt = '\0';
    public int cursorIndex = 0;
    public String composingWord = "";
    public boolean keyboardReady = false;
    public boolean candidateLabelsSet = false;
    public boolean emojiSearchMode = false;
    public boolean autoLearnEnabled = true;
    public String currentKeyword = "";
    public String keywordBuffer = "";
    public String searchQuery = "";
    public boolean searchActive = false;
    public final BroadcastReceiver keyboardReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DreamKeyboardService service = DreamKeyboardService.this;
            service.loadKeyboardLayouts();
            DreamKeyboardService.this.syncKeyboardViews();
        }
    };
    public final ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            DreamKeyboardService service = DreamKeyboardService.this;
            ClipboardManager clipboard = (ClipboardManager) service.getSystemService("clipboard");
            if (clipboard.hasPrimaryClip()) {
                ClipData primaryClip = clipboard.getPrimaryClip();
                if (primaryClip != null) {
                    ClipData.Item item = primaryClip.getItemAt(0);
                    CharSequence text = item.getText();
                    if (text == null) {
                        text = item.coerceToText(service);
                    }
                    if (text != null) {
                        String clip = text.toString().trim();
                        if (!clip.equals("") && service.clipboardDatabase.isDatabaseOpen() && service.clipboardDatabase.isDatabaseOpen()) {
                            ContentValues values = new ContentValues();
                            values.put("clip_item", clip);
                            ClipboardDatabase clipDatabase = service.clipboardDatabase;
                            synchronized (clipDatabase) {
                                clipDatabase.db.insertWithOnConflict("clip_items_table", null, values, 4);
                            }
                            service.clipCounter = 0;
                            service.showMessage(service.getString(R.string.item_copied_to_clipboard), 0);
                            if (service.clipboardListVisible) {
                                int size = service.clipItems.size();
                                service.loadClipItems();
                                // New items go right after the pinned ones
                                int pinnedCount = 0;
                                for (Boolean pinned : service.clipItems.values()) {
                                    if (pinned) {
                                        pinnedCount++;
                                    }
                                }
                                if (service.clipItems.size() > size) {
                                    service.clipboardPanel.a_5.e(pinnedCount, 1);
                                    service.clipboardRecyclerView.g0(0);
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    public final List<Character> sinhalaVowelSigns = Arrays.asList(
            '\u0dcf', '\u0dd0', '\u0dd2', '\u0dd4', '\u0dd9', '\u0ddc', '\u0dd1',
            '\u0dd3', '\u0dd6', '\u0dd8', '\u0df2', '\u0ddb', '\u0dda', '\u0ddd', '\u0dde');
    public final List<Character> consonantChars = Arrays.asList(
            '\u0d9a', '\u0d9b', '\u0d9c', '\u0d9d', '\u0da0', '\u0da1', '\u0da2', '\u0da4', '\u0da5',
            '\u0da7', '\u0da9', '\u0dab', '\u0dad', '\u0dae', '\u0daf', '\u0db0', '\u0db1', '\u0db4', '\u0db5',
            '\u0db6', '\u0db7', '\u0db8', '\u0dba', '\u0dbb', '\u0dbd', '\u0dc0', '\u0dc1', '\u0dc2', '\u0dc3',
            '\u0dc4', '\u0dc5', '\u0dc6', '\u0d9f', '\u0da6', '\u0dac', '\u0db3', '\u0db9', '\u0da3');

    /**
     * Loads the emojis of one main group, pads them to whole rows and records where the group ends.
     */
    public static void loadEmojiGroup(DreamKeyboardService service, String[] group) {
        boolean fullSet = service.preferences.getBoolean("enable_full_emoji_set", false);
        String[] columns = {"emoji"};
        if (group[0].equals("People & Body")) {
            String skinTone = service.preferences.getString("emoji_skin_tone",
                    service.getString(R.string.EMOJI_SKIN_TONE_DEFAULT));
            boolean fullSetForPeople = service.preferences.getBoolean("enable_full_emoji_set", false);
            String[] peopleColumns = {"emoji", "name"};
            String[] peopleGroup = {"People & Body"};
            Cursor cursor = service.emojiDatabase.query("emoji_table", peopleColumns, "main_group = ?", peopleGroup, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    if (name.contains("skin tone")) {
                        // The toned variant replaces the emoji added just before it
                        if (name.contains(": " + skinTone)) {
                            int last = service.emojiList2.size() - 1;
                            String emoji = cursor.getString(0);
                            if (fullSetForPeople) {
                                service.emojiList2.remove(last);
                                service.emojiList2.add(emoji);
                            } else if (EmojiSupport.isSupported(emoji)) {
                                service.emojiList2.remove(last);
                                service.emojiList2.add(emoji);
                            }
                        }
                    } else {
                        String emoji = cursor.getString(0);
                        if (fullSetForPeople) {
                            service.emojiList2.add(emoji);
                        } else if (EmojiSupport.isSupported(emoji)) {
                            service.emojiList2.add(emoji);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Cursor cursor = service.emojiDatabase.query("emoji_table", columns, "main_group = ?", group, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String emoji = cursor.getString(0);
                    if (fullSet) {
                        service.emojiList2.add(emoji);
                    } else if (EmojiSupport.isSupported(emoji)) {
                        service.emojiList2.add(emoji);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        int size = service.emojiList2.size();
        int perRow = service.emojisPerRow;
        int padding = perRow - size % perRow;
        if (padding != perRow) {
            padding += perRow;
        }
        for (int i = 0; i < padding; i++) {
            service.emojiList2.add("");
        }
        int rows = service.getResources().getConfiguration().orientation == 1 ? 9 : 7;
        int[] offsets = service.categoryOffsets;
        int slot = service.pageSlot;
        int total = service.emojiList2.size();
        offsets[slot] = service.emojisPerRow * rows + total;
        if (++service.pageSlot == 9) {
            service.pageSlot = 0;
        }
    }

    /**
     * Highlights the emoji category that contains the given scroll position.
     */
    public static void updateEmojiCategoryForPosition(DreamKeyboardService service, int position, int scrollX) {
        int[] sections = service.emojiSectionOffsets;
        if (position < sections[0]) {
            if (service.emojiCategoryIndex != 1) {
                service.highlightEmojiCategory(R.id.emoji_category_favourites_button);
                service.keyboardView.setEmojiCategoryName(R.string.emoji_category_favorites);
                service.emojiCategoryIndex = 1;
            }
        } else if (position < sections[1]) {
            if (service.emojiCategoryIndex != 2) {
                service.selectRecentCategory();
            }
        } else {
            int[] offsets = service.categoryOffsets;
            if (position < offsets[0]) {
                if (service.emojiCategoryIndex != 3) {
                    service.selectSmileysCategory();
                }
            } else if (position < offsets[1]) {
                if (service.emojiCategoryIndex != 4) {
                    service.highlightEmojiCategory(R.id.emoji_category_people_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_people);
                    service.emojiCategoryIndex = 4;
                }
            } else if (position < offsets[2]) {
                if (service.emojiCategoryIndex != 5) {
                    service.highlightEmojiCategory(R.id.emoji_category_nature_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_nature);
                    service.emojiCategoryIndex = 5;
                }
            } else if (position < offsets[3]) {
                if (service.emojiCategoryIndex != 6) {
                    service.highlightEmojiCategory(R.id.emoji_category_food_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_food);
                    service.emojiCategoryIndex = 6;
                    ObjectAnimator.ofInt(service.emojiCategoriesScroll, "scrollX", new int[]{scrollX}).setDuration(800L).start();
                }
            } else if (position < offsets[4]) {
                if (service.emojiCategoryIndex != 7) {
                    service.highlightEmojiCategory(R.id.emoji_category_travel_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_travel);
                    service.emojiCategoryIndex = 7;
                }
            } else if (position < offsets[5]) {
                if (service.emojiCategoryIndex != 8) {
                    service.highlightEmojiCategory(R.id.emoji_category_activities_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_activities);
                    service.emojiCategoryIndex = 8;
                }
            } else if (position < offsets[6]) {
                if (service.emojiCategoryIndex != 9) {
                    service.highlightEmojiCategory(R.id.emoji_category_objects_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_objects);
                    service.emojiCategoryIndex = 9;
                }
            } else if (position < offsets[7]) {
                if (service.emojiCategoryIndex != 10) {
                    service.highlightEmojiCategory(R.id.emoji_category_symbols_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_symbols);
                    service.emojiCategoryIndex = 10;
                }
            } else if (position < offsets[8]) {
                if (service.emojiCategoryIndex != 11) {
                    service.highlightEmojiCategory(R.id.emoji_category_flags_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_flags);
                    service.emojiCategoryIndex = 11;
                }
            } else if (position < offsets[9] && service.emojiCategoryIndex != 12) {
                service.highlightEmojiCategory(R.id.emoji_category_stylish_chars_button);
                service.keyboardView.setEmojiCategoryName(R.string.emoji_category_stylish_chars);
                service.emojiCategoryIndex = 12;
            }
        }
    }

    public final void commitTyped(String word) {
        if (!word.equals("")) {
            clearComposingWord();
            String suffix = isPlainTextField ? " " : "";
            getCurrentInputConnection().commitText(word + suffix, 1);
            if (pendingWords.size() > 0) pendingWords.clear();
            clearKeyBuffer();
            composingWord = word;
            autoLearnEnabled = false;
            if (isTextField && speechThread.isAlive()) speechHandler.post(learnWordRunnable);
        }
    }

    public final void commitComposing() {
        composingWord = composingText.toString();
        autoLearnEnabled = true;
        if (composingText.length() > 0) {
            getCurrentInputConnection().commitText(composingText, 1);
            if (isTextField && speechThread.isAlive()) speechHandler.post(learnWordRunnable);
            composingText.setLength(0);
        }
    }

    /**
     * Sync keyboard view keyboard references
     */
    public final void syncKeyboardViews() {
        DreamKeyboardView view = this.keyboardView;
        view.alphaKeyboard = sinhalaKeyboard;
        view.shiftKeyboard = shiftedKeyboard;
        view.capsKeyboard = symbolKeyboard;
        view.numericKeyboard = phoneKeyboard;
        view.symbolKeyboard = dateKeyboard;
        view.emojiKeyboard = emojiKeyboard;
        view.emojiSearchKeyboard = alternateKeyboard;
        view.previewExcludedKeyboard = emojiKeyboard2;
    }

    public final void pushRecentChar(char c) {
        if (keyBuffer.length() >= 3) {
            keyBuffer.deleteCharAt(0);
        }
        keyBuffer.append(c);
    }

    /**
     * Appends text to the composing word, keeping a vowel sign typed before its consonant in place
     */
    public final void appendComposing(String text) {
        if (keyboardView.getKeyboard() == sinhalaKeyboard) {
            commitComposing();
            this.getCurrentInputConnection().commitText(text, 1);
            this.clearKeyBuffer();
        } else {
            int textLen = composingText.length();
            int charCount = textLen > 0 ? composingText.length() - 1 : 0; // index of last char
            char current = textLen > 0 ? composingText.charAt(charCount) : '\u0000';
            char prev = composingText.length() > 1 ? composingText.charAt(charCount - 1) : '\u0000';
            if (current == '\u0dd9' && prev == '\u200b') {
                replaceComposingChar(charCount, text);
                text = "\u0dd9";
            } else if (current == '\u0ddb' && prev == '\u200b') {
                replaceComposingChar(charCount, text);
                text = "\u0ddb";
            }
            composingText.append(text);
            getCurrentInputConnection().setComposingText(composingText, 1);
            updateSuggestions(true);
        }
    }

    public final void resetKeyboardMode() {
        switchKeyboardMode(keyboardMode);
        setCapsMode(0);
    }

    public final void startVoiceTyping() {
        Keyboard keyboard = keyboardView.getKeyboard();
        showCandidateView(voiceTypingPanel);
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        TextView languageText = (TextView) voiceTypingPanel.findViewById(R.id.candidate_voice_language_textview);
        TextView listeningText = (TextView) voiceTypingPanel.findViewById(R.id.candidate_voice_listening_textview);
        listeningText.setText(getString(R.string.voice_typing_initializing));
        String language = "en-US";
        if (keyboard == sinhalaKeyboard) {
            if (!directInputMode) {
                languageText.setText("English");
            } else {
                languageText.setText("\u0dc3\u0dd2\u0d82\u0dc4\u0dbd");
                language = "si-LK";
            }
        } else if (keyboard == phoneKeyboard || keyboard == dateKeyboard) {
            languageText.setText("\u0dc3\u0dd2\u0d82\u0dc4\u0dbd");
            language = "si-LK";
        }
        intent.putExtra("android.speech.extra.LANGUAGE", language);
        RecognitionListener listener = new RecognitionListener() {
            @Override
            public void onBeginningOfSpeech() {
                listeningText.setText(DreamKeyboardService.this.getString(R.string.voice_typing_listening));
            }

            @Override
            public void onEndOfSpeech() {
                listeningText.setText(DreamKeyboardService.this.getString(R.string.voice_typing_recognizing));
            }

            @Override
            public void onError(int error) {
                if (!NetworkUtils.isConnected(DreamKeyboardService.this.getApplicationContext())) {
                    DreamKeyboardService service = DreamKeyboardService.this;
                    String message = service.getString(R.string.voice_typing_lost_connection);
                    service.showMessage(message, 0);
                }
                if (error != 8) {
                    DreamKeyboardService service = DreamKeyboardService.this;
                    service.showCandidateView(service.candidateView);
                    listeningText.setText(DreamKeyboardService.this.getString(R.string.voice_typing_initializing));
                    DreamKeyboardService.this.speechRecognizer.cancel();
                }
            }

            @Override
            public void onReadyForSpeech(Bundle bundle) {
                listeningText.setText(DreamKeyboardService.this.getString(R.string.voice_typing_speak_now));
            }

            @Override
            public void onResults(Bundle bundle) {
                ArrayList<String> results = bundle.getStringArrayList("results_recognition");
                if (results != null) {
                    InputConnection inputConnection = DreamKeyboardService.this.getCurrentInputConnection();
                    DreamKeyboardService.this.commitComposing();
                    inputConnection.commitText(results.get(0) + " ", 1);
                }
                DreamKeyboardService service = DreamKeyboardService.this;
                SpeechRecognizer recognizer = service.speechRecognizer;
                if (recognizer != null) {
                    recognizer.stopListening();
                    service.speechRecognizer.cancel();
                }
                service.showCandidateView(service.candidateView);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {}

            @Override
            public void onEvent(int eventType, Bundle params) {}

            @Override
            public void onPartialResults(Bundle partialResults) {}

            @Override
            public void onRmsChanged(float rmsdB) {}
        };
        SpeechRecognizer recognizer = this.speechRecognizer;
        if (recognizer == null) {
            startVoiceFallback();
        } else {
            recognizer.setRecognitionListener(listener);
            try {
                this.speechRecognizer.startListening(intent);
            } catch (SecurityException e) {
                startVoiceFallback();
            }
        }
    }

    public final void restoreKeyboard() {
        switch (keyboardType) {
            case 1:
                keyboardView.setKeyboard(sinhalaKeyboard);
                updateShiftState();
                break;
            case 2:
                keyboardView.setKeyboard(phoneKeyboard);
                break;
            case 3:
                keyboardView.setKeyboard(dateKeyboard);
                break;
            case 4:
                keyboardView.setKeyboard(shiftedKeyboard);
                break;
            case 5:
                keyboardView.setKeyboard(symbolKeyboard);
                break;
            default:
                keyboardView.setKeyboard(sinhalaKeyboard);
                break;
        }
        onKeyboardChanged();
        if (showAltCandidateView) {
            showCandidateView(altCandidateView);
        } else {
            showDefaultCandidateView();
        }
    }

    public final void clearPendingWord() {
        if (currentKeyword.length() > 0) {
            currentKeyword = "";
            keywordBuffer = "";
        }
    }

    public final void commitDirect(String text) {
        commitComposing();
        getCurrentInputConnection().commitText(text, 1);
        clearKeyBuffer();
    }

    /**
     * Adjust suggestion case based on current word's leading characters (all-caps detection)
     */
    public final String matchCase(String suggestion) {
        if (suggestion.length() > 0 && Character.isLetter(suggestion.charAt(0))) {
            if (composingText.length() > 0) {
                char first = composingText.charAt(0);
                if (first >= 'A' && first <= 'Z') {
                    String rest = composingText.substring(1);
                    if (rest.matches("[A-Z]+")) {
                        return suggestion.toUpperCase();
                    }
                    return first + suggestion.substring(1).toLowerCase();
                }
            }
        }
        return suggestion;
    }
}
