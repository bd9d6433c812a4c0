/*
 * Shows a dialog supplied from outside and passes cancel events to an optional listener. The
 * dialog field must be set before the fragment creates its dialog; if it is null, the fragment
 * turns off dialog display.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class ManagedDialogFragment extends DialogFragment {
  @Nullable public Dialog dialog = null;
  @Nullable public DialogInterface.OnCancelListener cancelListener = null;

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    if (cancelListener != null) {
      cancelListener.onCancel(dialogInterface);
    }
  }

  // Without a dialog the fragment is not shown as a dialog.
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    if (dialog == null) {
      setShowsDialog(false);
    }
    return dialog;
  }

  @Override
  public void show(FragmentManager manager, @Nullable String tag) {
    super.show(manager, tag);
  }
}
