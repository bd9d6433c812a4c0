/*
 * Shows the word and shortcut pairs stored in personal_dictionary_table. One reusable dialog adds
 * and edits them, a popup from the adapter deletes them, and menu items clear the table or set a
 * dictionary password. onCreate opens a SuggestionsDatabase, makes sure the table exists and fills
 * the parallel words and shortcuts lists that the adapter reads directly. It then builds the
 * add-word dialog and keeps its views in public fields, so the adapter and listener classes can
 * reuse them. After an insert, loadWords refills both lists from the database and the adapter is
 * notified. The database and the banner ad are released in onDestroy.
 */
package com.dream.inputmethod.sinhala.suggestions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.CancelButtonListener;
import app.dictionary.ClearDictionaryListener;
import app.dictionary.CloseDialogListener;
import app.dictionary.DismissDialogListener;
import app.dictionary.SavePasswordListener;
import app.dictionary.SinhalaInputFilter;
import app.dictionary.SuggestionsDatabase;

import com.dream.inputmethod.sinhala.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.Objects;

import common.BaseActivity;

public class PersonalDictionaryActivity extends BaseActivity implements
        PersonalDictionaryAdapter.OnItemClickListener,
        PersonalDictionaryAdapter.OnItemLongClickListener {

    public AdView adView;
    public AlertDialog addWordDialog;
    /**
     * words and shortcuts are parallel: index i of each comes from the same row. The adapter holds
     * these same list objects, so they are cleared and refilled in place and never replaced.
     */
    public ArrayList<String> words = new ArrayList<>();
    public ArrayList<String> shortcuts = new ArrayList<>();
    public LayoutInflater inflater;
    public Button positiveButton;
    public EditText wordInput;
    public EditText shortcutInput;

    /**
     * Can stay unopened if openDatabase throws; reads and writes here check isDatabaseOpen first.
     */
    public SuggestionsDatabase dictionaryDatabase;
    public TextView dialogTitle;
    public PersonalDictionaryAdapter adapter;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_dictionary);

        RecyclerView rv = findViewById(R.id.personal_dictionary_recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new PersonalDictionaryAdapter(this, words, shortcuts);
        rv.setAdapter(adapter);

        // The activity registers as both listeners because the adapter's view holder casts each
        // listener back to PersonalDictionaryActivity to reach the dialog fields.
        adapter.clickListener = this;
        adapter.longClickListener = this;

        inflater = this.getLayoutInflater();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        dictionaryDatabase = new SuggestionsDatabase(this);

        // A failed open is swallowed here; the isDatabaseOpen checks later decide whether the
        // lists can be filled.
        try {

            dictionaryDatabase.openDatabase();

        } catch (SQLException ignored) {}

        dictionaryDatabase.createPersonalDictionaryTable();

        // Must run after the adapter is assigned, because loadWords calls adapter.getItemCount().
        loadWords();

        @SuppressLint("InflateParams")
        View addWordLayout = inflater.inflate(R.layout.alert_dialog_add_new_dictionary_word,
                null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through its buttons.
        builder.setCancelable(false);
        builder.setView(addWordLayout);

        // Created once and reused for both adding and updating. showAddWordDialog and the
        // adapter's onClick each reset the title, texts and positive-button listener before use.
        addWordDialog = builder.create();

        Objects.requireNonNull(addWordDialog.getWindow()).setGravity(Gravity.NO_GRAVITY);

        dialogTitle = addWordLayout.findViewById(R.id.alert_dialog_title);
        wordInput = addWordLayout.findViewById(R.id.input_field_1);
        shortcutInput = addWordLayout.findViewById(R.id.input_field_2);
        positiveButton = addWordLayout.findViewById(R.id.positive_button);
        Button negativeButton = addWordLayout.findViewById(R.id.negative_button);

        // Shortcuts pass the SinhalaInputFilter and are capped at 6 characters; the word field
        // gets no filter here.
        shortcutInput.setFilters(new InputFilter[] {

                new SinhalaInputFilter(this),
                new InputFilter.LengthFilter(6)

        });

        negativeButton.setOnClickListener(new CancelButtonListener(this));

        // Create an ad.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);

        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_ad_container);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.personal_dictionary_menu, menu);

        MenuItem changePasswordButton = menu.findItem(R.id.lock_dictionary_menu_item);

        // An empty string stands for no stored password. Any non-empty stored password relabels
        // the lock item as a change-password action.
        String password = prefs.getString("personal_dictionary_password", "");

        if (!password.equals("")) {

            changePasswordButton.setTitle(R.string.change_dictionary_password_menu_title);

        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Closed only when open, since the open in onCreate may have failed.
        if (dictionaryDatabase.isDatabaseOpen()) {

            dictionaryDatabase.close();

        }

        if (adView != null)
            adView.destroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemID = item.getItemId();

        // The toolbar's up arrow acts like the back button.
        if (itemID == android.R.id.home) {

            onBackPressed();
            return true;

        }

        // The clearing itself happens in ClearDictionaryListener, which gets this activity and the
        // dialog; the negative button only dismisses the dialog.
        if (itemID == R.id.clear_dictionary_menu_item) {

            @SuppressLint("InflateParams")
            View clearDictionaryLayout = inflater.inflate(R.layout.alert_dialog_with_message,
                    null);

            AlertDialog.Builder clearDictionaryDialogBuilder = new AlertDialog.Builder(this);
            clearDictionaryDialogBuilder.setCancelable(true);
            clearDictionaryDialogBuilder.setView(clearDictionaryLayout);

            AlertDialog clearDictionaryDialog = clearDictionaryDialogBuilder.create();

            Objects.requireNonNull(clearDictionaryDialog.getWindow()).setGravity(Gravity.NO_GRAVITY);
            clearDictionaryDialog.show();

            TextView clearDictionaryAlertTitle = clearDictionaryLayout.findViewById(R.id.alert_dialog_title);
            clearDictionaryAlertTitle.setText(R.string.clear_dictionary_alert_title);

            TextView clearDictionaryAlertMessage = clearDictionaryLayout.findViewById(R.id.alert_dialog_message);
            clearDictionaryAlertMessage.setText(R.string.clear_dictionary_alert_message);

            Button positiveButton = clearDictionaryLayout.findViewById(R.id.alert_dialog_positive_button);
            positiveButton.setText(R.string.ok_1);
            positiveButton.setOnClickListener(new ClearDictionaryListener(this, clearDictionaryDialog));

            Button negativeButton = clearDictionaryLayout.findViewById(R.id.alert_dialog_negative_button);
            negativeButton.setText(R.string.cancel_translated);
            negativeButton.setOnClickListener(new DismissDialogListener(this, clearDictionaryDialog));

        } else if (itemID == R.id.lock_dictionary_menu_item) {

            // Two password fields go to SavePasswordListener with the dialog. The window null
            // check guards the gravity and keyboard settings, and the keyboard is forced visible
            // for typing.
            @SuppressLint("InflateParams")
            View personalDictionaryPasswordLayout = inflater.inflate(R.layout.alert_dialog_set_dictionary_password, null);

            AlertDialog.Builder setPasswordDialogBuilder = new AlertDialog.Builder(this);
            setPasswordDialogBuilder.setCancelable(true);
            setPasswordDialogBuilder.setView(personalDictionaryPasswordLayout);

            AlertDialog setPasswordDialog = setPasswordDialogBuilder.create();

            Window setPasswordDialogWindow = setPasswordDialog.getWindow();

            if (setPasswordDialogWindow != null) {

                setPasswordDialogWindow.setGravity(Gravity.NO_GRAVITY);
                setPasswordDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            }

            setPasswordDialog.show();

            EditText passwordField1 = personalDictionaryPasswordLayout.findViewById(R.id.input_field_1);
            EditText passwordField2 = personalDictionaryPasswordLayout.findViewById(R.id.input_field_2);

            passwordField1.requestFocus();

            Button positiveButton = personalDictionaryPasswordLayout.findViewById(R.id.positive_button);
            positiveButton.setOnClickListener(new SavePasswordListener(this, passwordField1, passwordField2, setPasswordDialog));

            Button negativeButton = personalDictionaryPasswordLayout.findViewById(R.id.negative_button);

            negativeButton.setOnClickListener(new CloseDialogListener(this, setPasswordDialog));

        }

        // Handled items other than home still return the superclass result.
        return super.onOptionsItemSelected(item);

    }

    public void showAddWordDialog(View view) {

        // The keyboard is forced visible, and all fields are reset because the adapter's onClick
        // may have left update text and an UpdateWordListener on this shared dialog.
        Objects.requireNonNull(addWordDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        addWordDialog.show();
        dialogTitle.setText(getString(R.string.add_to_personal_dictionary_title));
        wordInput.setText("");
        shortcutInput.setText("");
        wordInput.setError(null);
        wordInput.requestFocus();
        positiveButton.setText(getString(R.string.add));

        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both values are trimmed. An empty word keeps the dialog open with an error, but
                // an empty shortcut is accepted.
                String word = wordInput.getText().toString().trim();
                String shortcut = shortcutInput.getText().toString().trim();

                if (word.equals("")) {

                    wordInput.setError(getString(R.string.word_empty_error));
                    wordInput.requestFocus();

                } else {

                    if (dictionaryDatabase.isDatabaseOpen()) {

                        ContentValues wordContentValues = new ContentValues();
                        wordContentValues.put("word", word);
                        wordContentValues.put("shortcut", shortcut);

                        // With CONFLICT_REPLACE, a row that clashes on a unique constraint is
                        // replaced instead of the insert failing.
                        dictionaryDatabase.insert("personal_dictionary_table",
                                null,
                                wordContentValues,
                                SQLiteDatabase.CONFLICT_REPLACE);

                    }

                    // The dialog closes and the list reloads even when the database was not open
                    // and nothing was inserted.
                    addWordDialog.cancel();

                    loadWords();

                    adapter.notifyDataSetChanged();

                }

            }

        });

    }

    /**
     * Does not notify the adapter; callers that change the data call notifyDataSetChanged
     * afterwards. If the database is closed, both lists end up empty.
     */
    public final void loadWords() {

        words.clear();
        shortcuts.clear();

        if (dictionaryDatabase.isDatabaseOpen()) {

            Cursor c = dictionaryDatabase.query("personal_dictionary_table",
                    new String[] {

                            "word",
                            "shortcut"

                    },
                    null,
                    null,
                    null,
                    null,
                    null);

            // moveToFirst returns false on an empty table, so the loop is skipped. The do-while
            // reads the first row before advancing.
            if (c.moveToFirst()) {

                do {

                    words.add(c.getString(c.getColumnIndex("word")));
                    shortcuts.add(c.getString(c.getColumnIndex("shortcut")));

                } while (c.moveToNext());

            }

            c.close();

        }

        // Shows a hint when the dictionary is empty and blanks it otherwise.
        TextView emptyDictionaryMessage = findViewById(R.id.add_words_message);

        // adapter.getItemCount() is words.size().
        if (adapter.getItemCount() == 0) {

            emptyDictionaryMessage.setText(getText(R.string.add_words_to_dictionary_message));

        } else {

            emptyDictionaryMessage.setText("");

        }

    }

}
