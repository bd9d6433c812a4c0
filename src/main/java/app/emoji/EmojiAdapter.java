/*
 * Binds a list of emoji strings to RecyclerView cells and turns taps into keyboard actions. The
 * adapter only sizes, styles and fills cells. The view holder's handlers do the real work by
 * casting the listeners to DreamKeyboardService and changing its state directly. A tap commits the
 * emoji to the current input connection and moves it to the front of the saved recent list. A long
 * tap on the emoji keyboard adds or removes a favourite, then rebuilds and redraws the favourites
 * section at the head of the service's emojiList. Empty strings are placeholders that both
 * handlers ignore.
 */
package app.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;

import java.util.ArrayList;
import java.util.Arrays;

public class EmojiAdapter extends RecyclerView.Adapter {

    public final ArrayList<String> items;
    public final LayoutInflater inflater;
    public EmojiSelectionListener clickListener;
    public EmojiSelectionListener longClickListener;
    public final Typeface typeface;
    public SharedPreferences preferences;
    public final float emojiTextSize;

    public EmojiAdapter(Context context, ArrayList<String> items, Typeface typeface) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.typeface = typeface;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.emoji_item_text_size);
        // Per-unit scale: the dimension times 0.02, so multiplying by the emoji_size preference
        // (default 50) gives back the full dimension at the default. For example, a 40 px
        // dimension becomes 0.8, and a preference of 75 then yields 60 px.
        emojiTextSize = textSize * 0.02f;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.emoji_item, parent, false);
        // apply the custom font and custom size
        TextView emojiTextView = (TextView) view;
        int emojiSize = preferences.getInt("emoji_size", 50);
        // Size is computed only when a holder is created, so a changed emoji_size preference
        // reaches only newly inflated cells.
        emojiTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, emojiTextSize * emojiSize);
        // Without a typeface the cell keeps the font from the layout.
        if (typeface != null)
            emojiTextView.setTypeface(typeface);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmojiViewHolder vh = (EmojiViewHolder) holder;
        vh.textView.setText(items.get(position));
        if (vh.textView.getText().length() == 0) {
            vh.textView.setBackgroundColor(0); // clear the background when the item is empty
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Listens for both click and long click on the whole item view. Both handlers do nothing while
     * their listener is null, and otherwise cast it to DreamKeyboardService.
     */
    public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView textView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.emoji_item_text_view);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                int position = getAdapterPosition();

                // The emoji is looked up in the service's own adapter, so this position must index
                // that adapter's list.
                DreamKeyboardService service = (DreamKeyboardService) clickListener;
                String selectedEmoji = service.emojiAdapter.items.get(position);
                if (selectedEmoji.equals("")) { // cancel operation
                    return;
                }

                // update service's state
                service.commitComposing();
                service.getCurrentInputConnection().commitText(selectedEmoji, 1);
                service.clearKeyBuffer();
                service.hideEmojiPanelIfIdle();

                // play animation
                Animation animation = AnimationUtils.loadAnimation(service, R.anim.emoji_click);
                view.startAnimation(animation);

                // update recently used emojis
                if (service.recentEmojis.isEmpty()) {
                    String recentEmojis = service.preferences.getString("recent_emojis", "");
                    if (!recentEmojis.equals("") && !recentEmojis.equals("[]")) {
                        recentEmojis = recentEmojis.replace("[", "");
                        recentEmojis = recentEmojis.replace("]", "");
                        recentEmojis = recentEmojis.replace(" ", "");
                        String[] recentEmojisList = recentEmojis.split(",");
                        service.recentEmojis.addAll(Arrays.asList(recentEmojisList));
                    }
                }
                // Move-to-front with a cap of emojisPerPage: a repeat is moved rather than
                // duplicated, and a new emoji at the cap evicts the last entry. With a cap of 3,
                // [A, B, C] plus D gives [D, A, B], and plus B gives [B, A, C].
                if (service.recentEmojis.contains(selectedEmoji)) {
                    service.recentEmojis.remove(selectedEmoji);
                } else if (service.recentEmojis.size() >= service.emojisPerPage) {
                    service.recentEmojis.remove(service.recentEmojis.size() - 1);
                }
                service.recentEmojis.add(0, selectedEmoji);
                SharedPreferences.Editor editor = service.preferences.edit();
                editor.putString("recent_emojis", service.recentEmojis.toString());
                editor.apply();
                service.recentEmojiDirty = true;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (longClickListener != null) {
                int position = getAdapterPosition();

                DreamKeyboardService service = (DreamKeyboardService) longClickListener;
                String selectedEmoji = service.emojiAdapter.items.get(position);
                if (selectedEmoji.equals("")) { // cancel operation
                    return false;
                }

                // change the favourites list only if the current view is the emoji keyboard
                if (service.keyboardView.getKeyboard() == service.emojiKeyboard) {
                    int oldItemCount;
                    // handle removal from favourites
                    if (position < service.emojiSectionSize) {
                        // Positions below emojiSectionSize are the favourites row at the head of
                        // emojiList. oldItemCount is taken before removal, so it still counts the
                        // removed entry.
                        oldItemCount = service.favouriteEmojis.size();
                        service.favouriteEmojis.remove(position);
                        if (service.favouriteEmojis.size() > 0 && service.favouriteEmojis.size() < service.emojiSectionSize) {
                            service.emojiList.add(service.emojiSectionSize, "");
                        }
                        service.showMessageToast(service.getString(R.string.emoji_removed_from_favourites), Toast.LENGTH_SHORT);
                    }
                    // handle adding to favourites
                    else {
                        // Same move-to-front rule as recent emojis, capped at emojisPerPage. Here
                        // oldItemCount is read after the insert, so it includes the new favourite.
                        if (service.favouriteEmojis.contains(selectedEmoji)) {
                            service.favouriteEmojis.remove(selectedEmoji);
                        } else if (service.favouriteEmojis.size() >= service.emojisPerPage) {
                            service.favouriteEmojis.remove(service.favouriteEmojis.size() - 1);
                        }
                        service.favouriteEmojis.add(0, selectedEmoji);
                        service.showMessageToast(service.getString(R.string.emoji_added_to_favourites), Toast.LENGTH_SHORT);
                        oldItemCount = service.favouriteEmojis.size();
                    }
                    SharedPreferences.Editor editor = service.preferences.edit();
                    editor.putString("favourite_emojis", service.favouriteEmojis.toString());
                    editor.apply();
                    // Clears old favourites from the head of emojiList, never more than one
                    // section. With emojiSectionSize 8, a count of 3 clears 3 entries and a count
                    // of 12 clears 8. loadEmojiSection is then given the same favourite_emojis key
                    // written just above.
                    if (oldItemCount > service.emojiSectionSize) {
                        service.emojiList.subList(0, service.emojiSectionSize).clear();
                    } else {
                        service.emojiList.subList(0, oldItemCount).clear();
                    }
                    service.loadEmojiSection("favourite_emojis", 0, false);
                    // Only the favourites section is redrawn, with no
                    // payload.
                    service.emojiAdapter.notifyItemRangeChanged(0, service.emojiSectionSize, null);
                    service.hideEmojiPanelIfIdle();

                    // play animation
                    Animation animation = AnimationUtils.loadAnimation(service, R.anim.emoji_click);
                    view.startAnimation(animation);
                }

                // Returning true consumes the long tap so no click follows. Returning false for
                // placeholders or a missing listener lets the view handle it normally.
                return true;
            }
            return false;
        }
    }

    /**
     * Declares no methods; the holder casts implementations to DreamKeyboardService and calls it
     * directly.
     */
    public interface EmojiSelectionListener {
    }
}
