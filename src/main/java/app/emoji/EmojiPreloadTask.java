/*
 * Rebuilds the service's emoji list from scratch. It clears the list and resets the page slot,
 * then asks the service to load each MAIN_GROUPS entry one call at a time, so groups are appended
 * in array order.
 */
package app.emoji;

import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;

/**
 * Loads every emoji group from the emoji database into the service's emoji list, in the order the
 * category buttons show them.
 */
public class EmojiPreloadTask implements Runnable {
    public static final String[] MAIN_GROUPS = {"Smileys & Emotion", "People & Body", "Animals & Nature",
            "Food & Drink", "Travel & Places", "Activities", "Objects", "Symbols", "Flags", "Stylish Characters"};

    public final DreamKeyboardService service;

    public EmojiPreloadTask(DreamKeyboardService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.emojiList2.clear();
        service.pageSlot = 0;
        for (String group : MAIN_GROUPS) {
            DreamKeyboardService.loadEmojiGroup(service, new String[]{group});
        }
    }
}
