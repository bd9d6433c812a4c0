/*
 * Lets the user type a clip, optionally pin it, and save it to the clipboard database as one new
 * row. The keyboard is forced open in onStart and hidden in onPause, and the static isActive flag
 * tracks that same window. onCreate also sets up a banner ad in its container, and onDestroy
 * releases it. Either button closes the activity, except when the save is tried with empty text.
 */
package com.dream.inputmethod.sinhala.clipboard;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dream.inputmethod.sinhala.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

import common.BaseActivity;
import app.clipboard.ClipboardDatabase;
import app.util.RuntimeUtils;

public class AddNewClipActivity extends BaseActivity implements View.OnClickListener {
    // True between onStart and onPause
    public static boolean isActive = false;
    public EditText newClipEditText;
    public InputMethodManager inputMethodManager;
    public Button saveClipButton;
    public Button cancelButton;
    public CheckBox pinClipCheckBox;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_clip);

        inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);

        newClipEditText = findViewById(R.id.new_clip_edit_text);
        pinClipCheckBox = findViewById(R.id.pin_clip_checkbox);
        saveClipButton = findViewById(R.id.add_clip_button);
        cancelButton = findViewById(R.id.cancel_button);
        saveClipButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = findViewById(R.id.banner_ad_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    public void onStart() {
        super.onStart();
        // SHOW_FORCED keeps the keyboard up even without direct user focus, which is why onPause
        // must hide it explicitly.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        newClipEditText.requestFocus();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        View view = newClipEditText;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                INPUT_METHOD_SERVICE);
        // Hiding uses the edit text's window token, so only the keyboard attached to this
        // activity's window is dismissed.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        isActive = false;
    }

    @Override
    public void onClick(View v) {
        if (v == saveClipButton) {
            // The text is trimmed first, so input made only of whitespace counts as empty and
            // shows the hint as an error instead of saving.
            String newClipText = newClipEditText.getText().toString().trim();
            if (newClipText.equals("")) {
                newClipEditText.setError(getString(R.string.add_clip_item_hint));
            } else {
                // A fresh database helper is opened for each save and closed right after the
                // insert. If it fails to open, nothing is stored and no toast appears, but the
                // activity still finishes.
                ClipboardDatabase clipboardDatabase = new ClipboardDatabase(this);
                clipboardDatabase.openDatabase();
                // query when database is ready
                if (clipboardDatabase.isDatabaseOpen()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("clip_item", newClipText);
                    // The pinned column is set only when the box is checked; otherwise it is left
                    // out of the row.
                    if (pinClipCheckBox.isChecked())
                        contentValues.put("pinned", 1);
                    synchronized (clipboardDatabase) {
                        // 4 = SQLiteDatabase.CONFLICT_IGNORE
                        clipboardDatabase.database.insertWithOnConflict("clip_items_table", null,
                                contentValues, 4);
                    }
                    clipboardDatabase.close();
                    RuntimeUtils.showToast(this, getString(R.string.clip_item_added), Toast.LENGTH_SHORT);
                }
                finish();
            }
        } else if (v == cancelButton)
            finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home arrow behaves exactly like the system back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDestroy() {
        // The ad view is released before super.onDestroy, and the null check covers the case where
        // onCreate never reached its creation.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
