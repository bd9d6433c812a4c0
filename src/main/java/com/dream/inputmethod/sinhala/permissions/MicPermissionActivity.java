/*
 * Asks for microphone access for voice typing, either through the system permission dialog or,
 * once access counts as permanently refused, by opening this app's system settings page. A boolean
 * stored under "mic_permission_denied_permanently" in the default shared preferences chooses both
 * the message shown and what requestMicPermission does. onCreate reads the flag, and
 * onRequestPermissionsResult rewrites it after each refusal. The activity finishes after a result
 * for request code 4, or right after it opens settings.
 */
package com.dream.inputmethod.sinhala.permissions;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import app.util.RuntimeUtils;
import com.dream.inputmethod.sinhala.R;
import common.BaseActivity;

public class MicPermissionActivity extends BaseActivity {

    public TextView messageView;
    public boolean permanentlyDenied;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mic_permission);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        messageView = findViewById(R.id.mic_permission_message);

        // Read only here, so a value rewritten after a refusal changes the message and the action
        // only the next time the activity is created.
        permanentlyDenied = prefs.getBoolean("mic_permission_denied_permanently",
                false);

        if (permanentlyDenied) {

            messageView.setText(HtmlCompat.fromHtml(getString(R.string.accept_mic_permisson_message_2),
                    0));

        } else {

            messageView.setText(HtmlCompat.fromHtml(getString(R.string.accept_mic_permisson_message_1),
                    0));

        }

    }

    @Override
    public void onRequestPermissionsResult(int mRequestCode, String[] mPermissions, int[] mResults) {

        super.onRequestPermissionsResult(mRequestCode, mPermissions, mResults);

        // 4 is the request code passed in requestMicPermission; results for any other code are
        // ignored and the activity stays open.
        if (mRequestCode == 4) {

            // An empty results array, as when the request is interrupted, is handled as a refusal.
            if (mResults.length > 0 && mResults[0] == PackageManager.PERMISSION_GRANTED) {

                RuntimeUtils.showToast(this,
                        getString(R.string.voice_typing_enabled),
                        Toast.LENGTH_SHORT);

            } else {

                SharedPreferences.Editor e = prefs.edit();

                // After a refusal, false here means the system will no longer show the permission
                // dialog, as when the user chose not to be asked again, so the refusal is stored
                // as permanent.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {

                    e.putBoolean("mic_permission_denied_permanently", false);

                } else {

                    e.putBoolean("mic_permission_denied_permanently", true);
                }

                e.apply();

                RuntimeUtils.showToast(this, getString(R.string.voice_typing_permission_denied), Toast.LENGTH_SHORT);
            }

            finish();

        }

    }

    public void requestMicPermission(View v) {

        // Uses the flag as read in onCreate, not the value a later refusal may have stored.
        if (permanentlyDenied) {

            // The package: URI opens this app's own details page, where the permission can still
            // be granted by hand.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+getPackageName()));
            startActivity(intent);
            finish();

        } else {

            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.RECORD_AUDIO},
                    4);

        }

    }

}
