package com.dream.inputmethod.sinhala.keyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import com.dream.inputmethod.sinhala.R;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import panel.PanelAdapter;

public class DreamKeyboardService extends InputMethodService implements BaseKeyboardView.OnKeyboardActionListener,
        EmojiAdapter.Listener, View.OnClickListener, View.OnLongClickListener, ClipboardAdapter.Listener,
        PanelAdapter.Listener {
    public static boolean isAutoCorrectOn = false;
    public static boolean isEmailField = false;
    public static boolean phoneticSinhalaActive = false;
    public static boolean popupOnKeyPress = false;
    public static boolean autoCorrectEnabled = true;
    public static boolean autoDeleteUnpinnedClips = true;
    public static boolean dedicatedEmojiKey = false;
    public static float keyFontScale = 1.0F;
    public static int gestureSensitivity = 4;
    public static String defaultLayoutId = "1";
    public static boolean autoHideSuppressed = false;
    public static boolean capsLocked2 = false;
    public static boolean emojiPanelVisible2 = false;
    public boolean shiftPressed;
    public boolean altPressed;
    public RecyclerView emojiRecyclerView;
    public EmojiAdapter emojiAdapter;
    public boolean clipboardVisible;
    public boolean autoCapEnabled;
    public boolean autoCapitalize;
    public boolean doubleSpaceEnabled;
    public boolean capsLocked;
    public String currentLanguage;
    public int candidateIndex;
    public int candidateIndex2;
    public String languageCode;
    public Handler handler;
    public boolean hasPendingClipboard;
    public boolean autoPeriodEnabled;
    public SharedPreferences preferences;
    public SuggestionsDatabase dictionaryDatabase;
    public Runnable delayedUpdate;
    public Keyboard.Key emojiKeyboardListener;
    public Keyboard.Key keyboardActionListener;
    public HandlerThread speechThread;
    public Handler speechHandler;
    public View inputView;
    public Drawable iconIdle;
    public DreamKeyboardView keyboardView;
    public SpeechRecognizer speechRecognizer;
    public Drawable iconActive;
    public LinearLayout candidateContainer;
    public Drawable altBackground;
    public KeyboardLayout sinhalaKeyboard;
    public Button englishTabButton;
    public KeyboardLayout shiftedKeyboard;
    public Button sinhalaTabButton;
    public ClipboardDatabase clipboardDatabase;
    public KeyboardLayout symbolKeyboard;
    public View candidateBar;
    public KeyboardLayout phoneKeyboard;
    public View candidateRow;
    public ClipboardAdapter clipboardPanel;
    public KeyboardLayout dateKeyboard;
    public View suggestionPanel;
    public KeyboardLayout emojiKeyboard;
    public View clipboardView;
    public KeyboardLayout emojiKeyboard2;
    public KeyboardLayout clipboardKeyboard;
    public View emojiPanel;
    public KeyboardLayout alternateKeyboard;
    public View voiceTypingPanel;
    public Typeface typeface;
    public View backspaceView;
    public CustomTextView suggestedWordView1;
    public boolean capsEnabled = false;
    public CustomTextView suggestedWordView2;
    public boolean candidateShown = false;
    public final StringBuilder composingText = new StringBuilder();
    public final ArrayList<String> currentSuggestions = new ArrayList<>();
    public String wordPrefix = "";
    public String currentWord = "";
    public String lastKey = "";
    public String colorThemeSpec = "";
    public char lastChar = '\u0000';
    public boolean isShiftedLayout = false;
    public long lastKeyTime = 0L;
    public long lastSpaceTime = 0L;
    public int candidateCount = 0;
    public boolean autoSpace = true;
    public int backspaceCount = 0;
    public final ArrayList<String> emojiList = new ArrayList<>();
    public final ArrayList<String> recentEmojis = new ArrayList<>();
    public final ArrayList<String> favouriteEmojis = new ArrayList<>();
    public boolean emojiLoaded = false;
    public ArrayList<String> candidateList = null;
    public boolean autoCapitalize3 = false;
    public final LinkedHashMap<String, Boolean> clipItems = new LinkedHashMap<>();
    public int cursorMode2 = 0;
    public int cursorMode = 0;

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
        KeyboardLayout keyboardLayout = shiftedKeyboard;
        if (keyboard == keyboardLayout) {
            keyboardView.setKeyboard(symbolKeyboard);
            return;
        }
        KeyboardLayout keyboardLayout2 = symbolKeyboard;
        if (keyboard == keyboardLayout2) {
            keyboardView.setKeyboard(keyboardLayout);
            return;
        }

        KeyboardLayout keyboardLayout3 = phoneKeyboard;
        if (keyboard == keyboardLayout3 || keyboard == dateKeyboard) {
            if (hasPendingClipboard) {
                isShiftedLayout = true;
                keyboardView.setKeyboard(dateKeyboard);
            } else {
                isShiftedLayout = false;
                if (keyboard == keyboardLayout3) {
                    keyboardView.setKeyboard(dateKeyboard);
                } else {
                    keyboardView.setKeyboard(keyboardLayout3);
                }
            }
            Keyboard ck = keyboardView.getKeyboard();
            Keyboard dl = dateKeyboard;
            Keyboard.Key shiftKey = dl.keys.get(dl.keyIndices[0]);
            if (ck == dateKeyboard) {
                if (isShiftedLayout) {
                    shiftKey.icon = altBackground;
                } else {
                    shiftKey.icon = iconActive;
                }
            } else if (ck == phoneKeyboard) {
                shiftKey.icon = iconIdle;
            }
        }
    }

    public final void resetKeyboardState(boolean z) {
        if (!candidateShown) {
            resetCandidateViews();
        }
        if (!z) {
            setCandidateView(candidateBar);
            if (!autoSpace) {
                sinhalaTabButton.performClick();
            } else {
                englishTabButton.performClick();
            }
            refreshEmojiRow(true);
        }
        if (clipboardPanel.visible) {
            resetClipboardPanel();
        }
        autoCapitalize3 = false;
    }

    public final void resetEmojiAdapter() {
        emojiList.clear();
        emojiAdapter.notifyDataSetChanged();
        emojiRecyclerView.m();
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
        if (capsEnabled) {
            emojiKeyboardListener = keys.get(41);
            if (defaultLayoutId.equals("2")) {
                key = keys.get(39);
            } else {
                key = keys.get(40);
            }
        } else {
            emojiKeyboardListener = keys.get(31);
            if (defaultLayoutId.equals("2")) {
                key = keys.get(29);
            } else {
                key = keys.get(30);
            }
        }
        keyboardActionListener = key;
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
                f = 0.0f;
                break;
        }
        Context createDisplayContext = createDisplayContext(((WindowManager) getSystemService("window")).getDefaultDisplay());
        capsEnabled = preferences.getBoolean("number_row", false);
        String string2 = preferences.getString("language_key_position", "1");
        defaultLayoutId = string2;
        int i = capsEnabled ? R.integer.KEYBOARD_WITH_NUMBER_ROW : R.integer.KEYBOARD_NORMAL;
        if (string2.equals("2")) {
            sinhalaKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_qwerty_language_key, i, f);
            phoneKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_wijesekara_language_key, i, f);
            dateKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_wijesekara_shifted_language_key, i, f);
        } else {
            sinhalaKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_qwerty, i, f);
            phoneKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_wijesekara, i, f);
            dateKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_wijesekara_shifted, i, f);
        }
        shiftedKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_symbols, i, f);
        symbolKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_symbols_shifted, i, f);
        alternateKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_text_editing, i, f);
        emojiKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_emoji, i, f);
        emojiKeyboard2 = new KeyboardLayout(createDisplayContext, R.xml.keyboard_type_number, i, f);
        clipboardKeyboard = new KeyboardLayout(createDisplayContext, R.xml.keyboard_empty, i, f);
    }

    // Returns false for Sinhala vowel signs and other combining marks, true for any other character.
    public final boolean isCombiningMark(char c) {
        for (char c2 : new char[]{'\u0dd4', '\u0dd0', '\u0dca', '\u0dd2', '\u0dcf', '\u0dd9', '\u0d82', '\u0dd6', '\u0dd1', '\u0ddf', '\u0dd3', '\u0dd8'}) {
            if (c2 == c) {
                return false;
            }
        }
        return true;
    }

    public final void sendKeyDownUp(int i) {
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(0, i));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(1, i));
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
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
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
            if (capsLocked2) {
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
                sendKeyDownUp(67);
            }
            clearKeyBuffer();
        } else if (i == -2) {
            Keyboard keyboard = keyboardView.getKeyboard();
            KeyboardLayout keyboardLayout = this.sinhalaKeyboard;
            if (keyboard == keyboardLayout) {
                keyboardView.setKeyboard(this.shiftedKeyboard);
                this.candidateCount = 1;
            } else {
                KeyboardLayout keyboardLayout2 = this.phoneKeyboard;
                if (keyboard == keyboardLayout2) {
                    keyboardView.setKeyboard(this.shiftedKeyboard);
                    this.candidateCount = 2;
                } else {
                    KeyboardLayout keyboardLayout3 = this.dateKeyboard;
                    if (keyboard == keyboardLayout3) {
                        keyboardView.setKeyboard(this.shiftedKeyboard);
                        this.candidateCount = 3;
                    } else if (keyboard == this.shiftedKeyboard || keyboard == this.symbolKeyboard) {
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
            ensureCandidateView();
        } else if (i == -100) {
            if (!capsLocked2) {
                Keyboard keyboard2 = keyboardView.getKeyboard();
                if (keyboard2 == this.sinhalaKeyboard) {
                    if (this.currentLanguage.equals("1")) {
                        boolean z2 = !phoneticSinhalaActive;
                        phoneticSinhalaActive = z2;
                        if (z2) {
                            this.emojiKeyboardListener.label = "සිංහල";
                            this.keyboardActionListener.label = "En";
                            selectTopTab(sinhalaTabButton);
                        } else {
                            this.emojiKeyboardListener.label = getString(R.string.english_uppercase);
                            this.keyboardActionListener.label = "සිං";
                            selectTopTab(englishTabButton);
                        }
                        hideEmojiPanelIfIdle();
                    } else if (this.currentLanguage.equals("2")) {
                        phoneticSinhalaActive = false;
                        keyboardView.setKeyboard(this.phoneKeyboard);
                        selectTopTab(sinhalaTabButton);
                    }
                } else if (keyboard2 == this.phoneKeyboard || keyboard2 == this.dateKeyboard) {
                    phoneticSinhalaActive = false;
                    this.emojiKeyboardListener.label = getString(R.string.english_uppercase);
                    this.keyboardActionListener.label = "සිං";
                    keyboardView.setKeyboard(this.sinhalaKeyboard);
                    selectTopTab(englishTabButton);
                } else if (keyboard2 == this.shiftedKeyboard || keyboard2 == this.symbolKeyboard) {
                    showEmojiPanel(false);
                }
            }
        } else if (i != -101 && i != -102) {
            if (i >= 48 && i <= 57) {
                commitDirect(Character.toString((char) i));
            } else if (keyboardView.getKeyboard() == this.alternateKeyboard) {
                switch (i) {
                    case -1013:
                        sendKeyDownUp(112);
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
                        getCurrentInputConnection().sendKeyEvent(new KeyEvent(0, 60));
                        emojiPanelVisible2 = true;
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
                        if (!emojiPanelVisible2) {
                            getCurrentInputConnection().sendKeyEvent(new KeyEvent(0, 60));
                            emojiPanelVisible2 = true;
                            return;
                        }
                        sendAltRightUp();
                        CharSequence selectedText = getCurrentInputConnection().getSelectedText(0);
                        if (selectedText != null && selectedText.length() > 0) {
                            if (this.cursorMode == 1) {
                                sendDownUpKeyEvents(21);
                                return;
                            } else {
                                sendDownUpKeyEvents(22);
                                return;
                            }
                        }
                        return;
                    case -1005:
                        sendDownUpKeyEvents(123);
                        break;
                    case -1004:
                        sendDownUpKeyEvents(122);
                        this.cursorMode = 1;
                        return;
                    case -1003:
                        sendDownUpKeyEvents(21);
                        this.cursorMode = 1;
                        return;
                    case -1002:
                        CharSequence textAfterCursor = getCurrentInputConnection().getTextAfterCursor(1, 0);
                        if (textAfterCursor == null || textAfterCursor.length() <= 0) {
                            return;
                        }
                        sendDownUpKeyEvents(20);
                        return;
                    case -1001:
                        sendDownUpKeyEvents(22);
                        this.cursorMode = 0;
                        return;
                    case -1000:
                        CharSequence textBeforeCursor = getCurrentInputConnection().getTextBeforeCursor(1, 0);
                        if (textBeforeCursor == null || textBeforeCursor.length() <= 0) {
                            return;
                        }
                        sendDownUpKeyEvents(19);
                        return;
                    default:
                        return;
                }
                this.cursorMode = 0;
            } else if (capsLocked2) {
                handleKeyCode(i);
            } else {
                handleKeyPress(i);
            }
        } else if (i == -101) {
            applyKeyboardMode();
        } else if (i == -102) {
            resetEmojiAdapter();
            this.keyboardView.setKeyboard(this.shiftedKeyboard);
            setCandidateView(this.suggestionPanel);
        }
    }

    public final void loadPreferences() {
        candidateShown = preferences.getBoolean("emoji_row", false);
        currentLanguage = preferences.getString("sinhala_input_method", getString(R.string.INPUT_METHOD_PHONETICS));
        popupOnKeyPress = preferences.getBoolean("popup_on_key_press", false);
        String string = preferences.getString("key_long_press_delay", "300");
        Objects.requireNonNull(string);
        this.candidateIndex = Integer.parseInt((String) string);
        shiftPressed = preferences.getBoolean("sound_on_key_press", false);
        altPressed = preferences.getBoolean("vibrate_on_key_press", false);
        this.candidateIndex2 = preferences.getInt("vibrate_strength", 25);
        String string2 = preferences.getString("key_font_size", "1");
        Objects.requireNonNull(string2);
        keyFontScale = Float.parseFloat((String) string2);
        autoCorrectEnabled = preferences.getBoolean("show_secondary_keys", true);
        defaultLayoutId = preferences.getString("language_key_position", getString(R.string.LANGUAGE_KEY_NEAR_TO_SPACE_KEY));
        autoDeleteUnpinnedClips = preferences.getBoolean("auto_delete_unpinned_clips", true);
        clipboardVisible = preferences.getBoolean("word_suggestions", true);
        autoCapEnabled = preferences.getBoolean("auto_capitalization", true);
        autoCapitalize = preferences.getBoolean("auto_spacing", false);
        doubleSpaceEnabled = preferences.getBoolean("double_space_period", false);
        String string3 = preferences.getString("gesture_sensitivity", getString(R.string.GESTURE_SENSITIVITY_MEDIUM));
        Objects.requireNonNull(string3);
        gestureSensitivity = Integer.parseInt((String) string3);
        capsLocked = preferences.getBoolean("emoji_suggestions", true);
        dedicatedEmojiKey = preferences.getBoolean("dedicated_emoji_key", true);
    }
}
