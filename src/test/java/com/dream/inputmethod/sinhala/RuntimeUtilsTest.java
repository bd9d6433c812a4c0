/*
 * Checks that RuntimeUtils.showToast puts its text into the toast's own custom view. The test
 * reads the toast the Robolectric shadow recorded last and finds the message view by its id, so a
 * toast that only set plain text would fail the lookup.
 */
package com.dream.inputmethod.sinhala;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import app.util.RuntimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RuntimeUtilsTest {
    @Test
    public void toastShowsItsTextInTheCustomView() {
        Context context = RuntimeEnvironment.getApplication();
        RuntimeUtils.showToast(context, "Saved", Toast.LENGTH_SHORT);

        // The shadow records the toast when it is shown, so it can be read right after the call
        // without running the looper.
        Toast toast = ShadowToast.getLatestToast();
        TextView message = toast.getView().findViewById(R.id.toast_message_view);
        assertEquals("Saved", message.getText().toString());
    }
}
