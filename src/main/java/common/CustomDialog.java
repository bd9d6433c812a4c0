/*
 * Wraps an AlertDialog built from the alert_dialog_with_message layout. Callers set the text and
 * buttonClickListener, then call show(). show() wires both buttons to the listener and displays
 * the dialog.
 */
package common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dream.inputmethod.sinhala.R;

/**
 * A dialog with a title, a message and two buttons, whose clicks go to buttonClickListener.
 */
public class CustomDialog {
    public final AlertDialog alertDialog;
    public final TextView titleView;
    public final TextView messageView;
    public final Button positiveButton;
    public final Button negativeButton;
    public OnButtonClickListener buttonClickListener;

    public CustomDialog(Context context) {
        // Inflated with no parent, the view becomes the dialog's whole content.
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_with_message, null);
        titleView = view.findViewById(R.id.alert_dialog_title);
        messageView = view.findViewById(R.id.alert_dialog_message);
        positiveButton = view.findViewById(R.id.alert_dialog_positive_button);
        negativeButton = view.findViewById(R.id.alert_dialog_negative_button);
        // The dialog is created here but only appears through show().
        alertDialog = new AlertDialog.Builder(context).setView(view).create();
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setMessage(int message) {
        messageView.setText(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButtonText(int text) {
        positiveButton.setText(text);
    }

    public void show() {
        // The click handlers are attached on every show() and read buttonClickListener at click
        // time, so the listener can be set or changed at any point before a click. The buttons
        // never dismiss the dialog themselves; the listener must use the AlertDialog it is given.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onPositiveClick(positiveButton, alertDialog);
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onNegativeClick(negativeButton, alertDialog);
                }
            }
        });
        // getWindow() is available because the dialog was already created in the constructor.
        alertDialog.getWindow().setGravity(Gravity.NO_GRAVITY);
        alertDialog.show();
    }

    public interface OnButtonClickListener {
        void onPositiveClick(Button positiveButton, AlertDialog alertDialog);

        void onNegativeClick(Button negativeButton, AlertDialog alertDialog);
    }
}
