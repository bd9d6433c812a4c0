/*
 * The constructor builds one letter-substitution string per FONT_BASES pair, and the adapter shows
 * each as a cell reading Abc in that font. Preferences are the shared state. Binding marks the
 * cell at current_stylish_font_index as selected. A tap stores the new index, asks the service to
 * apply it and rebinds every cell.
 */
package app.stylish;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;

import java.util.ArrayList;
import java.util.List;

/**
 * The stylish fonts panel: one cell per font, a tap makes English letters type in that font.
 * Each mapping is "a:x,b:y,..."; index 0 is the default font, which maps nothing.
 */
public class StylishFontManager extends RecyclerView.Adapter<StylishFontManager.FontViewHolder> {

    /**
     * First code point of the capital and of the small letters of each font, in Unicode's
     * mathematical, enclosed and fullwidth letter blocks.
     */
    public static final int[][] FONT_BASES = {
            {0x1D400, 0x1D41A}, {0x1D468, 0x1D482}, {0x1D5A0, 0x1D5BA}, {0x1D5D4, 0x1D5EE},
            {0x1D4D0, 0x1D4EA}, {0x1D56C, 0x1D586}, {0x1D670, 0x1D68A}, {0x24B6, 0x24D0}, {0xFF21, 0xFF41}};

    public final DreamKeyboardService service;
    public final List<String> fontMappings = new ArrayList<>();
    public StylishFontListener listener;

    public StylishFontManager(DreamKeyboardService service) {
        this.service = service;
        // The empty entry keeps list positions equal to the stored font index, with position 0 as
        // the default font.
        fontMappings.add("");
        for (int[] bases : FONT_BASES) {
            StringBuilder mapping = new StringBuilder();
            for (int i = 0; i < 26; i++) {
                // Each letter adds two entries, capital then small, at the same offset from their
                // bases: for {0x24B6, 0x24D0}, C maps to 0x24B8 and c to 0x24D2. appendCodePoint
                // writes supplementary code points as surrogate pairs.
                mapping.append((char) ('A' + i)).append(':').appendCodePoint(bases[0] + i).append(',');
                mapping.append((char) ('a' + i)).append(':').appendCodePoint(bases[1] + i).append(',');
            }
            // Drops the comma left after the last entry, so the string splits into exactly 52
            // entries.
            fontMappings.add(mapping.substring(0, mapping.length() - 1));
        }
    }

    /**
     * The font's name as it types: "Abc" through the mapping, or plain for the default font.
     */
    public String sample(int index) {
        if (index == 0) {
            return service.getString(R.string.default_font_name);
        }
        String mapping = fontMappings.get(index);
        StringBuilder sample = new StringBuilder();
        for (String entry : mapping.split(",")) {
            // Entries run A, a, B, b, C, c and so on. Matching first characters against "Abc"
            // therefore picks A, b and c, once each and in that order. The text after the last
            // colon is the substituted letter.
            if ("Abc".indexOf(entry.charAt(0)) >= 0) {
                sample.append(entry.substring(entry.lastIndexOf(':') + 1));
            }
        }
        return sample.toString();
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.candidate_button_size)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        return new FontViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        holder.textView.setText(sample(position));
        // With nothing stored the index reads as 0, so the default font cell shows as selected.
        holder.textView.setSelected(position == service.preferences.getInt("current_stylish_font_index", 0));
    }

    @Override
    public int getItemCount() {
        return fontMappings.size();
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView textView;

        public FontViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps are ignored until a listener is set, and while the holder has no adapter
            // position (a negative value).
            if (listener == null || position < 0) {
                return;
            }
            SharedPreferences.Editor editor = service.preferences.edit();
            editor.putInt("current_stylish_font_index", position);
            // The last font picked is what a long press on the fonts button brings back.
            if (position != 0) {
                editor.putInt("previous_stylish_font_index", position);
            }
            editor.apply();
            service.applyStylishFont();
            // Rebinding everything lets the previously selected cell lose its selected state too.
            notifyDataSetChanged();
        }
    }

    /**
     * Marks who receives font picks; the panel calls back into the keyboard service.
     */
    public interface StylishFontListener {
    }
}
