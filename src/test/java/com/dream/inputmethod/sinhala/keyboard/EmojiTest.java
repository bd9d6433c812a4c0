/*
 * Exercises the emoji panel of DreamKeyboardService through KeyboardHost: how it opens and closes,
 * category scrolling, recents and favourites, row padding, skin tone, font handling and the emoji
 * row. A background thread loads the emoji groups from the database, so every host is made through
 * host(), which polls until the load is seen. Settings go into the default shared preferences
 * before a new host is built, because the service reads them when it is created and started. The
 * helpers read the service's package-visible fields directly instead of going through the UI.
 */
package com.dream.inputmethod.sinhala.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiTest {
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Waits for the emoji groups, which a background thread loads from the database. */
    private static void await(BooleanSupplier loaded) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, and then lets the assertion fail the
        // test if the load never showed.
        for (int i = 0; i < 100 && !loaded.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(loaded.getAsBoolean());
    }

    private static KeyboardHost host() throws InterruptedException {
        KeyboardHost host = new KeyboardHost();
        // A nonzero tenth category offset is taken as the sign that loading has finished.
        await(() -> host.service.categoryOffsets[9] != 0);
        return host;
    }

    private static boolean onEmojiPanel(KeyboardHost host) {
        // Compares by identity with the service's emoji keyboard object.
        return host.service.keyboardView.getKeyboard() == host.service.emojiKeyboard;
    }

    private static String spaceLabel(KeyboardHost host) {
        // Key index 2 of the emoji keyboard carries the name of the group now in view; the tests
        // read it to check which group is showing.
        return host.service.emojiKeyboard.keys.get(2).label.toString();
    }

    private static GridLayoutManager grid(KeyboardHost host) {
        return (GridLayoutManager) host.service.emojiRecyclerView.getLayoutManager();
    }

    /** The first emoji at the top of the panel. */
    private static String top(KeyboardHost host) {
        // Maps the grid's first visible position into emojiList, so this is only meaningful after
        // the grid has laid out.
        return host.service.emojiList.get(grid(host).findFirstVisibleItemPosition());
    }

    private static TextView cell(KeyboardHost host, int position) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, so callers
        // scroll the group into view and idle before asking for a cell.
        return (TextView) host.service.emojiRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void thePanelOpensFromEachEntryAndLeavesToTheLayoutBefore() throws Exception {
        KeyboardHost host = host();
        DreamKeyboardService service = host.service;
        service.suggestionsCandidateView.findViewById(R.id.candidate_button_emoji).performClick();
        assertTrue(onEmojiPanel(host));
        host.press(-101);
        assertSame(service.sinhalaKeyboard, service.keyboardView.getKeyboard());

        // the comma key in dedicated mode, then the symbols' face key
        host.press(44);
        assertTrue(onEmojiPanel(host));
        // In dedicated mode, 44 opens the panel and does not type a comma.
        assertEquals("", host.text());
        host.press(-102);
        assertSame(service.symbolsKeyboard, service.keyboardView.getKeyboard());
        host.press(-100);
        assertTrue(onEmojiPanel(host));
        host.press(-101);
        // -101 returns to whichever layout opened the panel, here the symbols and not the letters.
        assertSame(service.symbolsKeyboard, service.keyboardView.getKeyboard());

        // without the dedicated key the comma types and a long press on ?123 opens the panel
        preferences.edit().putBoolean("dedicated_emoji_key", false).apply();
        // A new host, so the service picks up the turned-off dedicated key.
        host = host();
        // After two presses of -2 the keyboard is on the layout where 44 types, as the comma in
        // the text shows.
        host.press(-2).press(-2).press(44);
        assertEquals(",", host.text());
        for (Keyboard.Key key : host.service.sinhalaKeyboard.keys) {
            if (key.codes[0] == -2) {
                // held, then released, through the keyboard view's touch events
                View view = host.service.keyboardView;
                // The centre of the key, so the touch falls inside it.
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                long time = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                // Advances the main looper's clock by 500 ms while the key is held, so the view's
                // long-press timer fires before the release.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // The same down time with an event time 500 ms later, so the view treats it as the
                // end of that one gesture.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        host.idle();
        assertTrue(onEmojiPanel(host));
        assertNotNull(host.service.candidateContainer.findViewById(R.id.emoji_category_nature_button));
        // the release reached the keyboard: back on the letters, keys type their own characters
        host.service.emojiCandidateView.findViewById(R.id.emoji_category_back_button).performClick();
        host.type("as.");
        // The comma typed earlier stays in front, and "as." arrives unchanged, showing the letters
        // layout is back and the release was consumed.
        assertEquals(",as.", host.text());
    }

    @Test
    public void categoryButtonsScrollToTheirGroupAndScrollingNamesIt() throws Exception {
        KeyboardHost host = host();
        host.press(44);
        // no recents yet: the panel starts at the smileys
        assertEquals("😀", top(host));
        assertEquals("Smileys & emotion", spaceLabel(host));
        host.service.emojiCandidateView.findViewById(R.id.emoji_category_nature_button).performClick();
        host.idle();
        assertEquals("🐶", top(host));
        assertEquals("Animals & nature", spaceLabel(host));
        host.service.emojiCandidateView.findViewById(R.id.emoji_category_objects_button).performClick();
        host.idle();
        assertEquals("📱", top(host));

        // back up over the activities to the travel group
        int row = cell(host, grid(host).findFirstVisibleItemPosition()).getHeight();
        // For a 100 px row this scrolls up 350 px.
        host.service.emojiRecyclerView.scrollBy(0, -7 * row / 2);
        host.idle();
        assertEquals(host.service.getString(R.string.emoji_category_travel), spaceLabel(host));
        // Scrolling alone must move the selected category button, not just the space key's label.
        assertEquals(R.id.emoji_category_travel_button, host.service.selectedEmojiCategoryButton.getId());
    }

    @Test
    public void aTappedEmojiIsTypedAndLongPressTogglesAFavourite() throws Exception {
        KeyboardHost host = host();
        DreamKeyboardService service = host.service;
        host.type("hi").press(44);
        // The first occurrence is used; no recents exist yet, so this is the animals group's copy.
        int dog = service.emojiList.indexOf("🐶");
        service.emojiCandidateView.findViewById(R.id.emoji_category_nature_button).performClick();
        host.idle();
        cell(host, dog).performClick();
        host.idle();
        // The typed word was capitalised at the field's start, and the emoji is appended after it.
        assertEquals("Hi🐶", host.text());
        // Recents are stored as a List's toString, in brackets and comma-separated.
        assertEquals("[🐶]", preferences.getString("recent_emojis", ""));

        cell(host, dog).performLongClick();
        assertEquals("[🐶]", preferences.getString("favourite_emojis", ""));
        // A favourite is placed at the very front of the list.
        assertEquals("🐶", service.emojiList.get(0));
        service.emojiCandidateView.findViewById(R.id.emoji_category_favourites_button).performClick();
        host.idle();
        cell(host, 0).performLongClick();
        assertEquals("[]", preferences.getString("favourite_emojis", ""));
        // Once the only favourite is removed, its slot stays as an empty padding entry instead of
        // shifting the list.
        assertEquals("", service.emojiList.get(0));

        // reopened, the recent group shows the emoji first
        host.press(-101).press(44);
        assertEquals(host.service.getString(R.string.emoji_category_recent), spaceLabel(host));
        assertEquals("🐶", top(host));
    }

    @Test
    public void recentEmojisStayUniqueAndCappedAtAPage() throws Exception {
        KeyboardHost host = host();
        DreamKeyboardService service = host.service;
        // Exactly a page of recents, so the list starts full and the cap is tested on the first
        // tap.
        String[] recents = new String[service.emojisPerPage];
        Arrays.fill(recents, "★");
        recents[0] = "😀";
        recents[1] = "🐶";
        preferences.edit().putString("recent_emojis", Arrays.toString(recents)).apply();
        host.press(44);
        // an emoji already there moves to the front
        int dog = service.emojiList.lastIndexOf("🐶");
        service.emojiCandidateView.findViewById(R.id.emoji_category_nature_button).performClick();
        host.idle();
        cell(host, dog).performClick();
        assertEquals("🐶", service.recentEmojis.get(0));
        assertEquals("😀", service.recentEmojis.get(1));
        // Moving an existing emoji to the front must not grow the list.
        assertEquals(service.emojisPerPage, service.recentEmojis.size());
        // a new one drops the oldest
        int cat = service.emojiList.lastIndexOf("🐱");
        cell(host, cat).performClick();
        assertEquals("🐱", service.recentEmojis.get(0));
        assertEquals(service.emojisPerPage, service.recentEmojis.size());
        // The new emoji sits just before the dog, which moved one place back as the oldest entry
        // fell off.
        assertEquals(1, service.recentEmojis.indexOf("🐶") - service.recentEmojis.indexOf("🐱"));
    }

    @Test
    public void groupsArePaddedToWholeRowsWithABlankRowBetween() throws Exception {
        DreamKeyboardService service = host().service;
        int columns = service.emojiColumnCount;
        // Every group is padded to whole rows, so the list's length is a multiple of the column
        // count.
        assertEquals(0, service.emojiList2.size() % columns);
        // the smileys take one row, then a blank row, then the people start
        assertEquals(Arrays.asList("😀", "😂", "❤️"), service.emojiList2.subList(0, 3));
        // With 8 columns, indices 3 to 15 are blank: five pad out the first row, then a full blank
        // row follows, and the next group starts at 16.
        for (int i = 3; i < 2 * columns; i++) {
            assertEquals("", service.emojiList2.get(i));
        }
        assertEquals("👋", service.emojiList2.get(2 * columns));
    }

    @Test
    public void theSkinToneSettingSwapsTheTonedVariant() throws Exception {
        preferences.edit().putString("emoji_skin_tone", "medium skin tone").apply();
        DreamKeyboardService service = host().service;
        // The position just before the thumb is taken to hold the waving hand's toned variant.
        int people = service.emojiList2.indexOf("👍") - 1;
        assertEquals("👋🏽", service.emojiList2.get(people));
        // Neither the plain form nor another tone is left in the list once a tone is chosen.
        assertTrue(!service.emojiList2.contains("👋") && !service.emojiList2.contains("👋🏻"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void theFullSetShowsEmojiTheFontCannotDraw() throws Exception {
        KeyboardHost host = host();
        // without glyphs every group is blank
        assertEquals("", host.service.emojiList2.get(0));
        preferences.edit().putBoolean("enable_full_emoji_set", true).apply();
        // These static flags, together with startInput, make the service reload the groups with
        // the full set turned on.
        DreamKeyboardService.settingsChanged = true;
        DreamKeyboardService.pendingEmojiLoad = true;
        host.startInput();
        // The reload runs on the background thread again, so it is polled for.
        await(() -> host.service.emojiList2.size() > 0 && "😀".equals(host.service.emojiList2.get(0)));
    }

    @Test
    public void aDownloadedEmojiFontIsUsedByThePanel() throws Exception {
        KeyboardHost host = host();
        File font = new File(RuntimeEnvironment.getApplication().getDir("emoji_fonts", 0), "emoji_font_apple.ttf");
        // A bundled font is copied in under the file name the "apple" style looks for, so loading
        // it yields a real Typeface.
        Files.copy(new File("src/main/res/font/roboto_medium.ttf").toPath(), font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        preferences.edit().putString("emoji_font_style", "apple").apply();
        // as the settings screen asks once the font is chosen
        DreamKeyboardService.settingsChanged = true;
        // Raising both flags before startInput makes the service take up the new font.
        DreamKeyboardService.emojiFontChanged = true;
        host.startInput();
        host.press(44);
        Typeface typeface = host.service.emojiAdapter.typeface;
        assertNotNull(typeface);
        // The adapter's typeface must reach the cells themselves.
        assertSame(typeface, cell(host, grid(host).findFirstVisibleItemPosition()).getTypeface());
    }

    @Test
    public void theEmojiRowShowsRecentsOrFavouritesAtTheChosenSize() throws Exception {
        // With emoji_size 100, the assertion below expects cells at twice the base text dimension,
        // to within 1 px.
        preferences.edit().putBoolean("emoji_row", true).putInt("emoji_size", 100)
                .putString("recent_emojis", "[🐶, 😀]").putString("favourite_emojis", "[★]").apply();
        KeyboardHost host = host();
        RecyclerView row = host.service.emojiRecyclerView;
        assertNotNull(host.service.keyboardContainer.findViewById(R.id.keyboard_recycler_view));
        // In recent mode the row holds the recents in their stored order.
        assertEquals(Arrays.asList("🐶", "😀"), host.service.emojiList);
        host.idle();
        TextView first = (TextView) row.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(2 * host.service.getResources().getDimensionPixelSize(R.dimen.emoji_item_text_size),
                first.getTextSize(), 1f);
        first.performClick();
        assertEquals("🐶", host.text());

        preferences.edit().putString("emoji_row_type", "favourite").apply();
        host = host();
        // A new host is built so that the changed row type is read.
        assertEquals(Arrays.asList("★"), host.service.emojiList);
    }
}
