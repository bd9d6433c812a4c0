/*
 * Picks the first screen on launch and prepares the local databases once. On the first launch it
 * prepares the suggestion, clipboard and emoji databases, sets a databases_prepared flag and opens
 * the language picker. Later launches open the language picker again until HomeActivity has
 * cleared is_first_run, and the home screen after that. The activity finishes itself at once, and
 * onDestroy removes the database files if the prepared flag was never saved.
 */
package com.dream.inputmethod.sinhala.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dream.inputmethod.sinhala.wizard.SelectLanguage;
import com.facebook.ads.AudienceNetworkAds;

import app.clipboard.ClipboardDatabase;
import app.dictionary.SuggestionsDatabase;
import app.emoji.EmojiDatabaseHelper;

public class SplashScreen extends AppCompatActivity {

    public SharedPreferences preferences;
    public SuggestionsDatabase suggestionsDatabase;
    public ClipboardDatabase clipboardDatabase;
    public EmojiDatabaseHelper emojiDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad SDK is initialised here, before any screen that builds a banner starts.
        AudienceNetworkAds.initialize(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        suggestionsDatabase = new SuggestionsDatabase(this);
        clipboardDatabase = new ClipboardDatabase(this);
        emojiDatabase = new EmojiDatabaseHelper(this);

        boolean areDatabasesPrepared = preferences.getBoolean("databases_prepared", false);
        if (!areDatabasesPrepared) {
            suggestionsDatabase.ensureDatabaseCopied();
            clipboardDatabase.prepareDatabase();
            emojiDatabase.copyIfMissing();

            // The flag is written only after all three preparation calls return. A launch cut off
            // during them therefore retries preparation next time.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("databases_prepared", true);
            editor.apply();
            Intent intent = new Intent(this, SelectLanguage.class);
            startActivity(intent);
        } else {
            boolean isFirstRun = preferences.getBoolean("is_first_run", true);
            if (isFirstRun) {
                Intent intent = new Intent(this, SelectLanguage.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);

            }
        }

        // Finishing keeps the splash screen off the back stack, so Back from the next screen
        // doesn't return here.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // apply updates the in-memory preferences at once. After a normal onCreate this reads
        // true, so no file is deleted.
        boolean areDatabasesPrepared = preferences.getBoolean("databases_prepared", false);
        if (!areDatabasesPrepared) {
            suggestionsDatabase.deleteDatabaseFile();
            clipboardDatabase.deleteDatabase();
            emojiDatabase.deleteDatabaseFile();
        }
    }
}
