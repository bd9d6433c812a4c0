/*
 * Keeps an int setting that is clamped to the range of its own AppCompatSeekBar, persists it, and
 * formats it into the summary with an "ms" suffix. Every constructor calls setupSeekBar, which
 * builds and tints that seek bar and sets the default dialog layout. All changes to progress go
 * through setProgress, which clamps the value, stores it and notifies listeners. The static
 * showSeekBarDialog opens one of two dialog fragments for such a preference under a fixed tag.
 * Instance state carries progress, defaultValue and interval only when the preference is not
 * persistent.
 */
package com.dream.inputmethod.sinhala.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dream.inputmethod.sinhala.R;

import app.seekbar.EmojiSizeDialog;
import app.seekbar.SeekBarValueDialog;

public class SeekBarDialogPreference extends DialogPreference {

    /**
     * Built by setupSeekBar in every constructor, so it is not null afterwards. Its max, which the
     * attrs can set and which ProgressBar sets to 100 by default, bounds progress and fills the
     * summary.
     */
    public SeekBar seekBar;
    public int progress;
    public int defaultValue;
    public int interval;

    @Override
    public CharSequence getSummary() {

        CharSequence formatString = super.getSummary();

        if (formatString == null) { return null; }

        // With the summary "%1$s of %2$d", progress 250 and max 1000, this returns "250ms of
        // 1000".
        return String.format(formatString.toString(), progress + "ms", seekBar.getMax());

    }

    public final void setupSeekBar(Context context, AttributeSet attrs) {

        // The dialog layout is set only while it is still 0, so an existing value is kept.
        if (getDialogLayoutResource() == 0) {

            setDialogLayoutResource(R.layout.dialog_preference_seek_bar);

        }

        // Passing attrs lets the preference's own XML attributes, such as max, configure the seek
        // bar.
        seekBar = new AppCompatSeekBar(context, attrs);
        seekBar.setId(R.id.sbp_seekbar);

        // If the progress drawable is not a LayerDrawable, the cast throws, both tints are skipped
        // and the default colors stay.
        try {

            LayerDrawable layerDrawable = (LayerDrawable)seekBar.getProgressDrawable();
            Drawable progress = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            progress.setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setColorFilter(context.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        } catch(ClassCastException e) {

            e.printStackTrace();

        }

        seekBar.setEnabled(true);

    }

    public SeekBarDialogPreference(Context context) {

        super(context);

        setupSeekBar(context, null);

    }

    /**
     * Returns true for any SeekBarDialogPreference, even when no dialog opens because a fragment
     * with the shared tag is already present, so repeated taps don't stack dialogs; false leaves
     * other preferences to the caller. Type 2 opens EmojiSizeDialog and any other type opens
     * SeekBarValueDialog; both receive only the preference key and the caller as target fragment.
     */
    public static boolean showSeekBarDialog(PreferenceFragmentCompat caller, Preference preference, int type) {

        if (preference instanceof SeekBarDialogPreference) {

            Bundle b;

            FragmentManager m = caller.requireActivity().getSupportFragmentManager();

            if (m.findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG") == null) {

                if (type == 2) {

                    EmojiSizeDialog f = new EmojiSizeDialog();
                    b = new Bundle();
                    b.putString("key", preference.getKey());
                    f.setArguments(b);
                    f.setTargetFragment(caller, 0);
                    f.show(m, "android.support.v7.preference.PreferenceFragment.DIALOG");

                } else {

                    SeekBarValueDialog f = new SeekBarValueDialog();
                    b = new Bundle();
                    b.putString("key", preference.getKey());
                    f.setArguments(b);
                    f.setTargetFragment(caller, 0);
                    f.valueSuffix = "ms";
                    f.zeroIsOne = true;
                    f.show(m, "android.support.v7.preference.PreferenceFragment.DIALOG");

                }

            }

            return true;

        }

        return false;

    }

    @Override
    public void onSetInitialValue(Object defaultValue) {

        int defaultInt;

        // A null default becomes 0. A non-null value must be an Integer, which is what
        // onGetDefaultValue supplies.
        if (defaultValue == null) {

            defaultInt = 0;

        } else {

            defaultInt = (Integer) defaultValue;

        }

        // The persisted value still goes through setProgress's clamp.
        setProgress(getPersistedInt(defaultInt));

    }

    /**
     * Clamps to 0..max: with max 100, 150 becomes 100 and -5 becomes 0. If the clamped value
     * equals the current one, nothing is stored and notifyChanged() is not called.
     */
    public void setProgress(int progress) {

        if (progress > seekBar.getMax()) {

            progress = seekBar.getMax();

        } else if (progress < 0) {

            progress = 0;

        }

        if (progress != this.progress) {

            this.progress = progress;
            // shouldPersist is true only with a preference manager, a key and persistence enabled;
            // otherwise the value lives only in this field and in the saved instance state.
            if (shouldPersist()) { persistInt(progress); }
            notifyChanged();

        }

    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {

        // The XML default is read as an int, falling back to 0.
        return a.getInt(index, 0);

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Only an exact SavedState is unpacked. Anything else, including the plain superclass
        // state that a persistent preference saves, goes straight to the superclass.
        if (!state.getClass().equals(SavedState.class)) {

            super.onRestoreInstanceState(state);
            return;

        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        // setProgress clamps to the current max and notifies only on a change, so the
        // notifyChanged call below also covers the restored defaultValue and interval.
        setProgress(ss.progress);
        this.defaultValue = ss.defaultValue;
        this.interval = ss.interval;
        notifyChanged();

    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();

        // A persistent preference saves only the superclass state.
        if (isPersistent()) {

            return superState;

        }

        // Non-persistent state keeps progress, defaultValue and interval so they survive
        // recreation.
        SavedState myState = new SavedState(superState);
        myState.progress = progress;
        myState.defaultValue = defaultValue;
        myState.interval = interval;
        return myState;

    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        setupSeekBar(context, attrs);

    }

    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        setupSeekBar(context, attrs);

    }

    @SuppressLint("PrivateResource")
    public SeekBarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        setupSeekBar(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.SeekBarPreference, defStyleAttr, defStyleRes);
        // Index 3 follows the order of androidx.preference.R.styleable.SeekBarPreference; reordering that array
        // changes which attribute is read. The other constructors leave defaultValue at 0.
        defaultValue = a.getInt(3, 0);

        a.recycle();

    }

    /**
     * Writes the three ints after the superclass data in the order progress, defaultValue,
     * interval. The Parcel constructor reads them back in that same order, so the two must change
     * together.
     */
    public static class SavedState extends Preference.BaseSavedState {

        public int progress;
        public int defaultValue;
        public int interval;

        public SavedState(Parcel source) {

            super(source);
            progress = source.readInt();
            defaultValue = source.readInt();
            interval = source.readInt();

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            super.writeToParcel(dest, flags);
            dest.writeInt(progress);
            dest.writeInt(defaultValue);
            dest.writeInt(interval);

        }

        public SavedState(Parcelable superState) { super(superState); }

        /**
         * Parcelable needs this static CREATOR to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR =

                new Creator<SavedState>() {

                    public SavedState createFromParcel(Parcel in) { return new SavedState(in); }
                    public SavedState[] newArray(int size) { return new SavedState[size]; }

                };

    }

}
