/*
 * Drives the keyboard's tool buttons through a KeyboardHost under Robolectric: clipboard history,
 * text editing keys, voice typing, stylish fonts and settings. Each test builds a fresh host and
 * taps views found by id in the candidate bar or in the clipboard list. It then lets the main
 * looper run through host.idle(), so posted work finishes before the service's fields, the field's
 * text, the started intents or the latest toast are checked. The helpers share the application's
 * system clipboard, so a copy made in a test reaches the service only once the looper runs or the
 * panel reloads.
 */
package com.dream.inputmethod.sinhala.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.clipboard.AddNewClipActivity;
import com.dream.inputmethod.sinhala.permissions.MicPermissionActivity;
import com.dream.inputmethod.sinhala.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The Robolectric application, used both for system services and for reading back the
     * activities the keyboard starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles after the click because the tap's handlers post their work, and without the idle the
     * assertions would see the state from before the tap.
     */
    private static void click(KeyboardHost host, View panel, int id) {
        panel.findViewById(id).performClick();
        host.idle();
    }

    /**
     * Sets the primary clip with an empty label; the service takes clips only from the clipboard,
     * so callers copy and then idle or reopen the panel.
     */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * Scans only the rows the list has laid out, matching on each row's text view, and returns the
     * view with the given id from the first match. The clipboard panel reuses emojiRecyclerView,
     * so it must be open first. A clip that is not on screen fails the test with its text as the
     * message.
     */
    private static View clip(KeyboardHost host, String text, int id) {
        RecyclerView list = host.service.emojiRecyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.clipboard_item_textview)).getText().toString().equals(text)) {
                return item.findViewById(id);
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Taps the clipboard button in the main candidate bar; the clipboard bar
     * (clipboardCandidateView) and its list then take its place.
     */
    private static void openClipboard(KeyboardHost host) {
        click(host, host.service.mainCandidateView, R.id.candidate_button_clipboard);
    }

    /** A keyboard with the history on, "one", "two" and "three" copied in turn and the panel open. */
    private KeyboardHost withThreeClips() {
        KeyboardHost host = new KeyboardHost();
        // The switch goes on before the copies, since the first test shows that copies made while
        // it is off are not stored.
        host.service.clipboardSwitch.setChecked(true);
        for (String text : new String[]{"one", "two", "three"}) {
            copy(text);
        }
        openClipboard(host);
        return host;
    }

    @Test
    public void clipboardHistoryStoresCopiesOnlyWhileOn() {
        KeyboardHost host = new KeyboardHost();
        openClipboard(host);
        click(host, host.service.clipboardCandidateView, R.id.clipboard_title);
        // The title tap turns the history on, and the title text shows that state.
        assertEquals(host.service.getString(R.string.clipboard_title_on), host.service.clipboardTitle.getText().toString());
        // The leading and trailing spaces are dropped, so the stored key is "copied text".
        copy("  copied text ");
        host.idle();
        assertEquals("[copied text]", host.service.clipItems.keySet().toString());
        // The adapter holds the new clip without the panel being reopened.
        assertEquals(1, host.service.emojiRecyclerView.getAdapter().getItemCount());

        // A second title tap turns the history off; reloading from storage shows that the later
        // copy was not kept.
        click(host, host.service.clipboardCandidateView, R.id.clipboard_title);
        copy("not kept");
        host.service.loadClipItems();
        assertEquals("[copied text]", host.service.clipItems.keySet().toString());
    }

    @Test
    public void clipsAreListedPinnedFirstAndATapTypesOne() {
        KeyboardHost host = withThreeClips();
        // Newest copy first: three, two, one.
        assertEquals("[three, two, one]", host.service.clipItems.keySet().toString());
        // Pinning "one" moves it ahead of every unpinned clip.
        clip(host, "one", R.id.pin_icon).performClick();
        host.idle();
        assertEquals("[one, three, two]", host.service.clipItems.keySet().toString());
        // A plain tap on a clip's text types that clip into the field.
        clip(host, "two", R.id.clipboard_item_textview).performClick();
        assertEquals("two", host.text());
        // Tapping the pin again unpins the clip, and "one" falls back to its place by copy order.
        clip(host, "one", R.id.pin_icon).performClick();
        assertEquals("[three, two, one]", host.service.clipItems.keySet().toString());
    }

    @Test
    public void selectedClipsAreDeletedAndAddOpensTheClipScreen() {
        KeyboardHost host = withThreeClips();
        // A long press starts selection mode with "three" selected; the title counts the
        // selections, with two spaces before "selected".
        clip(host, "three", R.id.clipboard_item_textview).performLongClick();
        assertEquals("1  selected", host.service.clipboardTitle.getText().toString());
        clip(host, "one", R.id.clipboard_item_textview).performClick();
        assertEquals("2  selected", host.service.clipboardTitle.getText().toString());
        // Tapping "three" again deselects it and tapping "two" selects it, so the count stays at
        // two (one and two); no tap in selection mode types anything.
        clip(host, "three", R.id.clipboard_item_textview).performClick();
        clip(host, "two", R.id.clipboard_item_textview).performClick();
        assertEquals("2  selected", host.service.clipboardTitle.getText().toString());
        assertEquals("", host.text());
        // In selection mode the add button deletes the selected clips and leaves selection mode
        // instead of opening a screen.
        click(host, host.service.clipboardCandidateView, R.id.add_a_clip_button);
        assertEquals("[three]", host.service.clipItems.keySet().toString());
        assertFalse(host.service.clipboardAdapter.selectionMode);

        // no clip screen is open (earlier tests leave the static flag behind)
        AddNewClipActivity.isActive = false;
        // Outside selection mode the same button starts AddNewClipActivity, provided isActive is
        // false.
        click(host, host.service.clipboardCandidateView, R.id.add_a_clip_button);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddNewClipActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aLockedDeviceKeepsTheClipboardClosedAndUnpinnedClipsGoEvery15thSession() {
        KeyboardHost host = new KeyboardHost();
        // The shadowed keyguard reports a locked device, so opening the clipboard shows a toast
        // and puts no panel in the candidate container.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceLocked(true);
        openClipboard(host);
        assertEquals(host.service.getString(R.string.unlock_device_to_open_clipboard), ShadowToast.getTextOfLatestToast());
        assertNull(host.service.candidateContainer.findViewById(R.id.clipboard_title));

        // The history keeps copies made while the device is locked; they are listed once it is
        // unlocked and the panel opens.
        host.service.clipboardSwitch.setChecked(true);
        copy("pinned");
        copy("loose");
        openClipboard(host);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceLocked(false);
        openClipboard(host);
        clip(host, "pinned", R.id.pin_icon).performClick();
        // Fourteen rounds of finishing and starting input: a reload still lists both clips, so the
        // unpinned one survives sessions 1 to 14.
        for (int session = 1; session < 15; session++) {
            host.service.onFinishInputView(true);
            host.startInput();
        }
        host.service.loadClipItems();
        assertEquals("[pinned, loose]", host.service.clipItems.keySet().toString());
        // The fifteenth finish drops the unpinned clip and keeps the pinned one.
        host.service.onFinishInputView(true);
        host.service.loadClipItems();
        assertEquals("[pinned]", host.service.clipItems.keySet().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textEditingKeysActOnTheField() {
        KeyboardHost host = new KeyboardHost();
        // The cursor sits at the end of "hello world" (11 characters) before the editing panel
        // opens.
        host.field.setText("hello world");
        host.field.setSelection(11);
        host.idle();
        click(host, host.service.mainCandidateView, R.id.candidate_button_text_editing);
        // The editing button swaps the layout to textEditingKeyboard; the codes pressed on it are
        // checked only by the text and selection they leave.
        assertEquals(host.service.textEditingKeyboard, host.service.keyboardView.getKeyboard());
        // After -1004 the cursor is at the start of the field.
        host.press(-1004);
        assertEquals(0, host.field.getSelectionStart());
        // select moves the selection's end with the arrows until it is tapped again
        host.press(-1006).press(-1001).press(-1001);
        // After the select key and two arrow presses, the selection covers the first two
        // characters.
        assertEquals("he", host.field.getText().subSequence(host.field.getSelectionStart(), host.field.getSelectionEnd()).toString());
        host.press(-1007).press(-1006);
        assertEquals(2, host.field.getSelectionStart());
        // With "he" selected, these two keys put a second "he" at the end.
        host.press(-1005).press(-1009);
        assertEquals("hello worldhe", host.text());
        // Leaves "hello worlde": one character of the second pair is removed.
        host.press(-1003).press(-1003).press(-1013);
        assertEquals("hello worlde", host.text());
        // These keys empty the field; -1011 then brings the text back and -1012 empties it again.
        host.press(-1010).press(-1008);
        assertEquals("", host.text());
        host.press(-1011);
        assertEquals("hello worlde", host.text());
        host.press(-1012);
        assertEquals("", host.text());
    }

    @Test
    public void voiceTypingNeedsTheMicrophoneThenTypesTheResult() {
        KeyboardHost host = new KeyboardHost();
        // Without RECORD_AUDIO granted, the voice button starts MicPermissionActivity instead of
        // listening.
        click(host, host.service.mainCandidateView, R.id.candidate_button_voice);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MicPermissionActivity.class.getName(), started.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted, the voice panel appears and the recognizer intent asks for
        // en-US while the English side is active.
        click(host, host.service.mainCandidateView, R.id.candidate_button_voice);
        assertNotNull(host.service.candidateContainer.findViewById(R.id.candidate_view_voice_typing));
        ShadowSpeechRecognizer recognizer = shadowOf(host.service.speechRecognizer);
        assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello")));
        // A result list with one entry types that entry followed by a space and closes the panel.
        recognizer.triggerOnResults(results);
        assertEquals("hello ", host.text());
        assertNull(host.service.candidateContainer.findViewById(R.id.candidate_view_voice_typing));

        // After the switch to the Sinhala tab the language extra becomes si-LK, and a no-match
        // error also closes the panel.
        host.service.sinhalaTabButton.performClick();
        click(host, host.service.mainCandidateView, R.id.candidate_button_voice);
        assertEquals("si-LK", recognizer.getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNull(host.service.candidateContainer.findViewById(R.id.candidate_view_voice_typing));
    }

    @Test
    public void voiceTypingWithoutNetworkOrRecogniserShowsWhy() {
        KeyboardHost host = new KeyboardHost();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With no active network the voice button shows the no-internet toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(host, host.service.mainCandidateView, R.id.candidate_button_voice);
        assertEquals(host.service.getString(R.string.voice_typing_no_internet_error), ShadowToast.getTextOfLatestToast());

        // With the recognizer field cleared, startVoiceTyping reports that voice typing is not
        // supported.
        host.service.speechRecognizer = null;
        host.service.startVoiceTyping();
        assertEquals(host.service.getString(R.string.error_voice_typing_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStylishFontStylesEnglishLettersAndLongPressTogglesIt() {
        KeyboardHost host = new KeyboardHost();
        click(host, host.service.mainCandidateView, R.id.candidate_button_stylish_fonts);
        RecyclerView fonts = host.service.emojiRecyclerView;
        // Ten fonts are listed; position 1 is picked, and the back button returns to the main bar
        // with that font active.
        assertEquals(10, fonts.getAdapter().getItemCount());
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(host, host.service.stylishFontsCandidateView, R.id.stylish_fonts_back_button);
        host.type("Ab");
        // Both the capital and the small letter are styled.
        assertEquals("𝐀𝐛", host.text());

        View button = host.service.mainCandidateView.findViewById(R.id.candidate_button_stylish_fonts);
        // The first long press switches to the default font, so "c" stays plain; the second goes
        // back to the previous font.
        button.performLongClick();
        assertEquals(host.service.getString(R.string.default_font_activated_message), ShadowToast.getTextOfLatestToast());
        host.type("c");
        button.performLongClick();
        assertEquals(host.service.getString(R.string.previous_font_activated_message), ShadowToast.getTextOfLatestToast());
        host.type(" d");
        // Only the start and the end are checked, so the assertion holds however the space is
        // typed.
        assertTrue(host.text(), host.text().startsWith("𝐀𝐛c"));
        assertTrue(host.text(), host.text().endsWith("𝐝"));
    }

    @Test
    public void theSettingsButtonOpensSettingsOnALongPressOnly() {
        KeyboardHost host = new KeyboardHost();
        // A plain tap only shows a hint toast and starts nothing.
        click(host, host.service.mainCandidateView, R.id.candidate_button_settings);
        assertEquals(host.service.getString(R.string.long_press_message_settings), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A long press starts SettingsActivity with opened_from_keyboard set to true.
        host.service.mainCandidateView.findViewById(R.id.candidate_button_settings).performLongClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("opened_from_keyboard", false));
    }
}
