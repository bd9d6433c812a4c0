/*
 * Takes over press tracking from the framework KeyboardView. pressKey shows its own preview popup
 * and arms a long-press timer on the main looper. When the finger lifts, the gesture is judged as
 * either a four-way swipe or a normal lift that the framework handles. The framework's callbacks
 * are wrapped so a release can be held in pendingRelease and sent once after the lift. touching,
 * longPressed, previewKeyCode and pendingRelease are shared by the touch handler, the timer task
 * and that wrapper.
 */
package com.dream.inputmethod.sinhala.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The framework's keyboard view with its own long-press timer and key preview, swipes in four
 * directions, and key releases reported when the finger lifts.
 */
public class BaseKeyboardView extends android.inputmethodservice.KeyboardView {

    public TextView previewText;
    public PopupWindow previewPopup;
    /**
     * Holds an index into keyboard.keys, not a key code; it is -1 when no key is under the finger.
     */
    public int previewKeyCode = -1;
    public boolean previewEnabled;
    /**
     * Sets the milliseconds from the latest press to longPressTask; pressKey rearms the timer on
     * every key change.
     */
    public int longPressTimeout = 300;
    public KeyboardActionListener actionListener;

    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    public boolean touching;
    public boolean longPressed;
    /**
     * Holds the key code whose release is still owed to the listener, or null when none is.
     */
    public Integer pendingRelease;
    public float downX;
    public float downY;

