/*
 * Shows clipboard entries in a RecyclerView, reading each row from a map of clip text to pinned
 * flag in the map's key order. Taps and long presses on a row go to its view holder. A long press
 * turns on selection mode, which stores the selected texts and their views in shared lists; later
 * taps add or remove items from the selection and update the count in the title. Outside selection
 * mode, tapping the text inserts the clip into the current input connection. Tapping the pin icon
 * flips the stored pinned flag, reloads the clips and moves the row to its new index.
 */
package app.clipboard;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.keyboard.DreamKeyboardService;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;

/**
 * Row position N shows the Nth key of items, so the map's iteration order is the display order.
 */
public class ClipboardAdapter extends RecyclerView.Adapter<ClipboardAdapter.ClipboardViewHolder> {

    /**
     * The interface declares no methods; the holder casts any non-null callback to
     * DreamKeyboardService, so only that service can be assigned.
     */
    public interface ClipboardCallback {

    }

    public ClipboardCallback clickCallback;

    public ClipboardCallback longClickCallback;

    public final Context context;

    /**
     * Set to true by a long press; nothing in this class sets it back to false.
     */
    public boolean selectionMode = false;

    public final ArrayList<String> selectedItems = new ArrayList<>();

    /**
     * Kept in step with selectedItems: every add or remove in the holder updates both lists
     * together.
     */
    public final ArrayList<TextView> selectedViews = new ArrayList<>();

    public final LinkedHashMap<String, Boolean> items;

    /**
     * Loaded once in the constructor and then applied to each inflated row.
     */
    public final Typeface typeface;

    public ClipboardAdapter(Context context, LinkedHashMap<String, Boolean> items) {
        this.context = context;
        this.items = items;
        this.typeface = ResourcesCompat.getFont(context, R.font.rubik_regular);
    }

    @NonNull
    @Override
    public ClipboardAdapter.ClipboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.clipboard_item, parent, false);
        TextView clipItem = view.findViewById(R.id.clipboard_item_textview);
        clipItem.setTypeface(typeface);
        return new ClipboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClipboardAdapter.ClipboardViewHolder holder, int position) {
        TextView clipItem = holder.textView;
        ImageView pinIcon = holder.pinIcon;

        Set<String> keys = items.keySet();
        // The key array is rebuilt on every bind, so binding costs time linear in the clip count;
        // with keys {a, b, c}, position 2 shows c.
        String[] itemArray = keys.toArray(new String[0]);
        String itemStr = itemArray[position];
        clipItem.setText(itemStr);

        boolean pinned;
        if (items.size() > position) {
            // Throws if a key maps to null; otherwise the Boolean is unboxed into pinned.
            pinned = Objects.requireNonNull(items.get(itemStr));
            if (pinned) {
                pinIcon.setImageResource(R.drawable.ic_pin_fill);
            } else {
                pinIcon.setImageResource(R.drawable.ic_pin_stroke);
            }
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ClipboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView textView;

        public ImageView pinIcon;

        public ClipboardViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.clipboard_item_textview);
            // The text takes both taps and long presses, but the pin icon takes only taps, so a
            // long press on the pin does not start selection.
            textView.setOnClickListener(this);
            textView.setOnLongClickListener(this);
            pinIcon = itemView.findViewById(R.id.pin_icon);
            pinIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The selection toggle runs first, and then the callback block below still runs.
            if (selectionMode) {
                String item = textView.getText().toString();
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                    textView.setSelected(false);
                    selectedViews.remove(textView);
                } else {
                    selectedItems.add(item);
                    textView.setSelected(true);
                    selectedViews.add(textView);
                }
            }

            if (clickCallback != null) {
                // Read before loadClipItems reorders the map, so this is the clip's old
                // position.
                int position = getAdapterPosition();
                // The callback is implemented by the keyboard service
                DreamKeyboardService service = (DreamKeyboardService) clickCallback;
                // With two items selected, the title reads "2  selected", with two spaces.
                if (service.clipboardAdapter.selectionMode) {
                    String selectedText = service.clipboardAdapter.selectedItems.size() + "  selected";
                    service.clipboardTitle.setText(selectedText);
                } else {
                    int id = v.getId();
                    if (id == R.id.clipboard_item_textview) {
                        String clip = ((TextView) v).getText().toString();
                        // Commit any pending composing text before the clip
                        if (service.composingText.length() > 0) {
                            // The pending composing text is committed first so the clip lands
                            // after it, and the buffer is then cleared so it is not committed
                            // again.
                            service.getCurrentInputConnection().commitText(service.composingText, 1);
                            service.composingText.setLength(0);
                        }
                        service.getCurrentInputConnection().commitText(clip, 1);
                    } else if (id == R.id.pin_icon) {
                        // The clip is looked up by its old position in the service's map.
                        String clip = service.clipItems.keySet().toArray(new String[0])[position];
                        boolean pinned = Objects.requireNonNull(service.clipItems.get(clip));
                        ContentValues values = new ContentValues();
                        // Stores the opposite of the current flag: 0 if pinned, 1 if not.
                        if (pinned) {
                            values.put("pinned", 0);
                        } else {
                            values.put("pinned", 1);
                        }
                        ClipboardDatabase clipboardDatabase = service.clipboardDatabase;
                        String[] whereArgs = {clip};
                        // Locks the shared ClipboardDatabase instance, so this update cannot
                        // overlap any other code that locks the same object.
                        synchronized (clipboardDatabase) {
                            clipboardDatabase.database.update("clip_items_table", values, "clip_item = ?", whereArgs);
                        }
                        // Rebinds the row at its old position so the pin icon changes before the
                        // row is moved.
                        service.clipboardAdapter.notifyItemChanged(position);
                        service.loadClipItems();
                        // The clip's index in the order produced by the reload.
                        int newPosition = new ArrayList<>(service.clipItems.keySet()).indexOf(clip);
                        service.clipboardAdapter.notifyItemMoved(position, newPosition);
                    }
                }
                // Runs after both the selection branch and the normal branch.
                service.hideEmojiPanelIfIdle();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press during selection mode changes nothing but still consumes the event.
            if (!selectionMode) {
                selectionMode = true;
                String item = textView.getText().toString();
                selectedItems.add(item);
                textView.setSelected(true);
                selectedViews.add(textView);

                if (longClickCallback != null) {
                    getAdapterPosition();
                    DreamKeyboardService service = (DreamKeyboardService) longClickCallback;
                    // The text is fixed because this press has just made the first and only
                    // selection.
                    service.clipboardTitle.setText("1  selected");
                    ImageView backButton = (ImageView) service.clipboardCandidateView.findViewById(R.id.clipboard_back_button);
                    ImageView addClipButton = (ImageView) service.clipboardCandidateView.findViewById(R.id.add_a_clip_button);
                    backButton.setImageResource(R.drawable.ic_candidate_button_close);
                    addClipButton.setImageResource(R.drawable.ic_candidate_button_delete);
                    service.hideEmojiPanelIfIdle();
                }
            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        }

    }

}
