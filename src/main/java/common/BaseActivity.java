package common;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens: each shows in the language chosen in app_language.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
}
