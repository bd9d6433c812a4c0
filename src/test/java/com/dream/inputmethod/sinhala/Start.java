/*
 * Walks the app's launch path the way a user would, under Robolectric, and then shows the
 * keyboard. Starting from the launcher intent, each activity is built and set up, and the main
 * looper is idled. The activity's visible texts are then printed and its window drawn to a PNG
 * under target/screens. The next intent comes from whatever the activity started. If it started
 * nothing, the first plain enabled button is tapped and the started intent is read again. After at
 * most ten screens, a KeyboardHost's input view is measured at the screen's width and pictured as
 * step 0.
 */
package com.dream.inputmethod.sinhala;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dream.inputmethod.sinhala.keyboard.KeyboardHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, played by Robolectric: starts the manifest's launcher activity, follows each
 * activity it starts, and prints and pictures every screen under target/screens/. A screen that
 * waits for the user gets a tap on its first button. Then the keyboard is shown in a text field.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private final File out = new File("target/screens");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity; the loop is then skipped and only the
        // keyboard is pictured.
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cap of ten steps ends the walk even if screens keep starting each other in a cycle.
        for (int step = 1; next != null && step <= 10; step++) {
            // An implicit intent, such as one naming only an action, leaves the app; break rather
            // than return, so the keyboard picture is still made.
            if (next.getComponent() == null) {
                System.out.println("   opens " + next.getAction() + " (outside the app)");
                break;
            }
            String name = next.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println(step + ". " + name + ": not in the build yet");
                // Returning here skips the keyboard picture as well, unlike the break above.
                return;
            }
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Runs the tasks already queued on the main looper, so the screen is drawn and read in
            // the state those tasks leave it in.
            shadowOf(Looper.getMainLooper()).idle();
            show(step, activity.getClass().getName(), activity.getWindow().getDecorView());
            // The started intent is read before any tap, so a screen that moves on by itself is
            // followed without being touched.
            next = shadowOf(activity).getNextStartedActivity();
            Button button = firstButton(activity.getWindow().getDecorView());
            if (next == null && button != null) {
                System.out.println("   tap: " + button.getText());
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        KeyboardHost keyboard = new KeyboardHost();
        View view = keyboard.inputView;
        // 720 px is the configured 360dp at xhdpi's density of 2; the height is left unspecified
        // so the view takes its own wrap height.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // show sizes its bitmap from getWidth and getHeight, which stay 0 until layout, and
        // Bitmap.createBitmap rejects a zero size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The name has no dot, so lastIndexOf gives -1, the substring starts at 0, and the file
        // becomes 0-keyboard-in-a-text-field.png.
        show(0, "keyboard in a text field", view);
    }

    /**
     * Depth-first in child order, returning the first match. Check boxes, switches and radio
     * buttons are CompoundButtons and are passed over, as are disabled or not-visible buttons.
     */
    private static Button firstButton(View view) {
        if (view instanceof Button && !(view instanceof CompoundButton) && view.isEnabled() && view.getVisibility() == View.VISIBLE) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = firstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Prints the step with the texts collected from the tree, then draws the root's current size
     * into an ARGB bitmap and saves it.
     */
    private void show(int step, String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println(step + ". " + name + " " + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For step 1 and a class name ending in .SplashScreen this gives 1-SplashScreen.png; only
        // the part after the last dot is kept and spaces become dashes.
        File file = new File(out, step + "-" + name.substring(name.lastIndexOf('.') + 1).replace(' ', '-') + ".png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture: " + file);
    }

    /**
     * Pre-order walk. A view that is GONE or INVISIBLE cuts off its whole subtree, and empty
     * TextViews add nothing.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
