/*
 * Binds the activity's words and shortcuts lists to rows in reverse list order, numbering the rows
 * from 1 at the top. It keeps the list objects it is given, so changes the activity makes show
 * after a notify. Clicks and long clicks are handled in the view holder. It casts the registered
 * listener to PersonalDictionaryActivity, then either reuses that activity's dialog to edit a word
 * or shows a popup to delete it. Both listener interfaces declare no methods and serve only as the
 * type for that cast.
 */
package com.dream.inputmethod.sinhala.suggestions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dictionary.DeleteWordListener;
import app.dictionary.UpdateWordListener;

import com.dream.inputmethod.sinhala.R;

import java.util.ArrayList;

public class PersonalDictionaryAdapter extends RecyclerView.Adapter {

    /**
     * Declares no methods; an implementer must be a PersonalDictionaryActivity, or the cast in
     * onClick throws.
     */
    public interface OnItemClickListener {

    }

    public interface OnItemLongClickListener {

    }

    public ArrayList<String> words;
    public ArrayList<String> shortcuts;
    public Context context;
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;

    public PersonalDictionaryAdapter(Context context, ArrayList<String> words, ArrayList<String> shortcuts) {

        this.context = context;
        this.words = words;
        this.shortcuts = shortcuts;

    }

    @Override
    public int getItemCount() { return words.size(); }

    // Items are shown newest first, so the list is read from the end.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        WordViewHolder h = (WordViewHolder) holder;

        // With 3 words, position 0 shows index 2 and position 2 shows index 0, while the labels
        // read "1.", "2." and "3." from the top.
        int reversePosition = words.size() - 1 - position;

        // Skips binding for a position past the end of the list.
        if (reversePosition >= 0) {

            h.wordText.setText(words.get(reversePosition));
            // shortcuts must hold at least as many entries as words.
            h.shortcutText.setText(shortcuts.get(reversePosition));
            h.indexText.setText((position + 1) + ".");

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.personal_dictionary_item,
                parent,
                false);

        return new WordViewHolder(v);

    }

    public class WordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView wordText;
        public TextView shortcutText;
        public TextView indexText;

        public WordViewHolder(View v) {

            super(v);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            wordText = v.findViewById(R.id.personal_dictionary_word);
            shortcutText = v.findViewById(R.id.personal_dictionary_shortcut);
            indexText = v.findViewById(R.id.dictionary_item_index);

        }

        @Override
        public void onClick(View view) {

            if (clickListener != null) {

                // This is the displayed position, not the list index, and it can be
                // RecyclerView.NO_POSITION (-1); it is passed to UpdateWordListener as it is.
                int position = getAdapterPosition();

                PersonalDictionaryActivity activity = (PersonalDictionaryActivity)clickListener;

                // The word and shortcut are read from the row's bound TextViews, not from the
                // lists.
                TextView wordText = view.findViewById(R.id.personal_dictionary_word);
                TextView shortcutText = view.findViewById(R.id.personal_dictionary_shortcut);

                String word = wordText.getText().toString();
                String shortcut = shortcutText.getText().toString();

                activity.addWordDialog.show();
                activity.dialogTitle.setText(activity.getString(R.string.update_personal_dictionary_title));
                activity.wordInput.setText(word);
                activity.shortcutInput.setText(shortcut);
                activity.wordInput.setError(null);
                activity.positiveButton.setText(activity.getString(R.string.update));

                // Replaces the add listener set by showAddWordDialog; UpdateWordListener gets the
                // original word and shortcut along with the position.
                activity.positiveButton.setOnClickListener(new UpdateWordListener(activity, word, shortcut, position));

            }

        }

        @Override
        public boolean onLongClick(View view) {

            if (longClickListener != null) {

                int position = getAdapterPosition();

                PersonalDictionaryActivity activity = (PersonalDictionaryActivity)longClickListener;

                TextView wordText = view.findViewById(R.id.personal_dictionary_word);

                String word = wordText.getText().toString();

                // The popup spans the full width and the row's height, and the negative y offset
                // in showAsDropDown places it over the row itself.
                PopupWindow popupWindow = new PopupWindow(activity);
                View deleteWordPopupWindowLayout = activity.inflater.inflate(R.layout.delete_item_popup_window, null);
                popupWindow.setContentView(deleteWordPopupWindowLayout);
                popupWindow.setFocusable(true);
                popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(view.getHeight());

                TextView titleText = deleteWordPopupWindowLayout.findViewById(R.id.delete_word_message);
                titleText.setText(activity.getString(R.string.delete_dictionary_item, word));

                popupWindow.showAsDropDown(view, 0, -view.getHeight());

                Button deleteWordButton = deleteWordPopupWindowLayout.findViewById(R.id.delete_word_button);

                deleteWordButton.setOnClickListener(new DeleteWordListener(activity, word, popupWindow, position));

            }

            // Returns true even without a listener, so the long press is always consumed.
            return true;

        }

    }

}
