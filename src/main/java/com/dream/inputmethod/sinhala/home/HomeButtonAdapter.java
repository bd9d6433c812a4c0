/*
 * Supplies the home screen's button list. Each row shows an icon, a label and a forward arrow, and
 * a tap on rows 0 to 3 opens the themes store, settings, help or about screen. Rows are built from
 * two parallel resource-id arrays given to the constructor. The click handler relies on the
 * listener field being the HomeActivity that owns the list.
 */
package com.dream.inputmethod.sinhala.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.inputmethod.sinhala.R;
import com.dream.inputmethod.sinhala.about.AboutActivity;
import com.dream.inputmethod.sinhala.help.HelpActivity;
import com.dream.inputmethod.sinhala.settings.SettingsActivity;
import com.dream.inputmethod.sinhala.themes.ThemesStoreActivity;
import com.dream.inputmethod.sinhala.wizard.ActivateWizardActivity;

import app.util.RuntimeUtils;
import common.ActivationUtils;

public class HomeButtonAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final int[] labelIds;
    public final int[] iconIds;
    public ButtonClickListener listener;
    /**
     * One drawable is shared by every row, and its bounds are set again on each bind.
     */
    public final Drawable arrowIcon;
    /**
     * Size in pixels, read once from a dimension resource. It is used as both the width and the
     * height of the start icon and the arrow.
     */
    public final int iconSize;

    public HomeButtonAdapter(Context context, int[] iconIds, int[] labelIds) {
        this.context = context;
        this.labelIds = labelIds;
        this.iconIds = iconIds;
        this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.home_buttons_icon_size);
        this.arrowIcon = context.getDrawable(R.drawable.ic_arrow_forward);
    }

    @NonNull
    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.main_home_button, parent, false);
        return new ButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
        Drawable iconStart = context.getDrawable(iconIds[position]);
        // setCompoundDrawables draws each drawable at its current bounds, so both icons get an
        // iconSize square first.
        iconStart.setBounds(0,0, iconSize, iconSize);
        arrowIcon.setBounds(0,0, iconSize, iconSize);
        buttonViewHolder.labelView.setCompoundDrawables(iconStart, null, arrowIcon, null);
        buttonViewHolder.labelView.setText(context.getString(labelIds[position]));
    }

    @Override
    public int getItemCount() {
        // The count comes from the labels only. An icon array shorter than this would throw during
        // bind.
        return labelIds.length;
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView labelView;


        public ButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole row responds to taps, not just the text.
            itemView.setOnClickListener(this);
            labelView = itemView.findViewById(R.id.home_button_textview);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // A position of -1 (no position, as while the list is changing) matches no case,
                // so the tap is ignored.
                int index = getAdapterPosition();
                // This works only when the listener is a HomeActivity. Any other listener type
                // fails here with a ClassCastException.
                HomeActivity activity = (HomeActivity) listener;
                switch (index) {
                    case 0:
                        // Themes need a network connection; without one, only a long toast is
                        // shown. With one, a keyboard that isn't activated is sent to the
                        // activation wizard with opened_by_themes set, instead of to the store.
                        if (RuntimeUtils.isNetworkConnected(activity)) {
                            if (ActivationUtils.isKeyboardActivated(activity)) {
                                Intent intent = new Intent(activity, ThemesStoreActivity.class);
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, ActivateWizardActivity.class);
                                intent.putExtra("opened_by_themes", true);
                                activity.startActivity(intent);
                            }
                        } else {
                            RuntimeUtils.showToast(activity, activity.getString(R.string.unable_open_themes_no_internet), Toast.LENGTH_LONG);
                        }
                        break;
                    case 1:
                        Intent settingsIntent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(settingsIntent);
                        break;
                    case 2:
                        Intent helpIntent = new Intent(activity, HelpActivity.class);
                        activity.startActivity(helpIntent);
                        break;
                    case 3:
                        Intent aboutIntent = new Intent(activity, AboutActivity.class);
                        activity.startActivity(aboutIntent);
                        break;
                }
            }
        }
    }


    /**
     * Declares no methods. It only marks the listener, which the click handler checks for null and
     * casts.
     */
    public interface ButtonClickListener {

    }
}
