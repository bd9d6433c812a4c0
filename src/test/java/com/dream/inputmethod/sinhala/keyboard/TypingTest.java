/*
 * Types through a KeyboardHost under Robolectric and checks the field's text and the service's
 * layouts for the English and Sinhala keyboards. Keys are sent as codes with press and type; where
 * a test uses negative codes, only the effect its assertions show is relied on. Preferences are
 * written to the default SharedPreferences before a host is built, because the service reads them
 * when it starts or when it rebuilds its layouts. Two kinds of state carry over between steps: the
 * shift tests sleep past the double-tap window, and the static directInputMode flag is seen by
 * later hosts.
 */
package com.dream.inputmethod.sinhala.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.preference.PreferenceManager;

import com.dream.inputmethod.sinhala.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    /**
     * Default preferences of the Robolectric application, the same store the service reads.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Clicks the Sinhala tab and lets posted work run, so the layout and language have switched
     * before typing.
     */
    private static void sinhalaTab(KeyboardHost host) {
        host.service.sinhalaTabButton.performClick();
        host.idle();
    }

    /** The keyboard's double-tap window is 300 ms of wall-clock time. */
    private static void pause() throws InterruptedException {
        // 350 ms leaves 50 ms past the 300 ms window, so the next shift press counts as a single
        // tap and not as the second of a double tap.
        Thread.sleep(350);
    }

    @Test
    public void englishWithShiftCapsLockAndAutoCapitals() throws Exception {
        KeyboardHost host = new KeyboardHost();
        // capitals start the text and each line
        host.type("hi. ").type("ok");
        // Only the first letter of the text is capitalised; "ok" after ". " stays small.
        assertEquals("Hi. ok", host.text());
        pause();
        // One shift tap capitalises only the next letter.
        host.press(-1).type("ab");
        assertEquals("Hi. okAb", host.text());
        pause();
        // Two quick taps lock capitals for both letters.
        host.press(-1).press(-1).type("cd");
        assertEquals("Hi. okAbCD", host.text());
        pause();
        // After the pause, one tap leaves the lock, so "ef" is small; code 10 starts a new line,
        // whose first letter is capitalised again.
        host.press(-1).type("ef").press(10).type("g");
        assertEquals("Hi. okAbCDef\nG", host.text());
    }

    @Test
    public void phoneticSinhalaJoinsSignsAndBackspacesBySyllable() {
        KeyboardHost host = new KeyboardHost();
        sinhalaTab(host);
        host.type("aayuboowan");
        assertEquals("ආයුබෝවන්", host.text());
        // The first backspace takes only the trailing sign, not the whole letter.
        host.press(-5);
        assertEquals("ආයුබෝව", host.text());
        host.press(-5);
        // The next backspace leaves the consonant with the sign shown, and typing "i" turns that
        // sign into a vowel sign rather than adding a letter.
        assertEquals("ආයුබෝව්", host.text());
        host.type("i");
        assertEquals("ආයුබෝවි", host.text());
        // Backspacing the vowel sign brings back the consonant with its sign.
        host.press(-5);
        assertEquals("ආයුබෝව්", host.text());
    }

    @Test
    public void aSpaceEndsTheWordsKeyPairs() {
        KeyboardHost host = new KeyboardHost();
        sinhalaTab(host);
        // Each space ends the current word, so letters on either side of it are not joined; after
        // shift, "sha" types a single letter.
        host.type("mama api ko ekak ").press(-1).type("sha");
        assertEquals("මම අපි කො එකක් ෂ", host.text());
    }

    /**
     * Overrides drawText on a canvas over a 10 x 10 bitmap to collect every label the view draws;
     * the bitmap only gives the canvas a target, so its size does not matter.
     */
    private static List<String> drawnTexts(DreamKeyboardView view) {
        List<String> texts = new ArrayList<>();
        view.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void sinhalaHintsAreDrawnOnTheKeysInSinhalaMode() {
        KeyboardHost host = new KeyboardHost();
        // In English mode "(" is drawn as a hint; in Sinhala mode a Sinhala letter is drawn and
        // "(" is not.
        assertTrue(drawnTexts(host.service.keyboardView).contains("("));
        sinhalaTab(host);
        List<String> texts = drawnTexts(host.service.keyboardView);
        assertTrue(texts.contains("\u0d9a"));
        assertFalse(texts.contains("("));
    }

    @Test
    public void wijesekaraPutsPreBaseSignsAfterTheirLetterAndShiftsForOneKey() {
        // Value "2" of sinhala_input_method puts the Wijesekara layouts on the Sinhala tab, as the
        // assertSame below shows.
        preferences.edit().putString("sinhala_input_method", "2").commit();
        KeyboardHost host = new KeyboardHost();
        sinhalaTab(host);
        assertSame(host.service.wijesekaraKeyboard, host.service.keyboardView.getKeyboard());
        assertEquals("ු", host.service.wijesekaraKeyboard.keys.get(0).label.toString());
        // The sign's code is pressed before the letter's, yet the text shows the letter first.
        host.press(3545).press(3482);
        assertEquals("කෙ", host.text());
        // Shift switches to wijesekaraShiftedKeyboard for one key only: after one letter the
        // unshifted layout is back.
        host.press(-1);
        assertSame(host.service.wijesekaraShiftedKeyboard, host.service.keyboardView.getKeyboard());
        host.press(3489);
        assertEquals("කෙඡ", host.text());
        assertSame(host.service.wijesekaraKeyboard, host.service.keyboardView.getKeyboard());
    }

    @Test
    public void longPressTypesTheAlternate() {
        KeyboardHost host = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // onKey with a Key object opens the preview with the key's alternate ("1" for key 0), and
        // the press that follows types that alternate into the field.
        host.service.onKey(host.service.sinhalaKeyboard.keys.get(0));
        assertEquals("1", host.service.keyboardView.previewText.getText().toString());
        host.press(113);
        // In the email field keys 29 and 32 give "@" and "…"; in the URL field below, key 29 gives
        // "/" and, on the Sinhala tab, key 32 gives "෴".
        host.service.onKey(host.service.sinhalaKeyboard.keys.get(29));
        host.press(44);
        host.service.onKey(host.service.sinhalaKeyboard.keys.get(32));
        host.press(46);
        assertEquals("1@…", host.text());

        KeyboardHost url = new KeyboardHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        url.service.onKey(url.service.sinhalaKeyboard.keys.get(29));
        url.press(44);
        sinhalaTab(url);
        url.service.onKey(url.service.sinhalaKeyboard.keys.get(32));
        url.press(46);
        assertEquals("/෴", url.text());
    }

    @Test
    public void symbolsAndNumberFields() {
        KeyboardHost host = new KeyboardHost();
        // The symbols key swaps to symbolsKeyboard, shift within it swaps to
        // symbolsShiftedKeyboard, and the symbols key again returns to sinhalaKeyboard, which also
        // serves as the English layout.
        host.press(-2);
        assertSame(host.service.symbolsKeyboard, host.service.keyboardView.getKeyboard());
        host.press('#').press('4');
        host.press(-1);
        assertSame(host.service.symbolsShiftedKeyboard, host.service.keyboardView.getKeyboard());
        host.press('€').press(-2);
        assertSame(host.service.sinhalaKeyboard, host.service.keyboardView.getKeyboard());
        assertEquals("#4€", host.text());

        // A phone field opens numberKeyboard straight away.
        KeyboardHost number = new KeyboardHost(InputType.TYPE_CLASS_PHONE);
        assertSame(number.service.numberKeyboard, number.service.keyboardView.getKeyboard());
        number.type("071");
        assertEquals("071", number.text());
    }

    @Test
    public void enterBackspaceDoubleSpaceAndAutoSpacing() {
        preferences.edit().putBoolean("double_space_period", true).putBoolean("auto_spacing", true)
                .putBoolean("dedicated_emoji_key", false).commit();
        KeyboardHost host = new KeyboardHost();
        // Two spaces after a word become a full stop and one space, and the first letter is
        // capitalised.
        host.type("ok").press(32).press(32);
        assertEquals("Ok. ", host.text());
        // Auto spacing puts a space after "?" before the next letter.
        host.type("yes?no");
        assertEquals("Ok. yes? no", host.text());
        // Three backspaces remove "no" and the space that was added.
        host.press(-5).press(-5).press(-5);
        assertEquals("Ok. yes?", host.text());
        host.press(10);
        assertEquals("Ok. yes?\n", host.text());

        // For a field whose IME action is search, enter (code 10) runs the action through the
        // editor listener instead of inserting a newline; startInput is called again so that the
        // service sees the changed options.
        KeyboardHost search = new KeyboardHost(InputType.TYPE_CLASS_TEXT);
        search.field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.startInput();
        int[] action = new int[1];
        search.field.setOnEditorActionListener((view, id, event) -> {
            action[0] = id;
            return true;
        });
        search.type("x").press(10);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        assertEquals("X", search.text());
    }

    @Test
    public void onlyTwoSpacesInARowMakeAFullStop() {
        preferences.edit().putBoolean("double_space_period", true).commit();
        KeyboardHost host = new KeyboardHost();
        host.type("it is a cat");
        assertEquals("It is a cat", host.text());
        // a second space after the cursor was moved into the word keeps the word's letters
        host.press(32);
        host.field.setSelection(9);
        host.idle();
        host.press(32);
        assertEquals("It is a c at ", host.text());
    }

    @Test
    public void heldBackspaceDeletesFaster() {
        KeyboardHost host = new KeyboardHost();
        host.type("abcdefghijklmnopqrstuvwxyz ");
        // Seventeen repeats without a release: the first fifteen delete one character each and the
        // last two delete three each, leaving 27 - 15 - 6 = 6 of the 27 typed characters.
        for (int i = 0; i < 17; i++) {
            host.service.onKey(-5, new int[]{-5});
        }
        // 15 single deletes, then three at a time
        assertEquals(27 - 15 - 2 * 3, host.text().length());
        // The release ends the repeat, so the next press deletes one character, leaving 5.
        host.service.onRelease(-5);
        host.press(-5);
        assertEquals(27 - 15 - 2 * 3 - 1, host.text().length());
    }

    @Test
    public void tabsAndTheLanguageKeySwitchAndTheTabIsRemembered() {
        KeyboardHost host = new KeyboardHost();
        // Key 31 is the space bar and key 30 the language key on the default layout; their labels
        // are checked before and after the switch.
        Keyboard.Key space = host.service.sinhalaKeyboard.keys.get(31);
        Keyboard.Key language = host.service.sinhalaKeyboard.keys.get(30);
        assertEquals("ENGLISH", space.label.toString());
        // Invalidation is cleared first, so the later check shows that -100 redrew the view.
        shadowOf(host.service.keyboardView).clearWasInvalidated();
        host.press(-100);
        assertTrue(DreamKeyboardService.directInputMode);
        assertEquals("සිංහල", space.label.toString());
        assertEquals("En", language.label.toString());
        assertTrue(shadowOf(host.service.keyboardView).wasInvalidated());
        // The choice is stored as "2" under keyboard_on_start.
        assertEquals("2", preferences.getString("keyboard_on_start", ""));
        host.press(-100);
        assertFalse(DreamKeyboardService.directInputMode);
        sinhalaTab(host);

        // A new host starts with directInputMode true and the Sinhala space label, following the
        // tab chosen last.
        KeyboardHost next = new KeyboardHost();
        assertTrue(DreamKeyboardService.directInputMode);
        assertEquals("සිංහල", next.service.sinhalaKeyboard.keys.get(31).label.toString());
    }

    /**
     * Sends a down, five evenly spaced moves 10 ms apart and an up at 60 ms, all with the same
     * down time, then idles so the gesture's result is applied; from x 600 to 100 the moves land
     * at 500, 400, 300, 200 and 100.
     */
    private static void swipe(KeyboardHost host, float fromX, float fromY, float toX, float toY) {
        View view = host.service.keyboardView;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        host.idle();
    }

    @Test
    public void gesturesDeleteAndRestoreAWordShiftHideAndMoveTheCursor() {
        // Cursor gestures are turned on before the host is built, because the service reads the
        // setting at start.
        preferences.edit().putBoolean("gesture_cursor_control", true).commit();
        KeyboardHost host = new KeyboardHost();
        host.type("good day");
        // A right-to-left swipe removes the last word, "day", and the opposite swipe restores it.
        swipe(host, 600, 60, 100, 60);
        assertEquals("Good ", host.text());
        swipe(host, 100, 60, 600, 60);
        assertEquals("Good day", host.text());
        // An upward swipe shifts the keyboard, so the next letter comes out as a capital.
        swipe(host, 300, 300, 300, 20);
        assertTrue(host.service.keyboardView.isShifted());
        host.type("x");
        // A downward swipe commits the composing text, leaving none.
        swipe(host, 300, 20, 300, 300);
        assertEquals(0, host.service.composingText.length());
        assertEquals("Good dayX", host.text());

        // after a space, a slide along the space bar moves the cursor instead of typing
        host.press(32);
        // Half a second of looper time passes after the space before the slide along the space
        // bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Keyboard.Key space = host.service.sinhalaKeyboard.keys.get(31);
        // The slide runs through the middle of the space key, leftwards from near its right end to
        // a third of its width, so the cursor moves back while the text stays unchanged.
        float y = space.y + space.height / 2f;
        swipe(host, space.x + space.width - 20, y, space.x + space.width / 3f, y);
        assertEquals("Good dayX ", host.text());
        assertTrue(host.field.getSelectionStart() < host.text().length());
    }

    @Test
    public void vibrationAndKeyPreviewFollowTheirSettings() {
        // With vibration on at strength 40 and popups on, the shadowed vibrator records 40 ms for
        // one key press.
        preferences.edit().putBoolean("vibrate_on_key_press", true).putInt("vibrate_strength", 40)
                .putBoolean("popup_on_key_press", true).commit();
        KeyboardHost host = new KeyboardHost();
        host.press('a');
        Vibrator vibrator = (Vibrator) host.service.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        assertTrue(host.service.keyboardView.previewEnabled);

        // Both settings are read when a host is created, so a host built after popups are turned
        // off has preview disabled.
        preferences.edit().putBoolean("popup_on_key_press", false).commit();
        KeyboardHost quiet = new KeyboardHost();
        assertFalse(quiet.service.keyboardView.previewEnabled);
    }

    @Test
    public void heightNumberRowAndLanguageKeyPositionRebuildTheLayouts() {
        KeyboardHost host = new KeyboardHost();
        // Height of the default layout before the preferences change; the later checks scale it.
        int normal = host.service.sinhalaKeyboard.getHeight();
        preferences.edit().putString("keyboard_height", "tall").putBoolean("number_row", true)
                .putString("language_key_position", "2").commit();
        Keyboard before = host.service.sinhalaKeyboard;
        // The RECREATE_KEYBOARDS broadcast, prefixed with the package name, rebuilds the layouts
        // from the new preferences, so sinhalaKeyboard becomes a new object.
        host.service.sendBroadcast(new android.content.Intent(host.service.getPackageName() + ".RECREATE_KEYBOARDS"));
        host.idle();
        assertNotSame(before, host.service.sinhalaKeyboard);
        List<Keyboard.Key> keys = host.service.sinhalaKeyboard.keys;
        // With the number row on and language key position "2", the space key (code 32) is key 41
        // and the language key (code -100) is key 39.
        assertEquals(32, keys.get(41).codes[0]);
        assertEquals(-100, keys.get(39).codes[0]);
        // Tall height with the number row: a normal height of 400 gives round(400 × 1.1 × 5 / 4) =
        // 550, checked within 2 for rounding.
        assertEquals(Math.round(normal * 1.1f * 5 / 4), host.service.sinhalaKeyboard.getHeight(), 2);
        // updateLanguageKeys takes the language and space keys from the rebuilt layout.
        host.service.updateLanguageKeys();
        assertSame(keys.get(39), host.service.languageKey);
        assertSame(keys.get(41), host.service.spaceKey);
        // a new input view takes the place of the old one's receiver
        host.service.onCreateInputView();
        // After the input view is recreated, only one receiver is registered for the broadcast.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new android.content.Intent(host.service.getPackageName() + ".RECREATE_KEYBOARDS")).size());
        // a stored height the list does not hold builds keys of the normal height
        preferences.edit().putString("keyboard_height", "huge").commit();
        host.service.loadKeyboardLayouts();
        // With the number row still on, a normal height of 400 gives 500.
        assertEquals(Math.round(normal * 5 / 4f), host.service.sinhalaKeyboard.getHeight(), 2);
    }
}