    public final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            Keyboard keyboard = getKeyboard();
            // Runs only with a listener, a keyboard and a key under the finger. Setting
            // longPressed stops the coming lift from being taken as a swipe.
            if (actionListener != null && keyboard != null && previewKeyCode >= 0) {
                longPressed = true;
                Keyboard.Key key = keyboard.keys.get(previewKeyCode);
                // The lift releases this key even when the long press has changed the keyboard,
                // which makes the framework drop the lift.
                pendingRelease = key.codes[0];
                actionListener.onKey(key);
            }
        }
    };

    public BaseKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewText = new TextView(context);
        previewText.setGravity(Gravity.CENTER);
        previewText.setTextColor(Color.WHITE);
        previewText.setBackgroundColor(0xE6323232);
        previewPopup = new PopupWindow(previewText);
        previewPopup.setTouchable(false);
        // Switches the framework preview off for good. The override below only records
        // previewEnabled, which showPreview checks.
        super.setPreviewEnabled(false);
    }

    @Override
    public Keyboard getKeyboard() {
        return (Keyboard) super.getKeyboard();
    }

    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
    }

    @Override
    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setLongPressTimeout(int longPressTimeout) {
        this.longPressTimeout = longPressTimeout;
    }

    public void setOnKeyboardActionListener(final KeyboardActionListener listener) {
        actionListener = listener;
        // The framework calls this wrapper. onText becomes onTextCommit, and the framework swipe
        // callbacks are empty because onTouchEvent detects swipes itself.
        super.setOnKeyboardActionListener(new OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {
                listener.onPress(primaryCode);
            }

            @Override
            public void onRelease(int primaryCode) {
                // While the finger is down (a repeating key) the release waits for the lift.
                if (touching) {
                    pendingRelease = primaryCode;
                } else {
                    // Clearing here stops the lift from sending the same release a second time.
                    pendingRelease = null;
                    listener.onRelease(primaryCode);
                }
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                listener.onKey(primaryCode, keyCodes);
            }

            @Override
            public void onText(CharSequence text) {
                listener.onTextCommit(text);
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }

    /**
     * Called when the pressed key changes; -1 when no key is pressed.
     */
    public void onKeyPressChanged(int index) {
    }

    public int keyIndexAt(int x, int y) {
        Keyboard keyboard = getKeyboard();
        if (keyboard != null) {
            List<Keyboard.Key> keys = keyboard.keys;
            for (int i = 0; i < keys.size(); i++) {
                // Key bounds are in keyboard coordinates, so the view padding is subtracted from
                // the touch point. The first key containing the point wins.
                if (keys.get(i).isInside(x - getPaddingLeft(), y - getPaddingTop())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Shows the preview popup above the key at index, with the key's label.
     */
    public void showPreview(int index) {
        Keyboard keyboard = getKeyboard();
        if (!previewEnabled || keyboard == null || index < 0 || index >= keyboard.keys.size()
                || getWindowToken() == null) {
            return;
        }
        Keyboard.Key key = keyboard.keys.get(index);
        if (key.label != null) {
            previewText.setText(key.label);
        }
        // setTextSize takes scaled units, so a third of the key height is divided by density; a
        // 150 px key at density 3 gives about 16.7.
        previewText.setTextSize(key.height / 3f / getResources().getDisplayMetrics().density);
        previewPopup.setWidth(key.width);
        previewPopup.setHeight(key.height);
        int[] location = new int[2];
        getLocationInWindow(location);
        int x = location[0] + getPaddingLeft() + key.x;
        int y = location[1] + getPaddingTop() + key.y - key.height;
        // An open popup is moved and resized in place as the finger reaches another key.
        if (previewPopup.isShowing()) {
            previewPopup.update(x, y, key.width, key.height);
        } else {
            previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    public void hidePreview() {
        if (previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            longPressed = false;
            downX = event.getX();
            downY = event.getY();
            pressKey(keyIndexAt(x, y));
        } else if (action == MotionEvent.ACTION_MOVE) {
            int index = keyIndexAt(x, y);
            // Presses only when the key under the finger changes, so the long-press timer keeps
            // counting while the finger stays on one key.
            if (index != previewKeyCode) {
                pressKey(index);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            timerHandler.removeCallbacks(longPressTask);
            hidePreview();
            previewKeyCode = -1;
            onKeyPressChanged(-1);
            // A swipe is reported on its own. The framework receives a copy of the lift turned
            // into ACTION_CANCEL instead of the lift itself, and any owed release is dropped. A
            // slide after a long press is never a swipe.
            if (action == MotionEvent.ACTION_UP && !longPressed && swipe(event.getX() - downX, event.getY() - downY)) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                pendingRelease = null;
                return true;
            }
            boolean handled = super.onTouchEvent(event);
            // If the framework's lift handling released a key, the wrapper already sent it and
            // cleared pendingRelease. Otherwise the owed release, such as one set by the
            // long-press task, is sent here, once.
            if (pendingRelease != null && actionListener != null) {
                int code = pendingRelease;
                pendingRelease = null;
                actionListener.onRelease(code);
            }
            return handled;
        }
        return super.onTouchEvent(event);
    }

    public void pressKey(int index) {
        previewKeyCode = index;
        // A pending long press is cancelled first, so the timer measures from the latest key
        // reached. With no key under the finger, nothing is rearmed.
        timerHandler.removeCallbacks(longPressTask);
        onKeyPressChanged(index);
        if (index >= 0) {
            showPreview(index);
            timerHandler.postDelayed(longPressTask, longPressTimeout);
        } else {
            hidePreview();
        }
    }

    /**
     * A slide longer than the gesture sensitivity, outside a space-bar cursor slide, is a swipe:
     * left deletes a word, right brings it back, up shifts and down hides the keyboard.
     */
    public boolean swipe(float dx, float dy) {
        // The threshold is gestureSensitivity times 20 dp, in pixels: sensitivity 3 at density 2
        // needs 120 px along either axis. While gestureResetFlag is set, no slide counts as a
        // swipe.
        float threshold = DreamKeyboardService.gestureSensitivity * 20 * getResources().getDisplayMetrics().density;
        if (actionListener == null || DreamKeyboardService.gestureResetFlag
                || Math.max(Math.abs(dx), Math.abs(dy)) < threshold) {
            return false;
        }
        // The longer axis decides the direction. An exactly diagonal slide counts as vertical, and
        // screen y grows downwards, so a negative dy is up.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx < 0) {
                actionListener.deleteLastWord();
            } else {
                actionListener.onCancel();
            }
        } else if (dy < 0) {
            actionListener.onKeyboardStateChanged();
        } else {
            actionListener.onClose();
        }
        return true;
    }

    @Override
    public void closing() {
        // Cancels the timer and dismisses the popup so neither fires nor stays visible after
        // closing.
        timerHandler.removeCallbacks(longPressTask);
        hidePreview();
        super.closing();
    }

    public interface KeyboardActionListener {
        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        void onKey(int primaryCode, int[] keyCodes);

        /**
         * A long press on a key; the key itself is still sent when it is released.
         */
        void onKey(Keyboard.Key key);

        void onTextCommit(CharSequence text);

        void deleteLastWord();

        void onCancel();

        void onClose();

        void onKeyboardStateChanged();
    }
}
