/*
 * Hosts the input method's settings screens. The activity starts on a header list, and each header
 * that names a fragment opens that screen in the same container, with a back stack and the title
 * kept in step. The nested fragments listen to the default shared preferences and raise static
 * flags on DreamKeyboardService so the running keyboard picks up changes. Some changes also
 * broadcast a keyboard-recreate action or recreate the activity. The emoji screen downloads font
 * files from Firebase Storage into a private directory, and a dismissed download dialog puts the
 * previous choice back. A banner ad sits under the screens, and an interstitial may show when
 * leaving from the top level.
 */
package com.dream.inputmethod.sinhala.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import app.dictionary.SuggestionsDatabase;
import app.util.RuntimeUtils;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;
import com.dream.inputmethod.sinhala.suggestions.PersonalDictionaryActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import com.dream.inputmethod.sinhala.wizard.ActivateWizardActivity;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import common.ActivationUtils;
import common.BaseActivity;
import common.CustomDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import security.FileStore;

/**
 * Container activity for every settings screen; all fragments go into the view with id settings,
 * and only the header is installed directly, in onCreate.
 */
public class SettingsActivity extends BaseActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Created and loaded in onCreate so it is ready by the time the user backs out; shown in
     * onBackPressed and destroyed in onDestroy.
     */
    public com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Banner created in onCreate, added to the banner_ad_container layout and destroyed in
     * onDestroy.
     */
    public com.facebook.ads.AdView adView;

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {

        // The preference's extras become the new fragment's arguments, so each screen receives
        // whatever its preference XML attached.
        final Bundle args = pref.getExtras();
        // The fragment class is named by the preference's fragment attribute and built through the
        // fragment factory, so it needs the constructor that factory expects.
        final Fragment fragment =
                getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);

        final FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.settings, fragment);
        // Adding to the back stack makes back return to the calling screen; the back stack
        // listener registered in onCreate resets the title once the stack empties again.
        transaction.addToBackStack(null);
        transaction.commit();

        setTitle(pref.getTitle());

        // Returning true tells the preference library the navigation has been handled, so it does
        // not try its own fragment switch.
        return true;
    }

    /**
     * The interstitial is considered only at the top level, that is with no fragment on the back
     * stack, so leaving a sub-screen never shows it.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            // All three checks must pass: the ad must exist, have finished loading, and not be
            // invalidated.
            if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                interstitialAd.show();
            }

        }
        // Runs in both branches, so back always either pops a sub-screen or leaves the activity,
        // whether or not an ad was shown.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // The ad library is initialised here only when the launching intent carries
        // opened_from_keyboard as true; the extra defaults to false.
        if (getIntent().getBooleanExtra("opened_from_keyboard", false))
            com.facebook.ads.AudienceNetworkAds.initialize(this);

        // On first creation the header screen is installed. On recreation the fragment manager
        // restores the previous fragments itself, so only the title saved in onSaveInstanceState
        // is reapplied; replacing again would throw away the restored sub-screen.
        if (savedInstanceState == null) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction =
                    fragmentManager.beginTransaction();
            transaction.replace(R.id.settings, new HeaderFragment());
            transaction.commit();
        } else {
            setTitle(savedInstanceState.getCharSequence("settingsActivityTitle"));
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentManager.OnBackStackChangedListener listener =
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // The title is reset only when the stack is empty, which is when the
                        // header screen is visible again; deeper pops keep whatever title is
                        // current.
                        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            setTitle(R.string.title_activity_settings);
                        }
                    }
                };
        fragmentManager.addOnBackStackChangedListener(listener);


        interstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();

        // The container is cast to LinearLayout, so the layout must declare banner_ad_container as
        // one.
        adView = new com.facebook.ads.AdView(this, "YOUR_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_ad_container);
        adContainer.addView(adView);
        adView.loadAd();

    }

    @Override
    public void onDestroy() {

        // Both ads are released before the superclass teardown; each is null-checked because
        // onDestroy also runs for an activity that may not have reached the ad setup.
        if (adView != null)
            adView.destroy();

        if (interstitialAd != null)
            interstitialAd.destroy();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so it gets the same pop and
        // interstitial logic as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Read back in onCreate under the same key when the activity is recreated, because the
        // title comes from the last opened preference rather than from the fragment.
        outState.putCharSequence("settingsActivityTitle", getTitle());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // popBackStackImmediate pops synchronously and returns true only if something was popped;
        // otherwise the default up handling runs.
        if (getSupportFragmentManager().popBackStackImmediate()) return true;
        return super.onSupportNavigateUp();
    }

    /**
     * Top-level list of headers loaded from preferences_header; the themes entry gets a custom
     * click handler below.
     */
    public static class HeaderFragment extends PreferenceFragmentCompat {
        public static final int DEFAULT_VALUE = 0;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState,
                                        String rootKey) {
            setPreferencesFromResource(R.xml.preferences_header, rootKey);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Assumes the XML defines a preference with key themes_header; findPreference returns
            // null otherwise.
            Preference openThemesPref = findPreference("themes_header");

            openThemesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    final Context context = requireContext();

                    // The themes store is opened only with a network connection; offline, a long
                    // toast explains why nothing opened.
                    if (RuntimeUtils.isNetworkConnected(context)) {

                        if (ActivationUtils.isKeyboardActivated(context)) {
                            startActivity(new Intent(context, ThemesStoreActivity.class));
                        } else {
                            // When the keyboard is not yet activated, the activation wizard opens
                            // instead, and the opened_by_themes extra marks that it came from the
                            // themes entry.
                            Intent intent = new Intent(context, ActivateWizardActivity.class);
                            intent.putExtra("opened_by_themes", true);
                            startActivity(intent);
                        }

                    } else {
                        RuntimeUtils.showToast(context, context.getString(R.string.unable_open_themes_no_internet), Toast.LENGTH_LONG);
                    }

                    // Returning true marks the click as consumed, so the preference does no
                    // default action of its own.
                    return true;
                }
            });
        }
    }

    /**
     * General keyboard preferences; each change raises flags that DreamKeyboardService reads to
     * refresh itself.
     */
    public static class PreferencesFragment extends PreferenceFragmentCompat {
        public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
        public SharedPreferences sharedPreferences;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState,
                                        String rootKey) {
            setPreferencesFromResource(R.xml.preferences_preferences, rootKey);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            super.onActivityCreated(savedInstanceState);

            SwitchPreferenceCompat secondaryKeysPreference =
                    (SwitchPreferenceCompat) findPreference("show_secondary_keys");

            // Every key sets settingsChanged first; the switch then adds the narrower flag each
            // kind of change needs, and unlisted keys get only the general flag.
            preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                    DreamKeyboardService.settingsChanged = true;

                    switch (key) {
                        // These three keys change keyboard layout, so the keyboards are rebuilt
                        // through a broadcast rather than just flagged.
                        case "language_key_position":
                        case "keyboard_height":
                        case "number_row": {
                            sendRecreateBroadcast();
                            break;
                        }
                        case "key_long_press_delay": {
                            DreamKeyboardService.longPressDelayChanged = true;
                            break;
                        }

                        case "emoji_row_type":
                        case "emoji_row": {
                            DreamKeyboardService.emojiRowChanged = true;
                            break;
                        }

                        // The activity is recreated so its strings reload in the new app language;
                        // getActivity can be null if the fragment is detached when the change
                        // arrives.
                        case "app_language": {
                            final Activity activity = getActivity();

                            if (activity != null) {
                                activity.recreate();
                            }
                            break;
                        }
                    }
                }
            };

            // The listener is attached to the default shared preferences, the same store this
            // preference screen writes to, so every toggle on this screen reaches it.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

            sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Paired with the registration in onActivityCreated; the preferences store would
            // otherwise keep calling this fragment's listener after it is gone.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // SeekBarDialogPreference decides whether the preference is one of its seek-bar types
            // and returns true if it showed the dialog; only otherwise does the default preference
            // dialog open.
            boolean dialogShown =
                    SeekBarDialogPreference.showSeekBarDialog(this, preference, 1);

            if (!dialogShown) {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        /**
         * The action is the package name plus .RECREATE_KEYBOARDS, so for a package p it is
         * p.RECREATE_KEYBOARDS, and any receiver must register that exact string.
         */
        private void sendRecreateBroadcast() {

            final Context context = requireContext();

            final String action_recreate_keyboard =
                    context.getPackageName()
                            + ".RECREATE_KEYBOARDS";

            context.sendBroadcast(
                    new Intent(action_recreate_keyboard));

            // Set for all three layout keys, not only the language key position.
            DreamKeyboardService.languageKeyPositionChanged = true;

        }
    }

    /**
     * Text correction preferences; any change here only raises the general settingsChanged flag,
     * apart from the reset action.
     */
    public static class TextCorrectionFragment extends PreferenceFragmentCompat {

        public SharedPreferences sharedPreferences;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState,
                                        String rootKey) {
            setPreferencesFromResource(R.xml.preferences_text_correction, rootKey);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    DreamKeyboardService.settingsChanged = true;
                }
            };

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

            sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

            // Assumes the XML has a preference keyed reset_suggestions_data.
            Preference resetDataPreference =
                    findPreference("reset_suggestions_data");

            resetDataPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    final Context context = requireContext();

                    CustomDialog dialog =
                            new CustomDialog(context);

                    dialog.setTitle(R.string.reset_suggestions_dialog_title);

                    dialog.setMessage(R.string.reset_suggestions_dialog_message);

                    dialog.buttonClickListener = new CustomDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick(Button positiveButton,
                                                    AlertDialog currentDialog) {

                            // On API level 25 exactly (N_MR1) the reset runs with its toasts
                            // suppressed; on every other level both toasts are shown.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {

                                restoreSuggestionsDatabase(context, true);

                            } else {

                                restoreSuggestionsDatabase(context, false);
                            }

                            // The dialog closes after the reset has finished, since the reset runs
                            // synchronously inside this click.
                            currentDialog.cancel();
                        }

                        @Override
                        public void onNegativeClick(Button negativeButton,
                                                    AlertDialog currentDialog) {
                            currentDialog.cancel();
                        }
                    };

                    dialog.show();

                    return true;
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        /**
         * Deletes the suggestions database file and copies it fresh through ensureDatabaseCopied
         * only when the delete reported success; the work happens on the calling thread. The
         * isNougatMR1 flag only suppresses the two toasts.
         */
        private void restoreSuggestionsDatabase(Context context, boolean isNougatMR1) {

            if (!isNougatMR1)
                RuntimeUtils.showToast(context, context.getString(R.string.suggestions_resetting_message), Toast.LENGTH_SHORT);

            final SuggestionsDatabase suggestionsDatabase =
                    new SuggestionsDatabase(context);

            if (suggestionsDatabase.deleteDatabaseFile()) {
                suggestionsDatabase.ensureDatabaseCopied();
            }

            if (!isNougatMR1)
                RuntimeUtils.showToast(context, context.getString(R.string.suggestions_reset_done_message), Toast.LENGTH_SHORT);
        }

        /**
         * Set in onActivityCreated and read in onDestroy to unregister the same instance.
         */
        public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    }

    /**
     * Entry to the personal dictionary, optionally guarded by a password whose hash is kept in the
     * default preferences.
     */
    public static class DictionaryFragment extends PreferenceFragmentCompat {

        /**
         * An empty or absent value under this key means no password is set.
         */
        public static final String DICTIONARY_PASSWORD_KEY = "personal_dictionary_password";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState,
                                        String rootKey) {
            setPreferencesFromResource(R.xml.preferences_dictionary, rootKey);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            Preference openPersonalDictionaryPreference =
                    findPreference("open_personal_dictionary");

            openPersonalDictionaryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    final Context context = requireContext();

                    // The default of an empty string makes a missing key behave the same as an
                    // empty one.
                    String savedPassword = PreferenceManager.getDefaultSharedPreferences(context).getString(DICTIONARY_PASSWORD_KEY, "");

                    // No password set means the dictionary opens directly; otherwise the stored
                    // hash is handed to the prompt for comparison.
                    if (savedPassword.equals("")) {
                        context.startActivity(new Intent(context, PersonalDictionaryActivity.class));
                    } else {

                        showEnterPasswordDialog(context, savedPassword);
                    }

                    return true;
                }
            });
        }

        /**
         * Builds and shows the password prompt from the alert_dialog_enter_password layout. The
         * layout's own buttons are wired by hand, since the builder gets no buttons, and the
         * dialog closes only on a match or on cancel.
         */
        private void showEnterPasswordDialog(final Context context, final String password) {
            final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_enter_password, null);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setCancelable(true);

            alertDialogBuilder.setView(dialogView);

            final AlertDialog alert = alertDialogBuilder.create();

            Window window = alert.getWindow();
            if (window != null) {
                window.setGravity(Gravity.NO_GRAVITY);
                // Keeps the soft keyboard open with the dialog so the password can be typed at
                // once; combined with the focus request below, the cursor starts in the field.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            alert.show();

            final EditText inputField = dialogView.findViewById(R.id.input_field);
            inputField.requestFocus();

            final Button sendButton = dialogView.findViewById(R.id.positive_button);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is trimmed before hashing, so surrounding spaces never count
                    // toward the password.
                    String enteredPassword = inputField.getText().toString().trim();
                    String hashedPassword = FileStore.hash(enteredPassword);

                    // An empty entry gets a prompt message rather than a comparison, although its
                    // hash has already been computed above.
                    if (enteredPassword.length() == 0) {
                        inputField.setError(context.getString(R.string.enter_password_message));
                    } else if (hashedPassword.equals(password)) {
                        alert.cancel();
                        context.startActivity(new Intent(context, PersonalDictionaryActivity.class));
                    } else {
                        inputField.setError(context.getString(R.string.incorrect_password_error));
                    }
                }
            });

            Button cancelButton = dialogView.findViewById(R.id.negative_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.cancel();
                }
            });
        }
    }

    /**
     * Emoji settings, including font downloads. The listener reacts to font, size, skin tone and
     * full-set changes, and the fields carry state between the list tap, the download dialog and
     * the download callbacks.
     */
    public static class EmojiFragment extends PreferenceFragmentCompat {

        /**
         * The font value just before the list dialog opened or the full-set alert sent the user to
         * it; put back if the download dialog closes without a saved font.
         */
        public String previousEmojiFontValue = "default";
        /**
         * Private directory holding the one downloaded font file kept at a time.
         */
        public File emojiFontPath;
        public SharedPreferences sharedPreferences;
        public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
        public CustomListPreference emojiFontsList;
        /**
         * True while the download dialog is up. This stops the listener from re-running
         * checkFontExists when the dismiss handler puts the previous value back, because the flag
         * is cleared only after that setValue.
         */
        public boolean downloadAlertShown = false;
        /**
         * Set only after a font file has been written; the download dialog's dismiss handler reads
         * it to decide whether to keep the new choice.
         */
        public boolean newFontDownloaded = false;
        public AlertDialog fullEmojiSetAlert, downloadEmojiAlert;
        /**
         * Cached in onActivityCreated so download callbacks and dialogs can use it without calling
         * requireContext again.
         */
        public Context context;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState,
                                        String rootKey) {
            setPreferencesFromResource(R.xml.preferences_emoji, rootKey);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {

            super.onActivityCreated(savedInstanceState);

            context = requireContext();

            // getDir returns the named private directory; checkFontExists still creates it with
            // mkdirs when it is found missing.
            emojiFontPath = context.getDir("emoji_fonts", Context.MODE_PRIVATE);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Word suggestions default to on, matching the assumption that emoji suggestions are
            // usable unless it has been switched off.
            boolean isWordSuggestionsEnabled = sharedPreferences.getBoolean("word_suggestions", true);

            // Emoji suggestions depend on word suggestions
            if (!isWordSuggestionsEnabled) {
                SwitchPreferenceCompat emojiSuggestionsPref =
                        (SwitchPreferenceCompat) findPreference("emoji_suggestions");

                if(emojiSuggestionsPref != null) {
                    emojiSuggestionsPref.setEnabled(false);

                    emojiSuggestionsPref.setSummary(emojiSuggestionsPref.getContext().getString(R.string.emoji_suggestions_disabled_summary));
                }
            }

            emojiFontsList =
                    (CustomListPreference) findPreference("emoji_font_style");

            // Below API 24 (N) the skin tone choice is shown but disabled.
            if (!isAndroid_N_OrAbove()) {
                ListPreference emojiSkinTonePreference =
                        (ListPreference) findPreference("emoji_skin_tone");

                emojiSkinTonePreference.setEnabled(false);
            }

            emojiFontsList.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Records the value before the list dialog opens; returning false lets the
                    // preference carry on and open that dialog.
                    previousEmojiFontValue = emojiFontsList.getValue();
                    return false;
                }
            });

            preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                    DreamKeyboardService.settingsChanged = true;

                    // A font change starts the existence check unless the download dialog is
                    // already up, which covers the value being put back by its dismiss handler.
                    if (key.equals("emoji_font_style") && !downloadAlertShown) {
                        checkFontExists();
                    } else if (key.equals("emoji_size")) {
                        // Emoji size affects the emoji row only when the row is on, so the row is
                        // rebuilt only then.
                        final boolean isEmojiRowEnabled = sharedPreferences.getBoolean("emoji_row", false);

                        if (isEmojiRowEnabled)
                            DreamKeyboardService.emojiRowChanged = true;

                    } else if (key.equals("emoji_skin_tone")) {

                        DreamKeyboardService.pendingEmojiLoad = true;

                    } else if (key.equals("enable_full_emoji_set")) {
                        // The full emoji set needs the android font from API 24 (N) upward, and
                        // any font other than default below that. If that is not met, the switch
                        // is turned back off and the matching alert is shown. For example, on API
                        // 26 with another font, the alert offers to download the android font; on
                        // API 23 with default, it offers the font list.
                        final SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) findPreference("enable_full_emoji_set");

                        if (switchPreference.isChecked()) {
                            final String currentEmojiFontValue = sharedPreferences.getString("emoji_font_style", "default");
                            if (isAndroid_N_OrAbove()) {
                                if (!currentEmojiFontValue.equals("android")) {
                                    // Turning the switch off writes the preference, so this
                                    // listener runs again with the switch unchecked and skips the
                                    // check.
                                    switchPreference.setChecked(false);
                                    showFullEmojiSetAlert(R.string.enable_full_emoji_set_dialog_title, R.string.enable_full_emoji_set_dialog_message, false);
                                }
                            } else {
                                if (currentEmojiFontValue.equals("default")) {
                                    switchPreference.setChecked(false);
                                    showFullEmojiSetAlert(R.string.enable_full_emoji_set_dialog_title_below_v24, R.string.enable_full_emoji_set_dialog_message_below_v24, true);
                                }
                            }
                        }
                        // Set whichever way the switch ended, so the emoji set is reloaded either
                        // way.
                        DreamKeyboardService.pendingEmojiLoad = true;
                    }
                }
            };

            sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        }

        @Override
        public void onDestroy() {

            // Cancelled before the fragment is torn down so the dialog does not outlive its
            // screen.
            if (fullEmojiSetAlert != null && fullEmojiSetAlert.isShowing()) {
                fullEmojiSetAlert.cancel();
            }

            super.onDestroy();

            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {

            boolean dialogShown =
                    SeekBarDialogPreference.showSeekBarDialog(this, preference, 2);

            if (!dialogShown) {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        @Override
        public void onPause() {
            super.onPause();

            // Leaving the screen cancels the download dialog; its dismiss handler then puts the
            // previous font back, and a download that arrives afterwards sees the dialog closed
            // and saves nothing.
            if (downloadEmojiAlert != null && downloadEmojiAlert.isShowing()) {
                downloadEmojiAlert.cancel();
            }

        }

        /**
         * Maps the chosen font key to the display name and version string shown in the download
         * message. Each display name lowercased equals its key, and the download relies on that
         * because it builds the file name from the lowercased name. An unlisted key leaves both
         * strings empty.
         */
        private void checkFontExists() {
            String emojiType = sharedPreferences.getString("emoji_font_style", "default");
            String emojiTypeName = "";
            String emojiVersion = "";

            switch (emojiType) {
                case "apple":
                    emojiTypeName = "Apple";
                    emojiVersion = "19";
                    break;

                case "emojione":
                    emojiTypeName = "EmojiOne";
                    emojiVersion = "8";
                    break;

                case "android":
                    emojiTypeName = "Android";
                    emojiVersion = "9";
                    break;

                case "windows":
                    emojiTypeName = "Windows";
                    emojiVersion = "10";
                    break;

                case "twitter":
                    emojiTypeName = "Twitter";
                    emojiVersion = "11";
                    break;

                case "facebook":
                    emojiTypeName = "Facebook";
                    emojiVersion = "12";
                    break;

                case "samsung":
                    emojiTypeName = "Samsung";
                    emojiVersion = "11";
                    break;

                case "whatsapp":
                    emojiTypeName = "Whatsapp";
                    emojiVersion = "6";
                    break;

                case "mozilla":
                    emojiTypeName = "Mozilla";
                    emojiVersion = "10";
                    break;
            }

            // Choosing default applies it, deletes every stored font file because no file name
            // equals the empty string, and turns the full set off when the rule no longer holds.
            if (emojiType.equals("default")) {
                applySelectedEmojiFont();
                deleteUnusedPreviousFont("");
                disableFullEmojiSet();
            } else if (emojiFontPath.exists()) {
                // A key k is looked for as emoji_font_k.ttf inside the fonts directory; only a
                // missing file leads to the download dialog.
                File emojiTypeFile = new File(emojiFontPath, "emoji_font_" + emojiType + ".ttf");
                if (emojiTypeFile.exists()) {
                    applySelectedEmojiFont();
                } else {
                    showDownloadFontAlert(emojiTypeName, emojiVersion);
                }
            } else {
                // With no directory, no font can exist, so the directory is created before
                // offering the download.
                emojiFontPath.mkdirs();
                showDownloadFontAlert(emojiTypeName, emojiVersion);
            }

        }

        /**
         * Deletes every file in the fonts directory except the one named afterDownFileName, so at
         * most that file survives; listFiles returns null when the directory is missing, and
         * nothing is deleted then.
         */
        private void deleteUnusedPreviousFont(String afterDownFileName) {
            File[] emojiFonts = emojiFontPath.listFiles();
            if (emojiFonts != null) {
                for (File emojiFont : emojiFonts) {
                    if (!emojiFont.getName().equals(afterDownFileName)) {
                        emojiFont.delete();
                    }
                }
            }
        }

        /**
         * Raises emojiFontChanged always, and emojiRowChanged only when the emoji row preference
         * is on, since only then is there a row to redraw.
         */
        private void applySelectedEmojiFont() {
            DreamKeyboardService.emojiFontChanged = true;
            final boolean isEmojiRowEnabled = sharedPreferences.getBoolean("emoji_row", false);

            if (isEmojiRowEnabled)
                DreamKeyboardService.emojiRowChanged = true;

        }

        /**
         * Shows the offer to download a missing font, using the alert_dialog_with_message layout.
         * The flags are set at the moment it shows, and any way it closes runs the dismiss
         * handler, which keeps or reverts the list value.
         */
        private void showDownloadFontAlert(final String fontName, final String version) {
            final View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_with_message, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(dialogView);

            downloadEmojiAlert = alertDialogBuilder.create();
            Objects.requireNonNull(downloadEmojiAlert.getWindow()).setGravity(Gravity.NO_GRAVITY);
            downloadEmojiAlert.show();
            downloadAlertShown = true;
            newFontDownloaded = false;

            downloadEmojiAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Restore the previous choice when no font was downloaded
                    if (!newFontDownloaded) {
                        // Writing the value back also updates the stored preference; the listener
                        // ignores it because downloadAlertShown is still true at this point.
                        emojiFontsList.setValue(previousEmojiFontValue);
                    }
                    downloadAlertShown = false;
                }
            });

            final TextView titleView = dialogView.findViewById(R.id.alert_dialog_title);
            titleView.setText(R.string.download_emoji_font_title);

            final TextView messageView = dialogView.findViewById(R.id.alert_dialog_message);
            messageView.setText(
                    HtmlCompat.fromHtml(context.getString(R.string.download_emoji_font_message, fontName, version), HtmlCompat.FROM_HTML_MODE_LEGACY));

            final Button positiveButton = dialogView.findViewById(R.id.alert_dialog_positive_button);
            positiveButton.setText(R.string.ok_1);

            final Button negativeButton = dialogView.findViewById(R.id.alert_dialog_negative_button);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With a connection the buttons are disabled and the dialog made
                    // non-cancelable before the download begins, so only its callbacks or onPause
                    // can close it.
                    if (RuntimeUtils.isNetworkConnected(context)) {
                        positiveButton.setEnabled(false);
                        negativeButton.setEnabled(false);
                        downloadEmojiAlert.setCancelable(false);
                        // The display name is lowercased back into the font key used for the file
                        // name, for example a name N becomes the key n.
                        downloadSelectedFont(fontName.toLowerCase(), downloadEmojiAlert, false);
                        titleView.setText(R.string.please_wait);
                        messageView.setText(R.string.downloading_emoji_font);
                    } else {
                        // Without a connection the dialog is cancelled, which puts the previous
                        // font back through the dismiss handler.
                        RuntimeUtils.showToastFromResource(context, R.string.no_internet_error, Toast.LENGTH_SHORT);
                        downloadEmojiAlert.cancel();
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadEmojiAlert.cancel();
                }
            });

        }

        /**
         * Fetches emojis/emoji_fonts/emoji_font_<type>.ttf from Firebase Storage into memory and,
         * on success, saves it as the same file name in the fonts directory. Both listeners run on
         * the main thread, so they can touch the dialog and preferences directly.
         */
        private void downloadSelectedFont(String emojiType, final AlertDialog dialog, final boolean enableFullSet) {

            final File emojiTypeFile = new File(emojiFontPath, "emoji_font_" + emojiType + ".ttf");

            StorageReference emojiTypeRef =
                    FirebaseStorage.getInstance()
                            .getReference()
                            .child("emojis")
                            .child("emoji_fonts")
                            .child("emoji_font_" + emojiType + ".ttf");

            // The in-memory limit is 20 * 1024 * 1024 = 20,971,520 bytes; a larger file makes the
            // task fail and the failure listener runs.
            emojiTypeRef.getBytes(20 * 1024 * 1024)

                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                            new OnSuccessListener<byte[]>() {
                                @Override
                                public void onSuccess(byte[] bytes) {
                                    // A dialog closed meanwhile, as when the screen was left, has
                                    // already put the previous font back, so nothing is saved.
                                    if (dialog.isShowing())
                                        saveToInternalStorage(emojiTypeFile, bytes, dialog, enableFullSet);
                                }
                            })
                    .addOnFailureListener(TaskExecutors.MAIN_THREAD,
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // Cleared before cancelling so the download dialog's dismiss
                                    // handler reverts the choice.
                                    newFontDownloaded = false;
                                    dialog.cancel();
                                    RuntimeUtils.showToastFromResource(context, R.string.emoji_font_download_error, Toast.LENGTH_LONG);
                                }
                            });
        }

        /**
         * Writes the bytes, then marks the font applied and downloaded, keeps only this file and
         * applies the full-set outcome. The dialog is cancelled last on every path, so
         * newFontDownloaded already holds its final value when the dismiss handler reads it.
         */
        private void saveToInternalStorage(File emojiTypeFile, byte[] bytes, AlertDialog dialog, boolean enableFullSet) {

            FileOutputStream fos = null;

            try {

                fos = new FileOutputStream(emojiTypeFile);

                final BufferedOutputStream outputStream = new BufferedOutputStream(fos);
                outputStream.write(bytes);
                // Closing the buffered stream flushes the bytes to the file before the font is
                // announced as changed.
                outputStream.close();

                applySelectedEmojiFont();

                // Must be set before the dialog is cancelled below, or the dismiss handler would
                // put the old font back over the one just saved.
                newFontDownloaded = true;

                deleteUnusedPreviousFont(emojiTypeFile.getName());

                RuntimeUtils.showToastFromResource(context, R.string.emoji_font_downloaded, Toast.LENGTH_SHORT);

                // The full-set alert passes true, which also selects the android font and checks
                // the switch; any other download only turns the full set off when the new font
                // breaks its rule.
                if (enableFullSet) {
                    applyEnableFullEmojiSetSettings();
                } else {
                    disableFullEmojiSet();
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A failed write leaves the flag false, so the cancel below reverts the font
                // choice.
                newFontDownloaded = false;
                RuntimeUtils.showToast(context, "ERROR : " + e.getMessage(), Toast.LENGTH_LONG);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            dialog.cancel();
        }

        /**
         * Applies the same rule as the full-set listener: from API 24 only the android font allows
         * the full set, and below that any non-default font does; otherwise the switch is turned
         * off.
         */
        private void disableFullEmojiSet() {
            final String currentEmojiFontValue = sharedPreferences.getString("emoji_font_style", "default");
            if (isAndroid_N_OrAbove()) {
                if (!currentEmojiFontValue.equals("android")) {
                    turnOffFullEmojiSwitch();
                }
            } else {
                if (currentEmojiFontValue.equals("default")) {
                    turnOffFullEmojiSwitch();
                }
            }
        }

        /**
         * Writes android as the font style, then syncs the list and checks the switch. The write
         * can reach the listener with the download dialog not showing, and checkFontExists then
         * finds the file just saved and only reapplies it. Checking the switch passes the
         * listener's rule, since the font is now android, so no alert appears.
         */
        private void applyEnableFullEmojiSetSettings() {
            DreamKeyboardService.pendingEmojiLoad = true;
            applySelectedEmojiFont();
            final android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("emoji_font_style", "android");
            editor.apply();
            emojiFontsList.setValue("android");

            final SwitchPreferenceCompat switchPreference = (SwitchPreferenceCompat) findPreference("enable_full_emoji_set");
            switchPreference.setChecked(true);
        }

        private void turnOffFullEmojiSwitch() {
            final TwoStatePreference switchPreference = (SwitchPreferenceCompat) findPreference("enable_full_emoji_set");
            // Acts only when the switch is on, so the toast and reload flag appear only for a real
            // change.
            if (switchPreference.isChecked()) {
                switchPreference.setChecked(false);
                DreamKeyboardService.pendingEmojiLoad = true;
                RuntimeUtils.showToastFromResource(context, R.string.full_emoji_set_is_disabled, Toast.LENGTH_LONG);
            }
        }

        /**
         * Explains why the full emoji set cannot be enabled yet. With showFontList the positive
         * button opens the font list; without it, the button downloads the android font inside
         * this same dialog. The alert is kept in fullEmojiSetAlert so onDestroy can cancel it.
         */
        private void showFullEmojiSetAlert(int title, int message, final boolean showFontList) {

            final Context dialogContext = requireContext();

            final CustomDialog fullEmojiSetAlertBuilder = new CustomDialog(dialogContext);

            fullEmojiSetAlert = fullEmojiSetAlertBuilder.alertDialog;

            fullEmojiSetAlertBuilder.setTitle(title);
            fullEmojiSetAlertBuilder.setMessage(dialogContext.getString(message));
            fullEmojiSetAlertBuilder.setPositiveButtonText(R.string.ok_1);

            String cancelText = dialogContext.getString(R.string.cancel_translated);
            if (fullEmojiSetAlertBuilder.negativeButton != null)
                fullEmojiSetAlertBuilder.negativeButton.setText(cancelText);

            fullEmojiSetAlertBuilder.buttonClickListener = new CustomDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(Button positiveButton, AlertDialog currentDialog) {

                    if (RuntimeUtils.isNetworkConnected(context)) {

                        if (showFontList) {

                            currentDialog.cancel();
                            // As a tap on the list does, so a cancelled download restores this value.
                            previousEmojiFontValue = emojiFontsList.getValue();
                            Preference fontsPreference = emojiFontsList;
                            // The list dialog is opened through the preference manager's
                            // display-dialog listener, the same route a tap on the preference
                            // takes, because a plain click cannot be simulated here.
                            PreferenceManager.OnDisplayPreferenceDialogListener dialogListener =
                                    fontsPreference.getPreferenceManager().getOnDisplayPreferenceDialogListener();
                            if (dialogListener != null)
                                dialogListener.onDisplayPreferenceDialog(fontsPreference);

                        } else {

                            fullEmojiSetAlertBuilder.setTitle(R.string.please_wait);
                            fullEmojiSetAlertBuilder.setMessage(getString(R.string.downloading_emoji_font) + "\n \n ");
                            // The dialog is made non-cancelable while it shows download progress,
                            // so it closes only through the download callbacks.
                            if (fullEmojiSetAlertBuilder.alertDialog != null)
                                fullEmojiSetAlertBuilder.alertDialog.setCancelable(false);
                            // Passing true makes a successful save switch the font to android and
                            // turn the full set on.
                            downloadSelectedFont("android", currentDialog, true);
                        }

                        // Both buttons are disabled on either branch, so a second tap cannot start
                        // another list dialog or download.
                        if (fullEmojiSetAlertBuilder.positiveButton != null)
                            fullEmojiSetAlertBuilder.positiveButton.setEnabled(false);

                        if (fullEmojiSetAlertBuilder.negativeButton != null)
                            fullEmojiSetAlertBuilder.negativeButton.setEnabled(false);

                    } else {
                        RuntimeUtils.showToastFromResource(context, R.string.no_internet_error, Toast.LENGTH_SHORT);
                        currentDialog.cancel();
                    }
                }

                @Override
                public void onNegativeClick(Button negativeButton, AlertDialog currentDialog) {
                    currentDialog.cancel();
                }
            };

            fullEmojiSetAlertBuilder.show();
        }

        /**
         * API 24 (N) is the dividing line for both the full emoji set rule and the skin tone
         * preference.
         */
        private boolean isAndroid_N_OrAbove() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        }
    }

    /**
     * Gesture preferences; every change raises the general and the gesture flags for the keyboard.
     */
    public static class GesturesFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState,
                                        String rootKey) {
            setPreferencesFromResource(R.xml.preferences_gestures, rootKey);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            final SwitchPreferenceCompat undoDeleteSwitch =
                    (SwitchPreferenceCompat) findPreference("gesture_undo_delete");
            final SwitchPreferenceCompat deleteSwitch =
                    (SwitchPreferenceCompat) findPreference("gesture_delete");


            preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                    DreamKeyboardService.settingsChanged = true;
                    DreamKeyboardService.gestureSettingsChanged = true;

                    // Undo delete is only available together with the delete gesture
                    if (key.equals("gesture_delete") && !deleteSwitch.isChecked()) {

                        if (undoDeleteSwitch.isChecked()) {
                            undoDeleteSwitch.setChecked(false);
                        }

                    }
                }
            };

            // Registered on the default preferences and removed again in onDestroy.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

            sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        /**
         * Assigned in onActivityCreated; onDestroy uses both fields to unregister the same
         * listener.
         */
        public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
        public SharedPreferences sharedPreferences;
    }
}
