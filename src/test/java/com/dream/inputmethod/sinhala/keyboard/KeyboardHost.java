/*
 * Stands in for the system around the keyboard. A real Activity holds an EditText with focus, and
 * DreamKeyboardService is created and bound to the field through its InputMethodImpl. Its input
 * view is made and attached below the field, and onStartInputView is called. Tests then drive it
 * by key codes with press and type, and idle after each step. Idling runs the main looper and
 * reports selection changes through onUpdateSelection, so the service sees edits as it would on a
 * device. The bound field, the EditorInfo and the last reported selection are shared state that
 * bind, startInput and idle keep in step.
 */
package com.dream.inputmethod.sinhala.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import org.robolectric.Robolectric;

/**
 * Hosts the keyboard as the system does: the service is created, its input view made, and a text
 * field of the given input type bound to it.
 */
public class KeyboardHost {
    public final Activity activity;
    public final EditText field;
    public final DreamKeyboardService service;
    public final View inputView;
    public final EditorInfo editorInfo = new EditorInfo();

    public KeyboardHost() {
        // Multi-line plain text, the input type most tests use.
        this(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public KeyboardHost(int inputType) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        field.setInputType(inputType);
        activity.setContentView(field);
        field.requestFocus();
        // Only create() is run; the binding and the input view are done by hand below, in the
        // order the system uses.
        service = Robolectric.buildService(DreamKeyboardService.class).create().get();
        // Binding comes before onCreateInputView, since the first binding is what sets up the
        // keyboards that view shows.
        bind();
        inputView = service.onCreateInputView();
        // the input view's window, as the system shows it below the field
        activity.addContentView(inputView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        service.onStartInputView(editorInfo, false);
        idle();
    }

    /**
     * Binds the field, as when it gets focus; the first binding initialises the keyboards. Key
     * events the keyboard sends go to the field, as the system delivers them to the focused view.
     */
    public void bind() {
        editorInfo.inputType = field.getInputType();
        // The field fills editorInfo as it makes the connection. The wrapper is mutable, and raw
        // key events from the service go to the field's own key handling.
        InputConnectionWrapper connection = new InputConnectionWrapper(field.onCreateInputConnection(editorInfo), true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return field.dispatchKeyEvent(event);
            }
        };
        ((InputMethodService.InputMethodImpl) service.onCreateInputMethodInterface()).startInput(connection, editorInfo);
    }

    /** The field is bound again and the keyboard shown for it. */
    public void startInput() {
        // Rebinds so that the field's current input type and a new connection reach the service.
        bind();
        service.onStartInputView(editorInfo, false);
        idle();
    }

    /**
     * The selection start last reported to the service; 0 matches an empty field, so nothing is
     * reported before the first edit.
     */
    public int selection;

    /**
     * Runs what is pending and tells the keyboard where the selection and composing text now are,
     * as the system does after each edit.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        int start = field.getSelectionStart();
        // Only a moved start is reported. For example, after typing "h" the start is 1 against 0,
        // so the service gets old 0,0 and new 1,1 and selection becomes 1.
        if (start != selection) {
            service.onUpdateSelection(selection, selection, start, field.getSelectionEnd(),
                    BaseInputConnection.getComposingSpanStart(field.getText()),
                    BaseInputConnection.getComposingSpanEnd(field.getText()));
            selection = start;
            // Runs whatever the service posted in answer to the update.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A tap on the key with this code, as the keyboard view reports it. */
    public KeyboardHost press(int code) {
        // The same press, key and release order the keyboard view reports, with the code as the
        // only entry in the codes array.
        service.onPress(code);
        service.onKey(code, new int[]{code});
        service.onRelease(code);
        idle();
        return this;
    }

    /** Taps the keys of the text's characters in turn. */
    public KeyboardHost type(String text) {
        for (char c : text.toCharArray()) {
            // Each char is passed as its UTF-16 value, so a character outside the Basic
            // Multilingual Plane would become two presses.
            press(c);
        }
        return this;
    }

    /** Lets the suggestions thread finish, then shows its results. */
    public KeyboardHost suggestions() {
        // The suggestions thread runs first, and then the main looper delivers what it posted
        // back; in the other order the results would not yet be shown.
        shadowOf(service.speechThread.getLooper()).idle();
        idle();
        return this;
    }

    public String text() {
        return field.getText().toString();
    }
}
