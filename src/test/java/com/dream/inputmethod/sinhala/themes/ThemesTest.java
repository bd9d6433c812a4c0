/*
 * Robolectric tests drive the theme store and its preview activities through their views. tile()
 * scrolls the outer category list and reads a tile from that category's inner row, preview()
 * clicks the tile and builds the activity from the intent the store started, and apply() presses
 * the button labelled with the apply string. Applying writes the theme and any picked colours to
 * the default SharedPreferences. Later assertions read those values back, and the keyboard host
 * reads them when its input starts. Each test gets a fresh application, so preferences and the
 * app's private folders start empty.
 */
package com.dream.inputmethod.sinhala.themes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.list.ThemeCategoryAdapter;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;
import com.dream.inputmethod.sinhala.keyboard.KeyboardHost;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the activities write to, so assertions can read what
     * Apply stored.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** The tile of a theme in a category row of the store, scrolled into view. */
    static View tile(ThemesStoreActivity store, int category, int position) {
        // Only the outer row is scrolled; the tile's position must already be laid out inside its
        // inner row, or findViewHolderForAdapterPosition gives null.
        store.recyclerView.scrollToPosition(category);
        // The outer list binds its view holders only once layout runs on the main looper, so the
        // scroll is followed by idling it before the holder is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView row = ((ThemeCategoryAdapter.CategoryViewHolder)
                store.recyclerView.findViewHolderForAdapterPosition(category)).recyclerView;
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A tile counts as marked when its selected-mark view has any background at all; what that
     * background is doesn't matter here.
     */
    private static boolean marked(View tile) {
        return tile.findViewById(R.id.theme_selected_mark).getBackground() != null;
    }

    /** Taps a tile and opens the preview the store starts. */
    static PreviewThemeActivity preview(ThemesStoreActivity store, int category, int position) {
        tile(store, category, position).performClick();
        // The click must start PreviewThemeActivity. getNextStartedActivity takes that intent off
        // the shadow's queue, so calling preview() again on the same store reads the next click's
        // intent, and setup() runs create, start and resume with it.
        Intent started = shadowOf(store).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewThemeActivity.class, started).setup().get();
    }

    static void apply(PreviewThemeActivity preview) {
        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its visible text rather than by id; get(0) takes the first view
        // in the decor tree whose text matches.
        preview.getWindow().getDecorView().findViewsWithText(buttons, preview.getString(R.string.apply), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    private static void drag(ColorSeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        float radius = bar.getHeight() / 2f;
        // Only ACTION_DOWN is sent, so the seek bar must pick its value on touch down. x is spread
        // across the track inset by half the bar's height at each end: width 700 and height 20
        // give radius 10, and fraction 1/7 gives 10 + 680/7 ≈ 107.1. y is the vertical centre.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                radius + fraction * (bar.getWidth() - 2 * radius), radius, 0));
    }

    private static int background(PreviewThemeActivity preview) {
        // The cast fails on a gradient background, so this helper is only used for solid-colour
        // previews.
        return ((ColorDrawable) preview.findViewById(R.id.keyboard_theme_imageview).getBackground()).getColor();
    }

    @Test
    public void theStoreListsSixCategoriesMarksTheAppliedThemeAndRefreshesAfterAnApply() {
        ActivityController<ThemesStoreActivity> controller = Robolectric.buildActivity(ThemesStoreActivity.class).setup();
        ThemesStoreActivity store = controller.get();
        // There are six outer rows, and the sixth is recognised as the custom category by its
        // title string.
        assertEquals(6, store.adapter.getItemCount());
        assertEquals(store.getString(R.string.themes_category_custom), store.adapter.section.get(5).themeCategory);
        // With nothing stored yet, the first colour theme carries the mark.
        assertTrue(marked(tile(store, 0, 0)));
        assertFalse(marked(tile(store, 0, 3)));
        // Category 2 holds a single theme; its inner row's adapter has one item.
        assertEquals(1, ((RecyclerView) tile(store, 2, 0).getParent()).getAdapter().getItemCount());

        apply(preview(store, 0, 3));
        // Apply stores the theme's colorThemes entry under current_theme_value, so tile (0, 3)
        // maps to colorThemes[3].
        assertEquals(ThemesStoreActivity.colorThemes[3], preferences.getString("current_theme_value", ""));
        // The store stays open while the preview runs. Cycling it from pause back to resume, then
        // idling, must move the mark without recreating the activity.
        controller.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(marked(tile(store, 0, 3)));
        assertFalse(marked(tile(store, 0, 0)));
    }

    @Test
    public void closingTheStoreKeepsOnlyTheFilesOfTheAppliedTheme() throws Exception {
        // Destroying the store must delete every file in these three private folders except those
        // of the theme named in current_theme_value.
        File animated = app.getDir("animated_themes", 0);
        File kept = new File(animated, "animated_theme_07.gif");
        File other = new File(animated, "animated_theme_03.gif");
        File image = new File(app.getDir("image_themes", 0), "image_theme_cars_01.jpg");
        File custom = new File(app.getDir("custom_themes", 0), "custom_theme.jpeg");
        for (File file : new File[]{kept, other, image, custom}) {
            assertTrue(file.createNewFile());
        }
        // The current theme is animatedThemes[7], and its folder is given under
        // animated_theme_path; with these, only animated_theme_07.gif is expected to survive.
        preferences.edit().putString("current_theme_value", ThemesStoreActivity.animatedThemes[7])
                .putString("animated_theme_path", animated.getPath()).apply();
        Robolectric.buildActivity(ThemesStoreActivity.class).setup().destroy();
        assertTrue(kept.exists());
        assertFalse(other.exists() || image.exists() || custom.exists());

        // lite mode on with no animated theme stored from before it: no animated file is kept
        preferences.edit().putString("current_theme_value", ThemesStoreActivity.colorThemes[0])
                .putBoolean("enable_lite_mode", true).apply();
        Robolectric.buildActivity(ThemesStoreActivity.class).setup().destroy();
        // Once lite mode is on and the current theme is a colour theme, the animated file is
        // removed as well.
        assertFalse(kept.exists());
    }

    @Test
    public void aPreviewShowsTheThemeBehindAThemedKeyboard() {
        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        // a dark colour: light labels
        PreviewThemeActivity preview = preview(store, 0, 3);
        assertEquals(Color.parseColor("#1564C0"), background(preview));
        // The preview lays out a real keyboard, not only a picture of the theme.
        assertNotNull(preview.keyboardPreview.getKeyboard());
        assertEquals(preview.getColor(R.color.key_label_color), preview.keyboardPreview.primaryLabelColor);
        // a light colour: dark labels and light keys
        preview = preview(store, 0, 0);
        assertEquals(preview.getColor(R.color.key_label_color_light_theme), preview.keyboardPreview.primaryLabelColor);
        assertEquals(preview.getColor(R.color.secondary_key_label_color_light_theme), preview.keyboardPreview.secondaryLabelColor);

        // the RGB theme draws a colour wave over black and can't be customised
        preview = preview(store, 2, 0);
        assertEquals(Color.BLACK, background(preview));
        assertNotNull(preview.keyboardPreview.keyGradient);
        assertFalse(preview.keyBorderSwitch.isEnabled());
    }

    @Test
    public void gradientsTakeTwoOrThreeStops() {
        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        // Category 1 holds gradient themes: theme 0 has two stops and theme 5 has three.
        GradientDrawable two = (GradientDrawable) preview(store, 1, 0).findViewById(R.id.keyboard_theme_imageview).getBackground();
        assertArrayEquals(new int[]{Color.parseColor("#4444EE"), Color.BLACK}, two.getColors());
        GradientDrawable three = (GradientDrawable) preview(store, 1, 5).findViewById(R.id.keyboard_theme_imageview).getBackground();
        assertEquals(3, three.getColors().length);
        GradientDrawable tile = (GradientDrawable) tile(store, 1, 5).findViewById(R.id.theme_item_image_view).getBackground();
        // The store tile and the preview build the same colour array for the same theme.
        assertArrayEquals(three.getColors(), tile.getColors());
    }

    @Test
    public void previewControlsChangeThePreviewAndAreKeptForApply() {
        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        PreviewThemeActivity preview = preview(store, 0, 3);
        // the border switch and its label
        Object withBorders = preview.keyboardPreview.keysBackground;
        // Clicking the text beside the switch toggles the switch itself. The keyboard preview then
        // holds a different keys-background object; only the object's identity is compared, not
        // its content.
        preview.findViewById(R.id.key_border_switch_text).performClick();
        assertFalse(preview.keyBorderSwitch.isChecked());
        assertFalse(withBorders == preview.keyboardPreview.keysBackground);

        // Each colour button chooses which target the seek bar edits. The test relies on 1/7 of
        // the track giving Color.RED and 5/7 giving Color.BLUE.
        preview.findViewById(R.id.keyboard_key_labels_btn).performClick();
        drag(preview.colorSeekBar, 1f / 7);
        assertEquals(Color.RED, preview.keyboardPreview.primaryLabelColor);
        preview.findViewById(R.id.keyboard_candidate_icons_btn).performClick();
        drag(preview.colorSeekBar, 5f / 7);
        assertEquals(Color.BLUE, preview.keyboardPreview.tertiaryLabelColor);
        // going back to the labels moves the picker to their colour
        preview.findViewById(R.id.keyboard_key_labels_btn).performClick();
        // position is a fraction of the track, checked to within 0.01.
        assertEquals(1f / 7, preview.colorSeekBar.position, 0.01f);

        apply(preview);
        // Only the targets that were picked get a colour. The enter key colour was never set and
        // is stored as 0; it is read with default -1 so that a stored 0 is told apart from a
        // missing key. is_key_border_on follows the switch.
        assertEquals(Color.RED, preferences.getInt("keyboard_key_labels_color", 0));
        assertEquals(Color.BLUE, preferences.getInt("keyboard_candidate_icons_color", 0));
        assertEquals(0, preferences.getInt("keyboard_enter_key_color", -1));
        assertFalse(preferences.getBoolean("is_key_border_on", true));
        assertEquals(preview.getString(R.string.theme_applied_message), ShadowToast.getTextOfLatestToast());
        // Apply shows a confirmation toast and closes the preview.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void theKeyboardShowsTheAppliedThemeWhenItsViewStarts() {
        // The host builds its input view before any theme is applied, so the background starts at
        // the default solid colour.
        KeyboardHost host = new KeyboardHost();
        ImageView background = host.inputView.findViewById(R.id.keyboard_theme_background);
        assertEquals(Color.parseColor("#CBCBCB"), ((ColorDrawable) background.getBackground()).getColor());

        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        PreviewThemeActivity preview = preview(store, 1, 0);
        preview.findViewById(R.id.keyboard_enter_key_btn).performClick();
        drag(preview.colorSeekBar, 3f / 7);
        preview.findViewById(R.id.keyboard_candidate_icons_btn).performClick();
        drag(preview.colorSeekBar, 1f / 7);
        apply(preview);
        // Only startInput makes the service read the stored theme. The background view fetched
        // earlier now holds the gradient, so the service restyles the existing view instead of
        // replacing it.
        host.startInput();
        DreamKeyboardService service = host.service;
        assertArrayEquals(new int[]{Color.parseColor("#4444EE"), Color.BLACK}, ((GradientDrawable) background.getBackground()).getColors());
        // no label colour was picked: the theme's own stays
        assertEquals(service.getColor(R.color.key_label_color), service.keyboardView.primaryLabelColor);
        // The enter key colour from 3/7 becomes a colour filter on the enter key's current
        // drawable. The candidate icon colour from 1/7 tints the voice button and also sets the
        // clipboard title's text colour.
        assertNotNull(service.keyboardView.enterKeyBackground.getCurrent().getColorFilter());
        ImageView voice = service.mainCandidateView.findViewById(R.id.candidate_button_voice);
        assertNotNull(voice.getColorFilter());
        assertEquals(Color.RED, ((TextView) service.clipboardTitle).getCurrentTextColor());
    }

    @Test
    public void upLeavesTheStoreAndThePreview() {
        ThemesStoreActivity store = Robolectric.buildActivity(ThemesStoreActivity.class).setup().get();
        PreviewThemeActivity preview = preview(store, 0, 1);
        // Up finishes the preview, and then the store. Nothing was applied, so current_theme_value
        // stays unset.
        shadowOf(preview).clickMenuItem(android.R.id.home);
        assertTrue(preview.isFinishing());
        shadowOf(store).clickMenuItem(android.R.id.home);
        assertTrue(store.isFinishing());
        assertNull(preferences.getString("current_theme_value", null));
    }
}
