package com.dream.inputmethod.sinhala.keyboard;

import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.SpeechRecognizer;
import android.view.View;
import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiAdapter;
import font.StylishFontManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Input method service for Sinhala and English that builds the composing word key by key.
 */
public class DreamKeyboardService extends InputMethodService
        implements BaseKeyboardView.KeyboardActionListener,
        EmojiAdapter.EmojiSelectionListener, View.OnClickListener,
        View.OnLongClickListener,
        ClipboardAdapter.ClipboardCallback, StylishFontManager.StylishFontListener {

    /**
     * Static, so the value is shared by every instance of the service.
     */
    public static boolean directInputMode = false;

    public boolean autoCapitalize;
    public boolean swipeUndoEnabled;
    public boolean isShifted;
    public String currentLanguage;
    public int candid;

    public SuggestionsDatabase suggestionsDatabase;
    public Runnable delayedUpdate;
    public Runnable delayedTask;
    public HandlerThread speechThread;
    public Handler speechHandler;

    public DreamKeyboardView keyboardView;
    public SpeechRecognizer speechRecognizer;
    public Drawable altBackground;

    public KeyboardLayout englishKeyboard;
    public KeyboardLayout symbolsKeyboard;
    public ClipboardDatabase clipboardDatabase;
    public KeyboardLayout symbolsShiftedKeyboard;
    public KeyboardLayout sinhalaKeyboard;
    public KeyboardLayout sinhalaShiftedKeyboard;
    public KeyboardLayout numberKeyboard;

    public View emojiCategoryRow;

    public final StringBuilder myWord = new StringBuilder();

    public final ArrayList<String> candidateList = new ArrayList<>();

    public String committedText = "";
    public boolean capsLocked = false;

    /**
     * Recent raw keys for phonetic mode. Pair checks read its last two chars; 3 is only the
     * starting capacity.
     */
    public final StringBuilder keyBuffer = new StringBuilder(3);

    /**
     * These letters stay lower-case in keyBuffer even under shift, so pair checks such as "zq"
     * still match.
     */
    public final List<Character> modifiers = Arrays.asList(
            'q', 'w', 'y', 'u', 'o', 'f', 'k', 'z', 'v', 'm');

    public boolean autoCapitalizeNext = false;
    public int clipCounter = 0;
    public LinkedHashMap<Character, String> customMapping = null;

    // KeyPress logic and Sinhala/English special character handling logic
    public String myState = "";
    /**
     * Per-keystroke scratch values, recomputed at the start of each phonetic or Sinhala key press.
     */
    public char lastChar2 = '\0';
    public char lastKeyCharAlt = '\0';
    public int cursorIndex = 0;
    public boolean directMode = false;

    // Secondary character offered for a key, or "" when the key has none
    public final String getAlternateText(int keyCode) {
        String kundaliya = "෴";
        switch (keyCode) {
            case 46: {
                BaseKeyboard keyboard = keyboardView.getKeyboard();
                if (keyboard == sinhalaKeyboard || keyboard == sinhalaShiftedKeyboard) {
                    return kundaliya;
                }
                // '.' offers 'කුණ්ඩලිය' on the Sinhala layouts and on English when directInputMode
                // is on, '…' on English and symbol layouts otherwise, and "" on any other layout.
                if (keyboard == englishKeyboard || keyboard == symbolsKeyboard
                        || keyboard == symbolsShiftedKeyboard) {
                    if (keyboard == englishKeyboard && directInputMode) {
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
            candidate = candidateList.get(index);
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
        BaseKeyboard currentKeyboard = keyboardView.getKeyboard();

        // Commits each key at once without touching myWord or keyBuffer. Only a..z are upper-cased
        // under shift.
        if (directMode) {
            if (keyboardView.isShiftActive()) {
                boolean isAscii = ((char) primaryCode >= 'a' && (char) primaryCode <= 'z');
                if (isAscii)
                    primaryCode = Character.toUpperCase(primaryCode);
            }
            if (getCurrentInputConnection() != null)
                getCurrentInputConnection().commitText(Character.toString((char) primaryCode), 1);
        } else if (directInputMode && currentKeyboard == englishKeyboard) {
            currentKeyboard = keyboardView.getKeyboard();
            myState = ""; // Reset state for the new key press
            lastChar2 = '\0'; // Reset last char 2
            lastKeyCharAlt = '\0'; // Reset last char
            cursorIndex = 0; // Reset cursor index

            // cursorIndex points at the last char of the composing word. lastChar2 is that char
            // and lastKeyCharAlt the one before it; each stays '\0' when the word is too short.
            if (myWord.length() > 0) {
                cursorIndex = myWord.length() - 1;
                lastChar2 = myWord.charAt(cursorIndex);
            }

            if (myWord.length() > 1) {
                lastKeyCharAlt = myWord.charAt(cursorIndex - 1); // Get the character before the last one
            }

            // Add uppercase letter for shifted state
            if (currentKeyboard.shifted) {
                // modifier keys keep their lower-case form in the key buffer
                if ((char) primaryCode >= 'a' && (char) primaryCode <= 'z') { // Check if the key is a
                                                                              // lowercase letter
                    if (!modifiers.contains((char) primaryCode)) {
                        addRecentChar((char) Character.toUpperCase(primaryCode));
                    } else
                        addRecentChar((char) primaryCode);
                }
            } else {
                addRecentChar((char) primaryCode);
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
                            myWord.replace(cursorIndex, cursorIndex + 1, "ැ");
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
                                myWord.replace(cursorIndex, cursorIndex + 1, "ආ");
                            } else
                                myState = "ා";
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == 'ඔ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඕ");
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == 'එ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඒ");
                            keyBuffer.setLength(0);
                        } else if (myBuffer.equals("oa")) {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ෝ");
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == '්') {
                            // Consonant keys append consonant+hal so a vowel key can rewrite the
                            // hal. When isCombiningMark accepts the char before the hal, the hal
                            // is removed; "ka" becomes "ක".
                            if (isCombiningMark(lastKeyCharAlt))
                                myWord.deleteCharAt(cursorIndex);
                            else
                                myState = "අ";
                        } else if (lastChar2 == 'ෙ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ේ");
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == 'ැ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ෑ");
                            keyBuffer.setLength(0);
                        } else if (lastChar2 == 'ඇ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඈ");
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
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඒ");
                        } else {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ේ");
                        }
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == 'ඔ') {
                        myWord.replace(cursorIndex, cursorIndex + 1, "ඕ");
                        keyBuffer.setLength(0);
                    } else if (myBuffer.equals("oe")) {
                        myWord.replace(cursorIndex, cursorIndex + 1, "ෝ");
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == '්') {
                        if (isCombiningMark(lastKeyCharAlt)) {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ෙ");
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
                    if (lastChar2 == '්' && !currentKeyboard.shifted) {
                        // 'h' after a consonant turns it into its aspirated form
                        switch (lastKeyCharAlt) {
                            case 'ක':
                                if (myBuffer.equals("Ch")) {
                                    if (cursorIndex > 0) {
                                        myWord.replace(cursorIndex - 1, cursorIndex + 1, "ඡ්");
                                    }
                                } else if (myBuffer.equals("ch")) {
                                    if (cursorIndex > 0) {
                                        myWord.replace(cursorIndex - 1, cursorIndex + 1, "ච්");
                                    }
                                } else if (myBuffer.equals("zh")) {
                                    myState = "ඥ්";
                                } else if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ඛ්");
                                }
                                break;
                            case 'ග':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ඝ්");
                                }
                                break;
                            case 'ච':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ඡ්");
                                }
                                break;
                            case 'ද':
                            case 'ඪ':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ධ්");
                                }
                                break;
                            case 'ප':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ඵ්");
                                }
                                break;
                            case 'බ':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "භ්");
                                }
                                break;
                            case 'ස':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ශ්");
                                }
                                break;
                            case 'ඬ':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ඳ්");
                                }
                                break;
                            case 'ත':
                            case 'ඨ':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ථ්");
                                }
                                break;
                            // 't' yields 'ට', so "th" maps to 'ත'. Likewise 'd' yields 'ඩ' and
                            // "dh" maps to 'ද' below.
                            case 'ට':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ත්");
                                }
                                break;
                            case 'ඩ':
                                if (cursorIndex > 0) {
                                    myWord.replace(cursorIndex - 1, cursorIndex + 1, "ද්");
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
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඊ");
                        } else if (lastChar2 == 'ි') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ී");
                        }
                        keyBuffer.setLength(0);
                    } else if (myBuffer.equals("ai")) {
                        if (lastChar2 == 'අ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඓ");
                        } else {
                            myState = "ෛ";
                        }
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == '්') {
                        if (isCombiningMark(lastKeyCharAlt)) {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ි");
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
                        if (myBuffer.equals("zn") && myWord.length() > 0) {
                            myState = "ං";
                        } else {
                            myState = "න්";
                        }
                    }
                    break;

                case 111: // 'o'
                    if (myBuffer.equals("oo")) {
                        if (lastChar2 == 'ඔ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඕ");
                        } else {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ෝ");
                        }
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == '්') {
                        if (isCombiningMark(lastKeyCharAlt)) {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ො");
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
                        String lastTwoChar = (cursorIndex > 0) ? myWord.substring(lastIndex) : "";

                        if (lastTwoChar.equals("ර්") || myBuffer.equals("zr")) {
                            myState = "ර්";
                        } else {
                            myWord.replace(cursorIndex, cursorIndex + 1, "්" + (char) 0x200D + "ර");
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
                            myWord.replace(cursorIndex, cursorIndex + 1, "ු");
                        }
                        // implementation to replace 'rakaransaya' with 'ෘ'
                        else if (myWord.length() >= 4) {
                            int start = cursorIndex - 3;
                            String lastThree = myWord.substring(start, cursorIndex);
                            if (lastThree.equals("්" + (char) 0x200D + "ර")) {
                                myWord.replace(start, cursorIndex, "ෘ");
                                // Remove the last character
                                myWord.deleteCharAt(myWord.length() - 1);
                            }
                        }
                    } else if (keyBuffStore.equals("ruu") && lastChar2 == 'ෘ') {
                        myWord.replace(cursorIndex, cursorIndex + 1, "ෲ");
                        keyBuffer.setLength(0);

                    } else if (myBuffer.equals("uu")) {

                        if (lastChar2 == 'උ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඌ");
                        } else if (lastChar2 == 'ු') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ූ");
                        }
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == 'අ' || lastChar2 == 'ඔ') {
                        myWord.replace(cursorIndex, cursorIndex + 1, "ඖ");
                        keyBuffer.setLength(0);
                    } else if (myBuffer.equals("au")) {
                        myState = "ෞ";
                        keyBuffer.setLength(0);
                    } else if (lastChar2 == '්') {
                        if (isCombiningMark(lastKeyCharAlt)) {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ු");
                        } else {
                            myState = "උ";
                        }
                    } else if (lastChar2 == 'ඍ') {
                        myWord.replace(cursorIndex, cursorIndex + 1, "සෘෘ");
                        keyBuffer.setLength(0);
                    } else {
                        myState = "උ";
                    }
                    break;

                case 121: // 'y'
                    if (lastChar2 == '්') {
                        myWord.replace(cursorIndex, cursorIndex + 1, "්" + (char) 0x200D + "ය්");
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
            myWord.append(myState);
            getCurrentInputConnection().setComposingText(myWord,
                    1);
        } else {
            if (currentKeyboard == sinhalaKeyboard || currentKeyboard == sinhalaShiftedKeyboard) {

                myState = "";
                lastChar2 = '\0';
                lastKeyCharAlt = '\0';
                cursorIndex = 0; // Reset cursor index

                if (myWord.length() > 0) {
                    cursorIndex = myWord.length() - 1;
                    lastChar2 = myWord.charAt(cursorIndex);

                }
                if (myWord.length() > 1) {
                    lastKeyCharAlt = myWord.charAt(cursorIndex - 1); // Get the character before the last one

                }

                switch (primaryCode) {
                    case 3458: // 'ං'
                        myState = Character.toString((char) primaryCode);
                        break;

                    case 3536: // 'ැ'

                        if (lastChar2 == 'අ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඇ");
                        } else
                            myState = Character.toString((char) primaryCode);
                        break;

                    // 'ා' after 'ෙ' forms the two-part sign 'ො'; after 'අ' it gives 'ආ'.
                    case 3535: // 'ා'
                        if (lastChar2 == 'අ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ආ");
                        } else if (lastChar2 == 'ෙ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ො");
                        } else {
                            myState = Character.toString((char) primaryCode);

                        }
                        break;

                    // The zero-width space before 'ෙ' marks it as still waiting for its consonant.
                    // A second 'ෙ' turns that pending sign into 'ෛ', which stays pending.
                    case 3545: // 'ෙ'
                        // a second 'ෙ' on a pending 'ෙ' forms 'ෛ'; a new 'ෙ' waits behind a zero-width space
                        if (lastChar2 == 'ෙ' && lastKeyCharAlt == '\u200B') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ෛ");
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
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඈ");
                        } else
                            myState = Character.toString((char) primaryCode);
                        break;
                    // The hal key lengthens a preceding vowel or sign: 'එ' to 'ඒ', 'ඔ' to 'ඕ', 'ෙ'
                    // to 'ේ', 'ො' to 'ෝ'.
                    case 3530: // '්'
                        if (lastChar2 == 'එ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඒ");
                        } else if (lastChar2 == 'ඔ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඕ");
                        } else if (lastChar2 == 'ෙ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ේ");
                        } else if (lastChar2 == 'ො') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ෝ");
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
                            myWord.replace(cursorIndex, cursorIndex + 1, "ෲ");
                        else {
                            myState = Character.toString((char) primaryCode);
                        }
                        break;
                    case 3551: // 'ෟ'
                        if (lastChar2 == 'උ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඌ");
                        } else if (lastChar2 == 'ඔ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ඖ");
                        } else if (lastChar2 == 'ෙ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "ෞ");
                        } else {
                            myState = Character.toString((char) primaryCode);
                        }
                        break;
                    // Key codes 3694 and 3695 emit multi-character strings, not their own code as
                    // a char.
                    case 3694: // '්‍ය'
                        // a pending 'ෙ' stays after the yansaya
                        if (lastChar2 == 'ෙ') {
                            myWord.replace(cursorIndex, cursorIndex + 1, "්" + (char) 0x200D + "යෙ");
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
                myWord.append(myState);
                getCurrentInputConnection().setComposingText(myWord,
                        1);

                // The shifted Sinhala layout lasts for one key and then reverts, unless capsLocked
                // is set.
                if (currentKeyboard == sinhalaShiftedKeyboard && !capsLocked) {
                    if (primaryCode != -1)
                        keyboardView.setKeyboard(sinhalaKeyboard); // back to the unshifted Sinhala layout
                }

            } else if (currentKeyboard == symbolsKeyboard || currentKeyboard == symbolsShiftedKeyboard) {
                // Symbol layouts commit straight away and leave myWord untouched.
                commitDirect(String.valueOf((char) primaryCode));
            } else {
                if (keyboardView.isShiftActive()) {
                    boolean isAscii = ((char) primaryCode >= 'a' && (char) primaryCode <= 'z');
                    if (isAscii)
                        primaryCode = Character.toUpperCase(primaryCode);

                }
                // A mapped character is committed at once. Any exception from that commit falls
                // back to composing the raw character.
                if (customMapping != null) {
                    try {
                        getCurrentInputConnection().commitText(customMapping.get((Character)
                                (char) primaryCode), 1);
                    } catch (Exception e) {
                        myWord.append((char) primaryCode);
                        getCurrentInputConnection().setComposingText(myWord, 1);
                    }
                } else {
                    myWord.append((char) primaryCode);
                    getCurrentInputConnection().setComposingText(myWord, 1);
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

}
