/*
 * Base screen for the app: it wraps the base context through LocaleWrapper so all its resources
 * use the app_language choice. It then re-reads the manifest label through those resources so the
 * title matches that language.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens: each shows in the language chosen in app_language.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping has to happen here, before anything uses the context, so that layouts and
        // strings loaded later come from the chosen locale.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * The title Android takes from the manifest's label is in the device's language, so the label
     * is read again through this screen's wrapped resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // labelRes is 0 when the label isn't a string resource or there is no label; the title
            // is left as is in that case.
            int label = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
            if (label != 0) {
                setTitle(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: the title stays as Android set it
        }
    }
}
