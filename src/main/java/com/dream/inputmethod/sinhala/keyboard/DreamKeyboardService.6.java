package com.dream.inputmethod.sinhala.keyboard;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.SpeechRecognizer;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.clipboard.ClipboardAdapter;
import app.clipboard.ClipboardDatabase;
import config.ConfigHolder;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiAdapter;
import app.emoji.EmojiDatabaseHelper;
import font.StylishFontManager;
import app.util.RuntimeUtils;
import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.clipboard.AddNewClipActivity;
import com.dream.inputmethod.sinhala.common.SwitchButton;
import com.dream.inputmethod.sinhala.permissions.MicPermissionActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Input method service for the Sinhala keyboard. It also serves as the listener for key actions,
 * emoji picks, view clicks and long clicks, clipboard callbacks and stylish font picks.
 */
public class DreamKeyboardService extends InputMethodService
        implements BaseKeyboardView.KeyboardActionListener, EmojiAdapter.EmojiSelectionListener,
        View.OnClickListener, View.OnLongClickListener, ClipboardAdapter.ClipboardCallback,
        StylishFontManager.StylishFontListener {

    public SharedPreferences preferences;
    public SuggestionsDatabase dictionaryDatabase;
    public EmojiDatabaseHelper emojiDatabase;
    public ClipboardDatabase clipboardDatabase;

    public String currentLanguage;

    // ===== UI state =====
    public static boolean emojiPanelVisible2 = false;
    public boolean micChecked;

    public static boolean directInputMode = false;

    // ===== Keyboards =====
    public KeyboardLayout sinhalaKeyboard, emojiKeyboard, alternateKeyboard, clipboardKeyboard;
    public KeyboardLayout phoneKeyboard, dateKeyboard;
    public KeyboardLayout activeKeyboard;

    // ===== Keys =====
    public Keyboard.Key keyboardActionListener;
    public Keyboard.Key emojiKeyboardListener;

    // ===== Caches/config =====
    public Typeface typeface;
    public Drawable altBackground;
    public Handler uiHandler;

    // ===== Views/panels =====
    public DreamKeyboardView keyboardView;

    public View candidateBar, clipboardView, candidateRow, voiceTypingPanel;

    public View emojiPanel;
    public View suggestionPanel, backspaceView;
    public CustomTextView suggestedWordView1, suggestedWordView2, suggestedWordView3;

    // ===== Clipboard panel =====
    public ClipboardAdapter clipboardPanel;

    public RecyclerView emojiRecyclerView;
    public int emojiColumnCount, emojisPerPage = 80;
    public StylishFontManager clipboardListener2;
    public SwitchButton clipboardSwitch;

    // ===== Tabs =====
    public Button sinhalaTabButton, englishTabButton;

    // ===== Speech =====
    public HandlerThread speechThread;
    public Handler speechHandler;
    public SpeechRecognizer speechRecognizer;

    // ===== Internal state =====
    public boolean keyboardReady = false;

    public boolean autoSwitchEnabled;
    public boolean capsEnabled, shiftPressed;
    public boolean candidateShown, candidateScrollable, autoSpace = true;
    public boolean emojiPanelVisible;

    public String composingWord = "";

    public long lastKeyTime = 0L;

    public final ArrayList<String> pendingWords = new ArrayList<>();
    public final List<Character> limitedLetters =
            Arrays.asList('q', 'w', 'y', 'u', 'o', 'f', 'k', 'z', 'v', 'm');

    public final int[] categoryOffsets = new int[10]; // scroll offsets of the emoji categories
    public int emojiBaseOffset = 0;

    // ===== Emoji cursors =====
    public final int[] emojiSectionOffsets = new int[2]; // scroll offsets of the recent and emotions categories

    public final ArrayList<String> favouriteEmojis = new ArrayList<>();

    public int emojiCategoryIndex = 0;
    public ArrayList<String> candidateList = null;

    public boolean clipboardVisible = false, refreshOnTabSwitch = false;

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
            // When currentLanguage is "2", the Sinhala tab shows the phone layout with direct
            // input off. Otherwise it shows the Sinhala layout with direct input on.
            if (currentLanguage.equals("2")) {
                directInputMode = false;
                keyboardView.setKeyboard(phoneKeyboard);
            } else {
                // The labels of the two tracked keys are swapped on every tab change, so both tab
                // branches must keep setting them together.
                emojiKeyboardListener.label = "සිංහල";
                keyboardActionListener.label = "En";
                directInputMode = true;
                keyboardView.setKeyboard(sinhalaKeyboard);
                hideEmojiPanelIfIdle();
            }

            selectTopTab(sinhalaTabButton);
            // Tab switches restore the default state only when refreshOnTabSwitch is set.
            applyState = refreshOnTabSwitch;
        } else if (vId == R.id.candidate_button_english_tab)

        {
            emojiKeyboardListener.label = getString(R.string.english_uppercase);
            keyboardActionListener.label = "සිං";
            directInputMode = false;
            keyboardView.setKeyboard(sinhalaKeyboard);
            hideEmojiPanelIfIdle();
            selectTopTab(englishTabButton);
            applyState = refreshOnTabSwitch;
        } else if (vId == R.id.candidate_suggestions_back)

        {
            Keyboard kb2 = keyboardView.getKeyboard();
            // Going back from suggestions returns to the candidate bar on the Sinhala, phone and
            // date layouts, and to the suggestion panel on any other layout.
            if (kb2 == sinhalaKeyboard || kb2 == phoneKeyboard || kb2 == dateKeyboard) {
                setCandidateView(candidateBar);
            } else {
                setCandidateView(suggestionPanel);
            }
        } else if (vId == R.id.candidate_button_voice)

        {
            // The permission is read before the SDK check but only acts on API 23 and up. Older
            // releases grant permissions at install time, so that branch goes straight to the
            // network check.
            int permission = ConfigHolder.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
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
            setCandidateView(candidateBar);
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
                setCandidateView(clipboardView);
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
                emojiRecyclerView.setAdapter(clipboardPanel);
                emojiRecyclerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                clipboardPanel.notifyDataSetChanged();
                clipboardVisible = true;
            }
        } else if (vId == R.id.candidate_button_stylish_fonts)

        {
            updateSuggestionsAllowed();
            setCandidateView(candidateRow);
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
            emojiRecyclerView.setAdapter(clipboardListener2);
            emojiRecyclerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            clipboardListener2.notifyDataSetChanged();

        } else if (vId == R.id.clipboard_title)

        {
            // Tapping the title toggles the switch, except while clips are being selected.
            if (!clipboardPanel.selectionMode)
                clipboardSwitch.setChecked(!clipboardSwitch.isChecked());

        } else if (vId == R.id.stylish_fonts_back_button)

        {
            resetKeyboardState(false);
            applyState = false;
        } else if (vId == R.id.clipboard_back_button)

        {
            // In selection mode, back only leaves the selection and the keyboard stays on the
            // clipboard.
            if (clipboardPanel.selectionMode)
                resetClipboardPanel();
            else
                resetKeyboardState(false);
            applyState = false;
        } else if (vId == R.id.add_a_clip_button)

        {
            // In selection mode this button deletes the selected clips. Outside it, the button
            // opens the add-clip screen.
            if (clipboardPanel.selectionMode) {

                // Nothing happens if the database is closed or no clip is selected.
                if (clipboardDatabase.isDatabaseOpen()) {
                    if (clipboardPanel.selectedItems.size() > 0) {
                        // one "?" placeholder per selected clip
                        StringBuilder builder = new StringBuilder("(");
                        ArrayList<String> arrayList = clipboardPanel.selectedItems;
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
                            clipboardPanel.notifyDataSetChanged();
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
            keyboardView.setKeyboard(alternateKeyboard);
            setCandidateView(emojiPanel);
        } else if (vId == R.id.text_editing_back_button)

        {
            setCandidateView(candidateBar);
            // performClick runs onClick again for the tab, and that nested call decides the
            // restore itself. applyState is then cleared so the outer call does not restore a
            // second time.
            if (!autoSpace)
                sinhalaTabButton.performClick();
            else
                englishTabButton.performClick();
            applyState = false;
            if (emojiPanelVisible2) {
                sendAltRightUp();
            }
        } else if (vId == R.id.emoji_category_back_button)

        {
            applyKeyboardMode();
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
            // The recent and emotions categories scroll to emojiSectionOffsets plus
            // emojiBaseOffset.
            scrollCandidatesTo(emojiSectionOffsets[0] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_emotions_button)

        {
            showEmotionsCategory();
            scrollCandidatesTo(emojiSectionOffsets[1] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_people_button)

        {
            selectCategoryButton(R.id.emoji_category_people_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_people);
            emojiCategoryIndex = 4;
            // The people through stylish-chars categories use categoryOffsets[emojiCategoryIndex -
            // 4] plus emojiBaseOffset. For example, flags has index 11 and reads
            // categoryOffsets[7].
            scrollCandidatesTo(categoryOffsets[0] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_nature_button)

        {
            selectCategoryButton(R.id.emoji_category_nature_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_nature);
            emojiCategoryIndex = 5;
            scrollCandidatesTo(categoryOffsets[1] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_food_button)

        {
            selectCategoryButton(R.id.emoji_category_food_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_food);
            emojiCategoryIndex = 6;
            scrollCandidatesTo(categoryOffsets[2] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_travel_button)

        {
            selectCategoryButton(R.id.emoji_category_travel_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_travel);
            emojiCategoryIndex = 7;
            scrollCandidatesTo(categoryOffsets[3] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_activities_button)

        {
            selectCategoryButton(R.id.emoji_category_activities_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_activities);
            emojiCategoryIndex = 8;
            scrollCandidatesTo(categoryOffsets[4] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_objects_button)

        {
            selectCategoryButton(R.id.emoji_category_objects_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_objects);
            emojiCategoryIndex = 9;
            scrollCandidatesTo(categoryOffsets[5] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_symbols_button)

        {
            selectCategoryButton(R.id.emoji_category_symbols_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_symbols);
            emojiCategoryIndex = 10;
            scrollCandidatesTo(categoryOffsets[6] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_flags_button)

        {
            selectCategoryButton(R.id.emoji_category_flags_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_flags);
            emojiCategoryIndex = 11;
            scrollCandidatesTo(categoryOffsets[7] + emojiBaseOffset);
        } else if (vId == R.id.emoji_category_stylish_chars_button)

        {
            selectCategoryButton(R.id.emoji_category_stylish_chars_button);
            keyboardView.setEmojiCategoryName(R.string.emoji_category_stylish_chars);
            emojiCategoryIndex = 12;
            scrollCandidatesTo(categoryOffsets[8] + emojiBaseOffset);
        }
        if (
                applyState)
            restoreDefaultState();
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
        emojiColumnCount = resources.getDimensionPixelSize(R.dimen.emoji_item_size);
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
        emojisPerPage = 4 * (rows / emojiColumnCount);
    }

}
