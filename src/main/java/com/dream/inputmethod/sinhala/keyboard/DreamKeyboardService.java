package com.dream.inputmethod.sinhala.keyboard;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import app.clipboard.util.ClipboardSwitchListener;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiAdapter;
import app.emoji.EmojiDatabaseHelper;
import app.emoji.EmojiPreloadTask;
import app.stylish.StylishFontManager;
import app.util.RuntimeUtils;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.clipboard.AddNewClipActivity;
import com.dream.inputmethod.sinhala.common.SwitchButton;
import com.dream.inputmethod.sinhala.permissions.MicPermissionActivity;
import com.dream.inputmethod.sinhala.settings.SettingsActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;

import scroll.EmojiScrollListener;
import scroll.ScrollToPositionRunnable;

import support.EmojiSupport;

/**
 * Input method service for Sinhala and English that builds the composing word key by key.
 * Static flags carry requests that are acted on at the next onStartInputView.
 */
public class DreamKeyboardService extends InputMethodService implements BaseKeyboardView.KeyboardActionListener, EmojiAdapter.EmojiSelectionListener, View.OnClickListener, View.OnLongClickListener, ClipboardAdapter.ClipboardCallback, StylishFontManager.StylishFontListener {
    public static boolean settingsChanged = false;
    public static boolean longPressDelayChanged = false;
    public static boolean gestureSettingsChanged = false;
    public static boolean emojiFontChanged = false;
    public static boolean pendingEmojiLoad = false;
    public static boolean emojiRowChanged = false;
    public static boolean languageKeyPositionChanged = false;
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
    public static String languageKeyPosition = "1";
    public static boolean autoHideSuppressed = false;
    public static boolean keyHeld = false;
    public static boolean gestureResetFlag = false;
    public static boolean shiftRightDown = false;
    public boolean autoCapitalize;
    public TextView clipboardTitle;
    public boolean autoCapEnabled;
    public RecyclerView emojiRecyclerView;
    public boolean gestureUndoEnabled;
    public int emojiColumnCount;
    public boolean autoSwitchEnabled;
    public boolean gestureCursorEnabled;
    public boolean autoPeriodEnabled;
    public EmojiAdapter emojiAdapter;
    public boolean numberRowEnabled;
    public boolean emojiPanelVisible;
    public HorizontalScrollView emojiCategoriesScroll;
    public boolean suggestionsEnabled;
    public EmojiDatabaseHelper emojiDatabase;
    public boolean doubleSpaceEnabled;
    public boolean emojiSuggestionsEnabled;
    public boolean soundEnabled;
    public String currentLanguage;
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
    public Runnable nextWordsRunnable;
    public Keyboard.Key spaceKey;
    public Runnable learnWordRunnable;
    public Keyboard.Key languageKey;
    public HandlerThread speechThread;
    public Handler speechHandler;
    public View inputView;
    public Drawable capsLockIcon;
    public DreamKeyboardView keyboardView;
    public SpeechRecognizer speechRecognizer;
    public Drawable shiftStrokeIcon;
    public LinearLayout candidateContainer;
    public Drawable shiftFillIcon;
    public boolean isTextField;
    public LinearLayout keyboardContainer;
    public KeyboardLayout sinhalaKeyboard;
    public Button sinhalaTabButton;
    public KeyboardLayout symbolsKeyboard;
    public Button englishTabButton;
    public ClipboardDatabase clipboardDatabase;
    public KeyboardLayout symbolsShiftedKeyboard;
    public View mainCandidateView;
    public KeyboardLayout wijesekaraKeyboard;
    public View inputTypesCandidateView;
    public ClipboardAdapter clipboardAdapter;
    public KeyboardLayout wijesekaraShiftedKeyboard;
    public View stylishFontsCandidateView;
    public SwitchButton clipboardSwitch;
    public KeyboardLayout emojiKeyboard;
    public View voiceTypingCandidateView;
    public KeyboardLayout numberKeyboard;
    public View suggestionsCandidateView;
    public StylishFontManager stylishFontManager;
    public KeyboardLayout clipboardKeyboard;
    public View emojiCandidateView;
    public KeyboardLayout textEditingKeyboard;
    public View textEditingCandidateView;
    public Typeface typeface;
    public KeyboardLayout activeKeyboard;
    public CustomTextView candidateText1;
    public CustomTextView candidateText2;
    public boolean vibrationEnabled;
    public CustomTextView candidateText3;
    public final StringBuilder composingText = new StringBuilder();
    public final ArrayList<String> currentSuggestions = new ArrayList<>();
    public String firstSuggestion = "";
    public String secondSuggestion = "";
    public String thirdSuggestion = "";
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
    public final ArrayList<String> recentEmojis = new ArrayList<>();
    public final ArrayList<String> favouriteEmojis = new ArrayList<>();
    public int emojisPerPage = 80;
    public int emojiCategoryIndex = 0;
    public boolean recentEmojiDirty = false;
    public boolean emojiLoaded = false;
    public boolean showAltCandidateView = false;
    public ArrayList<String> deletedWords = null;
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
            ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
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
                                clipDatabase.database.insertWithOnConflict("clip_items_table", null, values, 4);
                            }
                            service.clipCounter = 0;
                            service.showMessageToast(service.getString(R.string.item_copied_to_clipboard), 0);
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
                                    service.clipboardAdapter.notifyItemRangeInserted(pinnedCount, 1);
                                    service.emojiRecyclerView.scrollToPosition(0);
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
    public boolean isShifted;
    public int candid;

    public String committedText = "";

    public boolean autoCapitalizeNext = false;

    // KeyPress logic and Sinhala/English special character handling logic
    public String myState = "";
    public boolean directMode = false;
    public int longPressTimeout;
    public int vibrateStrength;
    public boolean hasPendingClipboard;
    public View clipboardCandidateView;
    public CustomTextView suggestedWordView1;
    public CustomTextView suggestedWordView2;
    public String colorThemeSpec = "";
    public long lastSpaceTime = 0L;
    public int cursorMode2 = 0;
    public static boolean keyboardShown = false;
    public Keyboard.Key swipeKey;
    public Drawable normalBackground;
    public CustomTextView candidateCountView;
    public boolean foundInDictionary = false;
    public ImageButton selectedEmojiCategoryButton;
    public Keyboard.Key currentKey;
    public boolean pendingState = false;
    public int emojiSectionIndex = 0;
    public int emojiSectionSize;
    public boolean micChecked = false;
    public boolean gestureDeleteEnabled;
    public String previousWord = "";

    public CustomTextView suggestedWordView3;

    public int emojiItemWidth;

    public boolean candidateScrollable;
    public boolean expectingRemappedKey;
    public boolean validCandidate;
    public Drawable shiftDrawable;
    public boolean altPressed2;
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
            Cursor cursor = service.emojiDatabase.queryEmojis("emoji_table", peopleColumns, "main_group = ?", peopleGroup, null, null, null);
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
            Cursor cursor = service.emojiDatabase.queryEmojis("emoji_table", columns, "main_group = ?", group, null, null, null);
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
        int perRow = service.emojiColumnCount;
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
        offsets[slot] = service.emojiColumnCount * rows + total;
        if (++service.pageSlot == 10) {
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
                service.selectCategoryButton(R.id.emoji_category_favourites_button);
                service.keyboardView.setEmojiCategoryName(R.string.emoji_category_favorites);
                service.emojiCategoryIndex = 1;
            }
        } else if (position < sections[1]) {
            if (service.emojiCategoryIndex != 2) {
                service.showRecentEmojiCategory();
            }
        } else {
            int[] offsets = service.categoryOffsets;
            if (position < offsets[0]) {
                if (service.emojiCategoryIndex != 3) {
                    service.showEmotionsCategory();
                }
            } else if (position < offsets[1]) {
                if (service.emojiCategoryIndex != 4) {
                    service.selectCategoryButton(R.id.emoji_category_people_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_people);
                    service.emojiCategoryIndex = 4;
                }
            } else if (position < offsets[2]) {
                if (service.emojiCategoryIndex != 5) {
                    service.selectCategoryButton(R.id.emoji_category_nature_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_nature);
                    service.emojiCategoryIndex = 5;
                }
            } else if (position < offsets[3]) {
                if (service.emojiCategoryIndex != 6) {
                    service.selectCategoryButton(R.id.emoji_category_food_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_food);
                    service.emojiCategoryIndex = 6;
                    ObjectAnimator.ofInt(service.emojiCategoriesScroll, "scrollX", new int[]{scrollX}).setDuration(800L).start();
                }
            } else if (position < offsets[4]) {
                if (service.emojiCategoryIndex != 7) {
                    service.selectCategoryButton(R.id.emoji_category_travel_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_travel);
                    service.emojiCategoryIndex = 7;
                }
            } else if (position < offsets[5]) {
                if (service.emojiCategoryIndex != 8) {
                    service.selectCategoryButton(R.id.emoji_category_activities_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_activities);
                    service.emojiCategoryIndex = 8;
                }
            } else if (position < offsets[6]) {
                if (service.emojiCategoryIndex != 9) {
                    service.selectCategoryButton(R.id.emoji_category_objects_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_objects);
                    service.emojiCategoryIndex = 9;
                }
            } else if (position < offsets[7]) {
                if (service.emojiCategoryIndex != 10) {
                    service.selectCategoryButton(R.id.emoji_category_symbols_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_symbols);
                    service.emojiCategoryIndex = 10;
                }
            } else if (position < offsets[8]) {
                if (service.emojiCategoryIndex != 11) {
                    service.selectCategoryButton(R.id.emoji_category_flags_button);
                    service.keyboardView.setEmojiCategoryName(R.string.emoji_category_flags);
                    service.emojiCategoryIndex = 11;
                }
            } else if (position < offsets[9] && service.emojiCategoryIndex != 12) {
                service.selectCategoryButton(R.id.emoji_category_stylish_chars_button);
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
            if (currentSuggestions.size() > 0) currentSuggestions.clear();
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
        view.sinhalaKeyboard = sinhalaKeyboard;
        view.symbolsKeyboard = symbolsKeyboard;
        view.symbolsShiftedKeyboard = symbolsShiftedKeyboard;
        view.wijesekaraKeyboard = wijesekaraKeyboard;
        view.wijesekaraShiftedKeyboard = wijesekaraShiftedKeyboard;
        view.emojiKeyboard = emojiKeyboard;
        view.textEditingKeyboard = textEditingKeyboard;
        view.numberKeyboard = numberKeyboard;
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

    public final void startVoiceTyping() {
        Keyboard keyboard = keyboardView.getKeyboard();
        setCandidateView(voiceTypingCandidateView);
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        TextView languageText = (TextView) voiceTypingCandidateView.findViewById(R.id.candidate_voice_language_textview);
        TextView listeningText = (TextView) voiceTypingCandidateView.findViewById(R.id.candidate_voice_listening_textview);
        listeningText.setText(getString(R.string.voice_typing_initializing));
        String language = "en-US";
        if (keyboard == sinhalaKeyboard) {
            if (!directInputMode) {
                languageText.setText("English");
            } else {
                languageText.setText("\u0dc3\u0dd2\u0d82\u0dc4\u0dbd");
                language = "si-LK";
            }
        } else if (keyboard == wijesekaraKeyboard || keyboard == wijesekaraShiftedKeyboard) {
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
                if (!RuntimeUtils.isNetworkConnected(DreamKeyboardService.this.getApplicationContext())) {
                    DreamKeyboardService service = DreamKeyboardService.this;
                    String message = service.getString(R.string.voice_typing_lost_connection);
                    service.showMessageToast(message, 0);
                }
                if (error != 8) {
                    DreamKeyboardService service = DreamKeyboardService.this;
                    service.setCandidateView(service.mainCandidateView);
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
                service.setCandidateView(service.mainCandidateView);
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
            switchToVoiceInput();
        } else {
            recognizer.setRecognitionListener(listener);
            try {
                this.speechRecognizer.startListening(intent);
            } catch (SecurityException e) {
                switchToVoiceInput();
            }
        }
    }

    public final void restoreKeyboard() {
        switch (keyboardType) {
            case 1:
                keyboardView.setKeyboard(sinhalaKeyboard);
                updateKeyIcon();
                break;
            case 2:
                keyboardView.setKeyboard(wijesekaraKeyboard);
                break;
            case 3:
                keyboardView.setKeyboard(wijesekaraShiftedKeyboard);
                break;
            case 4:
                keyboardView.setKeyboard(symbolsKeyboard);
                break;
            case 5:
                keyboardView.setKeyboard(symbolsShiftedKeyboard);
                break;
            default:
                keyboardView.setKeyboard(sinhalaKeyboard);
                break;
        }
        resetEmojiAdapter();
        if (showAltCandidateView) {
            setCandidateView(suggestionsCandidateView);
        } else {
            ensureCandidateView();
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

    // Secondary character offered for a key, or "" when the key has none
    public final String getAlternateText(int keyCode) {
        String kundaliya = "෴";
        switch (keyCode) {
            case 46: {
                Keyboard keyboard = keyboardView.getKeyboard();
                if (keyboard == wijesekaraKeyboard || keyboard == wijesekaraShiftedKeyboard) {
                    return kundaliya;
                }
                // '.' offers 'කුණ්ඩලිය' on the Sinhala layouts and on English when directInputMode
                // is on, '…' on English and symbol layouts otherwise, and "" on any other layout.
                if (keyboard == sinhalaKeyboard || keyboard == symbolsKeyboard
                        || keyboard == symbolsShiftedKeyboard) {
                    if (keyboard == sinhalaKeyboard && directInputMode) {
                        return kundaliya;
                    }
                    return "…";
                }
                return "";
            }
            case 3458: // 'ං'
                return "ඃ";
            case 3482: // 'ක'
                return "ඤ";
            case 3484: // 'ග'
                return "ඟ";
            case 3490: // 'ජ'
                return "ඦ";
            case 3497: // 'ඩ'
                return "ඬ";
            case 3503: // 'ද'
                return "ඳ";
            // Sign keys offer ligature sequences joined with ZWJ (U+200D) instead of a single
            // char.
            case 3540: // 'ු'
                return "්" + (char) 0x200D + "ර";
            case 3542: // 'ූ'
                return "ර්" + (char) 0x200D;
            case 3524: // 'හ'
                return "ඥ";
            case 3525: // 'ළ'
                return "ඏ";
            case 97:
                return "@";
            case 98:
                return ";";
            case 99:
                return "'";
            case 100:
                return "_";
            case 101:
                return "3";
            case 102:
                return "&";
            case 103:
                return "-";
            case 104:
                return "+";
            case 105:
                return "8";
            case 106:
                return "=";
            case 107:
                return "(";
            case 108:
                return ")";
            case 109:
                return "?";
            case 110:
                return "!";
            case 111:
                return "9";
            case 112:
                return "0";
            case 113:
                return "1";
            case 114:
                return "4";
            case 115:
                return "#";
            case 116:
                return "5";
            case 117:
                return "7";
            case 118:
                return ":";
            case 119:
                return "2";
            case 120:
                return "\"";
            case 121:
                return "6";
            case 122:
                return "*";
            default:
                return "";
        }
    }

    /**
     * Any index outside candidateList, negative included, gives "".
     */
    public final String getCandidate(int index) {
        String candidate = "";
        try {
            candidate = currentSuggestions.get(index);
        } catch (IndexOutOfBoundsException e) {
            // no candidate at this position
        }
        return candidate;
    }

    /**
     * Routes one key press by mode and layout: direct commit, phonetic Latin-to-Sinhala, Sinhala
     * layout with pre-base sign handling, symbols, or English.
     */
    public final void handleCharacter(int primaryCode) {
        Keyboard currentKeyboard = keyboardView.getKeyboard();

        // Commits each key at once without touching myWord or keyBuffer. Only a..z are upper-cased
        // under shift.
        if (directMode) {
            if (keyboardView.isShifted()) {
                boolean isAscii = ((char) primaryCode >= 'a' && (char) primaryCode <= 'z');
                if (isAscii)
                    primaryCode = Character.toUpperCase(primaryCode);
            }
            if (getCurrentInputConnection() != null)
                getCurrentInputConnection().commitText(Character.toString((char) primaryCode), 1);
        } else if (directInputMode && currentKeyboard == sinhalaKeyboard) {
            currentKeyboard = keyboardView.getKeyboard();
            myState = ""; // Reset state for the new key press
            lastChar2 = '\0'; // Reset last char 2
            lastKeyCharAlt = '\0'; // Reset last char
            cursorIndex = 0; // Reset cursor index

            // cursorIndex points at the last char of the composing word. lastChar2 is that char
            // and lastKeyCharAlt the one before it; each stays '\0' when the word is too short.
            if (composingText.length() > 0) {
                cursorIndex = composingText.length() - 1;
                lastChar2 = composingText.charAt(cursorIndex);
            }

            if (composingText.length() > 1) {
                lastKeyCharAlt = composingText.charAt(cursorIndex - 1); // Get the character before the last one
            }

            // Add uppercase letter for shifted state
            if (currentKeyboard.shifted) {
                // modifier keys keep their lower-case form in the key buffer
                if ((char) primaryCode >= 'a' && (char) primaryCode <= 'z') { // Check if the key is a
                                                                              // lowercase letter
                    if (!limitedLetters.contains((char) primaryCode)) {
                        pushRecentChar((char) Character.toUpperCase(primaryCode));
                    } else
                        pushRecentChar((char) primaryCode);
                }
            } else {
                pushRecentChar((char) primaryCode);
            }

            String keyBuffStore = keyBuffer.toString();

            String myBuffer = "";
            // myBuffer holds the last two raw keys, or "" with fewer than two, so no pair check
            // can match on the first key.
            if (keyBuffer.length() >= 2) {
                myBuffer = keyBuffStore.substring(keyBuffer.length() - 2);
            }

            // Cases match lower-case codes only. Shift is read from currentKeyboard.shifted, not
            // from primaryCode.
            switch (primaryCode) {
                case 97: // 'a'
                    if (currentKeyboard.shifted) {
                        if (lastChar2 == '්') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ැ");
                        } else
                            myState = "ඇ";
                    } else {
                        // A second 'a' lengthens the vowel. After "ka" the word "ක" becomes "කා",
                        // and 'අ' becomes 'ආ'. keyBuffer is cleared so a third 'a' does not match
                        // "aa" again.
                        if (myBuffer.equals("aa")) {
                            if (lastChar2 == 'ෙ')
                                myState = "්";
                            else if (lastChar2 == 'අ') {
                                composingText.replace(cursorIndex, cursorIndex + 1, "ආ");
                            } else
                                myState = "ා";
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == 'ඔ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඕ");
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == 'එ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඒ");
                            keyBuffer.setLength(0);
                        } else if (myBuffer.equals("oa")) {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ෝ");
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == '්') {
                            // Consonant keys append consonant+hal so a vowel key can rewrite the
                            // hal. When isNotCombiningMark accepts the char before the hal, the hal
                            // is removed; "ka" becomes "ක".
                            if (isNotCombiningMark(lastKeyCharAlt))
                                composingText.deleteCharAt(cursorIndex);
                            else
                                myState = "අ";
                        } else if (lastChar2 == 'ෙ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ේ");
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == 'ැ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ෑ");
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == 'ඇ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඈ");
                            keyBuffer.setLength(0);
                        } else {
                            myState = "අ";
                        }
                    }
                    break;

                case 98: // 'b'
                    if (currentKeyboard.shifted) {
                        myState = "ඹ්";
                    } else {
                        myState = "බ්";
                    }
                    break;

                case 99: // 'c'
                    myState = "ක්";
                    break;

                case 100: // 'd'
                    if (currentKeyboard.shifted) {
                        myState = "ඪ්";
                    } else {
                        // a preceding 'z' selects 'ඬ'
                        if (myBuffer.equals("zd")) {
                            myState = "ඬ්";
                        } else {
                            myState = "ඩ්";
                        }
                    }
                    break;

                case 101: // 'e'
                    if (myBuffer.equals("ee")) {
                        if (lastChar2 == 'එ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඒ");
                        } else {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ේ");
                        }
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == 'ඔ') {
                        composingText.replace(cursorIndex, cursorIndex + 1, "ඕ");
                        keyBuffer.setLength(0);
                    } else if (myBuffer.equals("oe")) {
                        composingText.replace(cursorIndex, cursorIndex + 1, "ෝ");
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == '්') {
                        if (isNotCombiningMark(lastKeyCharAlt)) {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ෙ");
                        } else {
                            myState = "එ";
                        }
                    } else if (currentKeyboard.shifted) {
                        myState = "ඓ";
                    } else {
                        myState = "එ";
                    }
                    break;

                case 102: // 'f'
                    myState = "ෆ්";
                    break;

                case 103: // 'g'
                    if (currentKeyboard.shifted) {
                        myState = "ඝ්";
                    } else {
                        // a preceding 'z' selects 'ඟ'
                        if (myBuffer.equals("zg")) {
                            myState = "ඟ්";
                        } else {
                            myState = "ග්";
                        }
                    }
                    break;

                case 104: // 'h'
                    // 'h' after consonant+hal replaces both chars with the aspirated consonant
                    // plus hal. Both 'ක' arms depend on 'c' producing "ක්": "c" gives "ක්", "ch"
                    // gives "ච්" and shifted "Ch" gives "ඡ්".
                    if (lastChar2 == '්' && !currentKeyboard.shifted && !myBuffer.equals("Sh")) {
                        // 'h' after a consonant turns it into its aspirated form
                        switch (lastKeyCharAlt) {
                            case 'ක':
                                if (myBuffer.equals("Ch")) {
                                    if (cursorIndex > 0) {
                                        composingText.replace(cursorIndex - 1, cursorIndex + 1, "ඡ්");
                                    }
                                } else if (myBuffer.equals("ch")) {
                                    if (cursorIndex > 0) {
                                        composingText.replace(cursorIndex - 1, cursorIndex + 1, "ච්");
                                    }
                                } else if (myBuffer.equals("zh")) {
                                    myState = "ඥ්";
                                } else if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ඛ්");
                                }
                                break;
                            case 'ග':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ඝ්");
                                }
                                break;
                            case 'ච':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ඡ්");
                                }
                                break;
                            case 'ද':
                            case 'ඪ':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ධ්");
                                }
                                break;
                            case 'ප':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ඵ්");
                                }
                                break;
                            case 'බ':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "භ්");
                                }
                                break;
                            case 'ස':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ශ්");
                                }
                                break;
                            case 'ඬ':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ඳ්");
                                }
                                break;
                            case 'ත':
                            case 'ඨ':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ථ්");
                                }
                                break;
                            // 't' yields 'ට', so "th" maps to 'ත'. Likewise 'd' yields 'ඩ' and
                            // "dh" maps to 'ද' below.
                            case 'ට':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ත්");
                                }
                                break;
                            case 'ඩ':
                                if (cursorIndex > 0) {
                                    composingText.replace(cursorIndex - 1, cursorIndex + 1, "ද්");
                                }
                                break;
                            default:
                                myState = "හ්";
                                break;
                        }
                    } else if (myBuffer.equals("zh")) {
                        myState = "ඥ්";
                    } else if (myBuffer.equals("Sh")) {
                        // "Sh" adds nothing
                    } else if (currentKeyboard.shifted) {
                        myState = "ඃ";
                    } else {
                        myState = "හ්";
                    }
                    break;

                case 105: // 'i'
                    if (myBuffer.equals("ii")) {
                        if (lastChar2 == 'ඉ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඊ");
                        } else if (lastChar2 == 'ි') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ී");
                        }
                        keyBuffer.setLength(0);
                    } else if (myBuffer.equals("ai")) {
                        if (lastChar2 == 'අ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඓ");
                        } else {
                            myState = "ෛ";
                        }
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == '්') {
                        if (isNotCombiningMark(lastKeyCharAlt)) {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ි");
                        } else {
                            myState = "ඉ";
                        }
                    } else if (currentKeyboard.shifted) {
                        myState = "ඊ";
                    } else {
                        myState = "ඉ";
                    }
                    break;

                case 106: // 'j'
                    if (currentKeyboard.shifted) {
                        myState = "ඣ්";
                    } else {
                        // a preceding 'z' selects 'ඦ'
                        if (myBuffer.equals("zj")) {
                            myState = "ඦ්";
                        } else {
                            myState = "ජ්";
                        }
                    }
                    break;

                case 107: // 'k'
                    if (currentKeyboard.shifted) {
                        myState = "ඛ්";

                    } else {
                        // a preceding 'z' selects 'ඤ'
                        if (myBuffer.equals("zk")) {
                            myState = "ඤ්";
                        } else {
                            myState = "ක්";
                        }
                    }
                    break;

                case 108: // 'l'
                    if (currentKeyboard.shifted) {
                        myState = "ළ්";
                    } else {
                        myState = "ල්";
                    }
                    break;

                case 109: // 'm'
                    myState = "ම්";
                    break;

                case 110: // 'n'
                    if (currentKeyboard.shifted) {
                        myState = "ණ්";
                    } else {
                        if (myBuffer.equals("zn") && composingText.length() > 0) {
                            myState = "ං";
                        } else {
                            myState = "න්";
                        }
                    }
                    break;

                case 111: // 'o'
                    if (myBuffer.equals("oo")) {
                        if (lastChar2 == 'ඔ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඕ");
                        } else {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ෝ");
                        }
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == '්') {
                        if (isNotCombiningMark(lastKeyCharAlt)) {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ො");
                        } else {
                            myState = "ඔ";
                        }
                    } else {
                        myState = "ඔ";
                    }
                    break;

                case 112: // 'p'
                    if (currentKeyboard.shifted) {
                        myState = "ඵ්";
                    } else {
                        myState = "ප්";
                    }
                    break;

                case 113: // 'q'
                    if (currentKeyboard.shifted) {
                        myState = "ධ්";
                    } else {
                        if (myBuffer.equals("zq")) {
                            myState = "ඳ්";
                        } else {
                            myState = "ද්";
                        }
                    }
                    break;

                case 114: // 'r'
                    if (currentKeyboard.shifted) {
                        myState = "ඍ";
                    } else if (lastChar2 == '්') {
                        // avoid stacking a second rakaransaya after the halant
                        int lastIndex = (cursorIndex > 0) ? cursorIndex - 1 : 0;
                        String lastTwoChar = (cursorIndex > 0) ? composingText.substring(lastIndex) : "";

                        if (lastTwoChar.equals("ර්") || myBuffer.equals("zr")) {
                            myState = "ර්";
                        } else {
                            composingText.replace(cursorIndex, cursorIndex + 1, "්" + (char) 0x200D + "ර");
                            myState = "්";
                        }
                    } else {
                        myState = "ර්";
                    }
                    break;

                case 115: // 's'
                    if (currentKeyboard.shifted) {
                        myState = "ෂ්";
                    } else {
                        myState = "ස්";
                    }
                    break;

                case 116: // 't'
                    if (currentKeyboard.shifted) {
                        myState = "ඨ්";
                    } else {

                        myState = "ට්";
                    }
                    break;

                case 117: // 'u'
                    // "ru" has two outcomes. If the oldest key still in keyBuffer is a vowel key
                    // or 'r', the trailing hal becomes 'ු'; with keyBuffer "aru" the word "අර්"
                    // becomes "අරු". Otherwise a rakaransaya before the trailing hal becomes 'ෘ'.
                    if (myBuffer.equals("ru")) {
                        char nextChar = keyBuffStore.toLowerCase().charAt(0);
                        if (
                                nextChar == 'a' || nextChar == 'e' || nextChar == 'i' ||
                                        nextChar == 'o' || nextChar == 'u' || nextChar == 'r') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ු");
                        }
                        // implementation to replace 'rakaransaya' with 'ෘ'
                        else if (composingText.length() >= 4) {
                            int start = cursorIndex - 3;
                            String lastThree = composingText.substring(start, cursorIndex);
                            if (lastThree.equals("්" + (char) 0x200D + "ර")) {
                                composingText.replace(start, cursorIndex, "ෘ");
                                // Remove the last character
                                composingText.deleteCharAt(composingText.length() - 1);
                            }
                        }
                    } else if (keyBuffStore.equals("ruu") && lastChar2 == 'ෘ') {
                        composingText.replace(cursorIndex, cursorIndex + 1, "ෲ");
                        keyBuffer.setLength(0);

                    } else if (myBuffer.equals("uu")) {

                        if (lastChar2 == 'උ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඌ");
                        } else if (lastChar2 == 'ු') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ූ");
                        }
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == 'අ' || lastChar2 == 'ඔ') {
                        composingText.replace(cursorIndex, cursorIndex + 1, "ඖ");
                        keyBuffer.setLength(0);
                    } else if (myBuffer.equals("au")) {
                        myState = "ෞ";
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == '්') {
                        if (isNotCombiningMark(lastKeyCharAlt)) {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ු");
                        } else {
                            myState = "උ";
                        }
                    } else if (lastChar2 == 'ඍ') {
                        composingText.replace(cursorIndex, cursorIndex + 1, "ඎ");
                        keyBuffer.setLength(0);
                    } else {
                        myState = "උ";
                    }
                    break;

                case 121: // 'y'
                    if (lastChar2 == '්') {
                        composingText.replace(cursorIndex, cursorIndex + 1, "්" + (char) 0x200D + "ය්");
                    } else {
                        myState = "ය්";
                    }
                    break;

                case 119: // 'w'
                case 118: // 'v'
                    myState = "ව්";
                    break;

                case 120: // 'x'
                    if (currentKeyboard.shifted) {
                        myState = "ඞ";
                    } else {
                        myState = "ං";
                    }
                    break;

                // 'z' adds nothing to the word. It only sits in keyBuffer, so the next key's pair
                // ("zd", "zg", "zj", "zk", "zn", "zq", "zr", "zh") can pick an alternate letter.
                case 122: // 'z'
                    myState = "";
                    break;

                default:
                    myState = Character.toString((char) primaryCode);
                    break;
            }

            // Each case either rewrites the tail of myWord, sets myState to append, or both. Cases
            // that only rewrite leave myState "" so nothing extra is appended.
            composingText.append(myState);
            getCurrentInputConnection().setComposingText(composingText,
                    1);
        } else {
            if (currentKeyboard == wijesekaraKeyboard || currentKeyboard == wijesekaraShiftedKeyboard) {

                myState = "";
                lastChar2 = '\0';
                lastKeyCharAlt = '\0';
                cursorIndex = 0; // Reset cursor index

                if (composingText.length() > 0) {
                    cursorIndex = composingText.length() - 1;
                    lastChar2 = composingText.charAt(cursorIndex);

                }
                if (composingText.length() > 1) {
                    lastKeyCharAlt = composingText.charAt(cursorIndex - 1); // Get the character before the last one

                }

                switch (primaryCode) {
                    case 3458: // 'ං'
                        myState = Character.toString((char) primaryCode);
                        break;

                    case 3536: // 'ැ'

                        if (lastChar2 == 'අ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඇ");
                        } else
                            myState = Character.toString((char) primaryCode);
                        break;

                    // 'ා' after 'ෙ' forms the two-part sign 'ො'; after 'අ' it gives 'ආ'.
                    case 3535: // 'ා'
                        if (lastChar2 == 'අ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ආ");
                        } else if (lastChar2 == 'ෙ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ො");
                        } else {
                            myState = Character.toString((char) primaryCode);

                        }
                        break;

                    // The zero-width space before 'ෙ' marks it as still waiting for its consonant.
                    // A second 'ෙ' turns that pending sign into 'ෛ', which stays pending.
                    case 3545: // 'ෙ'
                        // a second 'ෙ' on a pending 'ෙ' forms 'ෛ'; a new 'ෙ' waits behind a zero-width space
                        if (lastChar2 == 'ෙ' && lastKeyCharAlt == '\u200B') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ෛ");
                        } else {
                            myState = "\u200B" + "ෙ";
                        }
                        break;

                    case 3473: // 'එ'
                        if (lastChar2 == 'ෙ' && lastKeyCharAlt == '\u200B') {
                            replaceComposingChar(cursorIndex, "ඓ");
                        } else if (lastChar2 == 'ෛ' && lastKeyCharAlt == '\u200B') {
                            replaceComposingChar(cursorIndex, "එෛ");
                        } else
                            myState = Character.toString((char) primaryCode);
                        break;

                    case 3537: // 'ෑ'

                        if (lastChar2 == 'අ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඈ");
                        } else
                            myState = Character.toString((char) primaryCode);
                        break;
                    // The hal key lengthens a preceding vowel or sign: 'එ' to 'ඒ', 'ඔ' to 'ඕ', 'ෙ'
                    // to 'ේ', 'ො' to 'ෝ'.
                    case 3530: // '්'
                        if (lastChar2 == 'එ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඒ");
                        } else if (lastChar2 == 'ඔ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඕ");
                        } else if (lastChar2 == 'ෙ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ේ");
                        } else if (lastChar2 == 'ො') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ෝ");
                        } else {
                            myState = Character.toString((char) primaryCode);
                        }
                        break;

                    case 3538: // 'ි'
                        myState = Character.toString((char) primaryCode);
                        break;

                    case 3539: // 'ී'
                        myState = Character.toString((char) primaryCode);
                        break;

                    case 3540: // 'ු'
                        myState = Character.toString((char) primaryCode);
                        break;

                    case 3542: // 'ූ'
                        myState = Character.toString((char) primaryCode);
                        break;

                    case 3544: // 'ෘ'
                        if (lastChar2 == 'ෘ')
                            composingText.replace(cursorIndex, cursorIndex + 1, "ෲ");
                        else {
                            myState = Character.toString((char) primaryCode);
                        }
                        break;
                    case 3551: // 'ෟ'
                        if (lastChar2 == 'උ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඌ");
                        } else if (lastChar2 == 'ඔ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ඖ");
                        } else if (lastChar2 == 'ෙ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "ෞ");
                        } else {
                            myState = Character.toString((char) primaryCode);
                        }
                        break;
                    // Key codes 3694 and 3695 emit multi-character strings, not their own code as
                    // a char.
                    case 3694: // '්‍ය'
                        // a pending 'ෙ' stays after the yansaya
                        if (lastChar2 == 'ෙ') {
                            composingText.replace(cursorIndex, cursorIndex + 1, "්" + (char) 0x200D + "යෙ");
                        } else
                            myState = "්" + (char) 0x200D + "ය";
                        break;
                    case 3695: // 'ළු'

                        myState = "ළු";
                        break;

                }
                // any other character goes in front of a pending 'ෙ' or 'ෛ'
                if (primaryCode != 3458 &&
                        primaryCode != 3473 &&
                        primaryCode != 3530 &&
                        primaryCode != 3542 &&
                        primaryCode != 3551 &&
                        primaryCode != 3544 &&
                        primaryCode != 3545 &&
                        primaryCode != 3694 &&
                        primaryCode != 3695 &&
                        primaryCode != 3535 &&
                        primaryCode != 3536 &&
                        primaryCode != 3537 &&
                        primaryCode != 3538 &&
                        primaryCode != 3539 &&
                        primaryCode != 3540) {

                    // A pending pre-base sign sits after a zero-width space. The typed character
                    // takes the sign's place and the sign is re-appended after it.
                    if (lastChar2 == 'ෙ' && lastKeyCharAlt == '\u200B') {
                        replaceComposingChar(cursorIndex, String.valueOf((char) primaryCode));
                        myState = ("ෙ");
                    } else if ((lastChar2 == 'ෛ' && lastKeyCharAlt == '\u200B')) {
                        replaceComposingChar(cursorIndex, String.valueOf((char) primaryCode));
                        myState = ("ෛ");
                    } else
                        myState = Character.toString((char) primaryCode);
                }
                composingText.append(myState);
                getCurrentInputConnection().setComposingText(composingText,
                        1);

                // The shifted Sinhala layout lasts for one key and then reverts, unless isShiftedLayout
                // is set.
                if (currentKeyboard == wijesekaraShiftedKeyboard && !isShiftedLayout) {
                    if (primaryCode != -1)
                        keyboardView.setKeyboard(wijesekaraKeyboard); // back to the unshifted Sinhala layout
                }

            } else if (currentKeyboard == symbolsKeyboard || currentKeyboard == symbolsShiftedKeyboard) {
                // Symbol layouts commit straight away and leave myWord untouched.
                commitDirect(String.valueOf((char) primaryCode));
            } else {
                if (keyboardView.isShifted()) {
                    boolean isAscii = ((char) primaryCode >= 'a' && (char) primaryCode <= 'z');
                    if (isAscii)
                        primaryCode = Character.toUpperCase(primaryCode);

                }
                // A mapped character is committed at once. A character with no mapping, or any
                // exception from that commit, falls back to composing the raw character.
                if (customMapping != null) {
                    try {
                        getCurrentInputConnection().commitText(Objects.requireNonNull(customMapping.get((Character)
                                (char) primaryCode)), 1);
                    } catch (Exception e) {
                        composingText.append((char) primaryCode);
                        getCurrentInputConnection().setComposingText(composingText, 1);
                    }
                } else {
                    composingText.append((char) primaryCode);
                    getCurrentInputConnection().setComposingText(composingText, 1);
                }
            }

        }

        // Runs after every key in every mode. The speech update is posted only while speechThread
        // is alive.
        hideEmojiPanelIfIdle();
        if (speechThread.isAlive()) {
            speechHandler.post(delayedUpdate);
        }

    }

    public final void commitSeparatorText(String s) {
        if (isAutoCorrectOn) {
            if (isEmailField) {
                getCurrentInputConnection().commitText("@", 1);
            } else {
                getCurrentInputConnection().commitText("/", 1);
            }
        } else {
            getCurrentInputConnection().commitText("," + s, 1);
        }
        hideEmojiPanelIfIdle();
    }

    public final void toggleShiftKeyboard() {
        BaseKeyboardView baseKeyboardView = keyboardView;
        if (baseKeyboardView == null) {
            return;
        }
        Keyboard keyboard = baseKeyboardView.getKeyboard();
        if (keyboard == sinhalaKeyboard) {
            if (hasPendingClipboard) {
                autoHideSuppressed = true;
                toggleKeyboardMode(true);
                return;
            }
            autoHideSuppressed = false;
            toggleKeyboardMode(!keyboardView.isShifted());
            return;
        }
        KeyboardLayout keyboardLayout = symbolsKeyboard;
        if (keyboard == keyboardLayout) {
            keyboardView.setKeyboard(symbolsShiftedKeyboard);
            return;
        }
        KeyboardLayout keyboardLayout2 = symbolsShiftedKeyboard;
        if (keyboard == keyboardLayout2) {
            keyboardView.setKeyboard(keyboardLayout);
            return;
        }

        KeyboardLayout keyboardLayout3 = wijesekaraKeyboard;
        if (keyboard == keyboardLayout3 || keyboard == wijesekaraShiftedKeyboard) {
            if (hasPendingClipboard) {
                isShiftedLayout = true;
                keyboardView.setKeyboard(wijesekaraShiftedKeyboard);
            } else {
                isShiftedLayout = false;
                if (keyboard == keyboardLayout3) {
                    keyboardView.setKeyboard(wijesekaraShiftedKeyboard);
                } else {
                    keyboardView.setKeyboard(keyboardLayout3);
                }
            }
            Keyboard ck = keyboardView.getKeyboard();
            Keyboard dl = wijesekaraShiftedKeyboard;
            Keyboard.Key shiftKey = dl.keys.get(dl.keyIndices[0]);
            if (ck == wijesekaraShiftedKeyboard) {
                if (isShiftedLayout) {
                    shiftKey.icon = capsLockIcon;
                } else {
                    shiftKey.icon = shiftFillIcon;
                }
            } else if (ck == wijesekaraKeyboard) {
                shiftKey.icon = shiftStrokeIcon;
            }
        }
    }

    public final void resetKeyboardState(boolean z) {
        if (!candidateShown) {
            resetCandidateViews();
        }
        if (!z) {
            setCandidateView(mainCandidateView);
            if (!autoSpace) {
                sinhalaTabButton.performClick();
            } else {
                englishTabButton.performClick();
            }
            refreshEmojiRow(true);
        }
        if (clipboardAdapter.selectionMode) {
            resetClipboardPanel();
        }
        clipboardListVisible = false;
    }

    public final void resetEmojiAdapter() {
        emojiList.clear();
        emojiAdapter.notifyDataSetChanged();
        emojiRecyclerView.clearOnScrollListeners();
        emojiRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (!candidateShown) {
            resetCandidateViews();
        }
        emojiLoaded = false;
        refreshEmojiRow(true);
    }

    public final void updateLanguageKeys() {
        List<Keyboard.Key> keys = sinhalaKeyboard.keys;
        Keyboard.Key key;
        if (numberRowEnabled) {
            spaceKey = keys.get(41);
            if (languageKeyPosition.equals("2")) {
                key = keys.get(39);
            } else {
                key = keys.get(40);
            }
        } else {
            spaceKey = keys.get(31);
            if (languageKeyPosition.equals("2")) {
                key = keys.get(29);
            } else {
                key = keys.get(30);
            }
        }
        languageKey = key;
    }

    public final void loadKeyboardLayouts() {
        String string = preferences.getString("keyboard_height", "normal");
        Objects.requireNonNull(string);
        float f = 1.05f;
        switch (string) {
            case "normal":
                f = 1.0f;
                DreamKeyboardView.keyHeightScale = 1.0f;
                break;
            case "tall":
                f = 1.1f;
                DreamKeyboardView.keyHeightScale = 1.1f;
                break;
            case "short":
                f = 0.9f;
                DreamKeyboardView.keyHeightScale = 1.0f;
                break;
            case "mid_tall":
                DreamKeyboardView.keyHeightScale = 1.05f;
                break;
            case "mid_short":
                f = 0.95f;
                DreamKeyboardView.keyHeightScale = 1.0f;
                break;
            case "extra_tall":
                f = 1.15f;
                DreamKeyboardView.keyHeightScale = 1.1f;
                break;
            case "extra_short":
                f = 0.85f;
                DreamKeyboardView.keyHeightScale = 1.0f;
                break;
            default:
                f = 1.0f;
                break;
        }
        Context createDisplayContext = createDisplayContext(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        numberRowEnabled = preferences.getBoolean("number_row", false);
        String string2 = preferences.getString("language_key_position", "1");
        languageKeyPosition = string2;
        int i = numberRowEnabled ? R.integer.KEYBOARD_WITH_NUMBER_ROW : R.integer.KEYBOARD_NORMAL;
        if (string2.equals("2")) {
            sinhalaKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_qwerty_language_key, i, f);
            wijesekaraKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_wijesekara_language_key, i, f);
            wijesekaraShiftedKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_wijesekara_shifted_language_key, i, f);
        } else {
            sinhalaKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_qwerty, i, f);
            wijesekaraKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_wijesekara, i, f);
            wijesekaraShiftedKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_wijesekara_shifted, i, f);
        }
        symbolsKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_symbols, i, f);
        symbolsShiftedKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_symbols_shifted, i, f);
        textEditingKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_text_editing, i, f);
        emojiKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_emoji, i, f);
        numberKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_type_number, i, f);
        clipboardKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_empty, i, f);
    }

    // Returns false for Sinhala vowel signs and other combining marks, true for any other character.
    public final boolean isNotCombiningMark(char c) {
        for (char c2 : new char[]{'\u0dd4', '\u0dd0', '\u0dca', '\u0dd2', '\u0dcf', '\u0dd9', '\u0d82', '\u0dd6', '\u0dd1', '\u0ddf', '\u0dd3', '\u0dd8'}) {
            if (c2 == c) {
                return false;
            }
        }
        return true;
    }

    public final void sendKeyDownUp(int i) {
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, i));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, i));
    }

    public final void loadClipItems() {
        clipItems.clear();
        if (clipboardDatabase.isDatabaseOpen()) {
            Cursor query;
            String[] strArr = new String[]{"id", "clip_item", "pinned"};
            ClipboardDatabase clipboardDatabase = this.clipboardDatabase;
            synchronized (clipboardDatabase) {
                query = clipboardDatabase.database.query("clip_items_table", strArr, null, null, null, null, "pinned DESC, id DESC");
            }
            if (query.moveToFirst()) {
                do {
                    clipItems.put(query.getString(1), query.getInt(2) != 0);
                } while (query.moveToNext());
            }
            query.close();
        }
    }

    public final void loadEmojiList(String str) {
        String string = preferences.getString(str, "");
        if (!string.equals("")) {
            String replace = string.replace("[", "").replace("]", "").replace(" ", "");
            if (replace.length() > 0 && replace.startsWith(",")) {
                replace = replace.substring(1);
            }
            if (str.equals("favourite_emojis")) {
                favouriteEmojis.clear();
                favouriteEmojis.addAll(Arrays.asList(replace.split(",")));
            } else if (str.equals("recent_emojis")) {
                recentEmojis.clear();
                recentEmojis.addAll(Arrays.asList(replace.split(",")));
            }
        }
    }

    public final void launchActivity(Intent intent) {
        intent.addFlags(268435456);
        intent.addFlags(67108864);
        startActivity(intent);
        requestHideSelf(0);
    }

    public final void switchToVoiceInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean z = false;

        InputMethodInfo inputInMethodInfo = null;
        for (InputMethodInfo inputMethodInfo : inputMethodManager.getEnabledInputMethodList()) {
            int i = 0;
            while (true) {
                if (i >= inputMethodInfo.getSubtypeCount()) {
                    break;
                } else if ("voice".equals(inputMethodInfo.getSubtypeAt(i).getMode()) && inputMethodInfo.getComponent().getPackageName().startsWith("com.google.android")) {
                    inputInMethodInfo = inputMethodInfo;
                    z = true;
                    break;
                } else {
                    i++;
                }
            }
            if (z) {
                break;
            }
        }
        Window window = getWindow().getWindow();
        if (inputInMethodInfo == null || window == null) {
            showMessageToast(getString(R.string.error_voice_typing_not_supported), 0);
        } else {
            IBinder iBinder = window.getAttributes().token;
            String id = inputInMethodInfo.getId();

            InputMethodSubtype inputSubtype = null;
            List<InputMethodSubtype> list = inputMethodManager.getShortcutInputMethodsAndSubtypes().get(inputInMethodInfo);
            inputMethodManager.setInputMethodAndSubtype(iBinder, id, list != null && list.size() > 0 ? list.get(0) : inputSubtype);
        }
    }

    // primaryCode equals 32 for the space key
    @Override
    public void onKey(int i, int[] iArr) {
        boolean z = true;
        // Only two spaces in a row make a full stop: any other key ends the window.
        if (i != 32) {
            this.lastSpaceTime = 0L;
        }
        if (i == -1) {
            long currentTimeMillis = System.currentTimeMillis();
            this.hasPendingClipboard = currentTimeMillis - this.lastKeyTime < 300;
            this.lastKeyTime = currentTimeMillis;
        } else if (i == 32) {
            if (this.doubleSpaceEnabled) {
                long currentTimeMillis2 = System.currentTimeMillis();
                if (currentTimeMillis2 - this.lastSpaceTime >= 300) {
                    z = false;
                }
                this.autoPeriodEnabled = z;
                this.lastSpaceTime = currentTimeMillis2;
            } else {
                this.autoPeriodEnabled = false;
            }
        } else {
            this.hasPendingClipboard = false;
            this.autoPeriodEnabled = false;
        }

        if (i == 10) {
            commitComposing();
            EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
            int imeOptions = currentInputEditorInfo.imeOptions;
            int action;
            if ((imeOptions & 0x40000000) != 0) {
                action = 1;
            } else if (currentInputEditorInfo.actionLabel != null) {
                action = 256;
            } else {
                action = imeOptions & 0xff;
            }
            if (action == 256) {
                getCurrentInputConnection().performEditorAction(currentInputEditorInfo.actionId);
            } else if (action != 1) {
                getCurrentInputConnection().performEditorAction(action);
            } else {
                getCurrentInputConnection().commitText(String.valueOf((char) i), 1);
            }
            clearKeyBuffer();
            clearPendingWord();
        } else if (getString(R.string.word_separators).contains(String.valueOf((char) i))) {
            if (keyHeld) {
                if (i == 44 || i == 46) {
                    handleKeyCode(i);
                } else {
                    handleKeyCode2(i);
                }
            } else {
                handleKeyCode2(i);
            }
            clearPendingWord();
        } else if (i == -1) {
            toggleShiftKeyboard();
        } else if (i == -5) {
            int length = this.composingText.length();
            int i2 = this.backspaceCount + 1;
            this.backspaceCount = i2;
            if (length > 0) {
                if (length > 4) {
                    if (i2 > 30) {
                        this.composingText.delete(length - 5, length);
                    } else if (i2 > 15) {
                        this.composingText.delete(length - 3, length);
                    } else {
                        deleteCharBefore(length);
                    }
                } else if (length > 2) {
                    if (i2 > 15) {
                        this.composingText.delete(length - 3, length);
                    } else {
                        deleteCharBefore(length);
                    }
                } else if (length > 1) {
                    if (i2 > 15) {
                        this.composingText.delete(length - 2, length);
                    } else {
                        deleteCharBefore(length);
                    }
                } else {
                    deleteCharBefore(length);
                }
                getCurrentInputConnection().setComposingText(this.composingText, 1);
                if (this.backspaceCount == 1 && this.speechThread.isAlive()) {
                    this.speechHandler.post(this.delayedUpdate);
                }
            } else if (i2 > 30) {
                getCurrentInputConnection().deleteSurroundingText(5, 0);
            } else if (i2 > 15) {
                getCurrentInputConnection().deleteSurroundingText(3, 0);
            } else {
                sendKeyDownUp(KeyEvent.KEYCODE_DEL);
            }
            clearKeyBuffer();
        } else if (i == -2) {
            Keyboard keyboard = keyboardView.getKeyboard();
            KeyboardLayout keyboardLayout = this.sinhalaKeyboard;
            if (keyboard == keyboardLayout) {
                keyboardView.setKeyboard(this.symbolsKeyboard);
                this.candidateCount = 1;
            } else {
                KeyboardLayout keyboardLayout2 = this.wijesekaraKeyboard;
                if (keyboard == keyboardLayout2) {
                    keyboardView.setKeyboard(this.symbolsKeyboard);
                    this.candidateCount = 2;
                } else {
                    KeyboardLayout keyboardLayout3 = this.wijesekaraShiftedKeyboard;
                    if (keyboard == keyboardLayout3) {
                        keyboardView.setKeyboard(this.symbolsKeyboard);
                        this.candidateCount = 3;
                    } else if (keyboard == this.symbolsKeyboard || keyboard == this.symbolsShiftedKeyboard) {
                        int i3 = this.candidateCount;
                        if (i3 == 1) {
                            keyboardView.setKeyboard(keyboardLayout);
                            updateKeyIcon();
                        } else if (i3 == 2) {
                            keyboardView.setKeyboard(keyboardLayout2);
                        } else if (i3 == 3) {
                            keyboardView.setKeyboard(keyboardLayout3);
                        } else {
                            keyboardView.setKeyboard(keyboardLayout);
                        }
                    }
                }
            }
            // Releasing a held ?123 that opened the emoji panel keeps the panel's categories.
            if (keyboard != emojiKeyboard) ensureCandidateView();
        } else if (i == -100) {
            if (!keyHeld) {
                Keyboard keyboard2 = keyboardView.getKeyboard();
                if (keyboard2 == this.sinhalaKeyboard) {
                    if (this.currentLanguage.equals("1")) {
                        directInputMode = !directInputMode;
                        if (directInputMode) {
                            this.spaceKey.label = "සිංහල";
                            this.languageKey.label = "En";
                            selectTopTab(sinhalaTabButton);
                        } else {
                            this.spaceKey.label = getString(R.string.english_uppercase);
                            this.languageKey.label = "සිං";
                            selectTopTab(englishTabButton);
                        }
                        // The space and language key labels changed, so the keys are drawn again.
                        keyboardView.invalidateAllKeys();
                        hideEmojiPanelIfIdle();
                    } else if (this.currentLanguage.equals("2")) {
                        directInputMode = false;
                        keyboardView.setKeyboard(this.wijesekaraKeyboard);
                        selectTopTab(sinhalaTabButton);
                    }
                } else if (keyboard2 == this.wijesekaraKeyboard || keyboard2 == this.wijesekaraShiftedKeyboard) {
                    directInputMode = false;
                    this.spaceKey.label = getString(R.string.english_uppercase);
                    this.languageKey.label = "සිං";
                    keyboardView.setKeyboard(this.sinhalaKeyboard);
                    selectTopTab(englishTabButton);
                } else if (keyboard2 == this.symbolsKeyboard || keyboard2 == this.symbolsShiftedKeyboard) {
                    showEmojiPanel(false);
                }
            }
        } else if (i != -101 && i != -102) {
            if (i >= 48 && i <= 57) {
                commitDirect(Character.toString((char) i));
            } else if (keyboardView.getKeyboard() == this.textEditingKeyboard) {
                switch (i) {
                    case -1013:
                        sendKeyDownUp(KeyEvent.KEYCODE_FORWARD_DEL);
                        return;
                    case -1012:
                        if (Build.VERSION.SDK_INT >= 23) {
                            getCurrentInputConnection().performContextMenuAction(android.R.id.redo);
                            return;
                        }
                        return;
                    case -1011:
                        if (Build.VERSION.SDK_INT >= 23) {
                            getCurrentInputConnection().performContextMenuAction(android.R.id.undo);
                            return;
                        }
                        return;
                    case -1010:
                        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_RIGHT));
                        shiftRightDown = true;
                        getCurrentInputConnection().performContextMenuAction(android.R.id.selectAll);
                        return;
                    case -1009:
                        getCurrentInputConnection().performContextMenuAction(android.R.id.paste);
                        return;
                    case -1008:
                        getCurrentInputConnection().performContextMenuAction(android.R.id.cut);
                        return;
                    case -1007:
                        getCurrentInputConnection().performContextMenuAction(android.R.id.copy);
                        return;
                    case -1006:
                        if (!shiftRightDown) {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_RIGHT));
                            shiftRightDown = true;
                            return;
                        }
                        sendShiftRightUp();
                        CharSequence selectedText = getCurrentInputConnection().getSelectedText(0);
                        if (selectedText != null && selectedText.length() > 0) {
                            if (this.cursorMode == 1) {
                                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                                return;
                            } else {
                                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                                return;
                            }
                        }
                        return;
                    case -1005:
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_MOVE_END);
                        break;
                    case -1004:
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_MOVE_HOME);
                        this.cursorMode = 1;
                        return;
                    case -1003:
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                        this.cursorMode = 1;
                        return;
                    case -1002:
                        CharSequence textAfterCursor = getCurrentInputConnection().getTextAfterCursor(1, 0);
                        if (textAfterCursor == null || textAfterCursor.length() <= 0) {
                            return;
                        }
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
                        return;
                    case -1001:
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                        this.cursorMode = 0;
                        return;
                    case -1000:
                        CharSequence textBeforeCursor = getCurrentInputConnection().getTextBeforeCursor(1, 0);
                        if (textBeforeCursor == null || textBeforeCursor.length() <= 0) {
                            return;
                        }
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
                        return;
                    default:
                        return;
                }
                this.cursorMode = 0;
            } else if (keyHeld) {
                handleKeyCode(i);
            } else {
                handleCharacter(i);
            }
        } else if (i == -101) {
            restoreKeyboard();
        } else if (i == -102) {
            resetEmojiAdapter();
            this.keyboardView.setKeyboard(this.symbolsKeyboard);
            setCandidateView(this.inputTypesCandidateView);
        }
    }

    public final void loadPreferences() {
        candidateShown = preferences.getBoolean("emoji_row", false);
        currentLanguage = preferences.getString("sinhala_input_method", getString(R.string.INPUT_METHOD_PHONETICS));
        popupOnKeyPress = preferences.getBoolean("popup_on_key_press", false);
        String string = preferences.getString("key_long_press_delay", "300");
        Objects.requireNonNull(string);
        this.longPressTimeout = Integer.parseInt((String) string);
        soundEnabled = preferences.getBoolean("sound_on_key_press", false);
        vibrationEnabled = preferences.getBoolean("vibrate_on_key_press", false);
        this.vibrateStrength = preferences.getInt("vibrate_strength", 25);
        String string2 = preferences.getString("key_font_size", "1");
        Objects.requireNonNull(string2);
        keyFontScale = Float.parseFloat((String) string2);
        autoCorrectEnabled = preferences.getBoolean("show_secondary_keys", true);
        languageKeyPosition = preferences.getString("language_key_position", getString(R.string.LANGUAGE_KEY_NEAR_TO_SPACE_KEY));
        autoDeleteUnpinnedClips = preferences.getBoolean("auto_delete_unpinned_clips", true);
        suggestionsEnabled = preferences.getBoolean("word_suggestions", true);
        autoCapEnabled = preferences.getBoolean("auto_capitalization", true);
        autoCapitalize = preferences.getBoolean("auto_spacing", false);
        doubleSpaceEnabled = preferences.getBoolean("double_space_period", false);
        String string3 = preferences.getString("gesture_sensitivity", getString(R.string.GESTURE_SENSITIVITY_MEDIUM));
        Objects.requireNonNull(string3);
        gestureSensitivity = Integer.parseInt((String) string3);
        emojiSuggestionsEnabled = preferences.getBoolean("emoji_suggestions", true);
        commaSwitchesKeyboard = preferences.getBoolean("dedicated_emoji_key", true);
    }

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
		ic.commitText(text, 1);
		ic.endBatchEdit();
	}

	/** Detaches the emoji RecyclerView and removes it from the bottom bar. */
	public final void resetCandidateViews() {
		emojiRecyclerView.setAdapter(null);
		emojiRecyclerView.setLayoutManager(null);
		// The view is removed only if the bottom bar still holds it; the adapter and layout
		// manager are detached either way.
		if (keyboardContainer.findViewById(R.id.keyboard_recycler_view) != null) {
			keyboardContainer.removeView(emojiRecyclerView);
		}
	}

	/**
	 * Called whenever the user presses a keyboard key. Shows the key's preview
	 * label and handles the input‑method picker and emoji keys.
	 */
	@Override
	public void onKey(final Keyboard.Key key) {
		// True only between onKey and onRelease, which sets it back to false.
		keyHeld = true;
		int keyCode = key.codes[0];
		if (keyCode == 44) { // Comma key
			if (commaSwitchesKeyboard && DreamKeyboardView.iconDrawn) {
				showPreviewText(",");
			}
		} else {
			String label = getAlternateText(keyCode);
			// An empty label means the key has no preview.
			if (!label.equals("")) {
				showPreviewText(label);
			}
		}
		if (keyCode == -100) { // Switch language key
			Keyboard current = keyboardView.getKeyboard();
			// The language key does nothing on the two symbol layouts.
			if (current == symbolsKeyboard || current == symbolsShiftedKeyboard) {
				return;
			} else {
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showInputMethodPicker();
				hideEmojiPanelIfIdle();
			}
		} else if (keyCode == -2) {
			if (!commaSwitchesKeyboard) {
				showEmojiPanel(false);
				hideEmojiPanelIfIdle();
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
		// Auto-space is off on the two Wijesekara layouts and in direct-input mode.
		autoSpace = current != wijesekaraKeyboard && current != wijesekaraShiftedKeyboard && !directInputMode;
	}

	@Override
	public void onRelease(int keyCode) {
		int actionCode = 0;
		keyHeld = false;
		Keyboard current = keyboardView.getKeyboard();
		// Every release turns swipe off first; for the space bar, the delayed task below can turn
		// it back on.
		keyboardView.swipeEnabled = false;
		if (keyCode == 32) {
			if (gestureCursorEnabled) {
				if (current == sinhalaKeyboard) {
					// The action code is an index into the current layout's key list; numberRowEnabled
					// selects the second index for each layout group.
					actionCode = numberRowEnabled ? 41 : 31;
				} else if (current == wijesekaraKeyboard || current == wijesekaraShiftedKeyboard) {
					actionCode = numberRowEnabled ? 43 : 33;
				} else if (current == symbolsKeyboard || current == symbolsShiftedKeyboard) {
					actionCode = numberRowEnabled ? 42 : 32;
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

		// Vibration and sound follow every release with a nonzero code; vibrateStrength is the
		// vibration duration.
		if (keyCode != 0) {
			vibrateForDuration(vibrateStrength);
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
		if (suggestionsEnabled && isTextField) {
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
			if (currentSuggestions.size() > 0) currentSuggestions.clear();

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
							currentSuggestions.add(shortcutCursor.getString(0));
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
							currentSuggestions.add(suggestion);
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
							if (currentSuggestions.size() < 3) {
								currentSuggestions.add(word);
							} else {
								currentSuggestions.add(2, word);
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

				if (currentSuggestions.size() < 3) {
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
							if (!currentSuggestions.contains(word)) {
								currentSuggestions.add(word);
							}
						} while (additionalCursor.moveToNext());
					}
					additionalCursor.close();
				}
// ---------------------------------------------------------------------
// Emoji suggestions from the emoji table
// ---------------------------------------------------------------------
				if (emojiSuggestionsEnabled && !languageCode.isEmpty() && input.length() >= 3) {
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
							if (EmojiSupport.isSupported(emoji)) {
								// With 0 or 1 entries, emojis are appended. Otherwise the first
								// two valid ones go to the front in order: [w1, w2] becomes [e0,
								// e1, w1, w2].
								if (currentSuggestions.size() <= 1) {
									currentSuggestions.add(emoji);
								} else if (index <= 1) {
									currentSuggestions.add(index, emoji);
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
					if (currentSuggestions.size() > 0)
						firstSuggestion = getCandidate(0);
					if (currentSuggestions.size() > 1)
						secondSuggestion = getCandidate(1);
					if (currentSuggestions.size() > 2)
						thirdSuggestion = getCandidate(2);
					// Immediate updates the labels now; otherwise delayedHide is posted to the
					// handler to run later.
					if (immediate) {
						updateCandidateLabels();
					} else {
						handler.post(nextWordsRunnable);
					}

				}
			}
		}
	}

	@Override
	public void onCancel() {
		// Re‑inserts the most recently stored text and drops it from the list.
		if (gestureUndoEnabled && deletedWords != null && !deletedWords.isEmpty()) {
			// The list works as a stack: each cancel re-inserts the newest entry and removes it,
			// so repeated cancels walk backwards.
			int lastIndex = deletedWords.size() - 1;
			String lastCommit = deletedWords.get(lastIndex);
			InputConnection ic = getCurrentInputConnection();
			// A cursor position of 1 puts the cursor after the re-inserted text.
			ic.commitText(lastCommit, 1);
			deletedWords.remove(lastIndex);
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


    @Override
    public void deleteLastWord() {
        String text;
        if (gestureDeleteEnabled) {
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
                // selection is removed. Offsets are within the extracted text; the selection
                // in the editor adds the extracted text's start offset.
                int preceding = instance.preceding(i);
                if (preceding == -1) {
                    preceding = i;
                }
                int endIndex = extractedText.selectionEnd;
                // The length check keeps substring from throwing when the computed end lies past
                // the extracted text. deletedWords must be non-null whenever gesture undo is
                // enabled, and only non-empty spans are recorded.
                if (gestureUndoEnabled && text.length() >= endIndex) {
                    String substring = text.substring(preceding, endIndex);
                    if (!substring.isEmpty()) {
                        deletedWords.add(substring);
                    }
                }
                inputConnection.setSelection(extractedText.startOffset + preceding, extractedText.startOffset + endIndex);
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
        if (mainCandidateView != null) {
            // A non-zero stored colour means the user chose one, so the default is not applied.
            enabled = preferences.getInt("keyboard_candidate_icons_color", 0) != 0;
            if (enabled) return;

            androidIconColor = ContextCompat.getColor(this, com.dream.inputmethod.sinhala.R.color.candidate_items_color);
            englishTabButton.setTextColor(androidIconColor);
            sinhalaTabButton.setTextColor(androidIconColor);
        }
    }

    @Override
    public void onKeyboardStateChanged() {
        if (autoSwitchEnabled) {
            Keyboard kb = keyboardView.getKeyboard();
            // Shift is toggled only on the unshifted Sinhala keyboard, the Wijesekara keyboard or the
            // unshifted symbols keyboard.
            if ((kb == sinhalaKeyboard && !kb.shifted) || kb == wijesekaraKeyboard || kb == symbolsKeyboard) {
                toggleShiftKeyboard();
            }
        }
    }

    /**
     * selectedCategoryButton must already hold a button before the first call, because the
     * previous highlight is cleared unconditionally.
     */
    public final void selectCategoryButton(int categoryRes) {
        ImageButton previous = selectedEmojiCategoryButton;
        selectedEmojiCategoryButton = (ImageButton) emojiCandidateView.findViewById(categoryRes);

        // Move the highlight from the previous button to the newly selected one
        previous.setBackground(null);
        selectedEmojiCategoryButton.setBackground(emojiCategoryDrawable);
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
        if (keyboardView.isShifted() && !autoHideSuppressed) {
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
        if (keyboardView.isShifted() != active) {
            keyboardView.setShifted(active);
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
        // keyboardType records the keyboard to return to: 1 Sinhala, 2 Wijesekara, 3 shifted
        // Wijesekara, 4 symbols, 5 shifted symbols. Any other keyboard leaves the previous value unchanged.
        Keyboard currentKb = keyboardView.getKeyboard();

        // Remember which keyboard was showing before the emoji panel
        if (currentKb == sinhalaKeyboard) keyboardType = 1;
        else if (currentKb == wijesekaraKeyboard) keyboardType = 2;
        else if (currentKb == wijesekaraShiftedKeyboard) keyboardType = 3;
        else if (currentKb == symbolsKeyboard) keyboardType = 4;
        else if (currentKb == symbolsShiftedKeyboard) keyboardType = 5;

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
        setCandidateView(emojiCandidateView);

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
        showAltCandidateView = wasShifted;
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
        hideEmojiPanelIfIdle();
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
                if (currentSuggestions.contains(word)) {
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
                        rule = rule == null ? secondSuggestion : rule + "," + secondSuggestion;
                    }
                    if (!thirdSuggestion.isEmpty() && Character.isLetter(thirdSuggestion.charAt(0))) {
                        rule = rule == null ? thirdSuggestion : rule + "," + thirdSuggestion;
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

    @Override

    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each branch may clear applyState so that
        // restoreDefaultState at the end is skipped for panels that manage their own state.
        int vId = v.getId();
        boolean applyState = true;
        if (vId == R.id.suggested_word_view_1) {
            commitTyped(suggestedWordView1.getText().toString().trim());
        } else if (vId == R.id.suggested_word_view_2) {
            commitTyped(suggestedWordView2.getText().toString().trim());
        } else if (vId == R.id.suggested_word_view_3) {
            commitTyped(suggestedWordView3.getText().toString().trim());
        } else if (vId == R.id.candidate_button_emoji) {
            showEmojiPanel(true);
        } else if (vId == R.id.candidate_button_sinhala_tab)

        {
            // When currentLanguage is "2", the Sinhala tab shows the Wijesekara layout with direct
            // input off. Otherwise it shows the Sinhala layout with direct input on.
            if (currentLanguage.equals("2")) {
                directInputMode = false;
                keyboardView.setKeyboard(wijesekaraKeyboard);
            } else {
                // The labels of the two tracked keys are swapped on every tab change, so both tab
                // branches must keep setting them together.
                spaceKey.label = "සිංහල";
                languageKey.label = "En";
                directInputMode = true;
                keyboardView.setKeyboard(sinhalaKeyboard);
                hideEmojiPanelIfIdle();
            }

            selectTopTab(sinhalaTabButton);
            // Tab switches restore the default state only when refreshOnTabSwitch is set.
            applyState = keyboardReady;
        } else if (vId == R.id.candidate_button_english_tab)

        {
            spaceKey.label = getString(R.string.english_uppercase);
            languageKey.label = "සිං";
            directInputMode = false;
            keyboardView.setKeyboard(sinhalaKeyboard);
            hideEmojiPanelIfIdle();
            selectTopTab(englishTabButton);
            applyState = keyboardReady;
        } else if (vId == R.id.candidate_suggestions_back)

        {
            Keyboard kb2 = keyboardView.getKeyboard();
            // Going back from suggestions returns to the candidate bar on the Sinhala and
            // Wijesekara layouts, and to the suggestion panel on any other layout.
            if (kb2 == sinhalaKeyboard || kb2 == wijesekaraKeyboard || kb2 == wijesekaraShiftedKeyboard) {
                setCandidateView(mainCandidateView);
            } else {
                setCandidateView(inputTypesCandidateView);
            }
        } else if (vId == R.id.candidate_button_voice)

        {
            // The permission is read before the SDK check but only acts on API 23 and up. Older
            // releases grant permissions at install time, so that branch goes straight to the
            // network check.
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    if (RuntimeUtils.isNetworkConnected(this))
                        startVoiceTyping();
                    else
                        showMessageToast(getString(R.string.voice_typing_no_internet_error), Toast.LENGTH_SHORT);
                } else if (permission == PackageManager.PERMISSION_DENIED) {
                    // Any result other than granted or denied does nothing.
                    launchActivity(new Intent(this, MicPermissionActivity.class));
                }

            } else {
                if (RuntimeUtils.isNetworkConnected(this))
                    startVoiceTyping();
                else
                    showMessageToast(getString(R.string.voice_typing_no_internet_error), Toast.LENGTH_SHORT);
            }
        } else if (vId == R.id.candidate_button_settings || vId == R.id.candidate_button_settings_2)

        {
            showMessageToast(getString(R.string.long_press_message_settings), Toast.LENGTH_SHORT);
        } else if (vId == R.id.voice_typing_back_button)

        {
            // The recognizer is null until voice typing has been started once.
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
                speechRecognizer.cancel();
            }
            setCandidateView(mainCandidateView);
        } else if (vId == R.id.candidate_button_clipboard)

        {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // isDeviceLocked exists only from API 22. On older devices the clipboard always opens.
            boolean locked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && km.isDeviceLocked();
            if (locked) {
                showMessageToast(getString(R.string.unlock_device_to_open_clipboard), Toast.LENGTH_SHORT);
            } else {
                // Clipboard panel
                updateSuggestionsAllowed();
                setCandidateView(clipboardCandidateView);
                // The recycler height is read before the recycler is attached below, so it is the
                // height it had when this click arrived.
                int term = (candidateShown) ? emojiRecyclerView.getHeight() : 0;
                // The recycler fills the space the shorter clipboard layout frees. For example, a
                // Sinhala layout of 800 px, a clipboard layout of 300 px and a shown 120 px
                // recycler give 620 px.
                int mod = (sinhalaKeyboard.height - clipboardKeyboard.height) + term;
                keyboardView.setKeyboard(clipboardKeyboard);
                attachEmojiRecyclerView();
                ViewGroup.LayoutParams layoutParams = emojiRecyclerView.getLayoutParams();
                layoutParams.height = mod;
                emojiRecyclerView.setLayoutParams(layoutParams);
                // Clips are laid out in two vertical staggered columns.
                emojiRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                // Load or refresh
                loadClipItems();
                emojiRecyclerView.setAdapter(clipboardAdapter);
                emojiRecyclerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                clipboardAdapter.notifyDataSetChanged();
                clipboardListVisible = true;
            }
        } else if (vId == R.id.candidate_button_stylish_fonts)

        {
            updateSuggestionsAllowed();
            setCandidateView(stylishFontsCandidateView);
            int term = (candidateShown) ? emojiRecyclerView.getHeight() : 0;
            int mod = (sinhalaKeyboard.height - clipboardKeyboard.height) + term;
            keyboardView.setKeyboard(clipboardKeyboard);
            attachEmojiRecyclerView();
            ViewGroup.LayoutParams layoutParams2 = emojiRecyclerView.getLayoutParams();
            layoutParams2.height = mod;
            emojiRecyclerView.setLayoutParams(layoutParams2);
            int noOfColumns2;
            // Fonts use 3 columns in portrait and 5 otherwise.
            if (keyboardView.orientation == Configuration.ORIENTATION_PORTRAIT)
                noOfColumns2 = 3;
            else
                noOfColumns2 = 5;
            emojiRecyclerView.setLayoutManager(new GridLayoutManager(this, noOfColumns2));
            emojiRecyclerView.setAdapter(stylishFontManager);
            emojiRecyclerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            stylishFontManager.notifyDataSetChanged();

        } else if (vId == R.id.clipboard_title)

        {
            // Tapping the title toggles the switch, except while clips are being selected.
            if (!clipboardAdapter.selectionMode)
                clipboardSwitch.setChecked(!clipboardSwitch.isChecked());

        } else if (vId == R.id.stylish_fonts_back_button)

        {
            resetKeyboardState(false);
            applyState = false;
        } else if (vId == R.id.clipboard_back_button)

        {
            // In selection mode, back only leaves the selection and the keyboard stays on the
            // clipboard.
            if (clipboardAdapter.selectionMode)
                resetClipboardPanel();
            else
                resetKeyboardState(false);
            applyState = false;
        } else if (vId == R.id.add_a_clip_button)

        {
            // In selection mode this button deletes the selected clips. Outside it, the button
            // opens the add-clip screen.
            if (clipboardAdapter.selectionMode) {

                // Nothing happens if the database is closed or no clip is selected.
                if (clipboardDatabase.isDatabaseOpen()) {
                    if (clipboardAdapter.selectedItems.size() > 0) {
                        // one "?" placeholder per selected clip
                        StringBuilder builder = new StringBuilder("(");
                        ArrayList<String> arrayList = clipboardAdapter.selectedItems;
                        if (arrayList.size() > 0) {
                            // Builds one bound placeholder per clip, so 3 selected clips give
                            // "(?,?,?)". The clip texts are passed as arguments and never placed
                            // into the SQL string.
                            for (int i = 0; i < arrayList.size(); i++) {
                                builder.append("?");
                                if (i != arrayList.size() - 1)
                                    builder.append(",");
                            }
                            builder.append(")");
                            String selection = "clip_item IN " + builder.toString();
                            String[] selectionArgs = arrayList.toArray(new String[0]);
                            // Deletes lock on the database object so they do not interleave with
                            // other users synchronizing on the same object.
                            synchronized (clipboardDatabase) {
                                clipboardDatabase.database.delete("clip_items_table", selection, selectionArgs);
                            }
                            // The list is reloaded and redrawn before the selection is cleared.
                            loadClipItems();
                            clipboardAdapter.notifyDataSetChanged();
                            resetClipboardPanel();
                        }
                    }
                }
            } else {
                // Starts the add-clip screen only if it is not already active, so a second
                // instance is never stacked.
                if (!AddNewClipActivity.isActive)
                    launchActivity(new Intent(this, AddNewClipActivity.class));
            }
        } else if (vId == R.id.candidate_button_text_editing)

        {
            updateSuggestionsAllowed();
            keyboardView.setKeyboard(textEditingKeyboard);
            setCandidateView(textEditingCandidateView);
        } else if (vId == R.id.text_editing_back_button)

        {
            setCandidateView(mainCandidateView);
            // performClick runs onClick again for the tab, and that nested call decides the
            // restore itself. applyState is then cleared so the outer call does not restore a
            // second time.
            if (!autoSpace)
                sinhalaTabButton.performClick();
            else
                englishTabButton.performClick();
            applyState = false;
            if (shiftRightDown) {
                sendShiftRightUp();
            }
        } else if (vId == R.id.emoji_category_back_button)

        {
            restoreKeyboard();
        } else if (vId == R.id.emoji_category_favourites_button)

        {
            selectCategoryButton(R.id.emoji_category_favourites_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_favorites);
            emojiCategoryIndex = 1;
            // A hint is shown when there are no favourites yet.
            if ((favouriteEmojis.size() == 0) || (favouriteEmojis.toString().equals("[]")))
                showMessageToast(getString(R.string.long_press_to_add_to_favourites), Toast.LENGTH_LONG);
            scrollCandidatesTo(0);
        } else if (vId == R.id.emoji_category_recent_button)

        {
            showRecentEmojiCategory();
            // The recent and emotions categories scroll to emojiSectionOffsets plus one row
            // (emojiColumnCount).
            scrollCandidatesTo(emojiSectionOffsets[0] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_emotions_button)

        {
            showEmotionsCategory();
            scrollCandidatesTo(emojiSectionOffsets[1] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_people_button)

        {
            selectCategoryButton(R.id.emoji_category_people_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_people);
            emojiCategoryIndex = 4;
            // The people through stylish-chars categories use categoryOffsets[emojiCategoryIndex -
            // 4] plus one row. For example, flags has index 11 and reads
            // categoryOffsets[7].
            scrollCandidatesTo(categoryOffsets[0] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_nature_button)

        {
            selectCategoryButton(R.id.emoji_category_nature_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_nature);
            emojiCategoryIndex = 5;
            scrollCandidatesTo(categoryOffsets[1] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_food_button)

        {
            selectCategoryButton(R.id.emoji_category_food_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_food);
            emojiCategoryIndex = 6;
            scrollCandidatesTo(categoryOffsets[2] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_travel_button)

        {
            selectCategoryButton(R.id.emoji_category_travel_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_travel);
            emojiCategoryIndex = 7;
            scrollCandidatesTo(categoryOffsets[3] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_activities_button)

        {
            selectCategoryButton(R.id.emoji_category_activities_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_activities);
            emojiCategoryIndex = 8;
            scrollCandidatesTo(categoryOffsets[4] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_objects_button)

        {
            selectCategoryButton(R.id.emoji_category_objects_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_objects);
            emojiCategoryIndex = 9;
            scrollCandidatesTo(categoryOffsets[5] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_symbols_button)

        {
            selectCategoryButton(R.id.emoji_category_symbols_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_symbols);
            emojiCategoryIndex = 10;
            scrollCandidatesTo(categoryOffsets[6] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_flags_button)

        {
            selectCategoryButton(R.id.emoji_category_flags_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_flags);
            emojiCategoryIndex = 11;
            scrollCandidatesTo(categoryOffsets[7] + emojiColumnCount);
        } else if (vId == R.id.emoji_category_stylish_chars_button)

        {
            selectCategoryButton(R.id.emoji_category_stylish_chars_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_stylish_chars);
            emojiCategoryIndex = 12;
            scrollCandidatesTo(categoryOffsets[8] + emojiColumnCount);
        }
        if (
                applyState)
            hideEmojiPanelIfIdle();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        dictionaryDatabase = new SuggestionsDatabase(this);
        emojiDatabase = new EmojiDatabaseHelper(this);
        clipboardDatabase = new ClipboardDatabase(this);

        // The three databases are prepared only once. The flag is written after all three calls,
        // so an exception in any of them leaves it unset and all three run again on the next
        // create.
        if (!preferences.getBoolean("databases_prepared", false)) {
            dictionaryDatabase.ensureDatabaseCopied();
            emojiDatabase.copyIfMissing();
            clipboardDatabase.prepareDatabase();

            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("databases_prepared", true);
            // apply writes the flag asynchronously.
            editor.apply();
        }
        Resources resources = getResources();
        // Despite its name, this holds the emoji item size in pixels, which is used as the divisor
        // below.
        emojiItemWidth = resources.getDimensionPixelSize(R.dimen.emoji_item_size);
        Display getOrient = ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        getOrient.getSize(point);
        // Takes the display width in portrait and the height otherwise, which is the narrower side
        // when the configuration matches the display.
        int rows = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? point.x : point.y;
        rows -= resources.getDimensionPixelSize(R.dimen.emoji_recycler_view_padding_horizonatal) * 2;
        // Four rows of whole items that fit across after horizontal padding. For example, (1080 -
        // 2 × 20) / 104 gives 10 per row, so 40 per page. Until this runs, emojisPerPage keeps its
        // default of 80.
        emojisPerPage = 4 * (rows / emojiItemWidth);
    }

    @Override
    public View onCreateInputView() {
        // A view created before registered the recreate receiver (see onDestroy); it is replaced.
        if (candidateContainer != null) {
            unregisterReceiver(keyboardReloadReceiver);
        }
        // Builds the whole input view: it inflates the keyboard and every candidate view, opens
        // the databases, wires the listeners and registers the recreate receiver. preferences, the
        // three databases and emojiItemWidth are read but not set here, so they must already be
        // initialised.
        keyboardView = (DreamKeyboardView) (inputView = getLayoutInflater()
                .inflate(com.dream.inputmethod.sinhala.R.layout.keyboard, null))
                .findViewById(com.dream.inputmethod.sinhala.R.id.dream_keyboard_view);
        syncKeyboardViews();
        colorThemeSpec = preferences.getString("current_theme_value", ThemesStoreActivity.colorThemes[0]);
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
                service.updateCandidateLabels();
            }
        };
        // Updates usage counts and learns next-word pairs for the word just finished
        learnWordRunnable = new Runnable() {
            @Override
            public void run() {
                DreamKeyboardService service = DreamKeyboardService.this;
                // Nothing is learned unless suggestions and word learning are both on, and only
                // words whose first character is a letter are considered.
                if (service.suggestionsEnabled && service.isTextField) {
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
                                service.saveWordToDictionary(service.composingWord);
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                            }
                        }
                        String word = service.composingWord;
                        service.clearComposingWord();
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
                                    service.firstSuggestion = parts[0];
                                    if (parts.length > 1) {
                                        service.secondSuggestion = parts[1];
                                        if (parts.length == 3) {
                                            service.thirdSuggestion = parts[2];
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
                        if (service.previousWord.length() > 0) {
                            Cursor previous = service.dictionaryDatabase.queryWithLimit("next_suggestions_table",
                                    new String[]{"next_words"}, "word= ?", new String[]{service.previousWord}, null,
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
                                            new String[]{service.previousWord});
                                }
                            }
                            previous.close();
                        }
                        // This must come after the follower update above, which reads
                        // keywordSuffix as the earlier word.
                        service.previousWord = word;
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
        selectCategoryButton(com.dream.inputmethod.sinhala.R.id.emoji_category_emotions_button);
        activeTabButton = englishTabButton;
        emojiRecyclerView = (RecyclerView) getLayoutInflater()
                .inflate(com.dream.inputmethod.sinhala.R.layout.keyboard_recycler_view, null);
        // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        emojiRecyclerView.setLayoutParams(params);
        // "window" is the WINDOW_SERVICE name, and getSize fills the point with the display size
        // in pixels.
        Display defaultDisplay = ((WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // The column count is the display width minus padding on both sides, divided by
        // emojiItemWidth using integer division. For example, 1080 px, 16 px padding and 96 px
        // items give (1080 - 32) / 96 = 10. emojiItemWidth must be non-zero.
        defaultDisplay.getSize(point);
        // number of emoji columns that fit across the screen
        emojiColumnCount = (point.x - getResources()
                .getDimensionPixelSize(com.dream.inputmethod.sinhala.R.dimen.emoji_recycler_view_padding_horizonatal)
                * 2) / emojiItemWidth;
        initEmojiAdapter();
        ClipboardAdapter adapter = new ClipboardAdapter(this, clipItems);
        clipboardAdapter = adapter;
        adapter.clickCallback = this;
        adapter.longClickCallback = this;
        (stylishFontManager = new StylishFontManager(this)).listener = this;
        if (speechRecognizer != null) speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        loadPreferences();
        applyTheme();
        ensureCandidateView();
        refreshEmojiRow(false);
        loadClipItems();
        resetClipboardPanel();
        applyStylishFont();
        loadGestureSettings();
        updateLanguageKeys();
        // The clipboard is treated as off unless the preference has been saved as on.
        boolean clipboardEnabled = preferences.getBoolean("clipboard_state", false);
        clipboardSwitch.setChecked(clipboardEnabled);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Removing the listener first keeps it registered at most once when the input view is
        // created again.
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        if (clipboardEnabled) {
            clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
            clipboardTitle.setText(com.dream.inputmethod.sinhala.R.string.clipboard_title_on);
        } else {
            clipboardTitle.setText(com.dream.inputmethod.sinhala.R.string.clipboard_title_off);
        }
        keyboardView.setLongPressTimeout(longPressTimeout);
        // The action name is prefixed with the package name. Each broadcast reloads the layouts
        // and then resyncs the views.
        IntentFilter filter = new IntentFilter(getPackageName() + ".RECREATE_KEYBOARDS");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(keyboardReloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(keyboardReloadReceiver, filter);
        }
        // The clipboard preload runs on its own thread, so creating the view does not wait for it.
        new Thread(new EmojiPreloadTask(this)).start();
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
            unregisterReceiver(keyboardReloadReceiver);
        }
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipChangedListener);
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
        if (this.speechRecognizer != null) this.speechRecognizer.destroy();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // onFinishInput can arrive before any input view exists, while keyboardView is still null.
        if (keyboardView != null) keyboardView.closing();
    }

    /**
     * Resets IME state and clears pending work when the input view is hidden.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        // The input state is reset when the emoji keyboard is showing or emoji content has been
        // loaded.
        if (keyboardView.getKeyboard() == emojiKeyboard || emojiLoaded) restoreKeyboard();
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
                            database.database.delete("clip_items_table", "pinned = ?", whereArgs);
                        }
                    }
                }
            } else {
                clipCounter = 0;
            }
        }
        if (clipboardListVisible) resetKeyboardState(true);
        // Emptying the container here means later lookups in it, such as the voice typing check in
        // onDestroy, see only views added after the next start.
        candidateContainer.removeAllViews();
        if (shiftRightDown) sendShiftRightUp();
        // The speech thread is quit whenever the view is hidden, if it is still running.
        if (speechThread != null && speechThread.isAlive()) speechThread.quit();
        // This acts only when the emoji recycler is scrolled away from its start, meaning it can
        // still scroll left.
        if (candidateShown && !emojiLoaded && emojiRecyclerView.canScrollHorizontally(-1)) {
            emojiRecyclerView.scrollToPosition(0);
        }
        clearKeyBuffer();
        if (deletedWords != null && deletedWords.size() > 0) deletedWords.clear();
        // Cleared so the last word of this field is not linked as the predecessor of the first
        // word typed in the next field.
        previousWord = "";
    }

    @Override
    public void onInitializeInterface() {
        // Layouts are built here and also on each recreate broadcast.
        loadKeyboardLayouts();
    }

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
            // and emoji are skipped. The dialog gets the word as the list holds it, not as shown.
            if (!inputText.isEmpty() && Character.isLetter(inputText.charAt(0))) {
                showRemoveSuggestionDialog(suggestedWordView1, secondSuggestion);
            }
        } else if (viewId == R.id.suggested_word_view_2) {
            String inputText = suggestedWordView2.getText().toString().trim();
            if (!inputText.isEmpty() && Character.isLetter(inputText.charAt(0))) {
                showRemoveSuggestionDialog(suggestedWordView2, firstSuggestion);
            }
        } else if (viewId == R.id.suggested_word_view_3) {
            String inputText = suggestedWordView3.getText().toString().trim();
            if (!inputText.isEmpty() && Character.isLetter(inputText.charAt(0))) {
                showRemoveSuggestionDialog(suggestedWordView3, thirdSuggestion);
            }
        }
        // Runs for every long click, matched or not. Returning true stops a click from following.
        hideEmojiPanelIfIdle();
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

        // Number, phone and datetime fields start on numberKeyboard, and everything else starts on
        // the Sinhala layout.
        activeKeyboard = useEmojiKeyboard ? numberKeyboard : sinhalaKeyboard;

        // The layouts are built together, so checking one guards all six.
        if (sinhalaKeyboard != null) {
            int imeOptions = editorInfo.imeOptions;
            sinhalaKeyboard.setImeOptions(this, imeOptions);
            symbolsKeyboard.setImeOptions(this, imeOptions);
            symbolsShiftedKeyboard.setImeOptions(this, imeOptions);
            wijesekaraKeyboard.setImeOptions(this, imeOptions);
            wijesekaraShiftedKeyboard.setImeOptions(this, imeOptions);
            textEditingKeyboard.setImeOptions(this, imeOptions);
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
        // A new suggestions thread and handler are created on every onStartInputView; a restart
        // without onFinishInputView quits the previous thread here.
        if (speechThread != null && speechThread.isAlive()) speechThread.quit();
        speechThread = new HandlerThread("Suggestions_Thread");
        speechThread.start();
        speechHandler = new Handler(speechThread.getLooper());

        if (activeKeyboard == null) {
            activeKeyboard = sinhalaKeyboard;
        }
        if (candidateShown) {
            // emojiItemWidth is the row height in pixels (see refreshEmojiRow). A taller
            // row is rebuilt at that height.
            if (emojiRecyclerView.getHeight() > emojiItemWidth) {
                refreshEmojiRow(true);
                emojiRecyclerView.clearOnScrollListeners();
            }
        } else if (keyboardContainer.findViewById(R.id.keyboard_recycler_view) != null) {
            keyboardContainer.removeView(emojiRecyclerView);
            emojiRecyclerView.clearOnScrollListeners();
        }
        // The static flags below are one-shot requests, acted on only while settingsChanged is set. Each
        // is cleared after its work runs, and settingsChanged is cleared last.
        if (settingsChanged) {
            loadPreferences();
            if (longPressDelayChanged) {
                keyboardView.setLongPressTimeout(longPressTimeout);
                longPressDelayChanged = false;
            }
            if (gestureSettingsChanged) {
                loadGestureSettings();
                gestureSettingsChanged = false;
            }
            if (emojiFontChanged) {
                initEmojiAdapter();
                emojiFontChanged = false;
            }
            if (pendingEmojiLoad) {
                EmojiPreloadTask preloadTask = new EmojiPreloadTask(this);
                Thread backgroundThread = new Thread(preloadTask);
                backgroundThread.start();
                pendingEmojiLoad = false;
            }
            if (emojiRowChanged) {
                refreshEmojiRow(false);
                emojiRowChanged = false;
            }
            if (languageKeyPositionChanged) {
                updateLanguageKeys();
                languageKeyPositionChanged = false;
            }
            settingsChanged = false;
        }
        if (pendingThemeApply) {
            applyTheme();
            updateCandidateTextColor();
            pendingThemeApply = false;
        }
        if (activeKeyboard == numberKeyboard && candidateShown) {
            if (keyboardContainer.findViewById(R.id.keyboard_recycler_view) != null) {
                keyboardContainer.removeView(emojiRecyclerView);
            }
            // Numeric, phone and date fields hide the emoji row. These flags make the next
            // onStartInputView call refreshEmojiRow(false), which adds the row back once the field
            // is done.
            settingsChanged = true;
            emojiRowChanged = true;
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
        emojiAdapter.clickListener = this;
        emojiAdapter.longClickListener = this;
    }

    public final void updateCandidateLabels() {
        // The candidate view is switched to the category row only once, and not while the emoji
        // layout is showing.
        if (!candidateLabelsSet && keyboardView.getKeyboard() != emojiKeyboard) {
            setCandidateView(suggestionsCandidateView);
            candidateLabelsSet = true;
        }
        suggestedWordView2.setText_(matchCase(firstSuggestion));
        suggestedWordView1.setText_(matchCase(secondSuggestion));
        suggestedWordView3.setText_(matchCase(thirdSuggestion));
    }

    // Fills the emoji row with the recent or favourite emojis, or empties it when the row is off.
    public final void refreshEmojiRow(boolean resizing) {
        if (candidateShown) {
            attachEmojiRecyclerView();
            emojiRecyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
            emojiRecyclerView.setAdapter(emojiAdapter);
            ViewGroup.LayoutParams layoutParams = emojiRecyclerView.getLayoutParams();
            layoutParams.height = emojiItemWidth;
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
            resetCandidateViews();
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
            deletedWords = new ArrayList<>();
        } else {
            deletedWords = null;
        }
    }

    public final void playKeySound(int keyCode) {
        // Key sounds play only while shiftPressed is set. Code 32 gets the space sound, -5 the
        // delete sound, and anything else the standard sound.
        if (soundEnabled) {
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
        keyboardView.setPrimaryKeysLabelColor(com.google.android.play.core.oblanex.AppHelpers.keyLabelColor(this, colorThemeSpec));
        keyboardView.setSecondaryKeysLabelColor(com.google.android.play.core.oblanex.AppHelpers.secondaryKeyLabelColor(this, colorThemeSpec));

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
        tintEmojiIcons(mainCandidateView, iconColor);
        tintEmojiIcons(emojiCandidateView, iconColor);
        tintEmojiIcons(inputTypesCandidateView, iconColor);
        tintEmojiIcons(voiceTypingCandidateView, iconColor);
        tintEmojiIcons(suggestionsCandidateView, iconColor);
        tintEmojiIcons(clipboardCandidateView, iconColor);
        tintEmojiIcons(textEditingCandidateView, iconColor);
        tintEmojiIcons(stylishFontsCandidateView, iconColor);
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
        keyboardView.applyGradientTheme(com.google.android.play.core.oblanex.AppHelpers.isRgbTheme(colorThemeSpec));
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
                        GifDrawable gifDrawable = null;
                        try {
                            // If the GIF cannot be decoded, the drawable stays null and the
                            // background image is cleared.
                            gifDrawable = new GifDrawable(gifFile.getPath());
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
                // A missing custom_theme.jpeg falls back to a black background.
                File imageFile = new File(customFolderPath, "custom_theme.jpeg");
                try (FileInputStream stream = new FileInputStream(imageFile)) {
                    backgroundView.setImageBitmap(BitmapFactory.decodeStream(stream));
                    backgroundView.setBackground(null);
                    pressedItem.setColor(candidateTabsPressedColor);
                } catch (IOException e) {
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
        ImageButton stylishFontButton = mainCandidateView.findViewById(R.id.candidate_button_stylish_fonts);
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
                    boolean shouldCap = textBefore.length() == 0 || "\n".contentEquals(textBefore);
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
            if (currentKeyboard == wijesekaraKeyboard || currentKeyboard == wijesekaraShiftedKeyboard) {
                commitComposing();
                getCurrentInputConnection().commitText("\u0DF4", 1);
                clearKeyBuffer();
            } else if (currentKeyboard == sinhalaKeyboard || currentKeyboard == symbolsKeyboard || currentKeyboard == symbolsShiftedKeyboard) {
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
            String translatedKey = getAlternateText(keyCode);
            // An empty label means the code has no text mapping, so it goes through the ordinary
            // key path with keyHeld cleared.
            if (translatedKey.equals("")) {
                keyHeld = false;
                handleCharacter(keyCode);
            } else {
                appendComposing(translatedKey);
            }
        }
    }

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
        // inside it. The separator ends the word, so the next word's keys don't pair with it.
        commitComposing();
        clearKeyBuffer();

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
            sendKeyDownUp(keyCode - '0' + 7);
        } else if (keyCode == ',') {
            currentKeyboard = keyboardView.getKeyboard();
            if (commaSwitchesKeyboard && !isAutoCorrectOn) {
                // Comma-switch mode applies only on these three layouts; on the others the comma
                // still goes through commitSeparator.
                if (currentKeyboard == sinhalaKeyboard || currentKeyboard == wijesekaraKeyboard || currentKeyboard == wijesekaraShiftedKeyboard) {
                    showEmojiPanel(false);
                } else {
                    commitSeparatorText(separator);
                }
            } else {
                commitSeparatorText(separator);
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
                        // replaced by a period and the new space is committed below. Without a
                        // trailing space, only the new space is committed.
                        if (trimInput.length() > 0 && !trimInput.equals(".")
                                && beforeCursor.charAt(beforeCursor.length() - 1) == ' ') {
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
        }
        // Runs after every key path, including digits and the comma.
        hideEmojiPanelIfIdle();
    }

    public final void resetClipboardPanel() {
        clipboardAdapter.selectionMode = false;
        clipboardAdapter.selectedItems.clear();
        // Views are deselected before the list is cleared, so no highlight outlives selection
        // mode.
        for (TextView textView : clipboardAdapter.selectedViews) {
            textView.setSelected(false);
        }
        clipboardAdapter.selectedViews.clear();
        // The title follows the stored clipboard state, which counts as off when it was never set.
        if (preferences.getBoolean("clipboard_state", false)) {
            clipboardTitle.setText(R.string.clipboard_title_on);
        } else {
            clipboardTitle.setText(R.string.clipboard_title_off);
        }

        ImageView backButton = clipboardCandidateView.findViewById(R.id.clipboard_back_button);
        ImageView addButton = clipboardCandidateView.findViewById(R.id.add_a_clip_button);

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
        if (com.google.android.play.core.oblanex.AppHelpers.isLightColorTheme(colorThemeSpec) || com.google.android.play.core.oblanex.AppHelpers.isLightGradientTheme(colorThemeSpec)) {
            boolean iconsColor = preferences.getInt("keyboard_candidate_icons_color", 0) != 0;
            if (!iconsColor) {
                // -1 is opaque white (0xFFFFFFFF) and -16777216 is opaque black (0xFF000000). They
                // apply only while keyboard_candidate_icons_color is 0.
                previous.setTextColor(-1);
                activeTabButton.setTextColor(-16777216);
            }
        } else if (com.google.android.play.core.oblanex.AppHelpers.isRgbTheme(colorThemeSpec)) {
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
            if (currentKeyboard == sinhalaKeyboard || currentKeyboard == wijesekaraKeyboard || currentKeyboard == wijesekaraShiftedKeyboard) {
                setCandidateView(mainCandidateView);
            } else {
                setCandidateView(inputTypesCandidateView);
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
                int startPos = emojiSectionSize + emojiColumnCount;
                int size = recentEmojis.size();
                //If we have less than # emoji in the category
                if (size > emojiSectionSize) {
                    emojiList.subList(startPos, emojiSectionSize + startPos).clear();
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
            // keyIndices[0] selects the key whose icon reflects three states: suppressed auto-hide
            // while active, active, and idle.
            Keyboard.Key lastKey = sinhalaKeyboard.keys.get(sinhalaKeyboard.keyIndices[0]);
            if (autoHideSuppressed && keyboardView.isShifted()) {
                lastKey.icon = capsLockIcon;
            } else if (keyboardView.isShifted()) {
                lastKey.icon = shiftFillIcon;
            } else if (!keyboardView.isShifted()) {
                lastKey.icon = shiftStrokeIcon;
            }
        }
    }

    //Clear the tracked words
    public final void clearComposingWord() {
        firstSuggestion = "";
        secondSuggestion = "";
        thirdSuggestion = "";
    }

    public final void vibrateForDuration(int duration) {
        if (vibrationEnabled) {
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
